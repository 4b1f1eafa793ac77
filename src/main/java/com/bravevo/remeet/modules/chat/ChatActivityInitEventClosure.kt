/*
 * Provides the callback run when the remote user leaves. It switches to the UI thread and shows an
 * offline notice dialog unless the activity's finishFlag is set.
 */
package com.bravevo.remeet.modules.chat

import com.bravevo.remeet.R
import com.bravevo.remeet.extension.showDialog

fun remoteUserLeftCallback(activity: ChatActivity): () -> Unit = ChatActivityInitEventClosure(activity)

class ChatActivityInitEventClosure(private val activity: ChatActivity): () -> Unit {
    override fun invoke() {
        // The dialog work is posted to the UI thread because the callback may run on another
        // thread.
        activity.runOnUiThread {
            if (!activity.finishFlag) {
                activity.showDialog {
                    content(activity.getString(R.string.other_offline))
                    positiveText("知道了")
                }
            }
        }
    }
}
