/*
 * Drives the QQ button on the login screen under Robolectric and checks which screen the app opens
 * next. The QQ identity comes from the "remeet.qq.openid" system property. qqSignIn builds
 * LoginActivity, taps the QQ button and polls until an activity start is recorded, then returns
 * that intent. A separate test checks that the fake login screen alone reaches the main screen
 * with the member signed in to both the app and IM. signOut runs after each test. It clears the
 * property, IM and the shared User id and token, so the next test starts signed out.
 */
package com.bravevo.remeet.modules.login

import android.content.Intent
import android.widget.TextView
import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.common.QqUserInfo
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.modules.postAs
import com.bravevo.remeet.modules.register.RegisterActivity
import com.bravevo.remeet.modules.test.FakeLoginActivity
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QqSignInTest {
    @After
    fun signOut() {
        System.clearProperty("remeet.qq.openid")
        IM.logout()
        User.id = ""
        User.TOKEN = ""
    }

    private fun qqSignIn(): Intent {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.qqLoginTv).performClick()
        var next: Intent? = null
        // nextStartedActivity removes the start it returns, so the intent is kept in next inside
        // the poll rather than read a second time afterwards.
        until { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun newQqMemberRegistersAndSignsInAgainToMain() {
        // A fixed openid makes the second qqSignIn in this test present the same QQ account as the
        // first.
        System.setProperty("remeet.qq.openid", "QQ-13910000011")
        val register = qqSignIn()
        assertEquals(RegisterActivity::class.java.name, register.component.className)
        assertNotNull(register.getParcelableExtra<QqUserInfo>(IntentKey.USER_INFO))
        assertTrue(User.newUser)

        // Finishing the profile on the server with age, sex and nickname is what the test expects
        // to turn the next sign-in from RegisterActivity into MainActivity.
        postAs(User.TOKEN, "member/registInfoUpdate", "age" to "19", "sex" to "0", "nickname" to "小明")
        val id = User.id
        // Clearing id and token makes the second sign-in start signed out, so the id compared
        // below must be set again by that sign-in.
        User.id = ""
        User.TOKEN = ""
        assertEquals(MainActivity::class.java.name, qqSignIn().component.className)
        assertEquals(id, User.id)
        assertFalse(User.newUser)
    }

    @Test
    fun fakeLoginSignsInWithItsFixedIdAndReachesMain() {
        val fake = Robolectric.buildActivity(FakeLoginActivity::class.java).setup().get()
        until { shadowOf(fake).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertTrue(User.hasLogin())
        assertTrue(User.imEnable)
    }
}
