/*
 * Wires the call screen's action buttons under rootView to the chat engine and to the topic and
 * chat managers. initUi sets a gendered "his/her Q&A" label from user. setListeners must be given
 * the TopicManager and ChatManager that the Q&A button hides. Mute and hands-free keep their state
 * in isMute and isHandsFree: each tap flips the flag, passes it to ChatEngine, then swaps the
 * icon. The add-friend button asks for confirmation in a dialog before sending the request.
 */
package com.bravevo.remeet.modules.chat.manager

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.R
import com.bravevo.remeet.common.User
import com.bravevo.remeet.modules.chat.ChatEngine
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.netease.nim.uikit.business.ChatMessageProxy
import org.jetbrains.anko.toast

class ActionManager(val rootView: View, val user: User?) : Manager() {

    /**
     * Both flags start false, so the first tap on each button turns mute or hands-free on; only
     * the listeners below change them.
     */
    var isMute = false
    var isHandsFree = false

    /**
     * Returns null without touching the view when user is null, otherwise Unit after picking the
     * label text from isMan.
     */
    fun initUi(): Unit? {
        return user?.let {
            if (it.isMan) {
                rootView.findViewById<TextView>(R.id.herwallTv).text = "他的问答"
            } else {
                rootView.findViewById<TextView>(R.id.herwallTv).text = "她的问答"
            }
        }
    }

    fun setListeners(topicManager: TopicManager, chatManager: ChatManager) {
        rootView.findViewById<LinearLayout>(R.id.muteLl).setOnClickListener {
            // The flag is flipped before ChatEngine is called, so the engine and the icon get the
            // same new value. For example, false becomes true, which mutes and shows
            // selector_forbid_mute.
            isMute = !isMute
            ChatEngine.mute(isMute)
            if (isMute) {
                rootView.findViewById<ImageView>(R.id.muteIv).setBackgroundResource(R.drawable.selector_forbid_mute)
            } else {
                rootView.findViewById<ImageView>(R.id.muteIv).setBackgroundResource(R.drawable.selector_mute)
            }
        }
        rootView.findViewById<LinearLayout>(R.id.handfreeLl).setOnClickListener {
            isHandsFree = !isHandsFree
            ChatEngine.speakAloud(isHandsFree)
            // The test is negated here, unlike the mute branch: the closed icon is shown when
            // hands-free is off.
            if (!isHandsFree) {
                rootView.findViewById<ImageView>(R.id.handfreeIv).setBackgroundResource(R.drawable.selector_handsfree_close)
            } else {
                rootView.findViewById<ImageView>(R.id.handfreeIv).setBackgroundResource(R.drawable.selector_handsfree)
            }
        }
        rootView.findViewById<LinearLayout>(R.id.addFriendLl).setOnClickListener {
            val builder = MaterialDialog.Builder(rootView.context)
            builder.title("是否加对方为好友？")
                    .positiveText("加好友").negativeText("取消")
                    .content("对方同意后，你们会成为彼此的好友。")
            builder.onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    // The friend request goes to the member in SingleConnectSession.user, not to
                    // this class's user field.
                    ChatMessageProxy.sendAddFriendMsg(SingleConnectSession.user!!.memberId)
                    rootView.context.toast("已发送")
                }
            })
            builder.show()
        }
        rootView.findViewById<LinearLayout>(R.id.personalLl).setOnClickListener {

        }
        // Tapping the Q&A entry hides both the topic and chat panels; nothing in this class shows
        // them again.
        rootView.findViewById<LinearLayout>(R.id.herQuestionLl).setOnClickListener {
            topicManager.hide()
            chatManager.hide()
        }
    }
}
