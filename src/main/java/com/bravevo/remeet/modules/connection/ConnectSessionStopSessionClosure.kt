/*
 * Fills a request as a MATCH message with code FINISH_REQUEST, overwriting any existing type and
 * code.
 */
package com.bravevo.remeet.modules.connection

import org.json.JSONObject

/**
 * 创建停止会话请求对象
 */
internal object ConnectSessionStopSessionClosure : (JSONObject) -> Unit {
    override fun invoke(request: JSONObject) {
        request.put("type", "MATCH")
        request.put("code", "FINISH_REQUEST")
    }
}
