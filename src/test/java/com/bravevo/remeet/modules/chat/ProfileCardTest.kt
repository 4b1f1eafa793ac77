/*
 * Tests StartChatActivity, the profile card, in its preview types. It also tests the paths from a
 * P2P chat to the partner's photo and card, and the friend-list update in UserApiImpl. Cards for
 * other members are built from members registered on the test server, and the card shows their
 * answers and profile. The chat case needs the app signed in to IM and the partner answering
 * notification 14 with 15. close() signs out after every test, including those that never signed
 * in.
 */
package com.bravevo.remeet.modules.chat

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.common.Friend
import com.bravevo.remeet.modules.moment.PhotoActivity
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import com.bravevo.remeet.modules.transfer.UserApiImpl
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileCardTest {
    @After
    fun close() = imAppSignOut()

    /**
     * USER may be null, and the empty preview relies on that.
     */
    private fun profile(type: Int, user: com.bravevo.remeet.common.User? = null) = Robolectric.buildActivity(
            StartChatActivity::class.java, Intent().putExtra(IntentKey.PREVIEW_TYPE, type).putExtra(IntentKey.USER, user))
            .setup().get()

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun anotherMembersCardShowsTheAnswersAndOpensTheFullPhoto() {
        val (id, ticket) = registeredMember("13930000051", "小红")
        val answers = """{"list":[{"askAnswerId":"1","answerContent":"火锅"},{"askAnswerId":"2","answerContent":"爬山"},""" +
                """{"askAnswerId":"3","answerContent":"大理"}]}"""
        // The answers go in as a JSON body, unlike the form posts used elsewhere. The card lists
        // them in the order saved.
        OkHttpClient().newCall(Request.Builder().url(TestServer.base + "remeet/api/me/saveAskAnswerList").header("ticket", ticket)
                .post(RequestBody.create(MediaType.parse("application/json"), answers)).build()).execute().close()
        val user = card(id, ticket).copy(headimg = TestServer.base + "remeet/files/head.png")
        val card = profile(StartChatActivity.TYPE_OTHER, user)
        assertEquals("小红", text(card, R.id.nicknameTv))
        // The peer is registered as a woman by default, so the first question reads "her
        // hometown?". On the own card below it reads "my hometown?".
        assertEquals("她的家乡是？", text(card, R.id.question1Tv))
        assertEquals(listOf("火锅", "爬山", "大理"), listOf(R.id.answer1Tv, R.id.answer2Tv, R.id.answer3Tv).map { text(card, it) })
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.startChatLl).visibility)

        // Tapping the head starts PhotoActivity with the head image URL, and a tap anywhere on the
        // photo closes it.
        card.findViewById<View>(R.id.headIv).performClick()
        val intent = shadowOf(card).nextStartedActivity
        assertEquals(user.headimg, intent.getStringExtra(IntentKey.IMAGE_PATH))
        val photo = Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get()
        photo.findViewById<View>(R.id.rootRl).performClick()
        assertTrue(photo.isFinishing)
    }

    @Test
    fun ownReadOnlyAndEmptyPreviewsHideOrIgnoreTheChatButtons() {
        User.nickName = "小明"
        User.quickQuestion = ""
        val own = profile(StartChatActivity.TYPE_SELF)
        assertEquals("小明", text(own, R.id.nicknameTv))
        assertEquals("我的家乡是？", text(own, R.id.question1Tv))
        assertEquals(View.GONE, own.findViewById<View>(R.id.startChatLl).visibility)

        val (id, ticket) = registeredMember("13930000052", "小红")
        val readOnly = profile(StartChatActivity.TYPE_OTHER_PREVIEW, card(id, ticket))
        assertEquals("小红", text(readOnly, R.id.nicknameTv))
        assertEquals(View.GONE, readOnly.findViewById<View>(R.id.startChatLl).visibility)

        // With no user, taps on call, text and head start nothing and change nothing, though the
        // chat buttons stay visible.
        val empty = profile(StartChatActivity.TYPE_NULL_PREVIEW)
        val nickname = text(empty, R.id.nicknameTv)
        empty.findViewById<View>(R.id.chatMicBtn).performClick()
        empty.findViewById<View>(R.id.chatTextBtn).performClick()
        empty.findViewById<View>(R.id.headIv).performClick()
        assertNull(shadowOf(empty).nextStartedActivity)
        assertEquals(nickname, text(empty, R.id.nicknameTv))
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.startChatLl).visibility)
    }

    @Test
    fun fromTheChatThePartnersPhotoAndCardOpenTheCardAsking14AndShowing15() {
        ChatControl.create()
        val me = imApp("13930000053")
        val other = imPeer("13930000054", "小红")
        // This is sent before the chat screen opens, so the session already holds a message from
        // the partner.
        other.text(me, "你好")
        val chat = Robolectric.buildActivity(P2PMessageActivity::class.java, Intent()
                .putExtra(P2PMessageActivity.EXTRA_ACCOUNT, other.id)).setup().get()
        val named = ArrayList<TextView>()
        // Waits until exactly two views show the partner's id and UserApiImpl has a session entry
        // for them. The list is rebuilt on each pass.
        until {
            named.clear()
            chat.window.decorView.all(TextView::class.java).filterTo(named) { it.text == other.id }
            named.size == 2 && UserApiImpl.sessionMap[other.id] != null
        }
        // The second view opens the photo. The first sends 14 and opens UserInfoShowActivity. Both
        // intents are read from the application's shadow.
        named[1].performClick()
        val photo = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PhotoActivity::class.java.name, photo.component!!.className)

        named[0].performClick()
        assertEquals(14, other.command().getIntValue("id"))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(other.id, intent.getStringExtra(IntentKey.SESSION_ID))
        val show = Robolectric.buildActivity(UserInfoShowActivity::class.java, intent).setup().get()
        // The 15 reply fills the screen, and the age registered as 21 shows as "21岁".
        other.command(me, 15, "userInfo" to JSON.toJSONString(card(other.id, other.ticket).toRemeetUserInfo()))
        until { text(show, R.id.nicknameTv) == "小红" }
        assertEquals("21岁", text(show, R.id.ageTv))
        // No field holds this peer, so its socket is closed here rather than in close().
        other.socket.close(1000, null)
    }

    @Test
    fun aFriendLeftOutOfTheNewFriendListIsNoLongerAFriend() {
        fun friend(id: String) = Friend(0, true, id, id, 0)
        // Assigning a shorter list drops b. friends is reset to null afterwards so the next test
        // does not see it.
        UserApiImpl.friends = listOf(friend("a"), friend("b"))
        UserApiImpl.friends = listOf(friend("a"))
        assertEquals(listOf(true, false), listOf("a", "b").map { UserApiImpl.containsFriend(it) })
        UserApiImpl.friends = null
    }
}
