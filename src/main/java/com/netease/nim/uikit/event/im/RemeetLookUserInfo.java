/*
 * Event wrapping a RemeetUserInfo for its receivers; the reference is stored as given.
 */
package com.netease.nim.uikit.event.im;

import com.netease.nim.uikit.dto.RemeetUserInfo;

public class RemeetLookUserInfo {

    public RemeetUserInfo userInfo;

    public RemeetLookUserInfo(RemeetUserInfo userInfo) {
        this.userInfo = userInfo;
    }


}
