/*
 * Call event adding a channel name to the inherited session id, both set by the constructor.
 */
package com.netease.nim.uikit.event.call;

public class ReceiveResponseOK extends BaseCallEvent{

    public String channelName;

    public ReceiveResponseOK(String channelName, String sessionId) {
        this.channelName = channelName;
        this.sessionId = sessionId;
    }

}
