/*
 * Holds the single socket session together with the matched user and the current talk topic. Its
 * own listener copies each topic change into topic, and clearData() resets both fields.
 */
package com.bravevo.remeet.modules.connection

import com.bravevo.remeet.common.TalkTopic
import com.bravevo.remeet.common.User
import com.bravevo.remeet.modules.chat.ConnectSessionListener

object SingleConnectSession : ConnectSession() {

    /**
     * Volatile so a topic written from the listener callback is visible to other threads that read
     * it.
     */
    @Volatile
    var topic: TalkTopic? = null
    var user: User? = null

    init {
        val listener = object : ConnectSessionListener {
            override fun onTopicChanged(topic: TalkTopic?) {
                SingleConnectSession.topic = topic
            }
        }
        registerListener(listener)
    }

    fun clearData(){
        user = null;topic = null
    }

}
