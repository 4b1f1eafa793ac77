/*
 * Notification event whose type is one of the codes below, with a Data payload of icon, title,
 * content, a JSON object and an intent type.
 */
package com.netease.nim.uikit.event.im;

import org.json.JSONObject;

public class NotificationEvent {
    // im聊天内容
    public static final int IM_MESSAGE = 100100;
    // 匹配消息
    public static final int MATCH_MESSAGE = 100101;

    // 清除IM
    public static final int CLEAR_IM = 100300;
    // 清除自己的匹配列表
    public static final int CLEAR_MATCH = 100301;
    // 清除所有
    public static final int CLEAR_ALL = 100302;

    /** 类型，取上面的常量 */
    public int type;

    /**
     * Null until the sender assigns one, so receivers must check it.
     */
    public Data data;

    public static class Data{
        public int icon;

        public String title;

        public String content;

        public JSONObject jsonObject;

        /** 意图 */
        public int intentType;
    }
}
