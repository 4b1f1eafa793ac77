/*
 * Fills a MaterialDialog builder with a stop-call prompt; confirming stops the chat engine and
 * finishes the activity.
 */
package com.bravevo.remeet.modules.chat

import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.ui.ChatType

class ChatActivityOnBackPressedClosure(private val activity: ChatActivity) : (MaterialDialog.Builder) -> Unit {
    override fun invoke(builder: MaterialDialog.Builder) {
        builder.content(activity.getString(R.string.stop_call))
        builder.positiveText(activity.getString(R.string.hangup))
        builder.negativeText(activity.getString(R.string.cancel))
        builder.onPositive { _, _ ->
            ChatEngine.stopChat()
            // Only non-NORMAL chats close the ChatFlow session and open the comment screen, and
            // they do it before finish() runs.
            if (activity.chatType != ChatType.NORMAL) {
                ChatFlow.closeSession()
                activity.goComment()
            }
            activity.finish()
        }
    }

}
