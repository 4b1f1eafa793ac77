/*
 * Handler that shows the invite dialog only for messages whose what equals the activity's
 * MSG_TOPIC_HINT; null and other messages are ignored.
 */
package com.bravevo.remeet.modules.chat

import android.os.Handler
import android.os.Message
import com.bravevo.remeet.ui.showInviteDialog

class ChatActivityHClosure(val activity: ChatActivity): Handler() {
    override fun handleMessage(msg: Message?) {
        if (msg?.what == activity.MSG_TOPIC_HINT) {
            activity.showInviteDialog(activity)
        }
    }
}
