/*
 * Runnable that shows a toast on the activity, then calls its pauseTopic().
 */
package com.bravevo.remeet.modules.chat

import org.jetbrains.anko.toast

class ChatActivityOnTopicPauseClosure(private val activity: ChatActivity) : Runnable {
    override fun run() {
        activity.toast("对方暂停了话题计时")
        activity.pauseTopic()
    }
}
