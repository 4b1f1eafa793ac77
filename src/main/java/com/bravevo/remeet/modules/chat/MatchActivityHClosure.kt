/*
 * Handles MatchActivity's delayed messages on the main thread. A timeout turns on automatic
 * pairing and offers background matching. The other codes trigger rain, reset the vote panel, or
 * start a match session.
 */
package com.bravevo.remeet.modules.chat

import android.os.Handler
import android.os.Message
import android.widget.RelativeLayout
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.`object`.User

class MatchActivityHClosure(private val activity: MatchActivity) : Handler() {

    override fun handleMessage(msg: Message?) {
        when (msg!!.what) {

            activity.MSG_TIMEOUT -> {
                User.autoPair = true
                activity.backgroundMatchDialog()
            }

            activity.MSG_RAIN -> activity.rain()

            // Re-enables both vote choices before hiding the current vote and requesting the next
            // one.
            activity.MSG_NEXT -> {
                activity.findViewById<RelativeLayout>(R.id.leftRl).isEnabled = true
                activity.findViewById<RelativeLayout>(R.id.rightRl).isEnabled = true
                activity.hideVote()
                activity.queryVote()
            }

            activity.MSG_MATCH_DELAY -> SingleConnectSession.startMatch()
        }
    }
}
