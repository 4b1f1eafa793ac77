/*
 * Drives an incoming call end to end under Robolectric. A scripted peer sends a call command over
 * its socket. The test checks the app's reply and the ringing screen, then exercises accepting or
 * refusing. Robolectric does not launch screens, so each one is built from the Intent the previous
 * screen started. A top-level helper reads the server's per-channel talk time through the system
 * class loader. The After method resets the shared ChatFlow status, the sticky ReceiveCall event
 * and the sign-in so the next test starts from a normal state.
 */
package com.bravevo.remeet.modules.chat

import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.until
import com.netease.nim.uikit.event.call.ReceiveCall
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** The talk time the server stand-in keeps for a channel (it runs outside Robolectric's class loader). */
fun talkTime(channel: String): Int {
    // The class is loaded through the system class loader so the test reads the instance the
    // server actually runs in, not a second copy made by Robolectric's sandbox loader.
    val server = ClassLoader.getSystemClassLoader().loadClass("remeet.server.Server")
    val state = server.getMethod("getState\$remeet").invoke(server.getField("INSTANCE").get(null))
    // The `!!` throws when the server holds no record for the channel yet, so ask only after the
    // call has reached the server.
    val record = (state.javaClass.getMethod("getChannels").invoke(state) as Map<*, *>)[channel]!!
    return record.javaClass.getMethod("getTalkTime").invoke(record) as Int
}

@RunWith(RobolectricTestRunner::class)
class ReceiveCallTest {
    /**
     * Kept in a field so close can shut the peer's socket even when a test fails midway; it stays
     * null in any test that never creates a peer.
     */
    private var other: ImPeer? = null

    @Before
    fun start() {
        ChatControl.create()
        // Every MediaPlayer source reports a 1000 ms duration with no preparation delay, so media
        // the call screens play can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun close() {
        // 1000 is the normal-closure code for a WebSocket.
        other?.socket?.close(1000, null)
        // The incoming call arrives as a sticky event, so without this removal the next test's
        // screens would still see the old call.
        EventBus.getDefault().removeStickyEvent(ReceiveCall::class.java)
        // Accepting moves this global status to PHONE_RECEIVECALL, and a failed test could leave
        // it there.
        ChatFlow.status = ChatFlow.NORMAL
        imAppSignOut()
    }

    /** The other member calls (6); the app answers with its info (11) and rings. */
    private fun ring(me: String, other: ImPeer): ReceiveCallActivity {
        // Command 6 carries the caller's card, converted to the user-info form, as a JSON string.
        other.command(me, 6, "userInfo" to JSON.toJSONString(card(other.id, other.ticket).toRemeetUserInfo()))
        // Reads the next command the peer received; the app must answer with 11 carrying its own
        // member id.
        val info = other.command()
        assertEquals(11, info.getIntValue("id"))
        assertEquals(me, JSON.parseObject(info.getString("userInfo")).getString("id"))
        // The ringing screen is built from the Intent the app started on the application context.
        val ringing = Robolectric.buildActivity(ReceiveCallActivity::class.java,
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        // The nickname shown must come from the card sent in command 6.
        assertEquals("小红", ringing.findViewById<TextView>(R.id.nicknameTv).text)
        return ringing
    }

    @Test
    fun acceptGetsAChannelSends8AndTheCallTimeIsUploadedOnClose() {
        val me = imApp("13930000021")
        val other = imPeer("13930000022", "小红").also { this.other = it }
        val ringing = ring(me, other)
        ringing.findViewById<View>(R.id.acceptLl).performClick()
        val accept = other.command()
        assertEquals(8, accept.getIntValue("id"))
        val channel = accept.getString("channelName")
        // The channel name must begin with the caller's id and then the callee's id, for example
        // "remeet_<other>_<me>_"; the suffix after them is not checked.
        assertTrue(channel.startsWith("remeet_${other.id}_${me}_"))
        until { ringing.isFinishing }
        assertEquals(ChatFlow.PHONE_RECEIVECALL, ChatFlow.status)
        val intent = shadowOf(ringing).nextStartedActivity
        assertEquals(channel, intent.getStringExtra(IntentKey.CHANNEL_NAME))
        // Built from the started Intent so the talking screen gets the same channel name that
        // command 8 carried.
        val talking = Robolectric.buildActivity(ReceiveCallChatActivity::class.java, intent).setup()

        // Sleeping just over a second makes the call last one full second, so the talk time
        // uploaded on close is 1 rather than 0.
        Thread.sleep(1100)
        // Command 9 from the peer hangs up, which finishes the talking screen and shows the
        // hang-up toast.
        other.command(me, 9)
        until { talking.get().isFinishing }
        assertEquals("对方挂断了电话", ShadowToast.getTextOfLatestToast())
        // Running the lifecycle down to destroy is what leads to the upload the next line waits
        // for.
        talking.pause().stop().destroy()
        until { talkTime(channel) == 1 }
        assertEquals(ChatFlow.NORMAL, ChatFlow.status)
    }

    @Test
    fun refuseSends10() {
        val me = imApp("13930000023")
        val other = imPeer("13930000024", "小红").also { this.other = it }
        val ringing = ring(me, other)
        ringing.findViewById<View>(R.id.refuseLl).performClick()
        // The refusal is checked without polling, so command 10 must already be sent when the
        // click returns.
        assertEquals(10, other.command().getIntValue("id"))
        assertTrue(ringing.isFinishing)
    }
}
