// Stand-in for the NetEase IM SDK (NIM) session types; the app only has peer-to-peer sessions.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P
}
