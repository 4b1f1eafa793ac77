/*
 * Hosts the app's main three-page screen (friends list, chat/matching, profile) and ties it to the
 * chat-flow, update and messaging components. onCreate registers custom moment attachments with
 * the messaging SDK, subscribes to EventBus and the connection session, and builds the pager and
 * tabs. It then starts getUserInfo, which awaits a chain of requests in order: update check, user
 * info, quick questions, configs and stickers. EventBus handlers keep the recent-contacts fragment
 * and unread badge in step, and onResume reopens an active chat screen based on ChatFlow state.
 * onDestroy undoes the registrations made in onCreate, so the two must stay paired.
 */
package com.bravevo.remeet.modules.main

import android.Manifest
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.bravevo.remeet.IM
import com.bravevo.remeet.LocateManager
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.CheckUpdate
import com.bravevo.remeet.common.NullObject
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.extension.toIntOr
import com.bravevo.remeet.extension.saveQuickQuestion
import com.bravevo.remeet.`object`.Client
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.`object`.NotificationUtil
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.modules.chat.ChatActivity
import com.bravevo.remeet.modules.chat.ChatControl
import com.bravevo.remeet.modules.chat.ConnectSessionListener
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.OnlineConnectionControl
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.modules.login.LoginActivity
import com.bravevo.remeet.modules.main.fragment.ChatNewFragment
import com.bravevo.remeet.modules.main.fragment.MeFragment
import com.bravevo.remeet.modules.register.RegisterActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.network.async.remeetService
import com.bravevo.remeet.ui.ChatType
import com.bravevo.remeet.ui.LoadingDialog
import com.bravevo.remeet.ui.newUserDialog
import com.bravevo.remeet.update.UpdateActivity
import com.bravevo.remeet.update.UpdateManager
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.business.recent.RecentContactsFragment
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nim.uikit.custom.MomentAttachParser
import com.netease.nim.uikit.custom.MomentAttachment
import com.netease.nim.uikit.custom.MomentViewHolder
import com.netease.nim.uikit.event.DeleteSession
import com.netease.nim.uikit.event.JumpToFriend
import com.netease.nim.uikit.event.LoadFinish
import com.netease.nim.uikit.event.ReceiveDeleteSession
import com.netease.nim.uikit.event.UnreadCountChange
import com.netease.nim.uikit.event.im.UpdateFriendsList
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import retrofit2.Response

/**
 * Implements ConnectSessionListener so that SingleConnectSession can call offline(), which tears
 * down the signed-in state and sends the user back to login.
 */
class MainActivity : BaseActivity(), ConnectSessionListener {

    companion object {
        /**
         * Serves both as the log tag and as the key under which ChatFlow stores this activity;
         * onDestroy removes the same key.
         */
        val TAG = "MainActivity"
    }

    /**
     * Assigned in initViewPager, which initView runs before anything reads them; reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var friendFragment: RecentContactsFragment
    lateinit var chatFragment: ChatNewFragment
    lateinit var meFragment: MeFragment

    /**
     * Holds the last list delivered by LoadFinish; it stays null until the first load, so
     * onReceiveDeleteSession does nothing before then.
     */
    private var recentContacts: List<RecentContact>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The parser and view holder are registered before initView builds the fragments, so
        // moment attachments can be parsed and shown in the lists.
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(MomentAttachParser())
        NimUIKit.registerMsgItemViewHolder(MomentAttachment::class.java, MomentViewHolder::class.java)

        ChatFlow.put(TAG, this)
        EventBus.getDefault().register(this)
        initView()
        showTip()
        // getUserInfo only launches its asyncUI block, so the permission request and the setup
        // below run without waiting for the network calls.
        getUserInfo()
        // RxPermissions emits a single combined result that is true only when all four permissions
        // are granted; any refusal triggers the warning toast.
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { granted -> if (!granted) toast("部分功能可能不可用") }
        // Installs the callbacks UpdateManager invokes later; clearUpdateManager is the
        // counterpart that clears them.
        initUpdateManager()

        OnlineConnectionControl.start()

        SingleConnectSession.registerListener(this)
        ChatControl.create()

        LocateManager(Global.application).locate()

    }

    private fun clearUpdateManager() {
        UpdateManager.clearCallback()
        UpdateManager.relogin = {}
    }

    /**
     * Both lambdas capture this activity and run the same teardown (user data, notifications,
     * analytics, socket). downloadStart opens UpdateActivity without finishing this screen, while
     * relogin opens LoginActivity and finishes. Inside each try, a failing step skips the
     * remaining steps and the exception is only printed.
     */
    private fun initUpdateManager() {
        //当开始下载的时候
        UpdateManager.downloadStart = {
            try {
                // The toast appears only when UpdateManager reports no wifi connection.
                if (!UpdateManager.isWifiConnected()) Global.context.toast("连接wifi后自动更新客户端")
                User.clear()
                NotificationUtil.clearNotification()
                MobclickAgent.onProfileSignOff()
                MobclickAgent.onKillProcess(this)
                OnlineConnectionControl.closeSocket()
                startActivity<UpdateActivity>()
                IM.logout()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //需要重新登录的时候
        UpdateManager.relogin = {
            toast("请在下载更新完成后重新登录！")
            try {
                User.clear()
                NotificationUtil.clearNotification()
                MobclickAgent.onProfileSignOff()
                MobclickAgent.onKillProcess(this)
                OnlineConnectionControl.closeSocket()
                startActivity<LoginActivity>()
                finish()
                IM.logout()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (User.updateTag) {
            User.updateTag = false
        }
        judgeChatState()
    }

    /**
     * Only CHATTING leads to an action: a WORD chat reopens the conversation with the matched
     * user's memberId unless P2PMessageActivity is already resumed, and a VOICE chat opens
     * ChatActivity unless it is already resumed. MATCHED and MATCHING deliberately do nothing.
     */
    private fun judgeChatState() {
        try {
            when (ChatFlow.status) {
                ChatFlow.CHATTING -> {
                    if (ChatFlow.chatType == ChatType.WORD) {
                        if (!P2PMessageActivity.isResume) {
                            // When SingleConnectSession.user is null, the !! throws; the outer
                            // catch absorbs it, so onResume still completes.
                            IM.chatWith(this, SingleConnectSession.user!!.memberId)
                        }
                    } else if (ChatFlow.chatType == ChatType.VOICE) {
                        if (!ChatActivity.isResume) {
                            startActivity<ChatActivity>()
                        }
                    }
                }
                ChatFlow.MATCHED -> {
                }
                ChatFlow.MATCHING -> {
                }
            }
        } catch (e: Exception) {

        }

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // These undo the registrations from onCreate; without them EventBus, the session and
        // UpdateManager would keep a reference to the destroyed activity and keep calling into it.
        EventBus.getDefault().unregister(this)
        SingleConnectSession.unregisterListener(this)
        ChatFlow.remove(TAG)
        clearUpdateManager()
        super.onDestroy()
    }

    fun changeToOnlinePage() {
        // Index 2 is meFragment, the third entry in the list built in initViewPager.
        viewPager.currentItem = 2
    }

    @Subscribe
    fun onUnreadCountChange(onUnreadCountChange: UnreadCountChange) {
        // The badge hides only at a count of exactly 0; any other value, including a negative one,
        // shows it.
        noticeIv.visibility = if (onUnreadCountChange.count == 0) View.GONE else View.VISIBLE
    }

    @Subscribe
    fun onDeleteSession(deleteSession: DeleteSession) = asyncUI {
        RemeetService.deleteFriend(deleteSession.recent.contactId)
                .executeOnBg(loading)
                .await()
                .bodyOrHandle(ExceptionHandleType.NULL)
                .dealFailed(ExceptionHandleType.NULL)
        checkSessionAndFriend()
        ChatMessageProxy.sendDeleteMsg(deleteSession.recent.contactId)
    }

    @Subscribe
    fun onReceiveDeleteSession(receiveDeleteSession: ReceiveDeleteSession) {
        // Removing the sticky event keeps EventBus from redelivering it when a subscriber
        // registers again later.
        EventBus.getDefault().removeStickyEvent(receiveDeleteSession)
        // Every recent contact whose id matches is removed, so duplicate entries are all cleared.
        recentContacts?.filter {
            it.contactId == receiveDeleteSession.sessionId
        }?.forEach(friendFragment::removeSessionFromMessage)
    }

    @Subscribe
    fun onSessionLoadFinish(loadFinish: LoadFinish) {
        // The list is cached for later delete events before the default session is ensured.
        recentContacts = loadFinish.recentContacts
        checkSessionAndFriend()
    }

    private fun initView() {
        // initViewPager must run before bindViewPager and before friendFragment.unreadCount is
        // read, because both depend on the pager and the fragments it creates.
        setContentView(R.layout.activity_main)
        initViewPager()
        tabView.bindViewPager(viewPager)
        tabView.addItems(
                R.drawable.selector_tab_wall to "好友",
                R.drawable.selector_tab_audio to "开聊",
                R.drawable.selector_tab_me to "我"
        )
        // Index 1 is the chat fragment's position, so the screen opens on the chat tab.
        tabView.setSelectedIndex(1)
        noticeIv.visibility = if (friendFragment.unreadCount == 0) View.GONE else View.VISIBLE
    }

    @Synchronized
    private fun checkSessionAndFriend() = asyncUI {
        friendFragment.addDefaultSession()
    }

    private fun showTip() {
    }

    private fun initViewPager() {
        // With three pages, a limit of 3 keeps all fragments alive, so switching tabs never
        // recreates them.
        viewPager.offscreenPageLimit = 3
        friendFragment = RecentContactsFragment()
        chatFragment = ChatNewFragment()
        meFragment = MeFragment()
        // The list order fixes the page indices: 0 friends, 1 chat, 2 me. It must match the order
        // of the tab items added in initView.
        viewPager.adapter = PagerAdapter(supportFragmentManager, listOf(
                friendFragment,
                chatFragment,
                meFragment
        ))
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the tab highlight in step when the user swipes between pages.
                tabView.setSelectedIndex(position)
            }
        })
    }

    //请求成功时返回body，失败时按handleType处理错误信息
    @Suppress("UNCHECKED_CAST")
    private fun <T> Response<T>.bodyOrHandle(handleType: ExceptionHandleType): T =
            if (isSuccessful) {
                body()
            } else {
                // The handle type matters only on failure. LOG logs the error body and throws,
                // TOAST shows it and throws, and THROUGH returns a fresh RemeetResponse cast to T
                // instead of throwing. Any other type, including NULL, throws with the error body
                // as the message.
                when (handleType) {
                    ExceptionHandleType.LOG -> {
                        val message = errorBody().string()
                        XLog.i(message)
                        throw Exception(message)
                    }
                    ExceptionHandleType.TOAST -> {
                        val message = errorBody().string()
                        this.context.toast(message)
                        throw Exception(message)
                    }
                    ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance() as T
                    else -> throw Exception(errorBody().string())
                }
            }

    /**
     * Each request is awaited before the next one starts, so a throw from bodyOrHandle skips all
     * later steps. The update check comes first because a pending update ends the block early.
     */
    private fun getUserInfo() = asyncUI {
        //check update
        val resUpdate = RemeetService
                .checkUpdate(CheckUpdate(Client.versionCode.toInt(), 1))
                .executeOnBg(LoadingDialog(this@MainActivity))
                .await()
                .bodyOrHandle(ExceptionHandleType.TOAST)
                .dealFailed(ExceptionHandleType.TOAST)
        val info = resUpdate.data
        UpdateManager.checkUpdate(this@MainActivity, info)
        // A server versionId of 12 against a local 11 returns here, after UpdateManager has been
        // told about the update, so user info, configs and stickers are never loaded. Equal
        // versions continue.
        if (info.versionId > UpdateManager.getVersionCode()) return@asyncUI

        val res = remeetService(false) { RemeetService.getUserInfo() }
                .await()
                .bodyOrHandle(ExceptionHandleType.LOG)
                .dealFailed(ExceptionHandleType.TOAST)
        User.transformFromService(res.data)
        // A member without a profile goes to RegisterActivity and nothing further runs here.
        if (User.isUserInfoNull()) {
            startActivity<RegisterActivity>()
            finish()
            return@asyncUI
        }
        // The call runs only when User.hasImLogin() reports false, so it is not repeated for an
        // existing login.
        if (!User.hasImLogin()) IM.login()
        meFragment.updateUI()

        val resQuestion = remeetService(false) { RemeetService.getQuickAnswer() }
                .await()
                .bodyOrHandle(ExceptionHandleType.LOG)
                .dealFailed(ExceptionHandleType.TOAST)
        XLog.i(TAG, resQuestion.data.toString())
        // The same data is read twice, once for the log line and once to store the list.
        User.saveQuickQuestion(resQuestion.data.list)
        resQuestion.isSuccess

        val resConfig = remeetService(false) { RemeetService.queryConfig() }
                .await()
                .bodyOrHandle(ExceptionHandleType.LOG)
                .dealFailed(ExceptionHandleType.LOG)
        if (resConfig.isSuccess) {
            resConfig.data.list.let { list ->
                if (list.isNotEmpty()) {
                    // Config entries become a key-to-value map, and a later duplicate key
                    // overwrites an earlier one. For example, MATCH_RESIDENCE_TIME "3.5" gives
                    // 3.5f, and a missing or unparsable value gives 0f.
                    HashMap<String, String>().apply { list.forEach { this[it.key] = it.value } }.apply {
                        User.matchWait = get("MATCH_RESIDENCE_TIME")?.toFloatOrNull() ?: 0F
                        User.drawCashQq = get("RED_PACKET_QQ") ?: ""
                        User.pingHz = get("MATCH_PING_PONG").toIntOr(2)
                        //用于设置是否自动开始匹配
                        if (get("MATCH_CONSTRAINT_FLAG")?.toBoolean() ?: false) {
                            if (info.versionId <= UpdateManager.getVersionCode()) {
                                if (ChatFlow.status != ChatFlow.CHATTING) {
                                    chatFragment.startMatch()
                                }
                            }
                        } else if (User.newUserFlag) {
                            this@MainActivity.newUserDialog { }
                            chatFragment.startMatch()
                        }
                    }
                } else {
                    // An empty config list leaves every matching-related setting in User
                    // unchanged.
                    XLog.i(TAG, "未到自动匹配时间")
                }
            }
        }

        val resStickers = remeetService(false) { RemeetService.getExpressions(NullObject()) }
                .await()
                .bodyOrHandle(ExceptionHandleType.LOG)
                .dealFailed(ExceptionHandleType.LOG)
        if (resStickers.isSuccess) {
            // The stickers are replaced only when the server list is non-empty, so an empty reply
            // keeps the previous expressions.
            if (resStickers.data.matchStickerList.isNotEmpty()) {
                User.expressions.clear()
                User.expressions.addAll(resStickers.data.matchStickerList)
            }
        }

    }

    private fun getUserProfile() = asyncUI(block = MainActivityGetUserProfileClosure())

    @Subscribe
    fun jump2Friend(jumpToFriend: JumpToFriend) {

    }

    @Subscribe
    fun updateFriends(updateFriendsList: UpdateFriendsList) {
        // A changed friend list reruns the default-session check on the recent-contacts fragment.
        checkSessionAndFriend()
    }

    override fun offline() {
        // This is the same teardown as relogin without closing the socket; the user is sent to
        // LoginActivity and this screen finishes.
        asyncUI {
            User.clear()
            startActivity<LoginActivity>()
            toast("您已在其他设备上登录此账号！")
            finish()
            NotificationUtil.clearNotification()
            MobclickAgent.onProfileSignOff()
            MobclickAgent.onKillProcess(this@MainActivity)
            IM.logout()
        }
    }

    override fun onBackPressed() {
        // During MATCHING, leaving is handed to the lambda passed to showDialog instead of
        // happening at once; in every other state back behaves normally.
        if (ChatFlow.status == ChatFlow.MATCHING) {
            showDialog(MainActivityOnBackPressedClosure(this))
        } else {
            super.onBackPressed()
        }
    }

    fun superOnBackPressed() = super.onBackPressed()

    /**
     * Returns the prebuilt fragments by position, and the count follows the list size, so the
     * pager shows exactly the fragments passed in.
     */
    private class PagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

        lateinit var tabData: List<String>

        constructor(fm: FragmentManager, fragments: List<Fragment>, tabData: List<String>) : this(fm, fragments) {
            this.tabData = tabData
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabData[position]
        }
    }
}
