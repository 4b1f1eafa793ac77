/*
 * Tests ShareActivity, which the button of a RedPacketTaskDialog opens. The tests cover saving the
 * invite card under appImgPath and sharing it when storage permission is granted up front, granted
 * when asked, or denied. shareScreen() shows the dialog on a plain activity, waits for its close
 * callback, then builds ShareActivity from the intent the dialog started. answerPermissions()
 * answers the request the activity made.
 */
package com.bravevo.remeet.modules.redpacket

import com.bravevo.remeet.modules.signOut
import android.Manifest
import android.app.Activity
import android.graphics.BitmapFactory
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.extension.appImgPath
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import com.bravevo.remeet.answerPermissions
import org.junit.After
import org.junit.Before
import android.os.Environment
import org.robolectric.shadows.ShadowEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /** A device's storage is mounted; the host's is not until told. */
    @Before
    fun mountStorage() = ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

    @After
    fun after() = signOut()

    /**
     * The started intent is read only after the callback confirms the dialog has closed.
     */
    private fun shareScreen(): ShareActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var closed = false
        RedPacketTaskDialog(host) { closed = true }.show()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnTv).performClick()
        until { closed }
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
    }

    @Test
    fun inviteCardIsSavedThenSharedToQQ() {
        signIn("13940000021")
        User.shareCode = "ABC234"
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val share = shareScreen()
        assertEquals("ABC234", share.findViewById<TextView>(R.id.inviteCodeTv).text.toString())

        share.findViewById<TextView>(R.id.saveBtn).performClick()
        until { share.imagePath != null }
        val card = File(share.imagePath!!)
        // Canonical paths are compared so different spellings of the same folder still match.
        assertEquals(File(appImgPath).canonicalPath, card.parentFile!!.canonicalPath)
        assertNotNull(BitmapFactory.decodeFile(card.path))
        // The toast names the card's absolute path.
        assertEquals("已为您保存到${card.absolutePath}", ShadowToast.getTextOfLatestToast())

        share.findViewById<TextView>(R.id.shareBtn).performClick()
        // The test checks only that sharing finishes the screen.
        until { share.isFinishing }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps that know when they are recycled
    fun cardIsSavedOnceTheAskedPermissionIsGranted() {
        signIn("13940000023")
        val share = shareScreen()
        // No permission was granted in advance, so saving asks for it, and the card is written
        // only after the grant.
        share.findViewById<TextView>(R.id.saveBtn).performClick()
        answerPermissions(share, true)
        until { share.imagePath != null }
        assertTrue(File(share.imagePath!!).length() > 0)
    }

    @Test
    fun withoutStoragePermissionNothingIsSavedOrShared() {
        signIn("13940000022")
        val share = shareScreen()
        // Sharing also needs storage; once that is denied nothing is saved, a toast explains, and
        // the screen stays open.
        share.findViewById<TextView>(R.id.shareBtn).performClick()
        answerPermissions(share, false)
        until { ShadowToast.getTextOfLatestToast() == "您拒绝了读写权限，无法保存图片，请手动打开！" }
        assertEquals(null, share.imagePath)
        assertFalse(share.isFinishing)
    }
}
