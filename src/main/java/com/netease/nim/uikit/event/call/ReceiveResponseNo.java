/*
 * Call event that only sets the inherited session id.
 */
package com.netease.nim.uikit.event.call;

public class ReceiveResponseNo extends BaseCallEvent{

    public ReceiveResponseNo(String sessionId) {
        this.sessionId = sessionId;
    }

}
