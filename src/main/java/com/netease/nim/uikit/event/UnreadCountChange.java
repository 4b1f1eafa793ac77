/*
 * Event carrying an unread count; the constructor overwrites the initial 0.
 */
package com.netease.nim.uikit.event;

public class UnreadCountChange {

    public int count = 0;

    public UnreadCountChange(int count) {
        this.count = count;
    }
}
