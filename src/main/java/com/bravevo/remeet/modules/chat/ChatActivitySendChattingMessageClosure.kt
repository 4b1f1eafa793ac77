package com.bravevo.remeet.modules.chat

import android.support.v7.widget.RecyclerView
import com.bravevo.remeet.R
import com.bravevo.remeet.util.XLog

class ChatActivitySendChattingMessageClosure(private val activity: ChatActivity) : () -> Unit {
    override fun invoke() {
        XLog.i("Scroll", "chatMessages.size = ${activity.chatMessages.size}")
        activity.findViewById<RecyclerView>(R.id.chatRv).scrollToPosition(activity.chatMessages.size - 1)
    }

}
