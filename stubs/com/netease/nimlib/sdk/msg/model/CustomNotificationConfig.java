// Stand-in for the NetEase IM SDK (NIM) custom-notification config (push and unread counting).
package com.netease.nimlib.sdk.msg.model;

public class CustomNotificationConfig {
    public boolean enablePush = true;
    public boolean enableUnreadCount = true;
}
