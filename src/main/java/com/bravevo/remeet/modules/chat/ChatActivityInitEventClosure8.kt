package com.bravevo.remeet.modules.chat

import android.view.View

class ChatActivityInitEventClosure8(private val activity: ChatActivity): View.OnClickListener {
    override fun onClick(v: View) {
        activity.showQuickAnswerView()
    }
}
