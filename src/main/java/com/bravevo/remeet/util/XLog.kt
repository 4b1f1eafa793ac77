/*
 * Info and error logging under a default tag unless one is given, skipped while the flag is
 * closed; a null message is logged as "null".
 */
package com.bravevo.remeet.util

import android.util.Log

/**
 * 日志工具：App 初始化期间关闭，初始化完成后打开
 */
object XLog {
    private const val TAG = "remeet"
    private var open = true

    fun openLog() {
        open = true
    }

    fun closeLog() {
        open = false
    }

    fun i(msg: String?) = i(TAG, msg)

    fun i(tag: String, msg: String?) {
        if (open) Log.i(tag, msg.toString())
    }

    fun e(msg: String?) = e(TAG, msg)

    fun e(tag: String, msg: String?) {
        if (open) Log.e(tag, msg.toString())
    }
}
