/*
 * Tests the rating screen shown after a voice chat, driven through a full AppSession. The app
 * makes a real match with a peer, hangs up, then starts CommentNewActivity from the intent
 * ChatActivity fired. Liking opens the red packet task dialog, and reporting opens
 * FeedbackActivity. A rating screen built with no match behind it simply closes on a like.
 */
package com.bravevo.remeet.modules.chat

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.AppSession
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.modules.redpacket.RedPacketTaskDialog
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommentNewActivityTest {
    /**
     * rateAfterChat sets this, so close() tears down the session even when an assertion fails. It
     * stays null in the test that builds the screen on its own.
     */
    private var app: AppSession? = null

    @After
    fun close() {
        app?.close()
    }

    /** A voice match with a peer, hung up by the app: the rating screen it opens. */
    private fun rateAfterChat(mobile: Long): CommentNewActivity {
        // The peer takes the next number, so 13920000040 pairs with 13920000041 and each test uses
        // its own two members. The peer is a woman, which is why the title asks "do you like
        // chatting with her?".
        val app = AppSession("$mobile").also { app = it }
        val chat = app.voiceMatch(app.peer("${mobile + 1}", "小红", User.WOMAN)).second
        // The exit icon asks for confirmation. Its positive button hangs up and starts the rating
        // screen.
        chat.findViewById<ImageView>(R.id.exitPageIv).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        return app.start(CommentNewActivity::class.java, chat)
    }

    @Test
    fun likeOpensRedPacketTaskThenClosesOnDismiss() {
        val comment = rateAfterChat(13920000040)
        assertEquals("你喜欢和她聊天吗？", comment.findViewById<TextView>(R.id.titleTv).text.toString())
        comment.findViewById<ImageView>(R.id.likeIv).performClick()
        until { ShadowDialog.getLatestDialog() is RedPacketTaskDialog }
        // The screen stays open while the dialog shows and finishes only once the dialog is
        // dismissed.
        assertFalse(comment.isFinishing)
        ShadowDialog.getLatestDialog().dismiss()
        until { comment.isFinishing }
    }

    @Test
    fun reportNeedsTextThenIsSaved() {
        val comment = rateAfterChat(13920000042)
        comment.findViewById<TextView>(R.id.reportTv).performClick()
        val feedback = app!!.start(FeedbackActivity::class.java, comment)
        until { comment.isFinishing }

        // Text made only of spaces is refused with "please fill in the report". Real text is
        // saved, and the screen closes with "report done".
        feedback.findViewById<EditText>(R.id.commitMsgEt).setText("   ")
        feedback.findViewById<TextView>(R.id.titleRightTv).performClick()
        assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.commitMsgEt).setText("说话不礼貌")
        feedback.findViewById<TextView>(R.id.titleRightTv).performClick()
        until { feedback.isFinishing }
        assertEquals("举报完成", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutSessionChannelRatingJustCloses() {
        SingleConnectSession.user = com.bravevo.remeet.common.User("1", 20, "小红", "", null, null, null,
                null, "1", "0", null, null, null, null, null)
        val comment = Robolectric.buildActivity(CommentNewActivity::class.java).setup().get()
        // Back is ignored here, but a like closes the screen once the main looper has run. The
        // session is cleared by hand because app is null, so close() does nothing.
        comment.onBackPressed()
        assertFalse(comment.isFinishing)
        comment.findViewById<ImageView>(R.id.likeIv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(comment.isFinishing)
        SingleConnectSession.clearData()
    }
}
