/*
 * Walks the phone-number sign-in screens against the test server. The path runs from the login
 * screen to phone entry to code entry, and each screen is built from the Intent the previous one
 * started. With a correct code, a number that is not yet a member leads to registration and a
 * registered member reaches main. A wrong code leaves the user on the code screen with the
 * server's message. The After method signs out so global User state such as TOKEN does not carry
 * into the next test.
 */
package com.bravevo.remeet.modules.login

import com.bravevo.remeet.modules.signOut
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.grantPermissions
import com.bravevo.remeet.modules.LaunchActivity
import com.bravevo.remeet.modules.registeredMember
import com.bravevo.remeet.modules.smsCode
import com.bravevo.remeet.modules.login.deprecated.LoginCodeActivity
import com.bravevo.remeet.modules.login.deprecated.LoginPhoneActivity
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.modules.register.RegisterActivity
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneSignInTest {
    @After
    fun after() = signOut()

    /** From the login screen: phone number, then the code the server sent; returns the code screen. */
    private fun enterCode(mobile: String, code: String? = null): LoginCodeActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.phoneLoginTv).performClick()
        val phone = Robolectric.buildActivity(LoginPhoneActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        phone.findViewById<EditText>(R.id.phoneEt).setText(mobile)
        // The code screen is started only after the server answers, so the phone screen's started
        // Intent is polled.
        phone.findViewById<TextView>(R.id.nextTv).performClick()
        var next: Intent? = null
        until { shadowOf(phone).nextStartedActivity?.also { next = it } != null }
        val screen = Robolectric.buildActivity(LoginCodeActivity::class.java, next).setup().get()
        // With no code given, the code the server sent to this number is entered.
        screen.findViewById<EditText>(R.id.codeEt).setText(code ?: smsCode(mobile))
        screen.findViewById<TextView>(R.id.nextTv).performClick()
        return screen
    }

    @Test
    fun newMemberIsSentToRegister() {
        val screen = enterCode("13910000001")
        until { screen.isFinishing }
        assertEquals(RegisterActivity::class.java.name, shadowOf(screen).nextStartedActivity.component.className)
        // A number that is not yet a member still ends up signed in, flagged as a new user.
        assertTrue(User.newUser)
        assertTrue(User.hasLogin())
        // the ticket the server handed back is not written to the log
        assertTrue(ShadowLog.getLogsForTag("server").none { User.TOKEN in it.msg })
    }

    @Test
    fun existingMemberReachesMainAndStaysSignedIn() {
        // The second element is the member's ticket, and signing in must store that same ticket as
        // User.TOKEN.
        val (_, ticket) = registeredMember("13910000002")
        val screen = enterCode("13910000002")
        var main: Intent? = null
        until { shadowOf(screen).nextStartedActivity?.also { main = it } != null }
        assertEquals(MainActivity::class.java.name, main!!.component.className)
        assertEquals(ticket, User.TOKEN)
        assertFalse(User.newUser)

        // With permissions granted and three seconds of main-looper time, the launch screen
        // finishes and sends the still signed-in member to main.
        grantPermissions()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        until { launch.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(launch).nextStartedActivity.component.className)
    }

    @Test
    fun wrongCodeIsRefusedWithTheServersMessage() {
        val screen = enterCode("13910000003", "000000")
        // The toast carries the server's message, and it appears asynchronously, so it is polled.
        until { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
        // A refused code leaves no ticket stored.
        assertEquals("", User.TOKEN)
    }
}
