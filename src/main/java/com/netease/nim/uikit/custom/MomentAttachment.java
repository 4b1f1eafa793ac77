/*
 * Message attachment wrapping one Moment: toJson packs it under the "moment" key, and on receipt
 * fromJson and parseData rebuild the Moment from the JSON object.
 */
package com.netease.nim.uikit.custom;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class MomentAttachment implements MsgAttachment {
    private Moment moment;

    public MomentAttachment() {

    }


    public MomentAttachment(Moment moment) {
        this.moment = moment;
    }

    public Moment getMoment(){
        return moment;
    }

    public void fromJson(JSONObject data) {
        // A null object, as from a missing key, leaves moment null.
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return packData().toJSONString();
    }

    public void parseData(JSONObject data) {
        // Goes through a JSON string so fastjson maps the object's fields onto a new Moment.
        moment = JSONObject.parseObject(data.toJSONString(), new TypeReference<Moment>(){});
    }

    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("moment", moment);
        return data;
    }

}
