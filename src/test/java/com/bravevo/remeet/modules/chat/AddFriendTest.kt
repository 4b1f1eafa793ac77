/*
 * Tests the friend request sent over IM custom notifications during a voice chat. The app is
 * signed in to IM and the peer uses a plain WebSocket. Each test puts the peer in the session and
 * opens ChatActivity directly. It then reads what the app sent with other.command() and checks the
 * friend list the server keeps. The fields are nullable so that close() undoes only what a test
 * reached before it failed.
 */
package com.bravevo.remeet.modules.chat

import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddFriendTest {
    private var other: ImPeer? = null
    private var chat: ActivityController<ChatActivity>? = null

    @Before
    fun control() = ChatControl.create()

    @After
    fun close() {
        // Destroys the screen before it closes the peer and signs out; 1000 is the WebSocket
        // normal-closure code.
        chat?.pause()?.stop()?.destroy()
        other?.socket?.close(1000, null)
        SingleConnectSession.clearData()
        ChatFlow.status = ChatFlow.NORMAL
        imAppSignOut()
    }

    /** The voice chat screen as a match with [other] leaves it: the partner's card in the session. */
    private fun matchedWith(other: ImPeer): ChatActivity {
        // Both are set before setup(), so the screen is created for a chat that is already under
        // way.
        SingleConnectSession.user = card(other.id, other.ticket)
        ChatFlow.status = ChatFlow.CHATTING
        return Robolectric.buildActivity(ChatActivity::class.java).setup().also { chat = it }.get()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun agreeingToTheRequestMakesFriendsAndAnswers200WithAText() {
        val me = imApp("13930000041")
        val other = imPeer("13930000042").also { this.other = it }
        matchedWith(other)
        // Notification 12 from the peer makes the app show the request dialog, titled "the other
        // side asks to add you as a friend".
        other.command(me, 12)
        until { ShadowDialog.getLatestDialog() != null }
        assertEquals("对面请求加你为好友", latestDialog().titleView.text)
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()

        // Accepting answers with 13. Its addFriendResponse is itself a JSON string that holds
        // resultCode 200.
        val response = other.command()
        assertEquals(13, response.getIntValue("id"))
        assertEquals(200, com.alibaba.fastjson.JSON.parseObject(response.getString("addFriendResponse")).getIntValue("resultCode"))
        assertEquals("我们已经成为好友啦，一起聊聊吧~", other.next("message").getString("content"))
        assertEquals("你们已经成为好友！", latestDialog().titleView.text)
        assertEquals(me, call("friend/getFriends", other.ticket).getJSONArray("data").getJSONObject(0).getString("faccid"))
    }

    @Test
    fun aRefusedRequestShowsTheRefusalToTheRequester() {
        val me = imApp("13930000043")
        val other = imPeer("13930000044").also { this.other = it }
        val chat = matchedWith(other)
        // Here the app asks. Confirming sends 12 to the peer and shows the toast "sent".
        chat.findViewById<View>(R.id.addFriendLl).performClick()
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals("已发送", ShadowToast.getTextOfLatestToast())
        assertEquals(12, other.command().getIntValue("id"))

        // A resultCode of 400 in the reply makes the app show the refusal dialog, and no
        // friendship is stored.
        other.command(me, 13, "addFriendResponse" to "{\"resultCode\":400}")
        until { latestDialog().titleView.text == "对方拒绝了你的好友请求" }
        assertEquals(0, call("friend/getFriends", other.ticket).getJSONArray("data").size)
    }
}
