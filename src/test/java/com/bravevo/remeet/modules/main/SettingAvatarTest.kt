/*
 * Tests changing the avatar from SettingActivity. pick() taps the head row, checks that an
 * ACTION_GET_CONTENT request was made and answers it with RESULT_OK and a file URI. A large random
 * PNG must be uploaded compressed but at the same width, and the head icon changes once the upload
 * succeeds. A small PNG is uploaded as it is, and the picked file is kept. A missing file must be
 * refused with an error toast, and no head image is stored on the server. Storage is marked
 * mounted before each test and the member is signed out after each one.
 */
package com.bravevo.remeet.modules.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import android.view.View
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.home
import com.bravevo.remeet.modules.registeredMember
import com.bravevo.remeet.modules.signIn
import com.bravevo.remeet.modules.signOut
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Random
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SettingAvatarTest {
    /**
     * External storage is reported as mounted, so the avatar flow runs with storage available.
     */
    @Before
    fun mountStorage() = ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

    @After
    fun after() = signOut()

    private fun pick(settings: SettingActivity, file: File) {
        settings.findViewById<View>(R.id.setHeadRl).performClick()
        val request = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // The reply stands in for a gallery: RESULT_OK and the picked file's URI as data.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun pickedImageIsCompressedAndUploaded() {
        val member = registeredMember("13910000041")
        signIn(member)
        // An empty headImg makes the wait below pass only once this upload sets a new one.
        User.headImg = ""
        val image = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB)
        val random = Random(1)
        // Random pixels from the fixed seed 1 barely compress. 400 × 400 pixels at 3 bytes each
        // are about 480 KB raw, far above the 100 KB limit noted below.
        for (x in 0 until 400) for (y in 0 until 400) image.setRGB(x, y, random.nextInt())
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "head.png")
        ImageIO.write(image, "png", file)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val headIv = settings.findViewById<ImageView>(R.id.setHeadIv)
        // Before any upload, the head image shows the arrow_setting drawable.
        assertEquals(R.drawable.arrow_setting, shadowOf(headIv.drawable).createdFromResId)

        pick(settings, file)
        until { ShadowToast.getTextOfLatestToast() == "头像更改成功" }
        until { User.headImg.isNotEmpty() }
        // The server's home record must point at the same URL the app stored.
        assertEquals(home(member.second).getString("headimg"), User.headImg)
        val uploaded = OkHttpClient().newCall(Request.Builder().url(User.headImg).build()).execute().body()!!.bytes()
        // The width stays 400 while the file is smaller, so the image was recompressed, not scaled
        // down.
        assertEquals(400, ImageIO.read(ByteArrayInputStream(uploaded)).width)
        assertTrue(uploaded.size < file.length())
        // After a successful upload the icon becomes ok_setting.
        assertEquals(R.drawable.ok_setting, shadowOf(headIv.drawable).createdFromResId)

        // a picture of 100 KB or less is uploaded uncompressed, from the crop's own file: the picked one stays
        val small = File(RuntimeEnvironment.getApplication().cacheDir, "small.png")
        // An 8 × 8 PNG of one colour takes only a few hundred bytes, well under 100 KB.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", small)
        // Resetting the toasts makes the wait below match this upload's toast, not the one from
        // the first upload.
        ShadowToast.reset()
        pick(settings, small)
        until { ShadowToast.getTextOfLatestToast() == "头像更改成功" }
        assertTrue(small.exists())
    }

    @Test
    fun unreadableImageIsRefusedAndNothingUploaded() {
        val member = registeredMember("13910000042")
        signIn(member)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The file does not exist, so reading it for compression fails.
        pick(settings, File(RuntimeEnvironment.getApplication().cacheDir, "missing.png"))
        until { ShadowToast.getTextOfLatestToast() == "压缩图片出错，请选取正确的图片" }
        // A null headimg on the server shows that nothing was uploaded.
        assertNull(home(member.second).getString("headimg"))
    }
}
