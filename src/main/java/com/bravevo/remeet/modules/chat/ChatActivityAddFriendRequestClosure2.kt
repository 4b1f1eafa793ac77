/*
 * Dialog button callback that answers a pending add-friend request. It sets the response's
 * resultCode to 400, passes the response to ChatMessageProxy, and then sends it to the current
 * session user's memberId.
 */
package com.bravevo.remeet.modules.chat

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.event.im.AddFriendReponse

class ChatActivityAddFriendRequestClosure2(private val response: AddFriendReponse): MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        response.resultCode = 400
        // The response is stored before the send so the proxy has it ready when the send runs.
        ChatMessageProxy.setAddFriendResponse(response)
        // Throws if SingleConnectSession.user is null at click time.
        val matchId = SingleConnectSession.user!!.memberId
        ChatMessageProxy.sendAddFriendResponse(matchId)
    }
}
