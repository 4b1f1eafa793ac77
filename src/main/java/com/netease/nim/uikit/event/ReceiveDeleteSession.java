/*
 * Event carrying a session id, set once at construction.
 */
package com.netease.nim.uikit.event;

public class ReceiveDeleteSession {
    public String sessionId;

    public ReceiveDeleteSession(String sessionId) {
        this.sessionId = sessionId;
    }
}
