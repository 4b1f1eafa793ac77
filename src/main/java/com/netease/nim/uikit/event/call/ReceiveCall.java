/*
 * Call event built from user info; sessionId is copied from userInfo.id, so a null userInfo
 * throws.
 */
package com.netease.nim.uikit.event.call;

import com.netease.nim.uikit.dto.RemeetUserInfo;

public class ReceiveCall extends BaseCallEvent{
    public RemeetUserInfo userInfo;

    public ReceiveCall(RemeetUserInfo userInfo) {
        this.userInfo = userInfo;
        sessionId = userInfo.id;
    }

}
