/*
 * Closure that marks chatting as over by clearing ChatControl.isChatting.
 */
package com.bravevo.remeet.modules.chat

object ChatControlFinishSessionClosure: () -> Unit {
    override fun invoke() {
        ChatControl.isChatting = false
    }
}
