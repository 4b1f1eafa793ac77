/*
 * Call event that only sets the inherited session id.
 */
package com.netease.nim.uikit.event.call;

public class ReceiveCancel extends BaseCallEvent{

    public ReceiveCancel(String sessionId) {
        this.sessionId = sessionId;
    }

}
