/*
 * Posts one delayed message to the given Handler, guarded by a flag against duplicates; pause
 * clears the flag and drops pending messages.
 */
package com.bravevo.remeet.modules.chat

import android.os.Handler

class CountManger(val h: Handler) {


    var delayMessageWhat: Int = 0





    private var counting = false

    fun startCount() {
        if (!counting) {
            counting = true
            // Sends a single message; further calls do nothing until pause resets counting.
            h.sendEmptyMessageDelayed(delayMessageWhat, 1000)
        }
    }

    // 暂停计时
    fun pause() {
        counting = false
        h.removeMessages(delayMessageWhat)
    }


}
