/*
 * Click listener that asks for confirmation before sending a friend request. It builds a dialog
 * with add and cancel buttons. Only the positive button sends the request to the session user's
 * memberId and shows a sent toast.
 */
package com.bravevo.remeet.modules.chat

import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.netease.nim.uikit.business.ChatMessageProxy
import org.jetbrains.anko.toast

class ChatActivityInitEventClosure6(private val activity: ChatActivity): View.OnClickListener {
    override fun onClick(v: View) {
        val builder = MaterialDialog.Builder(activity).title("是否加对方为好友？")
            .positiveText("加好友").negativeText("取消").content("对方同意后，你们会成为彼此的好友。")
        builder.onPositive(object : MaterialDialog.SingleButtonCallback{
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                // Throws if SingleConnectSession.user is null when the button is pressed.
                val matchId = SingleConnectSession.user!!.memberId
                ChatMessageProxy.sendAddFriendMsg(matchId)
                activity.toast("已发送")
            }
        })
        builder.show()
    }
}
