// Stand-in for the Remeet server: the IM relay that the NetEase IM stand-in talks to.
// WebSocket /remeet/im?account=<memberId>&token=<ticket> (401 if the ticket does not name that member);
// JSON text frames: server "login" on open then queued frames; client "message" (relayed with "from",
// queued while the receiver is offline, answered with "ack") and "notification" (relayed, or dropped when
// the receiver is offline and sendToOnlineUserOnly).
package remeet.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

internal object ImRelay {
    private val sockets = HashMap<String, MutableList<WebSocket>>()
    private val queued = HashMap<String, MutableList<String>>()

    fun upgrade(account: String?, token: String?): MockResponse {
        val me = Server.state.byTicket(token)
        if (me == null || me.id != account) return MockResponse().setResponseCode(401)
        val id = me.id
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(Server.lock) {
                sockets.getOrPut(id) { ArrayList() }.add(webSocket)
                webSocket.send(Server.gson.toJson(linkedMapOf("type" to "login", "account" to id)))
                queued.remove(id)?.forEach { webSocket.send(it) }
                Unit
            }

            override fun onMessage(webSocket: WebSocket, text: String) = synchronized(Server.lock) {
                receive(id, webSocket, text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone(id, webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(id, webSocket)
        })
    }

    private fun gone(account: String, webSocket: WebSocket) = synchronized(Server.lock) {
        sockets[account]?.remove(webSocket)
        Unit
    }

    private fun receive(from: String, webSocket: WebSocket, text: String) {
        val frame = try {
            JsonParser().parse(text).asJsonObject
        } catch (e: RuntimeException) {
            return
        }
        val to = frame.get("to")?.takeIf { it.isJsonPrimitive }?.asString ?: return
        when (frame.get("type")?.takeIf { it.isJsonPrimitive }?.asString) {
            "message" -> {
                frame.addProperty("from", from)
                deliver(to, frame.toString(), true)
                webSocket.send(JsonObject().apply { addProperty("type", "ack"); add("uuid", frame.get("uuid")) }.toString())
            }
            "notification" -> {
                val out = JsonObject().apply {
                    addProperty("type", "notification")
                    addProperty("from", from)
                    addProperty("to", to)
                    add("content", frame.get("content"))
                    addProperty("time", System.currentTimeMillis())
                }
                deliver(to, out.toString(), frame.get("sendToOnlineUserOnly")?.asBoolean != true)
            }
        }
    }

    private fun deliver(to: String, frame: String, queue: Boolean) {
        val open = sockets[to].orEmpty()
        if (open.isNotEmpty()) open.forEach { it.send(frame) }
        else if (queue) queued.getOrPut(to) { ArrayList() }.add(frame)
    }
}
