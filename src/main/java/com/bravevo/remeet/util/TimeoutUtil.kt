/*
 * Reports the milliseconds left until endTime while a timer is held, never below zero, and 0 once
 * cancelled.
 */
package com.bravevo.remeet.util

import java.util.Timer

/**
 * 匹配超时计时：cancel 取消，leftTime 为剩余毫秒
 */
class TimeoutUtil {
    private var timer: Timer? = null
    private var endTime = 0L

    val leftTime: Long
        get() = if (timer == null) 0 else Math.max(0, endTime - System.currentTimeMillis())

    fun cancel() {
        timer?.cancel()
        timer = null
    }
}
