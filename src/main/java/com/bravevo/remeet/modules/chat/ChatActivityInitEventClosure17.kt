/*
 * Click listener that calls ChatFlow.changeTopic with true; it holds no state.
 */
package com.bravevo.remeet.modules.chat

import android.view.View
import com.bravevo.remeet.modules.connection.ChatFlow

object ChatActivityInitEventClosure17: View.OnClickListener {
    override fun onClick(v: View) {
        ChatFlow.changeTopic(true)
    }
}
