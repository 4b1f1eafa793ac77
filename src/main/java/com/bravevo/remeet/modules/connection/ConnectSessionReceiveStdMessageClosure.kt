/*
 * A callback that, when run with a session listener, only tells it to go offline.
 */
package com.bravevo.remeet.modules.connection

import com.bravevo.remeet.modules.chat.ConnectSessionListener

/**
 * 通知当前连接下线
 */
internal object ConnectSessionReceiveStdMessageClosure : (ConnectSessionListener) -> Unit {
    override fun invoke(listener: ConnectSessionListener) {
        listener.offline()
    }
}
