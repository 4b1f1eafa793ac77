package com.bravevo.remeet.modules.chat

import android.view.View

class ChatActivityInitEventClosure15(private val activity: ChatActivity): View.OnClickListener {
    override fun onClick(v: View) {
        activity.countControl()
    }
}
