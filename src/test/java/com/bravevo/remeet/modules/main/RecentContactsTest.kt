/*
 * Checks the recent-contacts list on the friends tab of the main screen. Unread counts and the
 * notice dot must show while a peer texts and clear once the P2P chat is opened. A long-press
 * delete must drop both the session and the friendship and send the peer command 17. A session
 * must also disappear when a peer sends command 17. mainScreen returns the member's id and the
 * main controller; the controller is stored in main so that close() can tear it down with
 * closeMain.
 */
package com.bravevo.remeet.modules.main

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.chat.call
import com.bravevo.remeet.modules.chat.closeMain
import com.bravevo.remeet.modules.chat.imPeer
import com.bravevo.remeet.modules.chat.mainScreen
import com.bravevo.remeet.until
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RecentContactsTest {
    private var main: ActivityController<MainActivity>? = null

    @After
    fun close() = closeMain(main!!)

    /**
     * Renders row i through the adapter's getView, which the test expects to return a TextView,
     * and returns its text, such as "id  (2)\nlast message".
     */
    private fun row(list: ListView, i: Int) = (list.adapter.getView(i, null, list) as TextView).text.toString()

    @Test
    fun unreadCountShowsOnTheFriendsTabUntilTheChatIsOpened() {
        // The controller is stored in the field before any assert, so close() still has it if an
        // assert fails.
        val (me, main) = mainScreen("13930000031").also { main = it.second }
        val other = imPeer("13930000032")
        val activity = main.get()
        val list = activity.friendFragment.view as ListView
        other.text(me, "在吗")
        other.text(me, "聊聊吧")
        until { activity.friendFragment.unreadCount == 2 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noticeIv).visibility)
        // The row shows the id, two spaces and the unread count in brackets, then the latest
        // message on a new line.
        assertEquals("${other.id}  (2)\n聊聊吧", row(list, 0))

        list.performItemClick(list, 0, 0)
        // Building the P2P chat from the recorded start intent opens that chat, and the test
        // expects this to clear the unread count.
        Robolectric.buildActivity(P2PMessageActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noticeIv).visibility)
        // Once read, the row loses its count part and keeps the latest message.
        assertEquals("${other.id}\n聊聊吧", row(list, 0))
        other.socket.close(1000, null)
    }

    @Test
    fun deletingASessionDeletesTheFriendAndTheOtherSideDropsItOn17() {
        val (me, main) = mainScreen("13930000033").also { main = it.second }
        val other = imPeer("13930000034")
        val third = imPeer("13930000035")
        // The two are made friends directly; the call must answer with code "000000".
        assertEquals("000000", call("friend/directAddFriend", other.ticket, "faccid" to me).getString("code"))
        val list = main.get().friendFragment.view as ListView
        other.text(me, "你好")
        third.text(me, "嗨")
        until { list.adapter.count == 2 }

        // The first sender, other, is expected at row 1; cutting the text at the two spaces leaves
        // its id.
        assertEquals(other.id, row(list, 1).substringBefore("  "))
        list.onItemLongClickListener.onItemLongClick(list, null, 1, 1)
        // Item 0 of the long-press dialog is the one chosen to delete the session.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals(17, other.command().getIntValue("id"))
        assertEquals(0, call("friend/getFriends", other.ticket).getJSONArray("data").size)
        assertEquals(1, list.adapter.count)

        // Here the peer sends command 17 itself, and the list must drop the remaining session on
        // its own.
        third.command(me, 17)
        until { list.adapter.count == 0 }
        other.socket.close(1000, null)
        third.socket.close(1000, null)
    }
}
