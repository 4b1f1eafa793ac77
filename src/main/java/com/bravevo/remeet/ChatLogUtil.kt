package com.bravevo.remeet

object ChatLogUtil {

    // Chat logging is currently a no-op
    fun println(msg: String) {
    }
}
