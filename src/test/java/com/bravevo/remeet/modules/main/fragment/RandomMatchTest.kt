/*
 * Walks the random-match flow of the chat tab against peers connected to the test server. Each
 * peer searches first with a 200 ms head start, so the app's own search is the one that pairs
 * them. idleFor advances time so the app's search delay and the prepared card's 5 s countdown can
 * run. until polls for ChatFlow status changes that arrive from the server. The tests cover voice
 * and text matches, changing partner, pausing, a match confirmed with no card open, the mute
 * button and the music players. The AppSession is closed after each test.
 */
package com.bravevo.remeet.modules.main.fragment

import android.media.MediaPlayer
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.AppSession
import com.bravevo.remeet.modules.OnlinePeer
import com.bravevo.remeet.modules.chat.ChatActivity
import com.bravevo.remeet.modules.chat.MatchActivity
import com.bravevo.remeet.`object`.Music
import org.robolectric.Robolectric
import com.bravevo.remeet.modules.chat.PreparedActivity
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.idleFor
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import com.bravevo.remeet.modules.chat.CommentNewActivity
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.bravevo.remeet.`object`.Global
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class RandomMatchTest {
    private var app: AppSession? = null

    @After
    fun close() {
        app?.close()
    }

    @Test
    fun matchOpensPreparedCardThenVoiceChat() {
        val app = AppSession("13920000010").also { app = it }
        val peer = app.peer("13920000011", "小红", User.WOMAN)
        peer.send("MATCH", "SEARCH_REQUEST")
        // The pause lets the peer's search reach the server before the app's.
        Thread.sleep(200)

        app.main.chatFragment.view!!.findViewById<Button>(R.id.startMatchBtn).performClick()
        // After 2 seconds the app is still waiting; matchWait becomes 3 in the start chain, so the
        // next second sends its search, and the peer's SEARCH_RESPONSE then names the app.
        idleFor(2)
        assertEquals(ChatFlow.MATCHING, ChatFlow.status)
        idleFor(1)
        assertEquals(app.id, peer.next("SEARCH_RESPONSE").getJSONObject("resultValue").getString("memberId"))
        until { ChatFlow.status == ChatFlow.MATCHED }

        // app.start is given the main screen as the activity that started PreparedActivity.
        val prepared = app.start(PreparedActivity::class.java, app.main)
        assertEquals("小红", prepared.findViewById<TextView>(R.id.nameTv).text.toString())
        // The card counts down from 5 s, so idling 6 s takes it past zero.
        assertEquals("即将进入语音聊天（5s）", prepared.findViewById<TextView>(R.id.titleTv).text.toString())
        idleFor(6)
        assertEquals(ChatFlow.CHATTING, ChatFlow.status)
        // The finished card is the activity that started ChatActivity, so the chat is taken from
        // prepared.
        assertTrue(prepared.isFinishing)
        val chat = app.start(ChatActivity::class.java, prepared)
        assertEquals("小红", chat.findViewById<TextView>(R.id.nicknameTv).text.toString())
    }

    /** The peer searches first, the app after matchWait seconds, until the two are matched. */
    private fun match(app: AppSession, peer: OnlinePeer) {
        peer.send("MATCH", "SEARCH_REQUEST")
        Thread.sleep(200)
        app.main.chatFragment.view!!.findViewById<Button>(R.id.startMatchBtn).performClick()
        // Three seconds cover the matchWait of 3 before the app's own search goes out.
        idleFor(3)
        until { ChatFlow.status == ChatFlow.MATCHED }
    }

    /** A text match (talkType "0") leads to the IM chat with the partner instead of the voice chat. */
    private fun textMatch(app: AppSession, peer: OnlinePeer): P2PMessageActivity {
        // talkType is set only around the match and is cleared in finally, so other tests, and a
        // failed match, fall back to the voice default.
        System.setProperty("remeet.server.talkType", "0")
        try {
            match(app, peer)
        } finally {
            System.clearProperty("remeet.server.talkType")
        }
        val prepared = app.start(PreparedActivity::class.java, app.main)
        assertEquals("即将进入文字聊天（5s）", prepared.findViewById<TextView>(R.id.titleTv).text.toString())
        idleFor(6)
        assertEquals(ChatFlow.CHATTING, ChatFlow.status)
        // peek leaves the intent queued, so app.start below can still take it from prepared.
        val intent = shadowOf(prepared).peekNextStartedActivity()
        assertEquals(peer.id, intent.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT))
        return app.start(P2PMessageActivity::class.java, prepared)
    }

    @Test
    fun textMatchOpensImChatThatClosesWhenPartnerFinishes() {
        val app = AppSession("13920000016").also { app = it }
        val peer = app.peer("13920000017", "小红", User.WOMAN)
        val chat = textMatch(app, peer)
        // The partner ending the match must close the IM chat and return the status to NORMAL.
        peer.send("MATCH", "FINISH_REQUEST")
        until { chat.isFinishing }
        assertEquals(ChatFlow.NORMAL, ChatFlow.status)
    }

    @Test
    fun leavingTheImChatEndsTheMatchAndOpensRating() {
        val app = AppSession("13920000018").also { app = it }
        val peer = app.peer("13920000019", "小红", User.WOMAN)
        textMatch(app, peer)
        // The last controller is the IM chat; destroying it must send FINISH to the peer and start
        // the rating screen from the application.
        app.controllers.last().pause().stop().destroy()
        peer.next("FINISH_RESPONSE")
        assertEquals(CommentNewActivity::class.java.name,
                shadowOf(Global.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun changeSendsResearchAndPartnerSearchesAgain() {
        val app = AppSession("13920000012").also { app = it }
        val peer = app.peer("13920000013", "小红", User.WOMAN)
        match(app, peer)
        val prepared = app.start(PreparedActivity::class.java, app.main)

        // Change sends RESEARCH to the partner, closes the card and puts the app back to MATCHING.
        prepared.findViewById<LinearLayout>(R.id.changeRl).performClick()
        peer.next("RESEARCH_RESPONSE")
        assertTrue(prepared.isFinishing)
        assertEquals(ChatFlow.MATCHING, ChatFlow.status)
        idleFor(6)
        // Idling past the old countdown starts nothing from the closed card.
        assertEquals(null, shadowOf(prepared).nextStartedActivity)

        // the app is searched for again: the next member who searches is paired with it
        val third = app.peer("13920000091", "小兰", User.WOMAN)
        third.send("MATCH", "SEARCH_REQUEST")
        // The new member's search is answered with the app's id, so the app was back in the pool.
        assertEquals(app.id, third.next("SEARCH_RESPONSE").getJSONObject("resultValue").getString("memberId"))
        until { ChatFlow.status == ChatFlow.MATCHED }
        val next = app.start(PreparedActivity::class.java, app.main)
        assertEquals("小兰", next.findViewById<TextView>(R.id.nameTv).text.toString())
    }

    @Test
    fun pauseSendsCancelAndRestoresStartButton() {
        val app = AppSession("13920000014").also { app = it }
        val peer = app.peer("13920000015", "小红", User.WOMAN)
        val view = app.main.chatFragment.view!!
        view.findViewById<Button>(R.id.startMatchBtn).performClick()
        idleFor(3)
        // the search and the cancel go out on the app's background pool: the member taps pause a moment later
        Thread.sleep(1000)
        view.findViewById<LinearLayout>(R.id.pauseMatchLl).performClick()
        assertEquals(ChatFlow.NORMAL, ChatFlow.status)
        assertEquals(android.view.View.VISIBLE, view.findViewById<Button>(R.id.startMatchBtn).visibility)

        // Once paused, a later search by the peer must get nothing from the app, even after 10
        // more seconds idled.
        Thread.sleep(1000)
        peer.send("MATCH", "SEARCH_REQUEST")
        Thread.sleep(300)
        idleFor(10)
        // drain returns the messages the peer has received and not yet read; empty means none
        // came.
        assertEquals(emptyList<String>(), peer.drain())
    }

    @Test
    fun matchConfirmedWithNoPreparedCardKeepsTheMainScreen() {
        val app = AppSession("13960000001").also { app = it }
        match(app, app.peer("13960000002", "小红", User.WOMAN))
        // The match is confirmed directly, with no prepared card open.
        ChatFlow.match()
        until { ChatFlow.status == ChatFlow.CHATTING }
        idleFor(1)
        // The main screen itself starts ChatActivity and stays open.
        assertEquals(ChatActivity::class.java.name, shadowOf(app.main).nextStartedActivity.component!!.className)
        assertFalse(app.main.isFinishing)
    }

    @Test
    fun mutedMatchScreenStaysMutedAfterComingBack() {
        AppSession("13960000003").also { app = it }
        // The controller is added to the session, so close() also tears this screen down.
        val screen = Robolectric.buildActivity(MatchActivity::class.java).setup().also { app!!.controllers.add(it) }
        // Opening the match screen starts music.
        assertTrue(Music.isPlaying)
        screen.get().findViewById<ImageView>(R.id.muteIv).performClick()
        // Music stays off after a pause and resume.
        screen.pause().resume()
        assertFalse(Music.isPlaying)
    }

    @Test
    fun eachTunePlayedReleasesThePlayerBeforeIt() {
        // A one-hour length keeps each tune playing when the next one starts.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        // mediaPlayer is a private field of Music, so reflection is used to read the player each
        // call uses.
        val field = Music::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }
        Music.playMatchingMusic(Global.application)
        val matching = field.get(Music) as MediaPlayer
        Music.playMatchedMusic(Global.application)
        val matched = field.get(Music) as MediaPlayer
        Music.stopMusic()
        // END is the shadow's state after release(), so both players were released.
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END), listOf(matching, matched).map { shadowOf(it).state })
    }
}
