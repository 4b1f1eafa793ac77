/*
 * Builds an STD MESSAGE_REQUEST addressed to memberId, carrying the message inside requestValue.
 */
package com.bravevo.remeet.modules.connection

import com.google.gson.Gson
import com.bravevo.remeet.modules.chat.SocketMessage
import org.json.JSONObject

/**
 * 封装建立数据请求操作
 */
internal class ConnectSessionSendMessageToClosure(private val session: ConnectSession, private val message: SocketMessage, private val memberId: String) : (JSONObject) -> Unit {
    override fun invoke(request: JSONObject) {
        request.put("type", "STD")
        request.put("code", "MESSAGE_REQUEST")
        request.put("requestValue", session.jsonObject {
            // The message is stored as a Gson-encoded JSON string, not as a nested object.
            put("message", Gson().toJson(message))
            put("toMemberId", memberId)
        })
    }
}
