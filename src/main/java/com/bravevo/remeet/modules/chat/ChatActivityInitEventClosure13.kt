/*
 * Item callback for chat messages that reacts only to type expression_message. It parses the
 * message text as ExpressionData JSON and shows its url in a full-screen ExpressionWindow;
 * position is unused and other types are ignored.
 */
package com.bravevo.remeet.modules.chat

import com.google.gson.Gson
import com.bravevo.remeet.modules.chat.adapter.ChatMessage
import com.bravevo.remeet.modules.chat.expression.ExpressionData
import com.bravevo.remeet.ui.window.ExpressionWindow

class ChatActivityInitEventClosure13(private val activity: ChatActivity): (Int, ChatMessage) -> Unit {
    override fun invoke(position: Int, message: ChatMessage) {
        when(message.type) {
            "expression_message" -> {
                // A new window is built on each click and marked as user-triggered before it is
                // shown.
                val expressionWindow =  ExpressionWindow(activity)
                expressionWindow.isUserClick = true
                expressionWindow.setPopupWindowFullScreen(true)
                // Expects message.message to hold JSON whose url field maps onto ExpressionData.
                val data = Gson().fromJson(message.message, ExpressionData::class.java)
                expressionWindow.showExpression(data.url)
                expressionWindow.showPopupWindow()
            }
        }
    }
}
