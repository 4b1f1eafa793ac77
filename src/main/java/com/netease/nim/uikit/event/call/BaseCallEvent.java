/*
 * Base for call events, sharing the sessionId that the subclasses here set in their constructors.
 */
package com.netease.nim.uikit.event.call;

public class BaseCallEvent {

    public String sessionId;

    public BaseCallEvent() {
    }

}
