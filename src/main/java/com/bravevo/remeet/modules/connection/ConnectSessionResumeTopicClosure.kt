/*
 * Fills a request as a MATCH message with code TOPIC_REQUEST2, replacing any existing type and
 * code.
 */
package com.bravevo.remeet.modules.connection

import org.json.JSONObject

/**
 * 封装恢复话题请求操作
 */
internal object ConnectSessionResumeTopicClosure : (JSONObject) -> Unit {
    override fun invoke(request: JSONObject) {
        request.put("type", "MATCH")
        request.put("code", "TOPIC_REQUEST2")
    }
}
