/*
 * Runs a block on the UI after a coroutine delay, and gives any value, even null, the application
 * as its context.
 */
package com.bravevo.remeet.extension

import android.content.Context
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.network.async.asyncUI
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.delay

fun delay(delayTime:Long, code:()->Unit):Deferred<Unit> {
    return asyncUI {
        delay(delayTime)
        code()
    }
}

val Any?.context: Context
    get() = Global.application
