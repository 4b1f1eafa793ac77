/*
 * Runs a one-to-one chat screen. It builds four managers (user info, topic, chat, action) over the
 * same inflated root view, using the matched user and topic held by SingleConnectSession. It then
 * forwards the ChatView callbacks either to the topic manager or to the chat manager. ChatFlow
 * supplies the session status and keeps a registry entry for this activity under TAG.
 * Friend-request events come in through EventBus and are answered with dialogs and with responses
 * sent through ChatMessageProxy.
 */
package com.bravevo.remeet.modules.chat

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.User
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.modules.chat.adapter.ChatQuestionAdapter
import com.bravevo.remeet.modules.chat.manager.ActionManager
import com.bravevo.remeet.modules.chat.manager.ChatManager
import com.bravevo.remeet.modules.chat.manager.TopicManager
import com.bravevo.remeet.modules.chat.manager.UserInfoManager
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.ui.ChatType
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.dto.RemeetUserInfo
import com.netease.nim.uikit.event.friend.AddFriendResult
import com.netease.nim.uikit.event.im.AddFriendReponse
import com.netease.nim.uikit.event.im.AddFriendRequest

import kotlinx.android.synthetic.main.activity_chat.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

open class ChatActivity : BaseActivity(), ChatView {
    companion object {
        var TAG = "ChatActivity"
            private set
        /**
         * Lives in the companion, so one value is shared by every instance. It is true between
         * onResume and onStop, and reSearching checks it before closing the screen.
         */
        var isResume = false
    }

    /**
     * Guard that lets goComment open the comment screen at most once per activity.
     */
    var goComment: Boolean = false

    var matchUser: User? = null
    var questions: String? = null
    var finishFlag = false
    /**
     * Makes the success branch of addFriendResult run once: the first success sends the 200
     * response and shows the dialog, and later successes are ignored.
     */
    var acceptFriendRequest = false
    var chatType: ChatType = ChatType.NORMAL

    protected lateinit var userInfoManager: UserInfoManager
    protected lateinit var topicManager: TopicManager
    protected lateinit var chatManager: ChatManager
    protected lateinit var actionManager: ActionManager


    private val MSG_DELAY_ONE_S = 90909
    /**
     * Message code posted to h 15 s after creation when already chatting. onDestroy drops it with
     * every other pending message.
     */
    val MSG_TOPIC_HINT = 90910

    val presenter = ChatPresenter()
    /**
     * The same handler is passed to TopicManager, so topic work posted there is also cleared in
     * onDestroy.
     */
    val h: Handler = ChatActivityHClosure(this)

    var adapter = ChatQuestionAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Registers this activity in ChatFlow under TAG. The entry is removed again in onDestroy.
        ChatFlow.put(TAG, this)
        initView()
        initEvent()

        // The hint is scheduled only if the status is CHATTING at the moment of creation; a status
        // change later does not schedule it.
        if (ChatFlow.status == ChatFlow.CHATTING) {
            h.sendEmptyMessageDelayed(MSG_TOPIC_HINT, 15000)
        }
        presenter.initView(this)
        // Must come after initView, because topicManager is a lateinit field that initTopicView
        // assigns.
        topicManager.activity = this
        EventBus.getDefault().register(this)

    }

    override fun onResume() {
        super.onResume()
        isResume = true
    }

    override fun onStop() {
        super.onStop()
        isResume = false
    }

    override fun initData(savedBundle: Bundle) {
        // A missing extra reads as -1 and falls back to ChatFlow's type; for example, no CHAT_TYPE
        // gives -1 and then ChatFlow.getChatType(). The values 0, 1 and 2 map to VOICE, WORD and
        // NORMAL.
        chatType = when (savedBundle.getInt(IntentKey.CHAT_TYPE, -1)) {
            0 -> ChatType.VOICE
            1 -> ChatType.WORD
            2 -> ChatType.NORMAL
            else -> ChatFlow.chatType
        }

        // A NORMAL chat has no matched user, so the user-info and question views stay empty for
        // it.
        matchUser = if (chatType != ChatType.NORMAL) SingleConnectSession.user else null
    }


    /**
     * The order matters: initActionView hands topicManager and chatManager to the action manager,
     * so those two must be built first.
     */
    private fun initView() {
        initUserInfoView()

        initTopicView()

        initChatView()

        initActionView()
    }

    private fun initUserInfoView() {
        // Takes the first child of the content frame, which is the activity_chat layout. If it is
        // missing, this throws before any manager exists.
        val root = (findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0) ?: throw NullPointerException()
        val user: User? = SingleConnectSession.user

        userInfoManager = UserInfoManager(root, user)

        // Fills the user info and the question list only for a non-NORMAL chat with a matched
        // user. A null askAnswerList leaves the adapter unchanged.
        if (chatType != ChatType.NORMAL) {
            matchUser?.let { match ->
                userInfoManager.initUi(match)
                userInfoManager.setListeners()

                //问题
                match.askAnswerList?.let {
                    adapter.setData(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun initTopicView() {
        val root = (findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0) ?: throw NullPointerException()
        val user: User? = SingleConnectSession.user

        topicManager = TopicManager(root, user, h)
        topicManager.initUi(SingleConnectSession.topic)
        topicManager.setListeners()

        // The topic panel is shown and filled only for VOICE or WORD chats; for NORMAL it stays as
        // initUi left it.
        if (chatType != ChatType.NORMAL) {
            topicManager.show()
            topicManager.setTopic(SingleConnectSession.topic)
        }
    }

    private fun initChatView() {
        val root = (findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0) ?: throw NullPointerException()
        val user: User? = SingleConnectSession.user

        chatManager = ChatManager(root, user)

        chatManager.initUi()
        chatManager.setListeners()

        // The chat panel's visibility is decided once, from the ChatFlow status at creation time.
        if (ChatFlow.status == ChatFlow.CHATTING) {
            chatManager.show()
        } else {
            chatManager.hide()
        }
    }

    private fun initActionView() {
        val root = (findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0) ?: throw NullPointerException()
        val user: User? = SingleConnectSession.user
        actionManager = ActionManager(root, user)
        actionManager.initUi()
        actionManager.setListeners(topicManager, chatManager)

    }

    override fun onTopicPause() {
        topicManager.onTopicPause()
    }

    override fun onTopicResume() {
        topicManager.onTopicResume()
    }

    override fun onKeepTopic() {
    }

    fun goHome() {
        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)
    }

    private fun getCount(): Int {
        // Reads the counter started in initEvent. goComment passes it to the comment screen as
        // LAST_TIME.
        return lastTimeTv.count
    }

    override fun onBackPressed() {
        // Back does not close the screen directly; it shows the dialog built by
        // ChatActivityOnBackPressedClosure.
        showDialog(ChatActivityOnBackPressedClosure(this))
    }

    fun goComment() {
        if (!goComment) {
            this.startActivity<CommentNewActivity>(IntentKey.LAST_TIME to getCount())
            goComment = true
        }
    }

    /**
     * Posts to the UI thread so that callers off the main thread can end the session. goComment
     * still starts the comment screen after finish() has been requested.
     */
    fun finishSession() {
        this@ChatActivity.runOnUiThread {
            finishFlag = true
            finish()
            goComment()
        }
    }

    fun reSearching() {
        this@ChatActivity.runOnUiThread {
            // If the activity is not resumed, nothing happens and the screen stays open.
            if (isResume) {
                this.toast("对方已经掉线")
                finish()
            }
        }
    }


    override fun onDestroy() {
        // Detaches the activity from the topic manager and the presenter so that they stop calling
        // into a destroyed view. The first handler call already removes MSG_TOPIC_HINT along with
        // every other message.
        topicManager.activity = null
        presenter.releaseView()
        h.removeCallbacksAndMessages(null)
        h.removeMessages(MSG_TOPIC_HINT)
        EventBus.getDefault().unregister(this)
        ChatFlow.remove(TAG)
        super.onDestroy()
    }

    protected fun initEvent() {
        // These engine callbacks are assigned here and built around this activity instance.
        ChatEngine.remoteUserLeft = remoteUserLeftCallback(this)
        ChatEngine.connectionLost = connectionLostCallback(this)

        exitPageIv.setOnClickListener { onBackPressed() }
        homeTv.setOnClickListener { goHome() }
        lastTimeTv.startCount()
        // Tapping exitIv brings back both the topic panel and the chat panel.
        exitIv.setOnClickListener {
            topicManager.show()
            chatManager.show()
        }

        //初始化对方填写的问题
        questionRv.adapter = adapter
        questionRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)


    }


    /**
     * Hides the topic text before it passes the new profile to the user-info manager.
     */
    protected fun updateUI(userInfo: RemeetUserInfo) {
        topicTv.visibility = View.GONE
        userInfoManager.updateInfo(userInfo)
    }


    /**
     * The message callbacks below only delegate to chatManager; the countdown and view-switch
     * callbacks further down delegate to topicManager.
     */
    override fun onReceiveMessageFromUser(message: SocketMessage) {
        chatManager.onReceiveMessageFromUser(message)
    }

    override fun onReceiveExpressionMessageFromUser(message: SocketMessage) {
        chatManager.onReceiveExpressionMessageFromUser(message)
    }

    override fun sendChattingMessage(message: String) {
        chatManager.sendChattingMessage(message)
    }

    override fun sendChattingExpressionMessage(message: String) {
        chatManager.sendChattingExpressionMessage(message)
    }

    override fun onReceiveUnknownMessageFromUser(message: SocketMessage) {
        chatManager.onReceiveUnknownMessageFromUser(message)
    }

    override fun masterCountDown(left: Int) {
        topicManager.masterCountDown(left)
    }

    override fun masterCountFinish() {
        topicManager.masterCountFinish()
    }

    override fun slaveCountDown(left: Int) {
        topicManager.slaveCountDown(left)
    }

    override fun slaveCountFinish() {
        topicManager.slaveCountFinish()
    }

    override fun switchToMasterView() {
        topicManager.switchToMasterView()
    }

    override fun switchToSlaveView() {
        topicManager.switchToSlaveView()
    }

    override fun pauseTopic() {
        topicManager.pauseTopic()
    }

    override fun resumeTopic() {
        topicManager.resumeTopic()
    }


    /**
     * Delivered on the main thread. Accepting uses the shared ChatActivityAddFriendRequestClosure
     * handler, while refusing gets a fresh AddFriendReponse to fill in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendRequest(request: AddFriendRequest) {
        val builder = MaterialDialog.Builder(this)
        builder.title("对面请求加你为好友")
                .negativeText(R.string.nim_refuse)
                .positiveText(R.string.nim_agree)
                .content("同意后，你们会成为彼此的好友")
        val response = AddFriendReponse()
        builder.onPositive(ChatActivityAddFriendRequestClosure)
        builder.onNegative(ChatActivityAddFriendRequestClosure2(response))

        builder.show()
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the posting thread. On success the first
     * time, it sends code 200 to the matched user's memberId, shows a dialog and calls
     * IM.sendFriendTo. On failure it sends code 401 and shows an error dialog. The !! throws if
     * the session user is null.
     */
    @Subscribe
    fun addFriendResult(result: AddFriendResult) {
        val response = AddFriendReponse()
        if (result.isSuccess) {
            if (acceptFriendRequest == false) {
                acceptFriendRequest = true
                Log.i(TAG, "到这，加好友流程无误")
                response.resultCode = 200
                ChatMessageProxy.setAddFriendResponse(response)
                val account = SingleConnectSession.user!!.memberId
                ChatMessageProxy.sendAddFriendResponse(account)
                val builder = MaterialDialog.Builder(this)

                builder.title("你们已经成为好友！")
                        .positiveText("知道了")
                        .content("可以在好友列表和对方聊天了。")
                builder.show()
                IM.sendFriendTo(SingleConnectSession.user?.memberId)
            }
            acceptFriendRequest = true
        } else {
            response.resultCode = 401
            ChatMessageProxy.setAddFriendResponse(response)
            val account = SingleConnectSession.user!!.memberId
            ChatMessageProxy.sendAddFriendResponse(account)
            val builder = MaterialDialog.Builder(this)
            builder.title("出现异常！")
                    .positiveText("知道了")
                    .content("加好友时出现异常，请重试。")
            builder.show()
        }
    }

    /**
     * Maps the result codes to dialogs: 200 means accepted, 400 means refused and 401 means an
     * error. Any other code shows no dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendResponse(response: AddFriendReponse) {
        val builder = MaterialDialog.Builder(this)

        if (response.resultCode == 200) {
            builder.title("你们已经成为好友！")
                    .positiveText("知道了")
                    .content("可以在好友列表和对方聊天了。")
            builder.show()
        } else if (response.resultCode == 400) {
            builder.title("对方拒绝了你的好友请求")
                    .positiveText("知道了")
                    .content("对方拒绝了你的好友请求。")
            builder.show()
        } else if (response.resultCode == 401) {
            builder.title("加好友异常")
                    .positiveText("知道了")
                    .content("加好友时发生异常")
            builder.show()
        }
    }

}
