/*
 * Event that hands a list of recent contacts to receivers; the list reference is stored as passed,
 * not copied.
 */
package com.netease.nim.uikit.event;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class LoadFinish {

    public List<RecentContact> recentContacts;

    public LoadFinish(List<RecentContact> recentContacts) {
        this.recentContacts = recentContacts;
    }
}
