/*
 * Shows a timer that advances once a second by posting a Runnable to the view, where each tick
 * calls its start method again until pause is set. startCount counts up in clock form, the first
 * startCountDown counts down to a callback, and the second shows a labelled seconds countdown.
 * They share pause, isFirst and countDownFinish.
 */
package com.bravevo.remeet.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class CountDownText @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0)
    : TextView(context, attributeSet, style) {
    private val TAG = "CountDownText"

    var pause = false
    var isRunning = false
    var count = 0
    var totalTime = 0

    fun startCount(isResume: Boolean = false) {
        isRunning = true
        pause = isResume
        // Each call with the default argument clears pause and posts one tick, so pauseCount only
        // stops the chain at the next tick.
        postDelayed(object : Runnable {
            override fun run() {
                count++
                text = getCountDownTime(count)
                if (!pause) startCount()
            }
        }, 1000)
    }

    fun pauseCount() {
        pause = true
    }

    var countDownFinish = { -> Unit }

    /**
     * Shared by both startCountDown overloads: only the very first call stores its callback or
     * total, and later calls reuse the stored values.
     */
    var isFirst = true

    fun startCountDown(finish: () -> Unit = { }) {
        isRunning = true
        if (isFirst) {
            countDownFinish = finish
            isFirst = false
        }
        text = getCountDownTime(count)
        postDelayed(object : Runnable {
            override fun run() {
                count--
                if (count == -1){
                    countDownFinish.invoke()
                    pause = true
                }
                if (!pause) startCountDown()
            }
        }, 1000)
    }
    private fun getSeconds(second: Int): String = if (second / 10 == 0) {
        String.format("0%d",second)
    } else {
        String.format("%d",second)
    }

    /**
     * Uses mm:ss below an hour and h:mm:ss from an hour up; e.g. 75 gives 01:15 and 3725 gives
     * 1:02:05.
     */
    private fun getCountDownTime(second: Int) = if (second < 60) {
        "00:" + getSeconds(second)
    } else {
        var mSeconds = second
        var hourCount = 0
        if(mSeconds>=3600){
            hourCount = mSeconds / 3600
            mSeconds %= 3600
        }
        val leftSecond = mSeconds % 60
        val min = mSeconds / 60
        if (hourCount > 0){
            if (min / 10 == 0) {
                String.format("%d:0%d:" + getSeconds(leftSecond),hourCount,min)
            } else {
                String.format("%d:%d:" + getSeconds(leftSecond),hourCount,min)
            }
        }else{
            if (min / 10 == 0) {
                String.format("0%d:" + getSeconds(leftSecond),min)
            } else {
                String.format("%d:" + getSeconds(leftSecond),min)
            }
        }
    }

    var defaultStr = ""

    fun startCountDown(totalTime: Int, defaultStr: String = "") {
        isRunning = true
        if (isFirst) {
            this.totalTime = totalTime
            this.defaultStr = defaultStr
            isFirst = false
        }
        text = getCountDownString(this.totalTime, defaultStr)
        postDelayed(object : Runnable {
            override fun run() {
                // At 0 the chain stops before redrawing, so the last text shown is the one-second
                // value, e.g. Wait(1s).
                this@CountDownText.totalTime--
                if (this@CountDownText.totalTime == 0) {
                    // stop count when totalTime equals to 0
                    pause = true
                    countDownFinish.invoke()
                }
                if (!pause) startCountDown(this@CountDownText.totalTime, defaultStr)
            }
        }, 1000)
    }

    private fun getCountDownString(totalTime: Int, defaultStr: String = "") = "$defaultStr(${totalTime}s)"

    fun getCurrentCountDown() = totalTime
    fun getCurrentCount() = count


}
