package com.bravevo.remeet.network.socket;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

/** An open web socket, in the old okhttp-ws form the sessions use. */
public interface WebSocket {
    MediaType TEXT = MediaType.parse("application/vnd.okhttp.websocket+text; charset=utf-8");

    void sendMessage(RequestBody message) throws IOException;

    void sendPing(Buffer payload) throws IOException;

    void close(int code, String reason) throws IOException;
}
