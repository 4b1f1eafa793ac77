/*
 * Passes its duration and step straight to Android's CountDownTimer, which schedules onTick and
 * onFinish. Its internal constructor limits creation to this module.
 */
package com.bravevo.remeet.modules.main.fragment

import android.os.CountDownTimer

class WallFragmentOnViewCreatedCountDownTimerClosure internal constructor(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        TODO("not implemented")
    }

    override fun onFinish() {
        TODO("not implemented")
    }
}
