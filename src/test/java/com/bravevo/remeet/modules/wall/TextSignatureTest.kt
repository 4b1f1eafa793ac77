/*
 * Tests editing the personal signature starting from the settings screen. open signs in a
 * registered member and clears User.personalIntro. It then taps the signature row in
 * SettingActivity and builds EditWallIntroduceActivity from the intent that tap started. It
 * returns that screen together with the member's ticket, which home uses to read the server
 * profile. One test saves a short text; the other checks that blank input is refused and that an
 * overlong insert is cut.
 */
package com.bravevo.remeet.modules.wall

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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TextSignatureTest {
    @After
    fun after() = signOut()

    private fun open(mobile: String): Pair<EditWallIntroduceActivity, String> {
        val member = registeredMember(mobile)
        signIn(member)
        User.personalIntro = ""
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.setTextSignRl).performClick()
        // member.second is the ticket that later home lookups use.
        return Robolectric.buildActivity(EditWallIntroduceActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get() to member.second
    }

    @Test
    fun signatureIsSavedToServerAndUser() {
        val (screen, ticket) = open("13910000061")
        screen.findViewById<EditText>(R.id.introduceEt).setText("喜欢旅行和猫")
        // The hint counts the characters left: 1500 minus the six characters typed gives 1494.
        assertEquals("1494", screen.findViewById<TextView>(R.id.textLengthHint).text.toString())
        screen.findViewById<View>(R.id.titleRightTv).performClick()
        until { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("喜欢旅行和猫", shadowOf(screen).resultIntent.getStringExtra(EditWallIntroduceActivity.INTRODUCE))
        assertEquals("喜欢旅行和猫", User.personalIntro)
        assertEquals("喜欢旅行和猫", home(ticket).getString("sign"))
    }

    @Test
    fun blankIsRefusedAndOverlongPasteIsCut() {
        val (screen, ticket) = open("13910000062")
        val input = screen.findViewById<EditText>(R.id.introduceEt)
        // Three spaces count as blank. Saving is refused with a toast and the screen stays open.
        input.setText("   ")
        screen.findViewById<View>(R.id.titleRightTv).performClick()
        assertEquals("个性签名不能为空~", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        input.setSelection(input.length())
        // The field already holds three spaces, so inserting 1600 more would give 1603. The insert
        // is cut so the field holds exactly 1500, a toast gives the limit and the hint drops to 0.
        input.text.insert(input.selectionEnd, "很".repeat(1600))
        assertEquals(1500, input.length())
        assertEquals("最多只能输入 1500 个字哦", ShadowToast.getTextOfLatestToast())
        assertEquals("0", screen.findViewById<TextView>(R.id.textLengthHint).text.toString())
        // Nothing was saved, so the server profile has no sign value.
        assertNull(home(ticket).getString("sign"))
    }
}
