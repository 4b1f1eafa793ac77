/*
 * Drives WallFragment and DiscFragment against the test server: each test signs in a member, sets
 * the User fields a screen reads, clicks views, and checks text, started intents, dialogs, the
 * clipboard and the server's state. show() mounts a fragment synchronously. dialogText() reads
 * whichever MaterialDialog opened last, so a dialog must be checked before the next one opens.
 * Results from screens the wall starts are handed back by hand through the shadow's receiveResult.
 * The match test runs inside an AppSession whose peer watches what the app sends, and after()
 * closes that session and clears the signed-in member.
 */
package com.bravevo.remeet.modules.main.fragment

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.modules.AppSession
import com.bravevo.remeet.modules.confirmDialog
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.idleFor
import com.bravevo.remeet.modules.login.LoginActivity
import com.bravevo.remeet.modules.registeredMember
import com.bravevo.remeet.modules.signIn
import com.bravevo.remeet.modules.signOut
import com.bravevo.remeet.modules.wall.EditWallIntroduceActivity
import com.bravevo.remeet.modules.wall.VoiceSignatureActivity
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.`object`.Voice
import com.bravevo.remeet.until
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** Nothing in the app shows these two fragments; each is shown here in a plain activity of the app's base. */
@RunWith(RobolectricTestRunner::class)
class WallAndDiscFragmentTest {
    /**
     * Adds nothing to BaseActivity, so a fragment mounted here gets only the base activity's
     * behaviour; show() builds a fresh one on each call unless given a host.
     */
    class Host : BaseActivity()

    /**
     * Set only by discStopsTheRunningMatch, so that after() can close that session; it stays null
     * in the other tests, where ?.close() does nothing.
     */
    private var app: AppSession? = null

    @Before
    fun mountStorage() = ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

    /**
     * Closes any running session before signOut clears the signed-in member, so one test's login
     * and match state do not carry into the next.
     */
    @After
    fun after() {
        app?.close()
        signOut()
    }

    /**
     * commitNow runs the transaction synchronously, so fragment.view exists when this returns; the
     * default host is newly built and resumed, while a caller may pass an existing activity such
     * as AppSession.main to share its state.
     */
    private fun <T : Fragment> show(fragment: T, host: BaseActivity = Robolectric.buildActivity(Host::class.java).setup().get()): T {
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Throws if the latest dialog is not a MaterialDialog or has no content view.
     */
    private fun dialogText() = (ShadowDialog.getLatestDialog() as MaterialDialog).contentView!!.text.toString()

    @Test
    fun wallShowsTheMemberAndTakesBackIntroductionAndVoiceSignature() {
        // The pair's second element is the member's ticket, sent below as the ticket header of the
        // audio upload.
        val member = registeredMember("13910000093", "小红", User.WOMAN)
        signIn(member)
        User.nickName = "小红"
        User.age = 20
        User.sex = User.WOMAN
        // A voice length of "-1" with an empty introduction describes a member without a voice
        // signature, which the wall is expected to show by keeping setVoiceTv visible.
        User.voiceLength = "-1"
        User.personalIntro = ""
        val wall = show(WallFragment())
        val view = wall.view!!
        // The age is shown with a suffix, so 20 reads as "20岁", while the nickname is shown as
        // set.
        assertEquals(listOf("小红", "20岁"), listOf(R.id.nicknameTv, R.id.ageTv).map { view.findViewById<TextView>(it).text.toString() })
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.setVoiceTv).visibility)

        view.findViewById<View>(R.id.editPersonIntroTv).performClick()
        val host = shadowOf(wall.activity!!)
        val edit = host.nextStartedActivityForResult.intent
        assertEquals(EditWallIntroduceActivity::class.java.name, edit.component!!.className)
        // Returns RESULT_OK with INTRODUCE set, as the edit screen would; the fragment must then
        // show that text in introduceTv.
        host.receiveResult(edit, Activity.RESULT_OK, Intent().putExtra(EditWallIntroduceActivity.INTRODUCE, "喜欢看电影"))
        assertEquals("喜欢看电影", view.findViewById<TextView>(R.id.introduceTv).text.toString())

        view.findViewById<View>(R.id.setVoiceTv).performClick()
        val record = host.nextStartedActivityForResult.intent
        assertEquals(VoiceSignatureActivity::class.java.name, record.component!!.className)
        // what the recording screen does before it returns: it makes the voice folder and uploads
        File(Voice.voiceOfficialPath).parentFile.mkdirs()
        // Uploads a length of "8" and a 16-byte file under the member's ticket, so the server
        // holds the voice the wall reads back; the checks never use the bytes' content.
        val audio = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("length", "8")
                .addFormDataPart("file", "voice.mp3", RequestBody.create(MediaType.parse("audio/mpeg"), ByteArray(16))).build()
        OkHttpClient().newCall(Request.Builder().url(TestServer.base + "remeet/api/member/modifyAudio")
                .header("ticket", member.second).post(audio).build()).execute().close()
        host.receiveResult(record, Activity.RESULT_OK, Intent().putExtra(VoiceSignatureActivity.VOICE_PATH, "voice.mp3"))
        // The voice row appears only after the fragment has handled the result and picked up the
        // new voice, so the test waits for it instead of asserting at once.
        until { view.findViewById<View>(R.id.voiceRl).visibility == View.VISIBLE }
        // The shown length is the uploaded 8 followed by two U+2032 prime marks.
        assertEquals("8\u2032\u2032", view.findViewById<TextView>(R.id.lastTimeTv).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.setVoiceTv).visibility)
    }

    @Test
    fun wallAvatarPickerOpensWithStorageAloneAllowed() {
        // Storage is granted and RECORD_AUDIO denied, so opening the picker must not depend on the
        // audio permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val wall = show(WallFragment())
        wall.changeHead()
        // The ?. chain turns a missing start into a null mismatch instead of a crash.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(wall.activity!!).nextStartedActivityForResult?.intent?.action)
    }

    @Test
    fun discShowsAutoMatchCopiesQqGroupAndLogsOut() {
        signIn(registeredMember("13910000094"))
        User.autoPair = true
        val disc = show(DiscFragment())
        val view = disc.view!!
        assertTrue(view.findViewById<Switch>(R.id.switcher).isChecked)

        view.findViewById<View>(R.id.qqLayout).performClick()
        val clipboard = disc.activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Clicking the QQ row copies this group number and opens a dialog that includes the
        // member's own id.
        assertEquals("100000000", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(dialogText().contains("您的用户编号是：" + User.id))

        // Captured before logout because logout clears User.id; the non-empty check below makes
        // the cleared comparison meaningful.
        val id = User.id
        view.findViewById<View>(R.id.logoutLayout).performClick()
        assertEquals("是否退出登录？", dialogText())
        confirmDialog()
        assertEquals(listOf("", "", false), listOf(User.id, User.TOKEN, User.autoPair))
        assertTrue(id.isNotEmpty() && disc.activity!!.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(disc.activity!!).nextStartedActivity.component!!.className)
    }

    @Test
    fun discStopsTheRunningMatch() {
        // Inside the initializer the new local name is not yet in scope, so app = it assigns the
        // property that after() closes.
        val app = AppSession("13920000080").also { app = it }
        val peer = app.peer("13920000081", "小红", User.WOMAN)
        app.main.chatFragment.view!!.findViewById<Button>(R.id.startMatchBtn).performClick()
        idleFor(3)
        assertEquals(ChatFlow.MATCHING, ChatFlow.status)

        // DiscFragment is mounted in the session's main activity, so its close button acts on that
        // session's running match.
        show(DiscFragment(), app.main).view!!.findViewById<View>(R.id.closeMatchRl).performClick()
        assertEquals(ChatFlow.NORMAL, ChatFlow.status)
        assertEquals("已经为你关闭后台匹配，请不要重复点击", dialogText())
        // The pauses give the stop time to take effect and any reply to the peer's search time to
        // arrive; an empty drain shows the peer got nothing back.
        Thread.sleep(300)
        peer.send("MATCH", "SEARCH_REQUEST")
        Thread.sleep(300)
        assertEquals(emptyList<String>(), peer.drain())
    }
}
