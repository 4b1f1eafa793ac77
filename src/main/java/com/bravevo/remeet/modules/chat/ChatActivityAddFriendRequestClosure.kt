/*
 * When the dialog button is pressed, this callback posts a new AddFriendEvent on the default
 * EventBus so that its subscribers can react.
 */
package com.bravevo.remeet.modules.chat

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.netease.nim.uikit.event.friend.AddFriendEvent
import org.greenrobot.eventbus.EventBus

object ChatActivityAddFriendRequestClosure: MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        EventBus.getDefault().post(AddFriendEvent())
    }
}
