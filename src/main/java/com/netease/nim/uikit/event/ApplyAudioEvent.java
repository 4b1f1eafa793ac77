/*
 * Event that carries a session id to its receivers.
 */
package com.netease.nim.uikit.event;

public class ApplyAudioEvent {

    public String sessionId;

    public ApplyAudioEvent(String sessionId) {
        this.sessionId = sessionId;
    }
}
