/*
 * Writes each message at debug level under the caller's tag, unfiltered.
 */
package com.bravevo.remeet.util

import android.util.Log

/**
 * 长连接日志
 */
object ZLog {
    fun println(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
