/*
 * Runs the incoming voice-call screen. It plays a ringtone, then fills the caller's nickname,
 * avatar, age and sex from a sticky ReceiveCall EventBus event, or from SingleConnectSession when
 * ChatFlow is already chatting. Accepting fetches a channel name off the main thread, announces it
 * through ChatMessageProxy, starts ChatEngine and opens ReceiveCallChatActivity. Refusing,
 * pressing back or getting a ReceiveCancel ends the screen. The activity registers with EventBus
 * in onCreate and unregisters in onDestroy, which also stops the music.
 */
package com.bravevo.remeet.modules.chat

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.Channel
import com.bravevo.remeet.extension.isMan
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.Music
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.dto.RemeetUserInfo
import com.netease.nim.uikit.event.call.ReceiveCall
import com.netease.nim.uikit.event.call.ReceiveCancel

import kotlinx.android.synthetic.main.activity_call.*
import kotlinx.coroutines.experimental.async

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import retrofit2.Response

class ReceiveCallActivity : BaseActivity(), ConnectSessionListener{

    var isUpdate=false
    val TAG="ReceiveCallActivity"

    /**
     * Set only by otherUserInfo. Until that event arrives this is null, and the refuse and back
     * handlers pass a null id to sendMessage.
     */
    var userInfo: RemeetUserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)

        // Registration comes after setContentView because a sticky ReceiveCall that was already
        // posted can be delivered during register(), which runs updateUI against the views.
        EventBus.getDefault().register(this)


        Music.playMatchedMusic(this)

        // Shows the accept and refuse controls and hides the hang-up controls while the call is
        // unanswered.
        waitContainerLl.visibility = View.VISIBLE
        hangupContainerLl.visibility= View.GONE

            initView()
    }



    fun initView() {
        hangupTv.text = "取消"


      hintTv.text = "邀请你语音聊天"


        refuseLl.setOnClickListener {
            // notify the caller that the call was refused
            ChatMessageProxy.sendMessage(ChatMessageProxy.MESSAGE_RESPONSE_NO, userInfo?.id)
            // Clearing the sticky event stops a later subscriber from receiving this stale call.
            EventBus.getDefault().removeStickyEvent(ReceiveCall::class.java)
            finish()
        }

        acceptLl.setOnClickListener {

            // The blocking execute() runs on POOL and await() suspends back to the UI. Any
            // exception below is printed and told with a toast; the screen stays open and the
            // ringtone keeps playing, so the call can still be accepted again or refused.
            asyncUI {
                try {
                    val response = async(POOL) {
                        val call = RemeetService.generateChannelName(userInfo!!.id)
                        // A thrown network error becomes an unsuccessful Response, so it follows
                        // the same log-and-throw branch as an HTTP error.
                        try {
                            call.execute()
                        } catch (e: Exception) {
                            XLog.e(e.toString())
                            Response.error<RemeetResponse<Channel>>(499, ResponseBody.create(null, "error"))
                        }
                    }.await()

                    val body = if (response.isSuccessful) {
                        response.body()
                    } else {
                        val error = response.errorBody()!!.string()
                        XLog.i(error)
                        throw Exception(error)
                    }

                    val channel = body!!.dealFailed(ExceptionHandleType.TOAST)

                    XLog.i(TAG,"获取channel结果：$channel")

                    // The channel name is stored on the proxy before the accept message is sent.
                    // ChatEngine and ReceiveCallChatActivity get that same name, so all three use
                    // one channel.
                    ChatMessageProxy.setChannelName(channel.data.channelName)
                    // notify the caller that the call was accepted
                    ChatMessageProxy.sendMessage(ChatMessageProxy.MESSAGE_RESPONSE_OK, userInfo?.id)

                    ChatEngine.startChat(channel.data.channelName)

                    startActivity<ReceiveCallChatActivity>(
                            IntentKey.CHANNEL_NAME to channel.data.channelName)

                    ChatFlow.status = ChatFlow.PHONE_RECEIVECALL

                    Music.stopMusic()

                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                    toast("接听失败")
                }
            }
        }


        // When already chatting, the views are filled from SingleConnectSession. The local
        // userInfo shadows the field, so the field is left unchanged.
        if (ChatFlow.status == ChatFlow.CHATTING) {
            val userInfo = SingleConnectSession.user
            userInfo?.apply {
                nicknameTv.text = nickname
                headIv.loadHeadImg(headimg)


                // For example, an age of 25 shows as "25" followed by the unit suffix.
                ageTv.text = age.toString() + "岁"

                // isMan picks male with a blue badge; every other value gets female with a red
                // badge.
                if (isMan) {

                    sexIv.setImageResource(R.drawable.male)
                    findViewById<View>(R.id.sexAgeLayout).setBackgroundResource(R.drawable.bg_age_blue)

                } else {
                    sexIv.setImageResource(R.drawable.female)
                    findViewById<View>(R.id.sexAgeLayout).setBackgroundResource(R.drawable.bg_age_red)
                }

            }




        }
    }


    /**
     * Unlike refuse, this path leaves the sticky ReceiveCall in place.
     */
    override fun onBackPressed() {

        // notify the caller that the call was cancelled
        ChatMessageProxy.sendMessage(ChatMessageProxy.MESSAGE_CANCEL, userInfo?.id)
        super.onBackPressed()
    }



    override fun onDestroy() {
        super.onDestroy()
        // This runs on every exit path. The accept path has already stopped the music before
        // finish().
        Music.stopMusic()

        EventBus.getDefault().unregister(this)
    }



    /**
     * Runs on the main thread because it shows a toast and finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun otherCancel(receiveCancel: ReceiveCancel) {
        toast("对方取消了本次通话")
        EventBus.getDefault().removeStickyEvent(ReceiveCall::class.java)
        finish()
    }


    /**
     * Because it is sticky, this receives the last posted ReceiveCall even when it was posted
     * before this activity registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun otherUserInfo(receiveCall: ReceiveCall) {
        XLog.i("ReceiveCallActivity","收到对方信息")
        userInfo=receiveCall.userInfo

        updateUI(receiveCall)
        XLog.i(TAG,""+userInfo)
    }


    @SuppressLint("SetTextI18n")
    fun updateUI(receiveCall: ReceiveCall) {
        val userInfo = receiveCall.userInfo
            nicknameTv.text=userInfo.nickname
            headIv.loadHeadImg(userInfo.headimg)

            ageTv.text = userInfo.age.toString() + "岁"

            if (userInfo.isMan()) {
                sexIv.setImageResource(R.drawable.male)
                findViewById<View>(R.id.sexAgeLayout).setBackgroundResource(R.drawable.bg_age_blue)
            } else {
                sexIv.setImageResource(R.drawable.female)
                findViewById<View>(R.id.sexAgeLayout).setBackgroundResource(R.drawable.bg_age_red)
            }


    }


}
