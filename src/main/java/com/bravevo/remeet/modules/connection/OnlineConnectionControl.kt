/*
 * Keeps the shared socket session connected by listening to SingleConnectSession. On close or
 * error it marks the session disconnected, tells each SocketErrorListener, and, if reconnects are
 * still allowed, schedules start() ten seconds later. Being kicked offline sets a flag that makes
 * a pending reconnect give up, and then closes the socket. When a connection opens while ChatFlow
 * is still matching, the match request is sent again. start() connects only when not already
 * connected and a token is present.
 */
package com.bravevo.remeet.modules.connection

import com.bravevo.remeet.modules.chat.ConnectSessionListener
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog

import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.delay

object OnlineConnectionControl : ConnectSessionListener {

    private val errorListeners = arrayListOf<SocketErrorListener>()

    val TAG = "OnlineConnectionControl"

    /**
     * Set true only by onOpen and false by onClose or onError, so it tracks the last socket
     * callback.
     */
    var isConnect = false
        private set

    /**
     * Cleared on each successful open, so a later disconnect can reconnect again.
     */
    private var offlineFlag = false
    /**
     * Once cleared by closeAndNoReconnect, nothing here sets it back, so no disconnect reconnects
     * after that.
     */
    private var reconnectFlag = true

    init {
        SingleConnectSession.registerListener(this)
    }

    override fun onClose() {
        isConnect = false
        XLog.i(TAG, "WebSocket断开，开始尝试重连...")
        errorListeners.forEach { it.disconnect() }
        if (reconnectFlag) {
            delayAndStart()
        }
    }

    override fun onOpen() {
        isConnect = true
        offlineFlag = false
        XLog.i(TAG, "WebSocket已连接...")
        if (ChatFlow.status == ChatFlow.MATCHING) {
            XLog.i(TAG, "WebSocket断开，重新发送匹配消息")
            ChatFlow.startMatch()
        }
    }

    override fun onError(e: Exception) {
        isConnect = false
        XLog.i(TAG, "WebSocket断开，开始尝试重连...")
        errorListeners.forEach { it.disconnect() }
        if (reconnectFlag) {
            delayAndStart()
        }
    }

    override fun offline() {
        super.offline()
        XLog.i(TAG, "被踢下线，放弃重连")
        offlineFlag = true
        closeSocket()
    }

    // Reconnects after 10 seconds unless the user was kicked offline meanwhile
    private fun delayAndStart(): Deferred<Unit> = asyncUI {
        delay(10000)
        if (offlineFlag) {
            XLog.i(TAG, "被踢下线，放弃重连")
        } else {
            start()
        }
    }

    fun start() {
        if (isConnect) {
            XLog.i(TAG, "WebSocket已连接...")
        } else if (User.TOKEN.isEmpty())
            XLog.i(TAG, "token 为空，放弃重连")
        else {
            // The server base can be overridden through the remeet.server system property, and the
            // token is appended as the raw query string.
            val baseUrl = System.getProperty("remeet.server", "https://203.0.113.10/") + "remeet/online_v15"
            XLog.i(TAG, baseUrl)
            SingleConnectSession.start("$baseUrl?${User.TOKEN}")
        }
    }

    fun closeSocket() = SingleConnectSession.closeSocket()

    fun closeAndNoReconnect() {
        SingleConnectSession.closeSocket()
        reconnectFlag = false
    }

}
