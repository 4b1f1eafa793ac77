/*
 * A chat screen shown during a call: it hides the add-friend, personal and question panels and
 * reacts to call events posted on EventBus. The peer's info arrives as a sticky event, which fills
 * the UI and area and questions and is then removed. A remote hang-up event, or a confirmed
 * hang-up on back press, stops ChatEngine and closes the screen. Closing always resets the shared
 * ChatFlow status.
 */
package com.bravevo.remeet.modules.chat

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bravevo.remeet.R
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.ui.ChatType
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.event.call.ReceiveEnd
import com.netease.nim.uikit.event.call.ReceiveUserInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

class CallChatActivity : ChatActivity() {

    /**
     * Kept so the back-press hang-up can address the peer's session; it stays null until the info
     * event arrives.
     */
    var receiveUserInfo: ReceiveUserInfo? = null
    override fun initData(savedBundle: Bundle) {
        chatType = ChatType.NORMAL
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RelativeLayout>(R.id.addFriendRl).visibility = View.GONE
        findViewById<LinearLayout>(R.id.personalLl).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.herQuestionLl).visibility = View.INVISIBLE

        ChatEngine.remoteUserLeft = {
            // The dialog is posted with runOnUiThread, so it shows on the main thread whatever
            // thread ChatEngine calls back on.
            runOnUiThread {
                showDialog {
                    content(getString(R.string.other_offline))
                    positiveText("知道了")
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hangup(receiveEnd: ReceiveEnd) {
        toast("对方挂断了电话")
        ChatEngine.stopChat()
        finish()
    }

    /**
     * Sticky, so info posted before this activity registered still arrives. Removing it afterwards
     * keeps a later call screen from receiving this peer's info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun otherUserInfo(receiveUserInfo: ReceiveUserInfo) {
        XLog.i("CallChatActivity", "收到对方信息：${receiveUserInfo.userInfo.id}")
        updateUI(receiveUserInfo.userInfo)
        this.receiveUserInfo = receiveUserInfo
        EventBus.getDefault().removeStickyEvent(receiveUserInfo)
        userInfoManager.updateArea(receiveUserInfo.userInfo.city)
        questions = receiveUserInfo.userInfo.questions
    }


    /**
     * Back never leaves directly. Only the positive button stops the chat, sends message code 9 to
     * the peer's session, and finishes.
     */
    override fun onBackPressed() {
        showDialog {
            content(getString(R.string.stop_call))
            positiveText(getString(R.string.hangup))
            negativeText(getString(R.string.cancel))
            onPositive { dialog, which ->
                ChatEngine.stopChat()
                ChatMessageProxy.sendMessage(ChatMessageProxy.MESSAGE_END, receiveUserInfo?.sessionId)
                println("nim~~ 发了消息这里 ${receiveUserInfo?.sessionId}")
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Runs on every exit path, including remote hang-up and back-press hang-up.
        ChatFlow.status = ChatFlow.NORMAL
        super.onDestroy()
    }
}
