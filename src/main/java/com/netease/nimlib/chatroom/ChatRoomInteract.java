package com.netease.nimlib.chatroom;

/**
 * 聊天室模块与核心的接口交换：聊天室模块以其子类注册到 ChatRoomInteractManager.chatRoomInteractClass，
 * 由管理类按需创建唯一实例。
 */
public class ChatRoomInteract {
}
