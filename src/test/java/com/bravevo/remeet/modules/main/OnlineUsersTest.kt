/*
 * Tests the online-members list, the chat-type picker and paging in the online list, all against
 * the test server. In the first test a second member opens its own online socket, so
 * OnlineFragment can list it. A holder bound by hand then checks the name, the voice button, which
 * sends the peer a command and opens CallActivity, and the row, which opens StartChatActivity. The
 * picker test checks the daily counts and that each row opens MatchActivity. The paging test signs
 * in one man and puts eleven women online, loads the first page of ten, binds near the end twice
 * and checks that no member is listed twice.
 */
package com.bravevo.remeet.modules.main

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.modules.chat.CallActivity
import com.bravevo.remeet.modules.chat.ChatControl
import com.bravevo.remeet.modules.chat.MatchActivity
import com.bravevo.remeet.modules.chat.SelectChatActivity
import com.bravevo.remeet.modules.chat.StartChatActivity
import com.bravevo.remeet.modules.chat.imApp
import com.bravevo.remeet.modules.chat.imAppSignOut
import com.bravevo.remeet.modules.chat.imPeer
import com.bravevo.remeet.modules.OnlinePeer
import com.bravevo.remeet.modules.main.fragment.OnlineFragment
import com.bravevo.remeet.modules.registered
import com.bravevo.remeet.modules.signIn
import com.bravevo.remeet.modules.signOut
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class OnlineUsersTest {
    @Test
    fun onlineMembersAreListedAndOneCanBeCalledOrViewed() {
        // ChatControl is set up before the list exists, because the voice button below starts a
        // call.
        ChatControl.create()
        // ShadowMediaPlayer needs media info for each data source; here every source reports a
        // 1000 ms length, so any sound played by the call screen can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        imApp("13930000071")
        val other = imPeer("13930000072", "在线的小红")
        // The peer's own online socket is what makes the server count it as online.
        val online = OkHttpClient().newWebSocket(Request.Builder()
                .url("${TestServer.base}remeet/online_v15?${other.ticket}").build(), object : WebSocketListener() {})
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = OnlineFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as OnlineFragment.Adapter
        // The list fills in from the server after the fragment is shown, so the test polls until
        // the peer's memberId is present.
        until { adapter.users.any { it.memberId == other.id } }

        // A holder is made and bound by hand at the peer's index, so the test does not depend on
        // RecyclerView laying out rows.
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, adapter.users.indexOfFirst { it.memberId == other.id })
        assertEquals("在线的小红", holder.nameTv.text)
        holder.voiceBtn.performClick()
        // After the voice tap, the next command the peer receives has id 6.
        assertEquals(6, other.command().getIntValue("id"))
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(CallActivity::class.java.name, call.component!!.className)
        // The call screen gets the peer's id as its SESSION_ID extra.
        assertEquals(other.id, call.getStringExtra(IntentKey.SESSION_ID))
        holder.item.performClick()
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(StartChatActivity::class.java.name, profile.component!!.className)
        online.close(1000, null)
        other.socket.close(1000, null)
        imAppSignOut()
    }

    @Test
    fun selectChatShowsTheCountsLeftAndEachRowStartsMatching() {
        val select = Robolectric.buildActivity(SelectChatActivity::class.java).setup().get()
        // Both the voice and the text counters read three left for today.
        assertEquals("今日剩余 3 次", select.findViewById<TextView>(R.id.chatVoiceContentTv).text.toString())
        assertEquals("今日剩余 3 次", select.findViewById<TextView>(R.id.chatTextContentTv).text.toString())
        // Each pass pops its own start from nextStartedActivity, so every row is checked for its
        // own MatchActivity start.
        for (row in listOf(R.id.chatNoLimitRl, R.id.chatVoiceRl, R.id.chatTextRl)) {
            select.findViewById<android.view.View>(row).performClick()
            assertEquals(MatchActivity::class.java.name, shadowOf(select).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun theNextPageIsAskedForOnceWhileItLoads() {
        signIn(registered("13960200000", "小明", User.MAN))
        // Each index is padded to four digits, so for example 1 gives "13960200001" and 11 gives
        // "13960200011": eleven women, each with an open socket through OnlinePeer.
        val peers = (1..11).map { OnlinePeer(registered("1396020%04d".format(it), "在线$it", User.WOMAN)) }
        // created, not shown: only the binds below ask for more
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).create().start().get()
        val fragment = OnlineFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as OnlineFragment.Adapter
        // The first page holds 10 of the 11 online women.
        until { adapter.users.size == 10 }

        val holder = adapter.onCreateViewHolder(list, 0)
        // Binding the second-to-last row twice in a row asks for the next page; the second bind
        // falls while the first request is still loading.
        repeat(2) { adapter.onBindViewHolder(holder, adapter.itemCount - 2) }
        until { adapter.users.size > 10 }
        // Waiting and then running the main looper lets any second request's reply arrive and be
        // added, so a duplicate page would show up in the check below.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // The list equals its distinct version only if no memberId appears twice.
        assertEquals(adapter.users.map { it.memberId }.distinct(), adapter.users.map { it.memberId })
        // Cancelling the sockets takes the eleven women offline before the man signs out.
        peers.forEach { it.socket.cancel() }
        signOut()
    }
}
