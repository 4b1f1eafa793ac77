/*
 * Turns a received JSON payload into a SocketMessage and hands it to the listener.
 */
package com.bravevo.remeet.modules.connection

import com.google.gson.Gson
import com.bravevo.remeet.modules.chat.ConnectSessionListener
import com.bravevo.remeet.modules.chat.SocketMessage
import org.json.JSONObject

/**
 * 封装处理收到消息操作
 */
internal class ConnectSessionReceiveStdMessageClosure2(private val json: JSONObject) : (ConnectSessionListener) -> Unit {
    override fun invoke(listener: ConnectSessionListener) {
        // Throws JSONException if resultValue or its message entry is absent. The message's text
        // is then parsed by Gson.
        val resultValue = json.getJSONObject("resultValue")
        val message = Gson().fromJson(resultValue["message"].toString(), SocketMessage::class.java)
        listener.onReceiveMessageFromUser(message)
    }
}
