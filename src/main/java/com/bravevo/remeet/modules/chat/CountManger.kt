/*
 * Posts one delayed message to the given Handler, guarded by a flag against duplicates; pause
 * clears the flag and drops pending messages.
 */
package com.bravevo.remeet.modules.chat

import android.os.Handler

class CountManger(val h: Handler) {

    var delayMessageWhat = 0

    private var counting: Boolean = false

    fun startCount() {
        if (!counting) {
            counting = true
            h.sendEmptyMessageDelayed(delayMessageWhat, 1000)
        }
    }

    fun pause() {
        counting = false
        h.removeMessages(delayMessageWhat)
    }

}
