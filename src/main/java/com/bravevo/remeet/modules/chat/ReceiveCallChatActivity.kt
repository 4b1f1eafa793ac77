/*
 * Shows the chat screen for an incoming call the user has answered. It hides the add-friend and
 * profile panels, then fills in the other user's details from a sticky ReceiveCall event. EventBus
 * handlers close the screen when the remote side hangs up, and back press asks before hanging up.
 * On destroy, the time since onCreate is uploaded in whole seconds for the channel on a background
 * pool.
 */
package com.bravevo.remeet.modules.chat

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bravevo.remeet.R
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.ui.ChatType
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.event.call.ReceiveCall
import com.netease.nim.uikit.event.call.ReceiveEnd
import kotlinx.coroutines.experimental.async
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.toast
import retrofit2.Response

class ReceiveCallChatActivity : ChatActivity() {

    /**
     * Read from the bundle in initData and sent with the talk-time upload in onDestroy, so it must
     * be set before onDestroy runs or the lateinit access throws.
     */
    lateinit var channelName: String


    /**
     * Null until the sticky ReceiveCall event arrives, so a hangup before then sends with a null
     * session id.
     */
    private var receiveCall: ReceiveCall? = null

    /**
     * Start time in milliseconds taken in onCreate, which onDestroy subtracts to get the call
     * length.
     */
    private var current: Long = 0

    override fun initData(savedBundle: Bundle) {
        chatType = ChatType.NORMAL
        this.channelName = savedBundle.getString(IntentKey.CHANNEL_NAME)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = System.currentTimeMillis()
        findViewById<RelativeLayout>(R.id.addFriendRl).visibility = View.GONE
        findViewById<LinearLayout>(R.id.personalLl).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.herQuestionLl).visibility = View.INVISIBLE

        // runOnUiThread puts the dialog on the main thread, whatever thread the engine calls back
        // on.
        ChatEngine.remoteUserLeft = {
            runOnUiThread {
                showDialog {
                    content(getString(R.string.other_offline))
                    positiveText("知道了")
                }
            }
        }
    }

    /**
     * Runs on the main thread when the other side ends the call, and stops the engine before
     * finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hangup(receiveEnd: ReceiveEnd) {
        toast("对方挂断了电话")
        ChatEngine.stopChat()
        finish()
    }

    override fun onBackPressed() {
        showDialog {
            content(getString(R.string.stop_call))
            positiveText(getString(R.string.hangup))
            negativeText(getString(R.string.cancel))
            onPositive { _, _ ->
                ChatEngine.stopChat()
                ChatMessageProxy.sendMessage(ChatMessageProxy.MESSAGE_END, receiveCall?.sessionId)
                println("nim~~ 发了消息这里 ${receiveCall?.sessionId}")
                finish()

            }
        }
    }

    override fun onDestroy() {
        // Resets the shared chat flow status, whichever path closed the screen.
        ChatFlow.status = ChatFlow.NORMAL
        super.onDestroy()
        val lastTime = System.currentTimeMillis() - current
        asyncUI {
            async(POOL) {
                try {
                    // The time is cut to whole seconds, so a call of 61,500 ms uploads 61.
                    RemeetService.uploadTalkTime(channelName, (lastTime / 1000).toInt()).execute()
                } catch (e: Exception) {
                    XLog.e(e.toString())
                    // A 499 error response becomes the block's result, so await completes without
                    // throwing.
                    Response.error<RemeetResponse<Void>>(499, ResponseBody.create(null, "error"))
                }
            }.await()
        }
    }

    /**
     * Because the handler is sticky, an event posted before this screen registered is still
     * delivered. It is removed after use so it is not delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun otherUserInfo(receiveCall: ReceiveCall) {
        XLog.i("ReceiveCallChatActivity", "收到用户信息")
        this.receiveCall = receiveCall
        updateUI(receiveCall.userInfo)
        EventBus.getDefault().removeStickyEvent(receiveCall)
        userInfoManager.updateArea(receiveCall.userInfo.city)
        questions = receiveCall.userInfo.questions
    }
}
