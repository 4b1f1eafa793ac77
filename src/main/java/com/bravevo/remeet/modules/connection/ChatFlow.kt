/*
 * Acts as the app-wide entry point for matching and chatting: UI calls and connection-session
 * events both arrive here and are forwarded to the current ChatManager state object. Each manager
 * decides what happens next, and getNextState swaps in whatever the current manager reports as its
 * successor. Beside it, ChatFlow keeps a coarse integer status and the chat type, and owns the
 * tag-to-object registry that the managers read to reach activities and presenters.
 */
package com.bravevo.remeet.modules.connection

import com.bravevo.remeet.common.TalkTopic
import com.bravevo.remeet.modules.chat.ChatControl
import com.bravevo.remeet.modules.chat.ChatEngine
import com.bravevo.remeet.modules.chat.ConnectSessionListener
import com.bravevo.remeet.modules.chat.SocketMessage
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.ui.ChatType
import com.bravevo.remeet.util.XLog

object ChatFlow : ConnectSessionListener {


    val TAG = ChatFlow::class.java.simpleName

    val MATCHING = 0
    val MATCHED = 1
    val CHATTING = 2
    val NORMAL = 3
    val PHONE_CALL = 4
    val PHONE_RECEIVECALL = 5

    /**
     * Set here, not by the managers: MATCHING after startMatch or reMatch, CHATTING on matched,
     * NORMAL after stopMatch, closeSession or finishSession.
     */
    var status = NORMAL

    var chatType = ChatType.VOICE

    /**
     * Shared by reference with the managers; put, remove and clear are how screens register
     * themselves so that managers can find them by tag.
     */
    private val activityMap = HashMap<String, Any>()
    private var chatManager: ChatManager = NormalStatusManager(activityMap)

    private var topicStrategy = TopicStrategy.TRUNK

    init {
        // ChatControl listens first, so it still sees a text chat's type when the partner finishes
        ChatControl.create()
        SingleConnectSession.registerListener(this)
        // Only this first manager gets its handler here; later managers create theirs lazily on
        // their first runOnUiThread.
        chatManager.initHandler()
    }

    fun getNextState() {

        // A manager that wants to move on stores its successor first and then calls this; a
        // manager that returns itself keeps the state unchanged.
        chatManager = chatManager.getNextState()

        XLog.i(TAG, "${chatManager}")

    }

    fun initDefaultTopic() {
        // The third argument is "1" when the user is male and "0" otherwise.
        SingleConnectSession.topic =
            TalkTopic(
                "上一次和谁一起去电影院，电影好看吗？",
                "-1", if (User.isMan()) "1" else "0"
            )
    }

    fun match() {
        XLog.i(TAG, "match")
        XLog.i(TAG, "chatManager = ${chatManager is PreparedStatusManager}")
        chatManager.match()
    }

    fun startMatch() {
        chatManager.startMatch()
        status = MATCHING
    }

    fun stopMatch() {

        chatManager.stopMatch()
        status = NORMAL
    }

    fun closeSession() {
        chatManager.closeSession()
        status = NORMAL
        chatType = ChatType.NORMAL
    }

    fun reMatch() {
        chatManager.reMatch()
        status = MATCHING
    }

    fun changeTopic(beMaster: Boolean = false) {
        chatManager.changeTopic(beMaster)
    }

    fun pauseTopic() {
        chatManager.pauseTopic()
    }

    fun resumeTopic() {
        chatManager.resumeTopic()
    }

    fun keepTopic() {
        chatManager.keepTopic()
    }


    fun sendChattingMessageTo(
        targetMemberId: String,
        message: String, type: String = "chatting_message"
    ) {
        chatManager.sendChattingMessageTo(targetMemberId, message, type)
    }


    /**
     * Errors and closes reset only the chat type; status and the current manager stay as they
     * were.
     */
    override fun onError(e: java.lang.Exception) {
        chatType = ChatType.NORMAL
    }

    override fun onClose() {
        chatType = ChatType.NORMAL
    }

    override fun onReceiveMessageFromUser(message: SocketMessage) {
        chatManager.onReceiveMessageFromUser(message)
    }

    override fun reSearching() {
        chatManager.reSearching()
    }

    override fun prepared(user: com.bravevo.remeet.common.User?) {

        // Only logged; the event is still forwarded whatever the status is.
        if (status != MATCHING)
            XLog.i(TAG, "没有在匹配状态就匹配到了人")


        XLog.i(TAG, "prepared")

        chatManager.prepared(user)
    }

    override fun matched() {

        XLog.i(TAG, "matched")
        status = CHATTING
        chatManager.matched()
    }


    override fun finishSession() {
        XLog.i(TAG, "finishSession 触发")
        // Status is reset before the manager runs, so anything the manager triggers already sees
        // NORMAL.
        status = NORMAL
        chatManager.finishSession()
        chatType = ChatType.NORMAL
        ChatControl.clearNotification()
        ChatEngine.stopChat()
    }

    override fun onTopicChanged(topic: TalkTopic?) {
        // Stored here on the event thread; the chatting manager stores it again on the main thread
        // before notifying the presenter.
        SingleConnectSession.topic = topic
        chatManager.topicChanged(topic)
    }


    fun clear() {
        activityMap.clear()
    }

    fun remove(tag: String) {
        activityMap.remove(tag)
    }

    fun put(tag: String, value: Any) {
        activityMap[tag] = value
    }

    override fun onTopicPause() {
        chatManager.onTopicPause()
    }

    override fun onKeepTopic() {
        chatManager.onKeepTopic()
    }

    override fun onTopicResume() {
        chatManager.onTopicResume()
    }
}
