/*
 * Screen contract for a chat session. It covers switching between master and slave views, sending
 * text and expression messages, receiving user messages by kind, topic pause, resume and keep, and
 * per-side countdown ticks and finishes.
 */
package com.bravevo.remeet.modules.chat

interface ChatView {
    fun switchToMasterView()
    fun switchToSlaveView()

    fun sendChattingMessage(message: String)

    fun sendChattingExpressionMessage(message: String)

    fun onReceiveMessageFromUser(socketMessage: SocketMessage)

    fun onReceiveExpressionMessageFromUser(socketMessage: SocketMessage)

    fun onReceiveUnknownMessageFromUser(socketMessage: SocketMessage)

    fun onTopicResume()

    fun onTopicPause()

    fun onKeepTopic()

    fun masterCountDown(left: Int)

    fun masterCountFinish()

    fun slaveCountDown(left: Int)

    fun slaveCountFinish()

    fun resumeTopic()

    fun pauseTopic()

}
