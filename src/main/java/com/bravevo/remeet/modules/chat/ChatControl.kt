/*
 * A process-wide singleton that keeps the chat matching state. On first access it registers itself
 * as a listener on SingleConnectSession and as an EventBus subscriber. Session callbacks move
 * `status` between the integer constants and clear `isMatched`, and most of them cancel the shared
 * timeout. The send and clear methods turn flow steps into ChatNotify events. The subscribers turn
 * EventBus events into activity launches or ChatMessageProxy messages.
 */
package com.bravevo.remeet.modules.chat

import android.content.Context
import android.util.LruCache
import com.bravevo.remeet.AbsApplication
import com.bravevo.remeet.extension.delay
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.ui.ChatType
import com.bravevo.remeet.util.TimeoutUtil
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.dto.RemeetUserInfo
import com.netease.nim.uikit.event.ApplyAudioEvent
import com.netease.nim.uikit.event.CloseSession
import com.netease.nim.uikit.event.StartSession
import com.netease.nim.uikit.event.StopEvent
import com.netease.nim.uikit.event.call.ReceiveCall
import com.netease.nim.uikit.event.friend.AddFriendEvent
import com.netease.nim.uikit.event.im.LookOtherInfo
import com.netease.nim.uikit.event.im.RemeetLookUserInfo
import com.netease.nim.uikit.event.im.UpdateUserInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

/**
 * 聊天业务逻辑控制中心
 */
object ChatControl : ConnectSessionListener {

    /**
     * These are plain integer states for `status`, and they are not in flow order: MATCHING is 0,
     * MATCHED is 1, CHATTING is 2, NORMAL is 3 and COMMENT is 4, so compare them by name and never
     * by size.
     */
    val NORMAL = 3
    val MATCHING = 0
    val MATCHED = 1
    val CHATTING = 2
    val COMMENT = 4
    var status = NORMAL
    var isChatting = false
    var isBackgroundMatch = false
    val TAG = "ChatControl"
    var isMatched = false
    /**
     * The timer is shared by every session callback; matched, onClose, onError, finishSession and
     * stopTimeout all cancel this same instance.
     */
    private val timeOut = TimeoutUtil()

    /**
     * Registration happens once, when the object is first touched, so no callbacks or events
     * arrive before something references ChatControl.
     */
    init {
        SingleConnectSession.registerListener(this)
        EventBus.getDefault().register(this)
    }

    /**
     * The body is empty; calling it only forces the object to load, which runs the registration in
     * init.
     */
    fun create() {
    }

    var chatType: ChatType = ChatType.WORD

    /**
     * The stored value 0 gives VOICE, while 1, a missing key (default 1) or any other number all
     * give WORD.
     */
    private fun updateChatType() {
        val chatTypeNum = context.getSharedPreferences(User.USER_SP, Context.MODE_PRIVATE).getInt("chatType", 1)
        chatType = when (chatTypeNum) {
            0 -> ChatType.VOICE
            1 -> ChatType.WORD
            else -> ChatType.WORD
        }
    }

    /**
     * 正在匹配
     */
    fun sendMatchingMessage() {
        buildMessage(ChatFlow.MATCHING)
    }

    fun sendCallPhoneMessage() {
        buildMessage(ChatFlow.PHONE_CALL)
    }

    fun receiveCallPhoneMessage() {
        buildMessage(ChatFlow.PHONE_RECEIVECALL)
    }


    /**
     * 匹配成功，对话未开始
     */
    fun sendMatchedMessage(user: com.bravevo.remeet.common.User) {
        buildMessage(ChatFlow.MATCHED, user)
    }

    /**
     * 开启对话
     */
    fun sendChattingMessage() {
        buildMessage(ChatFlow.CHATTING, null)
    }

    /**
     * 结束对话，清理所有通知
     */
    fun clearNotification() {
        buildMessage(ChatFlow.NORMAL, null)
    }

    /**
     * 触发通知消息
     */
    private fun buildMessage(type: Int, data: com.bravevo.remeet.common.User? = null) {
        EventBus.getDefault().post(ChatNotify(type, data))
    }

    /**
     * A new connection starts unmatched; `status` is left as it was.
     */
    override fun onOpen() {
        isMatched =false


    }

    /**
     * A null user changes nothing, so `status` only becomes MATCHED once the other side's data has
     * arrived.
     */
    override fun prepared(user: com.bravevo.remeet.common.User?) {
        if (user != null) {
            isBackgroundMatch = false
            isMatched = true
            status = MATCHED
        }
    }

    /**
     * The branch is chosen by ChatFlow.chatType, not by this object's own `chatType` field.
     */
    override fun matched() {
        status = CHATTING
        timeOut.cancel()
        isMatched = false
        if (ChatFlow.chatType == ChatType.WORD) {
            // The event is posted sticky, so a subscriber that registers later still receives the
            // session start.
            EventBus.getDefault().postSticky(StartSession().apply {
                isMatch = true
            })
        } else if(ChatFlow.chatType == ChatType.VOICE){
            val application = Global.application as AbsApplication
            if (application.isBackground) {
                if (User.autoPair) {
                }
            }
        }
    }

    /**
     * It calls the interface default first, then resets to NORMAL and also clears `isChatting`,
     * which onError leaves unchanged.
     */
    override fun onClose() {
        super.onClose()
        status = NORMAL
        timeOut.cancel()
        isMatched = false
        isChatting = false
    }

    override fun onError(e: Exception) {
        super.onError(e)
        status = NORMAL
        timeOut.cancel()
        isMatched = false
    }

    override fun finishSession() {
        XLog.i(TAG, "对方关闭了匹配对话")
        status = NORMAL
        timeOut.cancel()
        isMatched = false
        if (ChatFlow.chatType == ChatType.WORD) {
            EventBus.getDefault().post(StopEvent())
        } else {
            XLog.i(TAG, "chatType = $chatType")
            print("chatType=$chatType")
        }
        // Once session state is reset, the closure is scheduled to run 1000 later through the
        // `delay` extension.
        delay(1000, ChatControlFinishSessionClosure)
    }

    fun stopTimeout() {
        timeOut.cancel()
    }

    public fun getLeftTime(): Long{
        return timeOut.leftTime
    }

    //当收到语音通话请求时
    @Subscribe
    fun onApplyAudio(applyAudioEvent: ApplyAudioEvent) {
        XLog.i(TAG, "请求开始语音")
        // newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started
        // from a context that is not an Activity.
        context.startActivity(
                context.intentFor<CallActivity>(
                        IntentKey.SESSION_ID to applyAudioEvent.sessionId).newTask()
        )
    }

    /**
     * It holds at most 256 users keyed by id; once full, the least recently used entry is evicted.
     */
    val usermap = LruCache<String, RemeetUserInfo>(256)

    @Subscribe
    fun onCloseSession(closeSession: CloseSession) {
        XLog.i(TAG, "文字聊天结束会话")
        ChatFlow.closeSession()
        isMatched = false
        status = COMMENT
        XLog.i(TAG, "lastTime = ${closeSession.lastTime}")
        // The last time is divided by 1000 and truncated to Int, so 125900 becomes 125.
        context.startActivity(
                context.intentFor<CommentNewActivity>(
                        IntentKey.LAST_TIME to (closeSession.lastTime / 1000).toInt()
                ).newTask()
        )
    }

    @Subscribe
    fun receiveCall(receiveCall: ReceiveCall) {
        // While ChatFlow is chatting, placing a call or receiving one, a new incoming call is
        // ignored.
        if (ChatFlow.status == ChatFlow.CHATTING || ChatFlow.status == ChatFlow.PHONE_RECEIVECALL || ChatFlow.status == ChatFlow.PHONE_CALL) {

        } else {
            context.startActivity(
                    context.intentFor<ReceiveCallActivity>().newTask()
            )
            //发送本人信息
            val remeetInfo = RemeetUserInfo()
            remeetInfo.apply {
                age = User.age ?: 0
                city = User.locateCity
                questions = User.quickQuestion
                sex = User.sex.toString()
                headimg = User.headImg
                nickname = User.nickName
                id = User.id.toString()
            }
            ChatMessageProxy.setUserInfo(remeetInfo)
            ChatMessageProxy.sendMessage(ChatMessageProxy.MESSAGE_USERINFO, receiveCall.userInfo.id)
        }
    }


    @Subscribe
    fun lookOtherInfo(lookOtherInfo: LookOtherInfo) {
        // A request for the other user's info is sent first, then the profile screen opens; the
        // reply is cached by receiveLookUserInfo.
        ChatMessageProxy.sendLookUserInfoMsg(lookOtherInfo.sessionId)
        context.startActivity(
                context.intentFor<UserInfoShowActivity>(IntentKey.ISCHATTING to isChatting, IntentKey.SESSION_ID to lookOtherInfo.sessionId).newTask()
        )
    }

    @Subscribe
    fun receiveLookUserInfo(remeetLookUserInfo: RemeetLookUserInfo) {
        // A repeated id overwrites the earlier entry, and the sticky UpdateUserInfo lets screens
        // opened later reread the cache.
        usermap.put(remeetLookUserInfo.userInfo.id, remeetLookUserInfo.userInfo)
        EventBus.getDefault().postSticky(UpdateUserInfo())
    }

    @Subscribe
    fun addFriendRequest(addFriendEvent: AddFriendEvent) {
        // The request itself is handled by the closure run through asyncUI; the event's contents
        // are not read here.
        asyncUI(block = ChatControlAddFriendRequestClosure())
    }
}
