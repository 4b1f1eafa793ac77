/*
 * Tests placing a voice call from a profile card. The app is signed in to IM, and the callee on a
 * plain WebSocket answers with custom notifications. When the call starts, the app sends 6 with
 * its userInfo. The peer's 11 fills in the ringing screen, 8 with a channel name accepts, and 10
 * refuses. Hanging up a call in progress sends 9, and leaving the ringing screen with back sends
 * 7.
 */
package com.bravevo.remeet.modules.chat

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.fastjson.JSON
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.until
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.event.call.ReceiveUserInfo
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaceCallTest {
    private var other: ImPeer? = null

    @Before
    fun start() {
        ChatControl.create()
        // The shadow player needs media info for every data source. Each sound is reported as 1000
        // ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun close() {
        other?.socket?.close(1000, null)
        // EventBus's default instance outlives the test, so a sticky ReceiveUserInfo left behind
        // would reach the next test's subscribers.
        EventBus.getDefault().removeStickyEvent(ReceiveUserInfo::class.java)
        ChatFlow.status = ChatFlow.NORMAL
        imAppSignOut()
    }

    /** Presses the call button on the other member's profile card; returns the ringing screen. */
    private fun call(other: ImPeer): CallActivity {
        val profile = Robolectric.buildActivity(StartChatActivity::class.java, Intent()
                .putExtra(IntentKey.USER, card(other.id, other.ticket))).setup().get()
        profile.findViewById<View>(R.id.chatMicBtn).performClick()
        // Robolectric only records started activities. The ringing screen is therefore built by
        // hand from the recorded intent, which must carry the callee's id.
        val ringing = shadowOf(profile).nextStartedActivity
        assertEquals(other.id, ringing.getStringExtra(IntentKey.SESSION_ID))
        return Robolectric.buildActivity(CallActivity::class.java, ringing).setup().get()
    }

    @Test
    fun acceptedCallOpensTheCallScreenAndHangUpSends9() {
        val me = imApp("13930000011")
        val other = imPeer("13930000012", "小红").also { this.other = it }
        val ringing = call(other)
        val request = other.command()
        assertEquals(6, request.getIntValue("id"))
        assertTrue(request.containsKey("userInfo"))

        val info = card(other.id, other.ticket).toRemeetUserInfo()
        other.command(me, 11, "userInfo" to JSON.toJSONString(info))
        until { ringing.findViewById<TextView>(R.id.nicknameTv).text == "小红" }
        // On acceptance the ringing screen closes, stores the channel name, moves ChatFlow to
        // PHONE_CALL and starts CallChatActivity.
        other.command(me, 8, "channelName" to "remeet_call_1")
        until { ringing.isFinishing }
        assertEquals("remeet_call_1", ChatMessageProxy.getChannelName())
        assertEquals(ChatFlow.PHONE_CALL, ChatFlow.status)
        val talking = Robolectric.buildActivity(CallChatActivity::class.java, shadowOf(ringing).nextStartedActivity).setup().get()
        assertEquals("小红", talking.findViewById<TextView>(R.id.nicknameTv).text)

        // Back asks for confirmation, and only the positive button hangs up.
        talking.onBackPressed()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(9, other.command().getIntValue("id"))
        assertTrue(talking.isFinishing)
    }

    @Test
    fun refusalClosesTheRingingScreenAndBackWhileRingingSends7() {
        val me = imApp("13930000013")
        val other = imPeer("13930000014").also { this.other = it }
        val refused = call(other)
        // Each call's 6 must be read first, because command() returns notifications in the order
        // they arrive.
        assertEquals(6, other.command().getIntValue("id"))
        other.command(me, 10)
        until { refused.isFinishing }
        assertEquals("对方拒绝了本次语音通话", ShadowToast.getTextOfLatestToast())

        val ringing = call(other)
        assertEquals(6, other.command().getIntValue("id"))
        ringing.onBackPressed()
        assertEquals(7, other.command().getIntValue("id"))
        assertTrue(ringing.isFinishing)
    }
}
