/*
 * Binds a received JSON object to a two-argument handler, giving a callback that takes only a
 * listener. Each invoke passes that same json to func.
 */
package com.bravevo.remeet.modules.connection

import com.bravevo.remeet.modules.chat.ConnectSessionListener
import org.json.JSONObject

/**
 * 将收到的数据交给 func 处理
 */
internal class ConnectSessionTestReceiveInlinedLetLambda1(
    private val func: (ConnectSessionListener, JSONObject) -> Unit,
    private val session: ConnectSession,
    private val json: JSONObject
) : (ConnectSessionListener) -> Unit {
    override fun invoke(listener: ConnectSessionListener) {
        func(listener, json)
    }
}
