/*
 * Tests the daily vote card on the chat tab. It waits for the first question from the server, then
 * taps the left answer. That side must be disabled at once, and after 400 ms of main-looper time
 * the card shows 60% and 40%. After another 1000 ms the next question appears and the left side
 * can be tapped again.
 */
package com.bravevo.remeet.modules.main.fragment

import android.widget.RelativeLayout
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.AppSession
import com.bravevo.remeet.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DailyVoteTest {
    private var app: AppSession? = null

    @After
    fun close() {
        app?.close()
    }

    @Test
    fun voteShowsPercentagesThenNextVoteAndTappedSideWaits() {
        val app = AppSession("13920000050").also { app = it }
        val view = app.main.chatFragment.view!!
        val question = view.findViewById<TextView>(R.id.questionTv)
        // The question arrives from the server after the tab opens, so its text is polled.
        until { question.text.toString() == "第一次约会，谁来买单？" }
        assertEquals("AA制", view.findViewById<TextView>(R.id.leftAnswerTv).text.toString())

        val left = view.findViewById<RelativeLayout>(R.id.leftRl)
        left.performClick()
        // The tapped side is disabled right away, before the percentages show.
        assertFalse(left.isEnabled)
        // idleFor on the main looper runs the delayed steps posted for the next 400 ms without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals("60%", view.findViewById<TextView>(R.id.leftPercentTv).text.toString())
        assertEquals("40%", view.findViewById<TextView>(R.id.rightPercentTv).text.toString())

        // A further 1000 ms leads to the next question, and the tapped side is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        until { question.text.toString() == "你更喜欢猫还是狗？" }
        assertTrue(left.isEnabled)
    }
}
