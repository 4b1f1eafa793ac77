/*
 * Click listener that opens ExpressionActivity from the chat activity through Anko's
 * startActivity, with no extras passed.
 */
package com.bravevo.remeet.modules.chat

import android.view.View
import com.bravevo.remeet.modules.chat.expression.ExpressionActivity
import org.jetbrains.anko.startActivity

class ChatActivityInitEventClosure14(private val activity: ChatActivity): View.OnClickListener {
    override fun onClick(v: View) {
        activity.startActivity<ExpressionActivity>()
    }
}
