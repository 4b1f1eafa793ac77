/*
 * Tests posting moments through SendMomentActivity. pick() answers the picker's result intent with
 * a file URI, the test then enters text and clicks send, and the outcome is read back from the
 * server with moments() and from MomentActivity's list. Every test signs in with its own mobile,
 * so the first moment in the server list is the one just sent. Blank text, a picture that cannot
 * be read, an empty list, and a deep-linked moment screen are covered too.
 */
package com.bravevo.remeet.modules.moment

import com.bravevo.remeet.modules.signOut
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.modules.redpacket.signIn
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import android.view.View

@RunWith(RobolectricTestRunner::class)
class MomentTest {
    @Before
    fun mountStorage() = ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

    @After
    fun after() = signOut()

    /**
     * Must run while that member is signed in, because the request carries the current User.TOKEN;
     * it returns the reply's list array.
     */
    private fun moments(id: String) =
            TestServer.post("member/queryMoment", FormBody.Builder().add("memberId", id).build(), User.TOKEN).getJSONArray("list")

    /** Picks [file] in the system picker the screen opens. */
    private fun pick(activity: SendMomentActivity, file: File) {
        // The image view starts the picker for a result; returning RESULT_OK with the file URI as
        // data stands for the user choosing it.
        activity.findViewById<ImageView>(R.id.selectPicIv).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun momentWithPictureIsUploadedAndSaved() {
        val me = signIn("13940000031")
        val activity = Robolectric.buildActivity(SendMomentActivity::class.java).setup().get()
        // An 8 by 8 bitmap compressed to PNG gives real image bytes to compare with what the
        // server stores.
        val image = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        pick(activity, File(RuntimeEnvironment.getApplication().filesDir, "picked.png").apply { writeBytes(image) })
        // The activity handles the picked file asynchronously and sets file once it is ready, so
        // the test waits before sending.
        until { activity.file != null }
        activity.findViewById<EditText>(R.id.contentEt).setText("今天天气不错")
        activity.findViewById<TextView>(R.id.titleRightTv).performClick()
        until { activity.isFinishing }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())

        val moment = moments(me).getJSONObject(0)
        assertEquals("今天天气不错", moment.getString("momentText"))
        val url = moment.getJSONArray("momentImageList").getJSONObject(0).getString("url")
        // Downloading the stored image and comparing it byte for byte shows the picture reached
        // the server unchanged.
        assertArrayEquals(image, OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes())

        // the moments list shows it
        val rv = Robolectric.buildActivity(MomentActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.momentRv)
        until { rv.adapter!!.itemCount == 1 }
        // A holder is created and bound by hand for position 0, so the row's views can be read
        // without laying out the list.
        val row = rv.adapter!!.createViewHolder(rv, 0).also { rv.adapter!!.bindViewHolder(it, 0) } as MomentFragment.Holder
        assertEquals("今天天气不错", row.contentTv.text.toString())
        assertEquals(View.VISIBLE, row.contentIv.visibility)
        // The row's time is the millisecond timestamp formatted as yyyy-MM-dd HH:mm in the default
        // time zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(moment.getString("timestamp").toLong())), row.timeTv.text.toString())
    }

    @Test
    fun blankTextIsRefusedAndAnUnreadablePictureFallsBackToText() {
        val me = signIn("13940000032")
        val activity = Robolectric.buildActivity(SendMomentActivity::class.java).setup().get()
        // Three spaces count as empty text, so sending is refused with a toast.
        activity.findViewById<EditText>(R.id.contentEt).setText("   ")
        activity.findViewById<TextView>(R.id.titleRightTv).performClick()
        until { ShadowToast.getTextOfLatestToast() == "请填写内容" }

        // gone.png is never written, so the activity cannot read the picture and sets zipImgError.
        pick(activity, File(RuntimeEnvironment.getApplication().filesDir, "gone.png"))
        until { activity.zipImgError }
        activity.findViewById<EditText>(R.id.contentEt).setText("只发文字")
        activity.findViewById<TextView>(R.id.titleRightTv).performClick()
        // With the picture failed, sending opens a MaterialDialog; its positive button posts the
        // text alone, leaving momentImageList empty on the server.
        until { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        until { activity.isFinishing }
        val moment = moments(me).getJSONObject(0)
        assertEquals("只发文字", moment.getString("momentText"))
        assertEquals(0, moment.getJSONArray("momentImageList").size)
    }

    @Test
    fun momentScreensShowWhatTheyRead() {
        // No member is signed in, so the list starts with no items.
        val list = Robolectric.buildActivity(MomentActivity::class.java).setup().get()
        assertEquals(0, list.findViewById<RecyclerView>(R.id.momentRv).adapter!!.itemCount)

        // The moment parameter is percent-encoded UTF-8, and the screen must show it decoded.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("remeet://moment?moment=%E4%BD%A0%E5%A5%BD"))
        val controller = Robolectric.buildActivity(UserMomentActivity::class.java, link).setup()
        assertEquals("你好", controller.get().findViewById<TextView>(R.id.contentTv).text.toString())
        // newIntent delivers a second link to the same activity, which must replace the shown
        // text; the list activity opened earlier stays open.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("remeet://moment?moment=again")))
        assertEquals("again", controller.get().findViewById<TextView>(R.id.contentTv).text.toString())
        assertFalse(list.isFinishing)
    }
}
