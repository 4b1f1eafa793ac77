package com.bravevo.remeet.modules.connection

import com.bravevo.remeet.common.TalkTopic
import com.bravevo.remeet.modules.chat.ConnectSessionListener
import com.bravevo.remeet.modules.chat.SessionBase
import com.bravevo.remeet.modules.chat.SocketMessage
import com.bravevo.remeet.`object`.User
import org.json.JSONObject

open class ConnectSession : SessionBase<ConnectSessionListener>() {
    /**
     * Removes a listener previously added with registerListener.
     */
    override fun registerListener(listener: ConnectSessionListener) {
        listeners += listener
    }

    override fun unregisterListener(listener: ConnectSessionListener) {
        listeners -= listener
    }

    fun matched() {
        dispatcher { matched() }
    }

    /**
     * Reports alive only when both the call and the socket are set; if either one is null, the
     * session counts as not alive.
     */
    fun isAlive(): Boolean = webSocketCall != null && webSocket != null

    open fun startMatch() {
        sendMessageToSocket(jsonObject(ConnectSessionStartMatchClosure))
    }

    open fun stopMatch() {
        sendMessageToSocket(jsonObject(ConnectSessionStopMatchClosure))
    }

    fun reMatch() {
        sendMessageToSocket(jsonObject(ConnectSessionReMatchClosure))
    }

    fun stopSession() {
        sendMessageToSocket(jsonObject(ConnectSessionStopSessionClosure))
    }

    /**
     * Sends the flag as the string "1" or "0". For example, true sends
     * {"type":"MATCH","code":"TOPIC_REQUEST","requestValue":{"masterSlave":"1"}}.
     */
    fun changeTopic(masterSlave: Boolean) {
        sendMessageToSocket(jsonObject {
            put("type", "MATCH")
            put("code", "TOPIC_REQUEST")
            put("requestValue", jsonObject {
                put("masterSlave", if (masterSlave) "1" else "0")
            })
        })
    }

    /**
     * Uses the same MATCH envelope as changeTopic, but with code TOPIC_REQUEST1 and no
     * requestValue.
     */
    fun pauseTopic() {
        sendMessageToSocket(jsonObject {
            put("type", "MATCH")
            put("code", "TOPIC_REQUEST1")
        })
    }

    fun resumeTopic() {
        sendMessageToSocket(jsonObject(ConnectSessionResumeTopicClosure))
    }

    fun keepTopic() {
        sendMessageToSocket(jsonObject {
            put("type", "MATCH")
            put("code", "TOPIC_REQUEST3")
        })
    }

    /**
     * The sender id comes from User.id, and type defaults to "chatting_message", so callers only
     * pass the recipient and the text.
     */
    fun sendChattingMessageTo(memberId: String, message: String, type: String = "chatting_message") {
        sendMessageTo(memberId, SocketMessage(User.id, type, message))
    }

    private fun sendMessageTo(memberId: String, message: SocketMessage) {
        sendMessageToSocket(jsonObject(ConnectSessionSendMessageToClosure(this, message, memberId)))
    }

    /**
     * Routes incoming socket text by its "type" field. STD goes to receiveStdMessage, MATCH goes
     * to testReceive, and any other type is ignored. A JSON parse error, or a missing key, is
     * printed and swallowed, so a bad frame never reaches listeners.
     */
    override fun receiveMessage(string: String) {
        try {
            val json = JSONObject(string)
            when (json["type"]) {
                "STD" -> {
                    receiveStdMessage(json)
                }
                "MATCH" -> {
                    testReceive(json)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only OFFLINE and MESSAGE_RESPONSE codes are dispatched; any other STD code is dropped.
     */
    private fun receiveStdMessage(json: JSONObject) {
        when (json["code"]) {
            "OFFLINE" -> {
                dispatcher(ConnectSessionReceiveStdMessageClosure)
            }
            "MESSAGE_RESPONSE" -> {
                dispatcher(ConnectSessionReceiveStdMessageClosure2(json))
            }
        }
    }

    private fun testReceive(json: JSONObject) {
        // Turns the "code" field into a MessageType. A code with no matching entry gets the
        // fallback block in place of a listener call.
        val messageType = json["code"]?.toString()?.toMessageType()
        val block = messageType?.block ?: ConnectSessionTestReceiveFuncClosure1x1
        dispatcher(ConnectSessionTestReceiveInlinedLetLambda1(block, this, json))
    }

    /**
     * Matches the exact, case-sensitive msg of an entry and takes the first hit, so
     * "TOPIC_RESPONSE1" gives PAUSE. It returns null when nothing matches.
     */
    private fun String.toMessageType() : MessageType? {
        return MessageType.values().firstOrNull { it.msg == this@toMessageType }
    }

    /**
     * Maps each server response code to the listener call it triggers. FINISH_RESPONSE and
     * FINISH_CLOSE both end in finishSession, and SEARCH and TOPIC build their argument from the
     * same JSON.
     */
    private enum class MessageType(val msg: String, val block: (ConnectSessionListener, json: JSONObject) -> Unit){
        SEARCH("SEARCH_RESPONSE",  { listener, json -> listener.prepared(com.bravevo.remeet.common.User.fromSocketJson(json))}),
        RESEARCH("RESEARCH_RESPONSE", { listener, _ -> listener.reSearching()}),
        SUCCESS("SUCCESS", { listener, _ -> listener.matched() }),
        FINISH("FINISH_RESPONSE", { listener, _ -> listener.finishSession() }),
        CLOSE("FINISH_CLOSE", { listener, _ -> listener.finishSession() }),
        TOPIC("TOPIC_RESPONSE", { listener, json -> listener.onTopicChanged(TalkTopic.fromSocketJson(json)) }),
        PAUSE("TOPIC_RESPONSE1", { listener, _ -> listener.onTopicPause()}),
        RESUME("TOPIC_RESPONSE2", { listener, _ -> listener.onTopicResume()}),
        KEEP("TOPIC_RESPONSE3", { listener, _ -> listener.onKeepTopic()});
    }
}
