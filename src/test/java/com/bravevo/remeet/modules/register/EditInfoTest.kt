/*
 * Tests editing the nickname and sex from SettingActivity. The settings row starts
 * EditInfoActivity for a result, and the test drives that screen with the same intent. It then
 * checks User and the server's home data, and finally the settings screen once the result is
 * handed back. The member starts as a woman with changeSex false, so choosing the male option must
 * flip sex and set changeSex.
 */
package com.bravevo.remeet.modules.register

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.home
import com.bravevo.remeet.modules.main.SettingActivity
import com.bravevo.remeet.modules.registeredMember
import com.bravevo.remeet.modules.signIn
import com.bravevo.remeet.modules.signOut
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditInfoTest {
    @After
    fun after() = signOut()

    @Test
    fun nicknameAndSexChangeFromSettingsReachServerAndUser() {
        val member = registeredMember("13910000031", "小红", 1)
        signIn(member)
        User.nickName = "小红"
        User.sex = User.WOMAN
        User.age = 20
        User.changeSex = false
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.setNameAgeRl).performClick()
        // The same request intent builds the edit screen and later carries its result back to
        // settings.
        val request = shadowOf(settings).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditInfoActivity::class.java, request.intent).setup().get()
        assertEquals("小红", edit.findViewById<EditText>(R.id.nameEt).text.toString())
        edit.findViewById<EditText>(R.id.nameEt).setText("小绿")
        edit.findViewById<TextView>(R.id.maleTv).performClick()
        edit.findViewById<TextView>(R.id.nextTv).performClick()
        until { edit.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals(listOf("小绿", User.MAN, true), listOf(User.nickName, User.sex, User.changeSex))
        val saved = home(member.second)
        // The server stores the male choice as 0 and keeps the age at 20.
        assertEquals(listOf("小绿", 0, 20), listOf(saved.getString("nickname"), saved.getInteger("sex"), saved.getInteger("age")))
        // The two activities are built separately, so the result is fed back by hand; settings
        // then updates its row and the member stays logged in.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null)
        until { settings.findViewById<TextView>(R.id.setAgeSexTv).text == "设置昵称" }
        assertTrue(User.hasLogin())
    }
}
