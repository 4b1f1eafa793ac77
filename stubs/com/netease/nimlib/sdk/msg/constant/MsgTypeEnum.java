// Stand-in for the NetEase IM SDK (NIM) message types the app sends.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, audio, custom
}
