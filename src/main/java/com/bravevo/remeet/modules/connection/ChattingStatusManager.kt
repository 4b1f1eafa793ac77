/*
 * Handles the chatting state: it passes topic requests to SingleConnectSession, hands incoming
 * partner messages and topic events to the ChatPresenter found in the shared registry, and ends
 * the chat when asked. Presenter and activity are looked up on every call, so when none is
 * registered the event is dropped. Leaving the state works by storing a NormalStatusManager in
 * chatManager and then asking ChatFlow to advance, which reads it back through getNextState.
 */
package com.bravevo.remeet.modules.connection

import com.bravevo.remeet.common.TalkTopic
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.modules.chat.ChatActivity
import com.bravevo.remeet.modules.chat.ChatPresenter
import com.bravevo.remeet.modules.chat.SocketMessage
import com.bravevo.remeet.util.XLog

class ChattingStatusManager(activityMap: HashMap<String, Any>) : ChatManager(activityMap) {

    /**
     * Starts as this, so getNextState keeps the state until closeSession or finishSession replaces
     * it.
     */
    var chatManager: ChatManager = this

    override fun closeSession() {

        // Must be set before the next line: ChatFlow.getNextState asks this object for its
        // successor, and without this step it would get this back and stay in chatting.
        chatManager = NormalStatusManager(activityMap)
        ChatFlow.getNextState()

        SingleConnectSession.stopSession()
    }


    override fun finishSession() {
        // The state switch, session stop and activity finish all happen only when this posted
        // block runs on the main thread, not at the moment of the call.
        runOnUiThread {

            chatManager = NormalStatusManager(activityMap)
            ChatFlow.getNextState()

            SingleConnectSession.stopSession()
            var activity = activityMap[ChatActivity.TAG] as? ChatActivity
            activity?.finish()

            (activityMap[ChatActivity.TAG] as? ChatActivity)?.finishSession()
        }
    }

    override fun getNextState(): ChatManager {

        return chatManager
    }

    override fun changeTopic(beMaster: Boolean) {
        SingleConnectSession.changeTopic(beMaster)

    }

    override fun topicChanged(topic: TalkTopic?) {
        // Posted to the main thread like the other presenter callbacks; the topic is stored again
        // here before the presenter is told.
        runOnUiThread {
            SingleConnectSession.topic = topic
            val presenter = activityMap[ChatPresenter.TAG] as? ChatPresenter
            presenter?.onTopicChanged(topic)

        }
    }

    override fun pauseTopic() {
        SingleConnectSession.pauseTopic()

    }

    override fun resumeTopic() {
        SingleConnectSession.resumeTopic()

    }

    override fun keepTopic() {
        SingleConnectSession.keepTopic()

    }


    override fun onKeepTopic() {
        runOnUiThread {
            val presenter = activityMap[ChatPresenter.TAG] as? ChatPresenter
            presenter?.onKeepTopic()

        }
    }

    override fun onTopicPause() {
        runOnUiThread {
            val presenter = activityMap[ChatPresenter.TAG] as? ChatPresenter
            presenter?.onTopicPause()

        }
    }

    override fun onTopicResume() {
        runOnUiThread {
            val presenter = activityMap[ChatPresenter.TAG] as? ChatPresenter
            presenter?.onTopicResume()

        }
    }

    override fun onReceiveMessageFromUser(socketMessage: SocketMessage) {

        runOnUiThread {
            val fromMemberId = socketMessage.fromMemberId
            val user = SingleConnectSession.user

            // only messages from the matched partner, not from the current user
            if (fromMemberId == user?.memberId && fromMemberId != User.id) {
                val presenter = activityMap[ChatPresenter.TAG] as? ChatPresenter
                XLog.i(ChatFlow.TAG, "${socketMessage.type}")
                // Types other than the three known ones go to the presenter's unknown-message
                // handler.
                when (socketMessage.type) {
                    "topic_message" -> {
                        presenter?.onReceiveTopicMessage(socketMessage)
                    }

                    "expression_message" -> {
                        presenter?.onReceiveExpressionMessageFromUser(socketMessage)
                    }

                    "chatting_message" -> {
                        presenter?.onReceiveMessageFromUser(socketMessage)
                    }

                    else -> {
                        presenter?.onReceiveUnknownMessageFromUser(socketMessage)
                    }
                }

            }
        }
    }


    override fun sendChattingMessageTo(
        targetMemberId: String,
        message: String,
        type: String
    ) {

        // The message goes out first; the presenter is then told only for expression and chatting
        // messages, and any other type is sent without updating it.
        SingleConnectSession.sendChattingMessageTo(targetMemberId, message, type)

        val presenter = activityMap[ChatPresenter.TAG] as? ChatPresenter
        when (type) {

            "expression_message" -> {
                presenter?.sendChattingExpressionMessage(message)
            }

            "chatting_message" -> {
                presenter?.sendChattingMessage(message)
            }
        }
    }
}
