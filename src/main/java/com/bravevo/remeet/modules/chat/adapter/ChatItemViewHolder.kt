/*
 * Renders one ChatMessage into a single TextView as a colored speaker prefix followed by either an
 * expression placeholder or the message text. Only expression messages become clickable, and their
 * click calls expressionClick, which the adapter assigns after setMessage returns.
 */
package com.bravevo.remeet.modules.chat.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.bravevo.remeet.R
import com.bravevo.remeet.util.RichTextUtil

class ChatItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var chatMessageTv: TextView = itemView.findViewById(R.id.chatMessageTv)

    var expressionClick: () -> Unit = {}

    fun setMessage(chatMessage: ChatMessage) {
        val richText = RichTextUtil()
        // Clears the listener first because holders are recycled; without this, a text row reusing
        // an expression row's holder would still fire expressionClick.
        chatMessageTv.setOnClickListener(null)
        when (chatMessage.type) {
            "expression_message" -> {
                if (chatMessage.isSelf) {       // 如果是自己
                    richText.append("我：", Color.parseColor("#ff03a9f4"))
                } else {
                    richText.append(if (chatMessage.isMan) "他：" else "她：", Color.parseColor("#ac273a"))
                }
                richText.append("[表情]", Color.parseColor("#ffc93c"))
                chatMessageTv.setOnClickListener {
                    expressionClick()
                }
                chatMessageTv.text = richText.finish()
            }
            "chatting_message"   -> {
                if (chatMessage.isSelf) {       // 如果是自己
                    richText.append("我：", Color.parseColor("#ff03a9f4"))
                } else {
                    richText.append(if (chatMessage.isMan) "他：" else "她：", Color.parseColor("#ac273a"))
                }
                richText.append(chatMessage.message)
                chatMessageTv.text = richText.finish()
            }
            else                                -> {
                // Any type other than the two strings above shows this fixed upgrade notice with
                // no speaker prefix.
                chatMessageTv.text = "[未知消息，请升级到最新版本查看]"
            }
        }
    }
}
