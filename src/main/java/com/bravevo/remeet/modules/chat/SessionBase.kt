/*
 * Runs a chat session over a web socket. start opens the connection and schedules a ping timer.
 * Incoming frames go to the subclass's receiveMessage, while open, close and failure events reach
 * every registered listener through dispatcher. The open socket and the pending call live in
 * shared fields: webSocketCall is set in startWebSocket, webSocket is set in onOpen, and clear
 * resets both after a close or failure. Outgoing JSON is sent on a background task and is dropped
 * while no socket is open. Subclasses provide listener registration and message parsing.
 */
package com.bravevo.remeet.modules.chat

import com.bravevo.remeet.modules.connection.OnlineConnectionControl
import com.bravevo.remeet.network.socket.WebSocket
import com.bravevo.remeet.network.socket.WebSocketCall
import com.bravevo.remeet.network.socket.WebSocketListener
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import com.bravevo.remeet.util.ZLog
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.jetbrains.anko.doAsync
import org.json.JSONObject
import java.io.IOException
import java.net.SocketException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

abstract class SessionBase<L : ConnectSessionListener> {

    protected val listeners: MutableList<ConnectSessionListener> = arrayListOf()

    abstract fun registerListener(listener: ConnectSessionListener)

    abstract fun unregisterListener(listener: ConnectSessionListener)

    /**
     * Runs the block with each listener as its receiver. It iterates a copy made by toList, so a
     * listener that registers or unregisters during its callback cannot disturb the loop.
     */
    protected val dispatcher: ((ConnectSessionListener.() -> Unit) -> Unit) = {
        listeners.toList().forEach(it)
    }

    /**
     * Builds a JSONObject and applies block to it, e.g. jsonObject { put("type", "x") } gives
     * {"type":"x"}.
     */
    fun jsonObject(block: JSONObject.() -> Unit) = JSONObject().apply(block)

    /**
     * Stays null until onOpen fires and is reset by clear, so sends before open or after close do
     * nothing.
     */
    var webSocket: WebSocket? = null
    var webSocketCall: WebSocketCall? = null

    protected fun sendMessageToSocket(jsonObject: JSONObject) {
        // Runs on a background thread; when webSocket is null the message is logged as ready but
        // never sent.
        doAsync {
            ZLog.println("socket", "message: $jsonObject is ready")
            webSocket?.let {
                it.sendMessage(RequestBody.create(WebSocket.TEXT, jsonObject.toString()))
                ZLog.println("socket", "message: $jsonObject has been sent")
            }
        }
    }

    abstract fun receiveMessage(string: String)


    private fun responseError(type: String) {
        for (it in listeners) {
            it.onMessageResponseError(type)
        }
    }

    /**
     * Volatile because it is replaced by startWebSocket and cancelled from background tasks and
     * socket callbacks.
     */
    @Volatile
    internal var heartTimer: Timer? = null

    open fun start(url: String) {
        startWebSocket(url)
    }

    fun closeSocket() = doAsync {
        try {
            // clear runs in finally, so the timer stops and the references reset even if closing
            // throws.
            webSocket?.close(1001, "finish")
            webSocketCall?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            clear()
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why startWebSocket always creates a
     * new one.
     */
    internal fun clear() {
        heartTimer?.cancel()
        webSocketCall = null
        webSocket = null
    }

    private fun startWebSocket(url: String) {
        // Cancels the previous timer before replacing it, so a restart never leaves two ping loops
        // running.
        heartTimer?.cancel()
        heartTimer = Timer()
        val client = OkHttpClient.Builder().readTimeout(3000, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(3000, TimeUnit.SECONDS)//设置写的超时时间
                .connectTimeout(3000, TimeUnit.SECONDS)//设置连接超时时间
                .build()

        val request = Request.Builder().url(url).build()

        webSocketCall = WebSocketCall.create(client, request)
        doAsync {
            // The first ping goes out after 1 s, then one every pingHz seconds, e.g. pingHz 30
            // gives a 30000 ms period. pingHz must be positive or schedule throws. Each ping
            // carries the token bytes and is skipped while isConnect is false or no socket is
            // open.
            heartTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (OnlineConnectionControl.isConnect) {
                        webSocket?.sendPing(Buffer().apply {
                            write(User.TOKEN.toByteArray())
                        })
                    }
                }
            }, 1000, (User.pingHz)*1000L)
            XLog.i("pingHz = ${1000L*User.pingHz}")
            webSocketCall?.enqueue(object : WebSocketListener {
                override fun onMessage(message: ResponseBody?) {
                    // A null body is ignored; otherwise the text is passed to the subclass.
                    message?.string()?.let {
                        ZLog.println("socket", "onMessage-> " + it)
                        receiveMessage(it)
                    }
                }

                override fun onOpen(webSocket: WebSocket?, response: Response?) {
                    // Storing the socket here is what enables sendMessageToSocket and the pings.
                    this@SessionBase.webSocket = webSocket
                    dispatcher { onOpen() }
                }

                override fun onClose(code: Int, reason: String?) {
                    try {
                        ZLog.println("socket", "onClose code:$code reason: $reason")
                        dispatcher { onClose() }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Runs even if a listener throws, so the timer and references are always
                        // reset.
                        clear()
                    }

                }

                override fun onPong(payload: Buffer?) {

                }

                override fun onFailure(e: IOException?, response: Response?) {
                    try {
                        // A "Socket closed" SocketException is treated as a normal close:
                        // listeners get onClose instead of onError. clear then runs twice, which
                        // is harmless because cancelling a Timer again has no effect.
                        if (e is SocketException && e.message == "Socket closed") {
                            onClose(100, "主动关闭")
                            return
                        }
                        ZLog.println("socket", "onFail -> ${e}")
                        // A null exception is replaced so listeners always receive a non-null
                        // error.
                        dispatcher { onError(e ?: Exception("unknown error")) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        clear()
                    }
                }
            })
        }
    }
}
