package com.bravevo.remeet.modules.chat

class ChatActivityOnKeepTopicClosure(private val activity: ChatActivity) : Runnable {

    override fun run() {
        activity.topicCount = 59
        activity.countManager.pause()
        activity.countManager.startCount()
    }
}
