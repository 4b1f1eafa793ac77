// Stand-in for the NetEase IM SDK (NIM) message service: sends messages and custom notifications
// through the IM relay and keeps the session history and recent contacts in memory.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    void sendMessage(IMMessage message, boolean resend);

    void sendCustomNotification(CustomNotification notification);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    /** The session's messages, oldest first. */
    List<IMMessage> queryMessageListBlock(String account);

    /** The sessions, latest first. */
    List<RecentContact> queryRecentContactsBlock();

    void deleteRecentContact(RecentContact recent);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    int getTotalUnreadCount();

    /** The session in front (null: none): its incoming messages are read at once. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);
}
