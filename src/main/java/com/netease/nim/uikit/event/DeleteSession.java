/*
 * Event carrying the RecentContact passed to the constructor, stored as given.
 */
package com.netease.nim.uikit.event;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public class DeleteSession {

    public RecentContact recent;

    public DeleteSession(RecentContact recent) {
        this.recent = recent;
    }
}
