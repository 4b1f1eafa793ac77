/*
 * Tests QuickQuestionActivity opened from SettingActivity: the three answer fields are filled and
 * saved, and the answers are checked in User and on the server. open() signs in a new registered
 * member, clears User.quickQuestion, and waits until the server's first question shows as the
 * hint. It returns the screen with the member's ticket. answers() reads the server's list in
 * order, so it lines up with fields.
 */
package com.bravevo.remeet.modules.register

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.bravevo.remeet.R
import com.bravevo.remeet.extension.getQuestions
import com.bravevo.remeet.modules.main.SettingActivity
import com.bravevo.remeet.modules.postAs
import com.bravevo.remeet.modules.registeredMember
import com.bravevo.remeet.modules.signIn
import com.bravevo.remeet.modules.signOut
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QuickQuestionTest {
    /**
     * Answer fields in the order of the server's question list.
     */
    private val fields = listOf(R.id.question1Et, R.id.question2Et, R.id.question3Et)

    @After
    fun after() = signOut()

    /** Opens the screen from Settings and waits for the server's questions. */
    private fun open(mobile: String): Pair<QuickQuestionActivity, String> {
        val member = registeredMember(mobile)
        signIn(member)
        User.quickQuestion = ""
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.setQuestionRl).performClick()
        val screen = Robolectric.buildActivity(QuickQuestionActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        until { screen.findViewById<EditText>(R.id.question1Et).hint == "你最喜欢的食物是什么？" }
        return screen to member.second
    }

    /**
     * Parses the reply and returns each entry's answerContent in list order.
     */
    private fun answers(ticket: String) = JSON.parseObject(postAs(ticket, "me/queryAskAnswerList"))
            .getJSONObject("data").getJSONArray("list").map { (it as Map<*, *>)["answerContent"] }

    @Test
    fun answersAreSavedToServerAndKeptInUser() {
        val (screen, ticket) = open("13910000071")
        fields.zip(listOf("火锅", "爬山", "西藏")).forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        screen.findViewById<View>(R.id.titleRightTv).performClick()
        until { screen.isFinishing }

        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // User.getQuestions must hold the saved answers in the same order.
        assertEquals(listOf("火锅", "爬山", "西藏"), User.getQuestions().map { it.answer })
        assertEquals(listOf("火锅", "爬山", "西藏"), answers(ticket))
    }

    @Test
    fun anEmptyAnswerIsRefusedAndNothingSent() {
        val (screen, ticket) = open("13910000072")
        screen.findViewById<EditText>(R.id.question1Et).setText("火锅")
        screen.findViewById<EditText>(R.id.question3Et).setText("西藏")
        // With the second answer empty, the refusal needs no wait: the toast appears at once and
        // the screen stays open.
        screen.findViewById<View>(R.id.titleRightTv).performClick()

        assertEquals("请填写所有问题的答案！", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        // The server still holds three empty answers, so nothing was sent.
        assertEquals(listOf("", "", ""), answers(ticket))
    }
}
