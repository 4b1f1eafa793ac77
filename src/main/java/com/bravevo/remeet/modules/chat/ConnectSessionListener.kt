/*
 * Callback set for a connection session, covering matching, readiness, messages, errors and topic
 * changes. Every method has an empty default body, so an implementer overrides only the events it
 * needs.
 */
package com.bravevo.remeet.modules.chat

import com.bravevo.remeet.common.TalkTopic
import com.bravevo.remeet.common.User

interface ConnectSessionListener {
    fun onOpen() {}

    fun onClose() {}

    fun onError(e: java.lang.Exception) {}

    fun success() {}

    fun prepared(user: User?) {}

    fun offline() {}

    fun finishSession() {}

    fun reSearching() {}

    fun matched() {}

    fun onTopicChanged(topic: TalkTopic?) {}

    fun onReceiveMessageFromUser(message: SocketMessage) {}

    fun onMessageResponseError(type: String) {}

    fun onTopicResume() {}

    fun onTopicPause() {}

    fun onKeepTopic() {}
}
