/*
 * Event with a public session id; there is no constructor, so the sender sets it.
 */
package com.netease.nim.uikit.event.im;

public class LookOtherInfo {

    public String sessionId;
}
