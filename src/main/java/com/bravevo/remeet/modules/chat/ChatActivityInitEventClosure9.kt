package com.bravevo.remeet.modules.chat

import android.view.View

class ChatActivityInitEventClosure9(private val activity: ChatActivity): View.OnClickListener {
    override fun onClick(v: View) {
        activity.showTopicView()
        activity.showTalkContent()
    }
}
