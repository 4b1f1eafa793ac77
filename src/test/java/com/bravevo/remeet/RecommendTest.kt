/*
 * Drives the recommendation cards and their entry point in Robolectric against the test server.
 * One test sets up three other members, opens the card screen as a fourth, and checks that like,
 * dislike and chat each act on the current top card and that the server then stops recommending
 * those members. The other checks that a member without quick answers is sent to answer them first
 * and reaches the cards after a successful result.
 */
package com.bravevo.remeet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bravevo.remeet.modules.chat.call
import com.bravevo.remeet.modules.chat.closeMain
import com.bravevo.remeet.modules.chat.imApp
import com.bravevo.remeet.modules.chat.imAppSignOut
import com.bravevo.remeet.modules.chat.mainScreen
import com.bravevo.remeet.modules.chat.registeredMember
import com.bravevo.remeet.modules.main.fragment.RecommendFragment
import com.bravevo.remeet.modules.register.QuickQuestionActivity
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.RecommendUserCache
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.ui.cards.CardGroup
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RecommendTest {
    @Test
    fun likeDislikeAndChatActOnTheTopCards() {
        (1..3).forEach { registeredMember("1393000006$it", "小红$it") }
        val me = imApp("13930000060")
        // Cleared so the cards come from the server rather than from an earlier test's cache.
        RecommendUserCache.users.clear()
        val activity = Robolectric.buildActivity(RecommendActivity::class.java).setup().get()
        val group = activity.findViewById<CardGroup>(R.id.cardGroup)
        // Cards load asynchronously, so the top card must be a user card before its user is read.
        until { group.card is RecommendFragment.UserCard }
        // Read again after each click, since the test expects each click to bring a new member to
        // the top.
        fun top() = (group.card as RecommendFragment.UserCard).user

        val liked = top()
        assertEquals(liked.nickname, group.findViewById<TextView>(R.id.nameTv).text)
        activity.findViewById<View>(R.id.likeBtn).performClick()
        assertEquals("你已经喜欢了${liked.nickname}", ShadowToast.getTextOfLatestToast())
        // Liking also sends a fixed IM text, read back as the last message in the liked member's
        // session.
        assertEquals("我刚刚喜欢了你，一起聊聊吧",
                NIMClient.getService(MsgService::class.java).queryMessageListBlock(liked.memberId).last().content)
        val disliked = top()
        activity.findViewById<View>(R.id.dislikeBtn).performClick()
        val chatted = top()
        activity.findViewById<View>(R.id.chatBtn).performClick()
        assertEquals(chatted.memberId, shadowOf(activity).nextStartedActivity.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT))

        val acted = listOf(liked, disliked, chatted).map { it.memberId }
        // Polls until the server's recommendation list holds none of the three members acted on.
        until {
            val shown = call("recommend/oppsiteSex", User.TOKEN).getJSONObject("data").getJSONArray("list")
            (0 until shown.size).none { shown.getJSONObject(it).getString("memberId") in acted }
        }
        // Three distinct ids show each click moved to a new card, and the signed-in member is not
        // among its own recommendations.
        assertTrue(acted.toSet().size == 3 && me !in acted)
        imAppSignOut()
    }

    @Test
    fun withoutQuickAnswersTheUserAnswersThemBeforeTheRecommendations() {
        val (_, main) = mainScreen("13930000064")
        val activity = main.get()
        try {
        assertTrue(!User.hasQuickAnswers())
        activity.chatFragment.view!!.findViewById<View>(R.id.recommendTv).performClick()
        val answer = shadowOf(activity).nextStartedActivity
        assertEquals(QuickQuestionActivity::class.java.name, answer.component!!.className)
        assertEquals("填写快问快答之后查看为你推荐的100位小姐姐", answer.getStringExtra(IntentKey.SIGN))

        // A successful result from the answers screen must lead straight on to the cards.
        shadowOf(activity).receiveResult(answer, Activity.RESULT_OK, Intent())
        assertEquals(RecommendActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        } finally {
            // Closing in finally keeps a failed assertion from leaving the main screen open for
            // later tests.
            closeMain(main)
        }
    }
}
