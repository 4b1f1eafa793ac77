/*
 * A handler that takes a listener and a JSON payload and does nothing with either. It fits where a
 * receive handler is required.
 */
package com.bravevo.remeet.modules.connection

import com.bravevo.remeet.modules.chat.ConnectSessionListener
import org.json.JSONObject

/**
 * 空操作
 */
internal object ConnectSessionTestReceiveFuncClosure1x1 : (ConnectSessionListener, JSONObject) -> Unit {
    override fun invoke(listener: ConnectSessionListener, json: JSONObject) {
    }
}
