/*
 * Event whose public lastTime stays 0 until the sender sets it.
 */
package com.netease.nim.uikit.event;

public class CloseSession {

    public long lastTime;



}
