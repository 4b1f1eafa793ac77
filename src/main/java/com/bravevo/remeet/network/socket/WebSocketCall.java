package com.bravevo.remeet.network.socket;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * A web socket connection in the old okhttp-ws form, handed on to okhttp3's own web socket.
 */
public final class WebSocketCall {
    private final OkHttpClient client;
    private final Request request;
    private okhttp3.WebSocket socket;

    private WebSocketCall(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public static WebSocketCall create(OkHttpClient client, Request request) {
        return new WebSocketCall(client, request);
    }

    public void enqueue(final WebSocketListener listener) {
        socket = client.newWebSocket(request, new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(final okhttp3.WebSocket webSocket, Response response) {
                listener.onOpen(new WebSocket() {
                    @Override
                    public void sendMessage(RequestBody message) throws IOException {
                        Buffer buffer = new Buffer();
                        message.writeTo(buffer);
                        webSocket.send(buffer.readUtf8());
                    }

                    @Override
                    public void sendPing(Buffer payload) {
                        // okhttp3 keeps the connection alive with its own ping frames
                    }

                    @Override
                    public void close(int code, String reason) {
                        webSocket.close(code, reason);
                    }
                }, response);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                try {
                    listener.onMessage(ResponseBody.create(WebSocket.TEXT, text));
                } catch (IOException e) {
                    listener.onFailure(e, null);
                }
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                listener.onClose(code, reason);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                listener.onFailure(t instanceof IOException ? (IOException) t : new IOException(t), response);
            }
        });
    }

    public void cancel() {
        if (socket != null) socket.cancel();
    }
}
