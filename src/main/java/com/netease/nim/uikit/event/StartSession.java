/*
 * Event whose isMatch flag stays false unless the sender sets it.
 */
package com.netease.nim.uikit.event;

public class StartSession {
    /** 是否正在进行匹配 */
    public boolean isMatch = false;

}
