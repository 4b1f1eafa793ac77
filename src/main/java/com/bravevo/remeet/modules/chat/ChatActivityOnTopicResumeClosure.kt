/*
 * Runnable that shows a toast on the activity, then calls its resumeTopic().
 */
package com.bravevo.remeet.modules.chat

import org.jetbrains.anko.toast

class ChatActivityOnTopicResumeClosure(private val activity: ChatActivity) : Runnable {
    override fun run() {
        activity.toast("对方恢复了话题计时")
        activity.resumeTopic()
    }
}
