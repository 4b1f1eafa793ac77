/*
 * Calls onOpen on the given listener, matching SessionBase's open notification.
 */
package com.bravevo.remeet.modules.chat

internal object SessionBaseStartWebSocketOnOpenClosure1x1x1 : (ConnectSessionListener) -> Unit {
    override fun invoke(receiver: ConnectSessionListener) {
        receiver.onOpen()
    }
}
