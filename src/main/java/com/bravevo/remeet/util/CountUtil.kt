/*
 * Counts down from total one second at a time on the main thread: each tick lowers left, reports
 * it, then either posts itself again a second later or stops and reports the end. Pausing drops
 * the pending tick, and starting again waits a full second before the next one.
 */
package com.bravevo.remeet.util

import android.os.Handler
import android.os.Looper

/**
 * 倒计时：每秒回调剩余秒数，到 0 时回调结束；可暂停、继续、重置
 */
class CountUtil(private val total: Int) {
    private val handler = Handler(Looper.getMainLooper())
    private var left = total
    private var running = false
    private var intervalTrigger: (Int) -> Unit = {}
    private var countFinish: () -> Unit = {}

    private val tick = object : Runnable {
        override fun run() {
            // With total 3 the trigger sees 2, 1 and 0, then finish runs.
            left--
            intervalTrigger(left)
            if (left <= 0) {
                running = false
                countFinish()
            } else {
                handler.postDelayed(this, 1000)
            }
        }
    }

    fun setIntervalTrigger(trigger: (Int) -> Unit) {
        intervalTrigger = trigger
    }

    fun setCountFinish(finish: () -> Unit) {
        countFinish = finish
    }

    fun startCount() {
        if (running || left <= 0) return
        running = true
        handler.postDelayed(tick, 1000)
    }

    fun pauseCount() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun resumeCount() = startCount()

    /** Back to the full count; a running count goes on running. */
    fun reset() {
        left = total
    }
}
