/*
 * Listener that a UserApi implementation hands RemeetUserInfo results to.
 */
package com.netease.nim.uikit.api.app;

import com.netease.nim.uikit.dto.RemeetUserInfo;

public interface UserApiCallback {
    void userInfo(RemeetUserInfo remeetUserInfo);
}
