/*
 * Call event that only sets the inherited session id.
 */
package com.netease.nim.uikit.event.call;

public class ReceiveEnd extends BaseCallEvent{

    public ReceiveEnd(String sessionId) {
        this.sessionId = sessionId;
    }

}
