/*
 * Calls onError on the given listener with the captured exception, or with a generic unknown-error
 * Exception when it is null.
 */
package com.bravevo.remeet.modules.chat

import java.io.IOException

internal class SessionBaseStartWebSocketOnFailureClosure1x1x1(
        private val e: IOException?
) : (ConnectSessionListener) -> Unit {
    override fun invoke(receiver: ConnectSessionListener) {
        receiver.onError(e ?: Exception("unknown error"))
    }
}
