// Stand-in for the Remeet server: the online WebSocket /remeet/online_v15?<ticket> (match queue, topics,
// messages between matched members, OFFLINE to an older connection of the same member).
package remeet.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import remeet.server.State.ChannelRec
import remeet.server.State.Member

internal object Online {
    class Match(val a: String, val b: String, val channel: ChannelRec) {
        var topics = 0
        fun other(id: String) = if (id == a) b else a
    }

    /** The current connection of each member. */
    val sockets = HashMap<String, WebSocket>()
    private val queue = LinkedHashSet<String>()
    private val matches = HashMap<String, Match>()
    /** The partner each member just left through 换一个: the two are not paired again at once. */
    private val declined = HashMap<String, String>()

    fun upgrade(ticket: String): MockResponse {
        val me = Server.state.byTicket(ticket) ?: return MockResponse().setResponseCode(401)
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(Server.lock) {
                sockets.put(me.id, webSocket)?.let {
                    send(it, "STD", "OFFLINE")
                    it.close(1000, "offline")
                }
                Unit
            }

            override fun onMessage(webSocket: WebSocket, text: String) = synchronized(Server.lock) {
                if (sockets[me.id] === webSocket) receive(me, text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone(me, webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(me, webSocket)
        })
    }

    private fun gone(me: Member, webSocket: WebSocket) = synchronized(Server.lock) {
        if (sockets[me.id] === webSocket) {
            sockets.remove(me.id)
            queue.remove(me.id)
            matches[me.id]?.let { end(it, me.id, "FINISH_CLOSE") }
        }
    }

    private fun send(to: String, type: String, code: String, value: Any? = null) {
        sockets[to]?.let { send(it, type, code, value) }
    }

    private fun send(webSocket: WebSocket, type: String, code: String, value: Any? = null) {
        webSocket.send(Server.gson.toJson(linkedMapOf("type" to type, "code" to code, "resultValue" to value)))
    }

    private fun end(match: Match, by: String, code: String) {
        matches.remove(match.a)
        matches.remove(match.b)
        send(match.other(by), "MATCH", code)
    }

    private fun receive(me: Member, text: String) {
        val frame = try {
            JsonParser().parse(text).asJsonObject
        } catch (e: RuntimeException) {
            return
        }
        val value = frame.get("requestValue")?.takeIf { it.isJsonObject }?.asJsonObject
        val match = matches[me.id]
        when (frame.str("type") + "/" + frame.str("code")) {
            "MATCH/SEARCH_REQUEST" -> {
                match?.let { end(it, me.id, "FINISH_CLOSE") }
                search(me.id)
            }
            "MATCH/CANCEL_REQUEST" -> {
                queue.remove(me.id)
                match?.let { end(it, me.id, "RESEARCH_RESPONSE") }
            }
            // 换一个: the partner is told, and the one who asked is searched for again
            "MATCH/RESEARCH_REQUEST" -> {
                match?.let {
                    end(it, me.id, "RESEARCH_RESPONSE")
                    declined[me.id] = it.other(me.id)
                    declined[it.other(me.id)] = me.id
                }
                search(me.id)
            }
            "MATCH/FINISH_REQUEST" -> match?.let { end(it, me.id, "FINISH_RESPONSE") }
            "MATCH/TOPIC_REQUEST" -> match?.let {
                val topics = Server.seed.topics
                val topic = topics[it.topics++ % topics.size]
                val master = value?.str("masterSlave") ?: "1"
                send(me.id, "MATCH", "TOPIC_RESPONSE", topic(topic, master))
                send(it.other(me.id), "MATCH", "TOPIC_RESPONSE", topic(topic, if (master == "1") "0" else "1"))
            }
            "MATCH/TOPIC_REQUEST1", "MATCH/TOPIC_REQUEST2", "MATCH/TOPIC_REQUEST3" ->
                match?.let { send(it.other(me.id), "MATCH", frame.str("code")!!.replace("REQUEST", "RESPONSE")) }
            "STD/MESSAGE_REQUEST" -> {
                val to = value?.str("toMemberId") ?: return
                send(to, "STD", "MESSAGE_RESPONSE", linkedMapOf<String, JsonElement?>("message" to value.get("message"),
                    "toMemberId" to value.get("toMemberId")))
            }
        }
    }

    private fun search(id: String) {
        val partner = queue.firstOrNull { it != id && it != declined[id] }
        if (partner == null) queue.add(id) else pair(id, partner)
    }

    private fun pair(a: String, b: String) {
        queue.remove(b)
        declined.remove(a)
        declined.remove(b)
        val state = Server.state
        val match = Match(a, b, state.newChannel(a, b))
        matches[a] = match
        matches[b] = match
        for (id in listOf(a, b)) {
            val other = match.other(id)
            state.members[id]!!.history.apply { remove(other); add(0, other) }
            send(id, "MATCH", "SEARCH_RESPONSE", state.card(state.members[other]!!).apply {
                // the system property remeet.server.talkType, when set, overrides the seed's talk type
                put("talkType", System.getProperty("remeet.server.talkType") ?: Server.seed.match.talkType)
                put("countdown", Server.seed.match.countdown)
                put("channel", mapOf("channelKey" to match.channel.key, "channelName" to match.channel.name))
            })
        }
    }

    private fun topic(topic: Seed.TopicSeed, masterSlave: String) =
        mapOf("topicContent" to topic.content, "topicId" to topic.id, "masterSlave" to masterSlave)

    private fun JsonObject.str(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asString
}
