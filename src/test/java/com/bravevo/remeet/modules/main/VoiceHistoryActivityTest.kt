/*
 * Checks that VoiceHistoryActivity lists the partner of a match the member took part in, and that
 * the message icon on that row opens a P2P chat. Both members go online through OnlinePeer and
 * search for a match over their sockets. The member is then signed in by setting User.id and
 * User.TOKEN directly. close() cancels the sockets and clears the id and token after the test.
 */
package com.bravevo.remeet.modules.main

import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.OnlinePeer
import com.bravevo.remeet.modules.registered
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoiceHistoryActivityTest {
    /**
     * Peers are collected here so close() can cancel their sockets even when the test fails
     * partway.
     */
    private val peers = ArrayList<OnlinePeer>()

    @After
    fun close() {
        peers.forEach { it.socket.cancel() }
        User.id = ""
        User.TOKEN = ""
    }

    @Test
    fun partnersOfPastMatchesListedAndRowOpensChat() {
        val me = registered("13920000060", "小明", User.MAN)
        val partner = OnlinePeer(registered("13920000061", "小红", User.WOMAN)).also { peers.add(it) }
        val self = OnlinePeer(me).also { peers.add(it) }
        // The partner searches first, and the 200 ms pause lets that request reach the server
        // before the member's own search.
        partner.send("MATCH", "SEARCH_REQUEST")
        Thread.sleep(200)
        self.send("MATCH", "SEARCH_REQUEST")
        // The member's SEARCH_RESPONSE confirms the two were matched on the server, which makes
        // the partner part of the member's history.
        self.next("SEARCH_RESPONSE")
        // The app is signed in as the member by setting the session fields directly, without a
        // login screen.
        User.id = me.first
        User.TOKEN = me.second

        val history = Robolectric.buildActivity(VoiceHistoryActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.historyRv)
        // Rows come from the server after the screen opens, so the test polls until row 0 is laid
        // out.
        until { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, list.adapter.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("小红", row.findViewById<TextView>(R.id.nameTv).text.toString())
        row.findViewById<ImageView>(R.id.msgIv).performClick()
        val intent = shadowOf(history).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, intent.component!!.className)
    }
}
