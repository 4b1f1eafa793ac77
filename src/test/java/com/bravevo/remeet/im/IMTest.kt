/*
 * Exercises the app's IM layer end to end against the test server's relay: the app signs in as a
 * new member, while a second member talks to the relay directly over a WebSocket. Frames the relay
 * sends that peer are queued and read by type; what the app receives shows up as EventBus events
 * gathered by Events, or in the recent contacts list. Each test registers the collector first and
 * afterwards unregisters it and signs the app out, so the next test starts signed out.
 */
package com.bravevo.remeet.im

import android.support.v4.app.FragmentActivity
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bravevo.remeet.IM
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.until
import com.bravevo.remeet.`object`.User
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.business.recent.RecentContactsFragment
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nim.uikit.event.UnreadCountChange
import com.netease.nim.uikit.event.im.AddFriendRequest
import com.netease.nim.uikit.event.im.NotificationEvent
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IMTest {
    /**
     * Records every notification, add-friend and unread-count event posted while registered, in
     * arrival order.
     */
    class Events {
        val got = ArrayList<Any>()

        @Subscribe
        fun on(event: NotificationEvent) {
            got.add(event)
        }

        @Subscribe
        fun on(event: AddFriendRequest) {
            got.add(event)
        }

        @Subscribe
        fun on(event: UnreadCountChange) {
            got.add(event)
        }
    }

    /** A member using the relay without the app: a plain WebSocket client. */
    class Peer(val id: String, val socket: WebSocket, val frames: LinkedBlockingQueue<JSONObject>) {
        /**
         * Skips frames of other types; each wait for the next frame lasts at most 5 s, so a stream
         * of other frames can stretch the total wait.
         */
        fun next(type: String): JSONObject {
            while (true) {
                val frame = frames.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no $type frame")
                if (frame.getString("type") == type) return frame
            }
        }

        /**
         * Turns the pairs into one JSON object, sent as a single text frame.
         */
        fun send(vararg fields: Pair<String, Any>) = socket.send(JSONObject(mapOf(*fields)).toJSONString())
    }

    private val http = OkHttpClient()
    private val events = Events()
    private val base = TestServer.base

    @Before
    fun register() = EventBus.getDefault().register(events)

    @After
    fun logout() {
        EventBus.getDefault().unregister(events)
        IM.logout()
        User.id = ""
        User.TOKEN = ""
    }

    /** Logs the app in to IM as a new member, as the login screen does. */
    private fun appMember(mobile: String): String {
        val (id, ticket) = TestServer.member(mobile)
        User.id = id
        User.TOKEN = ticket
        var result: Boolean? = null
        IM.login { result = it }
        // The login result arrives asynchronously, so the main looper is pumped until the callback
        // has set it.
        until { result != null }
        assertTrue(result!!)
        return id
    }

    private fun peer(mobile: String): Peer {
        val (id, ticket) = TestServer.member(mobile)
        val frames = LinkedBlockingQueue<JSONObject>()
        // The relay identifies the peer by account and ticket in the URL.
        val socket = http.newWebSocket(Request.Builder().url("${base}remeet/im?account=$id&token=$ticket").build(),
                object : WebSocketListener() {
                    override fun onMessage(webSocket: WebSocket, text: String) {
                        // Runs on OkHttp's reader thread, hence the blocking queue that the test
                        // thread reads from.
                        frames.put(JSON.parseObject(text))
                    }
                })
        // Waiting for the login frame means the relay has accepted the peer before any test sends
        // through it.
        return Peer(id, socket, frames).apply { next("login") }
    }

    @Test
    fun textMessagesTravelBothWays() {
        val me = appMember("13800000001")
        val other = peer("13800000002")

        // Becoming friends sends a fixed greeting text from the app to the peer.
        IM.sendFriendTo(other.id)
        val frame = other.next("message")
        assertEquals(me, frame.getString("from"))
        assertEquals("TEXT", frame.getString("msgType"))
        assertEquals("我们已经成为好友啦，一起聊聊吧~", frame.getString("content"))

        other.send("type" to "message", "uuid" to "m1", "to" to me, "sessionType" to "P2P", "msgType" to "TEXT",
                "content" to "你好", "time" to System.currentTimeMillis())
        until { events.got.any { it is NotificationEvent } }
        // The peer's message must surface as exactly one notification, with the sender's id as its
        // title.
        val event = events.got.filterIsInstance<NotificationEvent>().single()
        assertEquals(NotificationEvent.IM_MESSAGE, event.type)
        assertEquals(other.id, event.data.title)
        assertEquals("你好", event.data.content)
    }

    @Test
    fun addFriendRequestTravelsAndIsPosted() {
        val me = appMember("13800000003")
        val other = peer("13800000004")

        ChatMessageProxy.sendAddFriendMsg(other.id)
        val frame = other.next("notification")
        assertEquals(me, frame.getString("from"))
        // The add-friend notification carries id 12 in its JSON content.
        assertEquals(12, JSON.parseObject(frame.getString("content")).getIntValue("id"))

        // An id 1 notification goes out before the id 12 one; a count of one shows that only id 12
        // posts an add-friend request.
        other.send("type" to "notification", "to" to me, "content" to "{\"id\":1}", "sendToOnlineUserOnly" to true)
        other.send("type" to "notification", "to" to me, "content" to "{\"id\":12}", "sendToOnlineUserOnly" to true)
        until { events.got.any { it is AddFriendRequest } }
        assertEquals(1, events.got.count { it is AddFriendRequest })
    }

    @Test
    fun recentContactsShowUnreadCountUntilTheChatIsOpened() {
        val me = appMember("13800000005")
        val other = peer("13800000006")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = RecentContactsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // Each message uses its text as its uuid, so the two are distinct.
        for (text in listOf("在吗", "聊聊吧")) {
            other.send("type" to "message", "uuid" to text, "to" to me, "sessionType" to "P2P", "msgType" to "TEXT",
                    "content" to text, "time" to System.currentTimeMillis())
        }
        // Two unread messages from one peer give one row, with the count in brackets and the
        // latest text.
        until { fragment.unreadCount == 2 }
        val list = fragment.view as ListView
        assertEquals(1, list.adapter.count)
        assertEquals("${other.id}  (2)\n聊聊吧", (list.adapter.getView(0, null, list) as TextView).text.toString())
        assertEquals(2, events.got.filterIsInstance<UnreadCountChange>().last().count)

        // Opening the chat with the peer must zero the unread count and drop the bracketed count
        // from the row.
        IM.chatWith(activity, other.id)
        Robolectric.buildActivity(P2PMessageActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        assertEquals(0, fragment.unreadCount)
        assertEquals("${other.id}\n聊聊吧", (list.adapter.getView(0, null, list) as TextView).text.toString())
    }

    @Test
    fun loginWithAnotherMembersTicketFails() {
        // The member id of one sign-up combined with the ticket of another must be refused.
        val (id, _) = TestServer.member("13800000007")
        User.id = id
        User.TOKEN = TestServer.member("13800000008").second
        var result: Boolean? = null
        IM.login { result = it }
        until { result != null }
        assertFalse(result!!)
    }
}
