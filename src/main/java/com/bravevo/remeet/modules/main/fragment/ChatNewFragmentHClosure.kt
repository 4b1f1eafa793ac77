/*
 * Handler that turns the fragment's message codes into fragment actions. It runs them on the
 * looper of the thread that created it. Other code posts the codes, sometimes with a delay.
 */
package com.bravevo.remeet.modules.main.fragment

import android.content.Context
import android.os.Handler
import android.os.Message
import android.widget.RelativeLayout
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.`object`.Music
import com.bravevo.remeet.`object`.User

class ChatNewFragmentHClosure(val fragment: ChatNewFragment) : Handler() {
    override fun handleMessage(msg: Message?) {
        // The branches are not constants, so they are checked in order and the first equal code
        // wins. A null message throws.
        when (msg!!.what) {
            fragment.MSG_TIMEOUT -> {
                // autoPair is set before the dialog is shown, so any code the dialog triggers sees
                // it already true.
                User.autoPair = true
                fragment.backgroundMatchDialog()
            }
            fragment.MSG_RAIN -> {
                fragment.rain()
            }
            fragment.MSG_NEXT -> {
                // Both sides are re-enabled before the old vote is hidden and the next one is
                // queried.
                fragment.view!!.findViewById<RelativeLayout>(R.id.leftRl).isEnabled = true
                fragment.view!!.findViewById<RelativeLayout>(R.id.rightRl).isEnabled = true
                fragment.hideVote()
                fragment.queryVote()
            }
            fragment.MSG_MATCH_DELAY -> {
                SingleConnectSession.startMatch()
            }

            fragment.MSG_PLAY_MATCH -> {
                Music.playMatchingMusic(fragment.mActivity as Context)
            }

        }
    }
}
