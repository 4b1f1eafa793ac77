/*
 * Callback set for a connection session, covering matching, readiness, messages, errors and topic
 * changes. Every method has an empty default body, so an implementer overrides only the events it
 * needs.
 */
package com.bravevo.remeet.modules.chat

import com.bravevo.remeet.common.TalkTopic
import com.bravevo.remeet.common.User

interface ConnectSessionListener {

    fun matched(){}
    fun prepared(user:User?){}
    fun offline(){}
    fun success(){}
    fun finishSession(){}
    fun onError(e:Exception){}
    fun onReceiveMessageFromUser(message:SocketMessage){}
    fun reSearching(){}
    fun onMessageResponseError(type: String){
    }
    fun onTopicChanged(topic: TalkTopic?){}
    fun onTopicPause(){}
    fun onTopicResume(){}
    fun onOpen(){}
    fun onClose(){}
    fun onKeepTopic(){}
}
