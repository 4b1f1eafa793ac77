/*
 * Fills a request as a MATCH message with code SEARCH_REQUEST, replacing any existing type and
 * code.
 */
package com.bravevo.remeet.modules.connection

import org.json.JSONObject

/**
 * 创建匹配请求对象
 */
internal object ConnectSessionStartMatchClosure : (JSONObject) -> Unit {
    override fun invoke(request: JSONObject) {
        request.put("type", "MATCH")
        request.put("code", "SEARCH_REQUEST")
    }
}
