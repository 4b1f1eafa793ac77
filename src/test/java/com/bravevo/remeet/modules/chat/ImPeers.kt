package com.bravevo.remeet.modules.chat

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bravevo.remeet.IM
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.until
import com.bravevo.remeet.modules.connection.OnlineConnectionControl
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.modules.main.fragment.ChatNewFragment
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import com.bravevo.remeet.`object`.User
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertTrue
import java.util.concurrent.LinkedBlockingQueue

/** A member using the IM relay without the app: a plain WebSocket client, as in IMTest. */
class ImPeer(val id: String, val ticket: String) {
    private val frames = LinkedBlockingQueue<JSONObject>()
    val socket: WebSocket = OkHttpClient().newWebSocket(
            Request.Builder().url("${TestServer.base}remeet/im?account=$id&token=$ticket").build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    frames.put(JSON.parseObject(text))
                }
            })

    init {
        next("login")
    }

    /** The next frame of this type (skipping others), idling the app's main looper meanwhile. */
    fun next(type: String): JSONObject {
        var found: JSONObject? = null
        until {
            while (found == null) found = (frames.poll() ?: break).takeIf { it.getString("type") == type }
            found != null
        }
        return found!!
    }

    /** The content of the next custom notification. */
    fun command(): JSONObject = JSON.parseObject(next("notification").getString("content"))

    fun text(to: String, content: String) = socket.send(JSONObject(mapOf("type" to "message", "uuid" to "$id-$content",
            "to" to to, "sessionType" to "P2P", "msgType" to "TEXT", "content" to content,
            "time" to System.currentTimeMillis())).toJSONString())

    /** Sends the custom notification {"id":code, ...fields} to [to]. */
    fun command(to: String, code: Int, vararg fields: Pair<String, Any>) = socket.send(JSONObject(mapOf(
            "type" to "notification", "to" to to, "sendToOnlineUserOnly" to true,
            "content" to JSONObject(mapOf("id" to code, *fields)).toJSONString())).toJSONString())
}

/** A REST call of the server stand-in as a member; returns the whole envelope. */
fun call(path: String, ticket: String, vararg form: Pair<String, String>): JSONObject {
    val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
    val request = Request.Builder().url(TestServer.base + "remeet/api/" + path).header("ticket", ticket).post(body).build()
    return JSON.parseObject(OkHttpClient().newCall(request).execute().body()!!.string())
}

/** Signs a member up by phone and registers age, sex and nickname; returns id and ticket. */
fun registeredMember(mobile: String, nickname: String, sex: Int = User.WOMAN): Pair<String, String> {
    val (id, ticket) = TestServer.member(mobile)
    call("member/registInfoUpdate", ticket, "age" to "21", "sex" to "$sex", "nickname" to nickname)
    return id to ticket
}

/** A registered member on the IM relay through a plain WebSocket. */
fun imPeer(mobile: String, nickname: String = "小红"): ImPeer = registeredMember(mobile, nickname).let { ImPeer(it.first, it.second) }

/** Signs the app in as a new registered member and logs it in to IM, as the main screen does. */
fun imApp(mobile: String, nickname: String = "小明"): String {
    val (id, ticket) = registeredMember(mobile, nickname, User.MAN)
    User.id = id
    User.TOKEN = ticket
    User.nickName = nickname
    User.sex = User.MAN
    var result: Boolean? = null
    IM.login { result = it }
    until { result != null }
    assertTrue(result!!)
    return id
}

/** Leaves the app signed out for the next test. */
fun imAppSignOut() {
    IM.logout()
    User.id = ""
    User.TOKEN = ""
}

/** The main screen of the app signed in as a new registered member, its start chain (IM login included) done. */
fun mainScreen(mobile: String, nickname: String = "小明"): Pair<String, ActivityController<MainActivity>> {
    val (id, ticket) = registeredMember(mobile, nickname, User.MAN)
    User.id = id
    User.TOKEN = ticket
    User.newUser = false
    User.newUserFlag = false
    User.expressions.clear()
    ChatNewFragment.canAutoMatch = false
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    until { User.expressions.isNotEmpty() && User.hasImLogin() && OnlineConnectionControl.isConnect }
    return id to main
}

/** Closes the main screen and its online socket and signs the app out. */
fun closeMain(main: ActivityController<MainActivity>) {
    main.pause().stop().destroy()
    OnlineConnectionControl.closeSocket()
    until { !OnlineConnectionControl.isConnect }
    imAppSignOut()
}
