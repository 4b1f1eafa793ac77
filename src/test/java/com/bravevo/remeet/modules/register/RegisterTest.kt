/*
 * Drives RegisterActivity under Robolectric as a signed-in new member and checks where it hands
 * off and what reaches User and the server. open builds the activity from an intent. next waits
 * for the activity to finish, then reads the class of the activity it started. Each test signs in
 * and sets User.newUser before opening the screen. after signs out so the shared User state does
 * not carry into the next test.
 */
package com.bravevo.remeet.modules.register

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.modules.confirmDialog
import com.bravevo.remeet.modules.home
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.modules.signIn
import com.bravevo.remeet.modules.signOut
import com.bravevo.remeet.modules.wall.QuestionTestActivity
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import com.xw.repo.BubbleSeekBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @After
    fun after() = signOut()

    private fun open(target: String? = null): RegisterActivity {
        // The name extra is always an empty string. The target extra is added only when a value is
        // passed, and the second test uses that to change where registration leads.
        val intent = Intent().putExtra(IntentKey.NAME, "")
        target?.let { intent.putExtra(IntentKey.TARGET, it) }
        return Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
    }

    private fun next(screen: RegisterActivity): String {
        // This blocks until the activity finishes. If nothing was started, reading component on
        // the null intent fails instead of returning null.
        until { screen.isFinishing }
        return shadowOf(screen).nextStartedActivity.component.className
    }

    @Test
    fun ageSexAndNicknameReachServerAndUserThenMain() {
        val member = TestServer.member("13910000021")
        signIn(member)
        User.newUser = true
        val screen = open()
        screen.findViewById<EditText>(R.id.nameEt).setText("小兰")
        screen.findViewById<TextView>(R.id.femaleTv).performClick()
        screen.findViewById<BubbleSeekBar>(R.id.seekbar).setProgress(21f)
        screen.findViewById<TextView>(R.id.nextTv).performClick()
        // In the second test, pressing next is followed by a confirmation dialog, and the refusal
        // toast appears only after that dialog is accepted.
        confirmDialog()

        assertEquals(MainActivity::class.java.name, next(screen))
        // The seekbar progress of 21 becomes the age, the female choice becomes User.WOMAN, and
        // newUser is cleared to false once registration completes.
        assertEquals(listOf("小兰", 21, User.WOMAN, false), listOf(User.nickName, User.age, User.sex, User.newUser))
        val saved = home(member.second)
        // The server record stores the female choice as the integer 1.
        assertEquals(listOf("小兰", 21, 1), listOf(saved.getString("nickname"), saved.getInteger("age"), saved.getInteger("sex")))
    }

    @Test
    fun emptyNicknameIsRefusedAndATargetLeadsToThePersonalityTest() {
        signIn(TestServer.member("13910000022"))
        User.newUser = true
        val screen = open("test")
        // The nickname field was never filled, so this attempt must be refused: it shows a toast,
        // the activity stays open and no activity is started.
        screen.findViewById<TextView>(R.id.nextTv).performClick()
        confirmDialog()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)

        screen.findViewById<EditText>(R.id.nameEt).setText("阿杰")
        screen.findViewById<TextView>(R.id.nextTv).performClick()
        confirmDialog()
        // With target "test", the same flow leads to QuestionTestActivity instead of MainActivity.
        assertEquals(QuestionTestActivity::class.java.name, next(screen))
        assertEquals("阿杰", User.nickName)
    }
}
