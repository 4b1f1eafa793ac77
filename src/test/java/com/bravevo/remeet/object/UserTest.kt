/*
 * Unit tests for the User object's stored fields and helpers, plus FirstConf and the Update flags,
 * under a plain Application bound in setUp. Values written through User are read back with
 * separate Preference delegates that use the same keys, which shows the writes reach shared
 * preferences. The remaining tests fix the rules behind hasLogin, the IM account pair, the
 * quick-question answers and the update download flags.
 */
package com.bravevo.remeet.`object`

import android.app.Application
import android.content.Context
import com.bravevo.remeet.boundApplication
import com.bravevo.remeet.common.Preference
import com.bravevo.remeet.common.Update
import com.bravevo.remeet.extension.getQuestions
import com.bravevo.remeet.extension.saveQuickQuestion
import com.netease.nim.uikit.conf.FirstConf
import com.netease.nim.uikit.dto.Question
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = boundApplication()
    }

    @Test
    fun preferenceKeepsUserFieldsAcrossAReload() {
        User.TOKEN = "ticket-1"
        User.sex = User.WOMAN
        User.audioLength = 12000L
        User.matchWait = 3f
        User.newUser = false
        // Each delegate's default differs from the value User wrote, for example sex defaults to
        // MAN but WOMAN was written. A passing read therefore shows the stored value and not the
        // default.
        val token by Preference(app, "token", "")
        val sex by Preference(app, "sex", User.MAN)
        val audioLength by Preference(app, "audioLength", 0L)
        val matchWait by Preference(app, "matchWait", 6f)
        val newUser by Preference(app, "newUser", true)
        assertEquals("ticket-1", token)
        assertEquals(User.WOMAN, sex)
        assertEquals(12000L, audioLength)
        assertEquals(3f, matchWait)
        assertFalse(newUser)
    }

    @Test
    fun idSavedAsAnIntIsReadAsAString() {
        // An Int is stored under "id". Preference with a String default still reads it back, as
        // "42".
        app.getSharedPreferences(User.USER_SP, Context.MODE_PRIVATE).edit().putInt("id", 42).commit()
        val id by Preference(app, "id", "")
        assertEquals("42", id)
    }

    @Test
    fun loginNeedsBothTokenAndId() {
        // hasLogin is true only when both TOKEN and id are non-empty. An empty token with id "7"
        // fails, both set passes, and clearing id fails again.
        User.TOKEN = ""
        User.id = "7"
        assertFalse(User.hasLogin())
        User.TOKEN = "t"
        assertTrue(User.hasLogin())
        User.id = ""
        assertFalse(User.hasLogin())
    }

    @Test
    fun imAccountNeedsAccountAndToken() {
        // After clearImAccount no pair is returned. Saving an account and token returns them
        // together as a Pair.
        User.clearImAccount()
        assertNull(User.getImAccount())
        User.saveImAccount("7", "t")
        assertEquals(Pair("7", "t"), User.getImAccount())
    }

    @Test
    fun quickAnswersNeedEveryAnswer() {
        // Both an empty string and a list with any empty answerContent mean there are no quick
        // answers. Only a list with every answer filled gives true.
        User.quickQuestion = ""
        assertFalse(User.hasQuickAnswers())
        User.quickQuestion = """[{"askContent":"q1","answerContent":"a1"},{"askContent":"q2","answerContent":""}]"""
        assertFalse(User.hasQuickAnswers())
        User.quickQuestion = """[{"askContent":"q1","answerContent":"a1"},{"askContent":"q2","answerContent":"a2"}]"""
        assertTrue(User.hasQuickAnswers())
    }

    @Test
    fun quickQuestionsFromAServerAnswerReplaceTheStoredOnes() {
        // The reply's data.list replaces the stored questions. Saving an empty list leaves none,
        // so nothing from the earlier save remains.
        User.saveQuickQuestion("""{"data":{"list":[{"askAnswerId":"1","askContent":"q1","answerContent":"a1"}]}}""")
        assertEquals(listOf("a1"), User.getQuestions().map { it.answer })
        User.saveQuickQuestion("""{"data":{"list":[]}}""")
        assertEquals(emptyList<Question>(), User.getQuestions())
    }

    @Test
    fun firstConfClearsTheDislikeFlagOfTheMemberItWasInitFor() {
        // After init for member "7" and clear, the FirstConf preferences hold exactly one entry,
        // and its value is false.
        FirstConf.init(app, "7")
        FirstConf.clear()
        assertEquals(listOf(false), app.getSharedPreferences("FirstConf", Context.MODE_PRIVATE).all.values.toList())
    }

    @Test
    fun updateFlagsFollowTheServerFields() {
        val update = Update(1, "u", 2, "1.1", "android", "md5", "log", "1")
        assertTrue(update.downloadFlag)
        assertTrue(update.download3GFlag)
        // As built, both flags are true. Copying with needUpdate 0 and needUpdate3G "0" turns both
        // off.
        val none = update.copy(needUpdate = 0, needUpdate3G = "0")
        assertFalse(none.downloadFlag)
        assertFalse(none.download3GFlag)
    }
}
