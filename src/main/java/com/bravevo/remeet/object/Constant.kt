/*
 * Shared numeric codes for match, chat and app foreground and background states, plus broadcast
 * and action key strings.
 */
package com.bravevo.remeet.`object`

object Constant {
    val MATCH = 10086

    val CHAT = 10087

    val APP_FOREGROUND = 2911

    val APP_BACKGROUND = 2922

    val MATCH_ACTION = "match_action"

    /**
     * 后台消息广播
     */
    val CHAT_BROADCAST = "chat_broadcast"

    val CHAT_ACTION = "chat_action"
}
