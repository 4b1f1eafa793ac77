/*
 * Fills a request as a MATCH message with code CANCEL_REQUEST, overwriting any existing type and
 * code.
 */
package com.bravevo.remeet.modules.connection

import org.json.JSONObject

/**
 * 创建停止匹配请求对象
 */
internal object ConnectSessionStopMatchClosure : (JSONObject) -> Unit {
    override fun invoke(request: JSONObject) {
        request.put("type", "MATCH")
        request.put("code", "CANCEL_REQUEST")
    }
}
