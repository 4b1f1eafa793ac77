/*
 * Fills a request as a MATCH message with code RESEARCH_REQUEST, replacing existing keys.
 */
package com.bravevo.remeet.modules.connection

import org.json.JSONObject

/**
 * 创建重新匹配请求对象
 */
internal object ConnectSessionReMatchClosure : (JSONObject) -> Unit {
    override fun invoke(request: JSONObject) {
        request.put("type", "MATCH")
        request.put("code", "RESEARCH_REQUEST")
    }
}
