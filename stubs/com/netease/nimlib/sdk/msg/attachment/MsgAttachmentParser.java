// Stand-in for the NetEase IM SDK (NIM) attachment parser: turns a received payload back into an attachment.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
