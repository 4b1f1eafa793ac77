/*
 * Exercises QuestionTestActivity, a four-page question flow whose questions arrive after the
 * screen opens, and the result screen it starts. The first test taps one of two option areas on
 * every page and advances the main looper a second after each tap. It then builds the result
 * activity from the captured intent, checks the title and nickname, and shares to QQ with storage
 * ready so the result screen finishes into MainActivity. The second test checks that a tap made
 * before the first page shows is not counted as an answer.
 */
package com.bravevo.remeet.modules.wall

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.modules.register.QuestionTestResultActivity
import com.bravevo.remeet.modules.registeredMember
import com.bravevo.remeet.modules.signIn
import com.bravevo.remeet.modules.signOut
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PersonalityTestTest {
    @After
    fun after() = signOut()

    @Test
    fun answersAreSubmittedOnTheLastPageAndTheResultShared() {
        signIn(registeredMember("13910000081"))
        User.nickName = "小红"
        val test = Robolectric.buildActivity(QuestionTestActivity::class.java).setup().get()
        val page = test.findViewById<TextView>(R.id.pageIndexTv)
        // Waiting for the first page label makes sure the questions are on screen before any
        // option is tapped.
        until { page.text == "恋爱人格测试题 1/4" }
        assertEquals("约会时对方迟到了半小时，你会？", test.findViewById<TextView>(R.id.questionTv).text)
        // option values A, D, A, C: mostly A
        for (side in listOf(R.id.positiveResultRl, R.id.negativeResultRl, R.id.positiveResultRl, R.id.negativeResultRl)) {
            test.findViewById<View>(side).performClick()
            // A one-second advance after each tap gives any delayed page change time to run before
            // the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // After four answers the label still reads 4/4, because the last answer submits instead of
        // turning the page.
        assertEquals("恋爱人格测试题 4/4", page.text)
        var next: Intent? = null
        // The intent is captured inside the condition because nextStartedActivity removes it from
        // the queue when it is read.
        until { shadowOf(test).nextStartedActivity?.also { next = it } != null }

        val result = Robolectric.buildActivity(QuestionTestResultActivity::class.java, next).setup().get()
        assertEquals("温柔守护型", result.findViewById<TextView>(R.id.resultTitleTv).text)
        assertEquals("小红的", result.findViewById<TextView>(R.id.nicknameTv).text)
        // Mounted external storage and both storage permissions are set up before the share tap,
        // which has to reach the point where the result screen finishes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        result.findViewById<View>(R.id.shareQQBtn).performClick()
        until { result.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(result).nextStartedActivity.component.className)
    }

    @Test
    fun anAnswerTappedBeforeTheQuestionsArriveIsIgnored() {
        signIn(registeredMember("13910000082"))
        // Only create() runs, not setup(), so the activity is not yet started or resumed when the
        // early tap is made.
        val test = Robolectric.buildActivity(QuestionTestActivity::class.java).create().get()
        test.findViewById<View>(R.id.positiveResultRl).performClick()
        val page = test.findViewById<TextView>(R.id.pageIndexTv)
        until { page.text == "恋爱人格测试题 1/4" }
        test.findViewById<View>(R.id.negativeResultRl).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Only the tap made after page 1 appeared counted, so the label reads 2/4 rather than 3/4.
        assertEquals("恋爱人格测试题 2/4", page.text)
    }
}
