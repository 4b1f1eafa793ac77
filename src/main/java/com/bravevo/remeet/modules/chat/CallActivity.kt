/*
 * Screen shown while waiting for the other side to accept a voice call. It plays music, fills a
 * peer card from the session user and from a sticky ReceiveUserInfo event, and reacts to accept
 * and refuse events from EventBus. On accept, it starts the chat engine on the response's channel,
 * sets ChatFlow to PHONE_CALL and opens CallChatActivity. Refusing, hanging up or pressing back
 * closes the screen. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.bravevo.remeet.modules.chat

import android.os.Bundle
import android.view.View
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.extension.isMan
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.Music
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.event.call.ReceiveResponseNo
import com.netease.nim.uikit.event.call.ReceiveResponseOK
import com.netease.nim.uikit.event.call.ReceiveUserInfo
import kotlinx.android.synthetic.main.activity_call.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CallActivity : BaseActivity(), ConnectSessionListener {

    /**
     * Read from the launch bundle and used as the target of the hangup message; it stays empty
     * until initData assigns it.
     */
    private var sessionId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)

        Music.playMatchedMusic(this)

        hangupContainerLl.visibility = View.VISIBLE
        waitContainerLl.visibility = View.GONE

        hangupLl.setOnClickListener {
            toast("挂断")
            // Besides sending the hangup message, this clears the sticky peer info so a later call
            // screen does not show this peer.
            ChatMessageProxy.sendMessage(ChatMessageProxy.MESSAGE_CANCEL, sessionId)
            EventBus.getDefault().removeStickyEvent(ReceiveUserInfo::class.java)
            finish()
        }


        // It stays hidden until a peer is known; initView or updateUI reveals it.
        sexAgeLayout.visibility = View.GONE

        // 注册事件分发
        EventBus.getDefault().register(this)
        // Because registration comes first, a pending sticky ReceiveUserInfo can fill the card
        // before initView runs. initView then overwrites it with the session user when the status
        // is CHATTING.
        initView()
    }

    override fun initData(savedBundle: Bundle) {
        super.initData(savedBundle)
        sessionId = savedBundle.getString(IntentKey.SESSION_ID)
    }

    private fun initView() {
        // The card is prefilled only in CHATTING with a non-null session user; otherwise it waits
        // for the sticky event.
        if (ChatFlow.status == ChatFlow.CHATTING) {
            hintTv.text = "正在等待对方接受邀请"
            val user = SingleConnectSession.user
            if (user != null) {
                nicknameTv.text = user.nickname
                headIv.loadHeadImg(user.headimg)
                ageTv.text = "${user.age}岁"

                sexAgeLayout.visibility = View.VISIBLE
                if (user.isMan) {
                    sexIv.setImageResource(R.drawable.male)
                    sexAgeLayout.setBackgroundResource(R.drawable.bg_age_blue)
                } else {
                    sexIv.setImageResource(R.drawable.female)
                    sexAgeLayout.setBackgroundResource(R.drawable.bg_age_red)
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here keeps later events from reaching a destroyed activity.
        Music.stopMusic()
        EventBus.getDefault().unregister(this)
    }


    /**
     * 对方同意后开始语音通话
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioReco(responseOK: ReceiveResponseOK) {
        XLog.i("CallActivity", "对方同意本次语音通话")
        // The status is switched to PHONE_CALL before CallChatActivity starts.
        ChatEngine.startChat(responseOK.channelName)
        ChatFlow.status = ChatFlow.PHONE_CALL
        startActivity<CallChatActivity>()
        Music.stopMusic()
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioRefeuse(responseNo: ReceiveResponseNo) {
        toast("对方拒绝了本次语音通话")
        // As with hangup, the sticky peer info is cleared before closing.
        EventBus.getDefault().removeStickyEvent(ReceiveUserInfo::class.java)
        finish()
    }

    /**
     * 接收对方信息
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun otherInfoInit(receiveUserInfo: ReceiveUserInfo) {
        // Because the subscription is sticky, the last posted ReceiveUserInfo is delivered on
        // registration, even if it was posted before this activity existed.
        XLog.i("CallActivity", "收到对方信息")
        updateUI(receiveUserInfo)
    }

    private fun updateUI(receiveUserInfo: ReceiveUserInfo) {
        val userInfo = receiveUserInfo.userInfo
        hintTv.text = "正在等待对方接受邀请"
        nicknameTv.text = userInfo.nickname
        headIv.loadHeadImg(userInfo.headimg)
        ageTv.text = "${userInfo.age}岁"

        sexAgeLayout.visibility = View.VISIBLE
        if (userInfo.isMan()) {
            sexIv.setImageResource(R.drawable.male)
            sexAgeLayout.setBackgroundResource(R.drawable.bg_age_blue)
        } else {
            sexIv.setImageResource(R.drawable.female)
            sexAgeLayout.setBackgroundResource(R.drawable.bg_age_red)
        }
    }

    override fun onBackPressed() {
        // This sends the same message as the hangup button before the default back handling closes
        // the screen.
        ChatMessageProxy.sendMessage(ChatMessageProxy.MESSAGE_CANCEL, sessionId)
        super.onBackPressed()
    }

}
