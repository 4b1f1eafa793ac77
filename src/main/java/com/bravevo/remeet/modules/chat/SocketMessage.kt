/*
 * One socket message: the sender's member id, a type such as the companion constants, and an
 * untyped payload.
 */
package com.bravevo.remeet.modules.chat

data class SocketMessage(
        val fromMemberId: String,
        val type: String,
        val data: Any
) {
    companion object {
        const val CHATTING_MESSAGE = "chatting_message"
        const val EXPRESSION_MESSAGE = "expression_message"
        const val TOPIC_MESSAGE = "topic_message"
        const val UNKOWN = "unknown"
    }
}
