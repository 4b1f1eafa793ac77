/*
 * Builds peer-to-peer custom notifications and sends them through the NIM SDK. Each notification
 * carries a JSON body whose "id" is one of the message-type constants. Extra payload fields come
 * from static state set beforehand: channel name, user info, add-friend response, and city with
 * questions. For the types that read them, the matching setter must run before sendMessage. All of
 * this state is static and shared by every caller, and only sendCityAndQuestion sets its own
 * fields right before sending.
 */
package com.netease.nim.uikit.business;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.dto.RemeetUserInfo;
import com.netease.nim.uikit.event.im.AddFriendReponse;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;

public class ChatMessageProxy {
    //自定义消息类型
    public static final int MESSAGE_CALL = 6;//视频请求 6
    public static final int MESSAGE_CANCEL = 7;//视频请求包含取消 7
    public static final int MESSAGE_RESPONSE_OK = 8;//****同意视频请求携带channelname 8
    public static final int MESSAGE_END = 9;//****视频通话结束或中断 9
    public static final int MESSAGE_RESPONSE_NO = 10;//拒绝视频请求 10
    public static final int MESSAGE_USERINFO = 11;//用户信息 11
    public static final int MESSAGE_ADD_FRIEND = 12;
    public static final int MESSAGE_ADD_FRIEND_RESPONSE = 13;
    public static final int MESSAGE_LOOK_USERINFO = 14;
    public static final int MESSAGE_LOOK_USERINFO_RESPONSE = 15;
    public static final int MESSAGE_SEND_CITY_AND_QUESTION = 16;
    public static final int MESSAGE_DELETE_SESSION = 17;



    /**
     * Written into the body only for MESSAGE_RESPONSE_OK, and kept until it is overwritten.
     */
    private static String channelName;

    public static void setChannelName(String channelName) {
        ChatMessageProxy.channelName = channelName;
    }
    public static String getChannelName(){
        return channelName;
    }

    /**
     * Serialized with fastjson and sent as the "userInfo" value for types 6, 11 and 15.
     */
    private static RemeetUserInfo userInfo;

    public static void setUserInfo(RemeetUserInfo userInfo) {
        ChatMessageProxy.userInfo = userInfo;
    }

    public static void sendMessage(int msgType,String account){
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(account);
        notification.setSessionType(SessionTypeEnum.P2P);
        CustomNotificationConfig config = new CustomNotificationConfig();
        // With push and unread counting turned off, the recipient gets no push alert and no
        // unread-count increase for these notifications.
        config.enablePush = false;
        config.enableUnreadCount = false;
        notification.setConfig(config);
        JSONObject object = new JSONObject();
        object.put("id",msgType);

        if(msgType==MESSAGE_RESPONSE_OK){
            object.put("channelName",channelName);
        }
        // For msgType 6 the body becomes {"id":6,"userInfo":"{...}"}, so the user info arrives as
        // a JSON string inside the object, not as a nested object.
        if(msgType==MESSAGE_USERINFO||msgType==MESSAGE_CALL||msgType==MESSAGE_LOOK_USERINFO_RESPONSE){
            object.put("userInfo", JSON.toJSONString(userInfo));
        }
        if(msgType==MESSAGE_ADD_FRIEND_RESPONSE){
            object.put("addFriendResponse",JSON.toJSONString(addFriendReponse));
        }
        if(msgType==MESSAGE_SEND_CITY_AND_QUESTION){
            object.put("city",city);
            object.put("questions",questions);
        }
        // Types matched by no branch above, such as 12 or 17, send only {"id":n}.
        notification.setContent(object.toString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);

    }

    /**
     * Serialized into "addFriendResponse" only when the type is MESSAGE_ADD_FRIEND_RESPONSE.
     */
    private static AddFriendReponse addFriendReponse;

    public static void setAddFriendResponse(AddFriendReponse addFriendReponse) {
        ChatMessageProxy.addFriendReponse = addFriendReponse;
    }

    public static void sendAddFriendMsg(String account){
        sendMessage(MESSAGE_ADD_FRIEND,account);
    }

    public static void sendAddFriendResponse(String account){
        sendMessage(MESSAGE_ADD_FRIEND_RESPONSE,account);
    }

    public static void sendLookUserInfoMsg(String account){
        sendMessage(MESSAGE_LOOK_USERINFO,account);
    }
    public static void sendLookUserInfoMsgResponse(String account){
        sendMessage(MESSAGE_LOOK_USERINFO_RESPONSE,account);
    }

    private static String city;

    private static String questions;

    /**
     * The two values stay stored in static fields after sending, so a later type-16 send through
     * sendMessage would reuse them.
     */
    public static void sendCityAndQuestion(String city,String questions,String account){
        ChatMessageProxy.city = city;
        ChatMessageProxy.questions = questions;
        sendMessage(MESSAGE_SEND_CITY_AND_QUESTION,account);
    }

    public static void sendDeleteMsg(String account){
        sendMessage(MESSAGE_DELETE_SESSION,account);
    }
}
