/*
 * Builds a MomentAttachment from a custom message's JSON by taking the object stored under the
 * "moment" key and passing it to fromJson.
 */
package com.netease.nim.uikit.custom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class MomentAttachParser implements MsgAttachmentParser {
    static final String KEY = "moment";

    @Override
    public MsgAttachment parse(String json) {
        MomentAttachment attachment = new MomentAttachment();
        // Any parse error is swallowed, and a missing key gives fromJson null, so bad input still
        // returns an attachment whose moment is null.
        try {
            JSONObject object = JSON.parseObject(json);
            JSONObject data = object.getJSONObject(KEY);
            attachment.fromJson(data);
        } catch (Exception e) {
            // ignore
        }
        return attachment;
    }
}
