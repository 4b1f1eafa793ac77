package com.bravevo.remeet.modules

import android.app.Activity
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bravevo.remeet.IM
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.until
import com.bravevo.remeet.grantPermissions
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.NormalStatusManager
import com.bravevo.remeet.modules.connection.OnlineConnectionControl
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.modules.main.fragment.ChatNewFragment
import com.bravevo.remeet.modules.chat.ChatControl
import com.bravevo.remeet.ui.ChatType
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import android.widget.Button
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.chat.ChatActivity
import com.bravevo.remeet.modules.chat.PreparedActivity

/** A member on the online WebSocket without the app: a plain okhttp client of /remeet/online_v15?<ticket>. */
class OnlinePeer(val id: String, ticket: String) {
    constructor(member: Pair<String, String>) : this(member.first, member.second)

    private val frames = LinkedBlockingQueue<JSONObject>()
    private val open = CountDownLatch(1)
    val socket: WebSocket = OkHttpClient().newWebSocket(
            Request.Builder().url("${TestServer.base}remeet/online_v15?$ticket").build(),
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) = open.countDown()

                override fun onMessage(webSocket: WebSocket, text: String) {
                    frames.put(JSON.parseObject(text))
                }
            })

    init {
        open.await(5, TimeUnit.SECONDS)
    }

    /** The next frame with this code (skipping others), idling the app's main looper meanwhile. */
    fun next(code: String): JSONObject {
        var found: JSONObject? = null
        until {
            while (found == null) found = (frames.poll() ?: break).takeIf { it.getString("code") == code }
            found != null
        }
        return found!!
    }

    /** Codes of the frames received so far (consumes them). */
    fun drain(): List<String> = ArrayList<JSONObject>().also { frames.drainTo(it) }.map { it.getString("code") }

    fun send(type: String, code: String, value: Map<String, Any>? = null) =
            socket.send(JSONObject(mapOf("type" to type, "code" to code, "requestValue" to value)).toJSONString())

    /** A SocketMessage to [to], as the app sends one. */
    fun say(to: String, type: String, data: String) = send("STD", "MESSAGE_REQUEST", mapOf("toMemberId" to to,
            "message" to JSONObject(mapOf("fromMemberId" to id, "type" to type, "data" to data)).toJSONString()))
}

/** Signs a member up by phone and registers age, sex and nickname; returns id and ticket. */
fun registered(mobile: String, nickname: String, sex: Int): Pair<String, String> {
    val (id, ticket) = TestServer.member(mobile)
    OkHttpClient().newCall(Request.Builder().url(TestServer.base + "remeet/api/member/registInfoUpdate").header("ticket", ticket)
            .post(FormBody.Builder().add("age", "20").add("sex", "$sex").add("nickname", nickname).build()).build())
            .execute().close()
    return id to ticket
}

fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** The app signed in as a registered member, its main screen started and its start chain done. */
class AppSession(mobile: String, nickname: String = "小明", sex: Int = User.MAN) {
    val id: String
    val controllers = ArrayList<ActivityController<*>>()
    val main: MainActivity
    val peers = ArrayList<OnlinePeer>()

    fun peer(mobile: String, nickname: String, sex: Int) = OnlinePeer(registered(mobile, nickname, sex)).also { peers.add(it) }

    init {
        // the host has no media decoder: every sound the app plays is a one-hour clip (a short looping one
        // makes the host's player spin once the clock is advanced)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        val (id, ticket) = registered(mobile, nickname, sex)
        this.id = id
        User.id = id
        User.TOKEN = ticket
        User.newUser = false
        User.newUserFlag = false
        User.expressions.clear()
        grantPermissions()
        main = start(MainActivity::class.java)
        until { OnlineConnectionControl.isConnect }
        until { User.expressions.isNotEmpty() }
    }

    fun <T : Activity> start(type: Class<T>, from: Activity? = null): T {
        val intent = from?.let { shadowOf(it).nextStartedActivity }
        if (intent != null) org.junit.Assert.assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }.get()
    }

    /**
     * A random match with [peer] from the 开聊 tab up to the voice chat screen: the peer searches first,
     * the app after matchWait seconds; the app's own countdown then starts the chat.
     */
    fun voiceMatch(peer: OnlinePeer): Pair<PreparedActivity, ChatActivity> {
        peer.send("MATCH", "SEARCH_REQUEST")
        Thread.sleep(200)
        main.chatFragment.view!!.findViewById<Button>(R.id.startMatchBtn).performClick()
        idleFor(User.matchWait.toLong())
        until { ChatFlow.status == ChatFlow.MATCHED }
        val prepared = start(PreparedActivity::class.java, main)
        idleFor(6)
        return prepared to start(ChatActivity::class.java, prepared)
    }

    /** Leaves no state behind for the next test: activities, socket, chat flow, sign-in. */
    fun close() {
        OnlineConnectionControl.closeSocket()
        until { !OnlineConnectionControl.isConnect }
        peers.forEach { it.socket.cancel() }
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        val field = { name: String -> ChatFlow::class.java.getDeclaredField(name).apply { isAccessible = true } }
        @Suppress("UNCHECKED_CAST")
        field("chatManager").set(ChatFlow, NormalStatusManager(field("activityMap").get(ChatFlow) as HashMap<String, Any>))
        ChatFlow.clear()
        ChatNewFragment.canAutoMatch = false
        ChatControl.isBackgroundMatch = false
        User.autoPair = false
        ChatFlow.status = ChatFlow.NORMAL
        ChatFlow.chatType = ChatType.VOICE
        SingleConnectSession.clearData()
        IM.logout()
        User.id = ""
        User.TOKEN = ""
    }
}
