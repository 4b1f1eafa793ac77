/*
 * Covers plain-text chat. From a member's profile the app opens a peer-to-peer message screen, and
 * text typed there reaches a scripted peer. A reply that arrives after the screens close posts a
 * notification, and its Intent, passed through TransferActivity, reopens the same conversation.
 * The helpers fetch another member's card from the test server and search a view tree depth first;
 * the test uses that search to find the message screen's input and send button by class. A second
 * test checks what TransferActivity does with no session and with no target.
 */
package com.bravevo.remeet.modules.chat

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.until
import com.bravevo.remeet.common.User
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.`object`.IntentKey
import com.google.gson.Gson
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import okhttp3.FormBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The card of a member as others get it (member/getInfo), the `common.User` screens pass around. */
fun card(id: String, ticket: String): User = Gson().fromJson(
        TestServer.post("member/getInfo", FormBody.Builder().add("memberId", id).build(), ticket).toJSONString(), User::class.java)

/** The views of this class under [view], depth first. */
fun <T : View> View.all(type: Class<T>): List<T> = if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type) }
        else listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this))

/** The first view of this class under [view], depth first. */
fun <T : View> View.first(type: Class<T>): T? {
    // The view itself is checked before its children, so a matching ViewGroup is returned ahead of
    // anything inside it.
    if (type.isInstance(this)) return type.cast(this)
    // Children are searched in index order, and the first child subtree that finds a match returns
    // it at once.
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).first(type)?.let { return it }
    // Reached only when neither this view nor any view below it has the type.
    return null
}

@RunWith(RobolectricTestRunner::class)
class TextChatTest {
    /**
     * Signs the app user out so the next test starts signed out.
     */
    @After
    fun close() = imAppSignOut()

    @Test
    fun textGoesToTheOtherAndAnAnswerWhileAwayOpensTheChatFromTheNotification() {
        val me = imApp("13930000001")
        val other = imPeer("13930000002")
        // Created before the reply comes in, since the notification checked later is looked up
        // under ChatService's IM notification id.
        val service = Robolectric.buildService(ChatService::class.java).create()
        val profile = Robolectric.buildActivity(StartChatActivity::class.java, Intent()
                .putExtra(IntentKey.USER, card(other.id, other.ticket))).setup()
        profile.get().findViewById<View>(R.id.chatTextBtn).performClick()
        val started = shadowOf(profile.get()).nextStartedActivity
        // The profile's text button must open the message screen on the peer's account.
        assertEquals(other.id, started.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT))
        val chat = Robolectric.buildActivity(P2PMessageActivity::class.java, started).setup()
        val content = chat.get().window.decorView
        // The first EditText and the first Button under the decor view, searched depth first, are
        // taken as the input and the send button.
        content.first(EditText::class.java)!!.setText("你好")
        content.first(Button::class.java)!!.performClick()
        // Waits for the next "message" the peer receives, and it must come from this app's
        // account.
        val sent = other.next("message")
        assertEquals(me, sent.getString("from"))
        assertEquals("你好", sent.getString("content"))

        // Both screens are destroyed first, so the peer's reply below arrives while no chat screen
        // is open.
        chat.pause().stop().destroy()
        profile.pause().stop().destroy()
        other.text(me, "在吗")
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var notification: android.app.Notification? = null
        // The reply arrives asynchronously, so the test polls until a notification exists under
        // the IM id.
        until {
            notification = shadowOf(manager).getNotification(ChatService.REMEET_IM_NOTIFICATION)
            notification != null
        }
        // TransferActivity is built from the notification's saved Intent, starts the message
        // screen and finishes itself.
        val transfer = Robolectric.buildActivity(TransferActivity::class.java,
                shadowOf(notification!!.contentIntent).savedIntent).setup().get()
        val reopened = shadowOf(transfer).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, reopened.component!!.className)
        assertEquals(other.id, reopened.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT))
        assertTrue(transfer.isFinishing)
        service.destroy()
        other.socket.close(1000, null)
    }

    @Test
    fun transferWithoutSessionOpensMainAndWithoutAimStays() {
        // With a jump target but no signed-in session, TransferActivity falls back to main.
        val noSession = Robolectric.buildActivity(TransferActivity::class.java, Intent()
                .putExtra(IntentKey.JUMP_AIM, TransferActivity.TEXT_CHAT)).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(noSession).nextStartedActivity.component!!.className)
        // With no jump target it starts nothing and stays open.
        val noAim = Robolectric.buildActivity(TransferActivity::class.java, Intent()).setup().get()
        assertNull(shadowOf(noAim).nextStartedActivity)
        assertFalse(noAim.isFinishing)
    }
}
