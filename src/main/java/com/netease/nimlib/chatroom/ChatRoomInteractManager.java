/*
 * Holds a single lazily created ChatRoomInteract: the static implementation class must be set
 * first, and getInstance().getChatRoomInteract() then builds it by reflection on first use and
 * returns the same object afterwards.
 */
package com.netease.nimlib.chatroom;

import com.netease.nimlib.log.NimLog;

/**
 * 接口交换管理类
 *
 */
public final class ChatRoomInteractManager {

    // chatroom module
    public static Class<? extends ChatRoomInteract> chatRoomInteractClass;

    private static final class Holder {
        private static final ChatRoomInteractManager INSTANCE = new ChatRoomInteractManager();
    }

    public static ChatRoomInteractManager getInstance() {
        return Holder.INSTANCE;
    }

    private ChatRoomInteract chatRoomInteract;

    public final ChatRoomInteract getChatRoomInteract() {
        if (chatRoomInteractClass == null) {
            return null;
        }

        // If newInstance fails, the field stays null, so this call returns null and the next call
        // tries again.
        if (chatRoomInteract == null) {
            try {
                chatRoomInteract = chatRoomInteractClass.newInstance();
            } catch (Throwable e) {
                e.printStackTrace();
                NimLog.log("can't new instance ChatRoomInteract, e=" + e.getMessage());
            }
        }

        return chatRoomInteract;
    }
}
