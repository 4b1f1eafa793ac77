/*
 * Provides the connection-lost callback, which posts to the UI thread and shows a toast with the
 * network error string resource.
 */
package com.bravevo.remeet.modules.chat

import com.bravevo.remeet.R
import org.jetbrains.anko.toast

fun connectionLostCallback(activity: ChatActivity): () -> Unit = ChatActivityInitEventClosure2(activity)

class ChatActivityInitEventClosure2(private val activity: ChatActivity): () -> Unit {
    override fun invoke() {
        activity.runOnUiThread {
            activity.toast(activity.getString(R.string.network_error))
        }
    }
}
