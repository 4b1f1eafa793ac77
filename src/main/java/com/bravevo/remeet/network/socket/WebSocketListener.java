package com.bravevo.remeet.network.socket;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/** Callbacks of a {@link WebSocketCall}, on the socket's own thread. */
public interface WebSocketListener {
    void onOpen(WebSocket webSocket, Response response);

    void onFailure(IOException e, Response response);

    void onMessage(ResponseBody message) throws IOException;

    void onPong(Buffer payload);

    void onClose(int code, String reason);
}
