/*
 * Exercises the voice-match chat screen against the test server and scripted online peers. Each
 * test opens an app session, voice-matches it with a female peer, and works with the ChatActivity
 * the match opened. Controls on that screen are clicked, and the commands the peer receives are
 * read back from its connection. Commands the peer sends are judged by their effect on the screen,
 * ChatFlow.status, dialogs or toasts. ChatEngine callbacks are driven directly to check how the
 * screen reacts to the partner leaving or the connection dropping. The last test checks
 * ChatMessageAdapter on its own, without a session.
 */
package com.bravevo.remeet.modules.chat

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.fastjson.JSON
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.AppSession
import com.bravevo.remeet.modules.OnlinePeer
import com.bravevo.remeet.modules.chat.adapter.ChatItemViewHolder
import com.bravevo.remeet.modules.chat.adapter.ChatMessage
import com.bravevo.remeet.modules.chat.adapter.ChatMessageAdapter
import android.widget.FrameLayout
import com.bravevo.remeet.modules.chat.expression.ExpressionActivity
import com.bravevo.remeet.modules.chat.adapter.AddExpressionHolder
import com.bravevo.remeet.TestServer
import android.content.Intent
import android.os.Environment
import org.robolectric.shadows.ShadowEnvironment
import android.net.Uri
import java.io.File
import okhttp3.FormBody
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.registered
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VoiceChatTest {
    /**
     * Nullable so close can skip tests that never open a session, such as the adapter test.
     */
    private var app: AppSession? = null
    private lateinit var peer: OnlinePeer
    private lateinit var chat: ChatActivity

    @After
    fun close() {
        // Closing the session ends whatever the test opened, so the next test's numbers start
        // fresh.
        app?.close()
    }

    /**
     * The peer takes the next phone number: 13920000020 gives the app 13920000020 and the peer
     * 13920000021, so the tests step their numbers by two to keep their pairs apart.
     */
    private fun chatWith(mobile: Long) {
        val app = AppSession("$mobile").also { app = it }
        peer = app.peer("${mobile + 1}", "小红", User.WOMAN)
        // voiceMatch returns a pair, and its second element is the chat screen the match opened.
        chat = app.voiceMatch(peer).second
    }

    /**
     * Creates and binds a holder for every adapter position instead of reading laid-out children,
     * so rows the RecyclerView has not laid out are still read; the result follows adapter order.
     */
    private fun lines(activity: Activity): List<String> {
        val rv = activity.findViewById<RecyclerView>(R.id.chatRv)
        val adapter = rv.adapter
        return (0 until adapter.itemCount).map {
            val holder = adapter.createViewHolder(rv, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            (holder as ChatItemViewHolder).chatMessageTv.text.toString()
        }
    }

    @Test
    fun muteSpeakerThenHangUpSendsFinishAndOpensRating() {
        chatWith(13920000020)
        // One click each on mute and speaker, then checked by the drawable resources the icon
        // backgrounds were created from.
        chat.findViewById<LinearLayout>(R.id.muteLl).performClick()
        chat.findViewById<LinearLayout>(R.id.handfreeLl).performClick()
        assertEquals(R.drawable.selector_forbid_mute,
                shadowOf(chat.findViewById<ImageView>(R.id.muteIv).background).createdFromResId)
        assertEquals(R.drawable.selector_handsfree,
                shadowOf(chat.findViewById<ImageView>(R.id.handfreeIv).background).createdFromResId)

        chat.findViewById<ImageView>(R.id.exitPageIv).performClick()
        // Hanging up asks for confirmation first; only the positive action goes on to send
        // FINISH_RESPONSE.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("确定要结束这次聊天吗？", dialog.contentView!!.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // The screen is checked only after the peer has received FINISH_RESPONSE.
        peer.next("FINISH_RESPONSE")
        assertTrue(chat.isFinishing)
        assertEquals(ChatFlow.NORMAL, ChatFlow.status)
        // The screen chat started is built and expected to be the rating screen,
        // CommentNewActivity.
        app!!.start(CommentNewActivity::class.java, chat)
    }

    @Test
    fun partnerHangUpClosesChatAndOpensRating() {
        chatWith(13920000022)
        // A FINISH_REQUEST from the partner ends the chat with no confirmation dialog.
        peer.send("MATCH", "FINISH_REQUEST")
        until { chat.isFinishing }
        assertEquals(ChatFlow.NORMAL, ChatFlow.status)
        app!!.start(CommentNewActivity::class.java, chat)
    }

    @Test
    fun engineReportsPartnerLeftOrConnectionLost() {
        chatWith(13920000024)
        ChatEngine.connectionLost()
        // The screen's reaction is checked only after the main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("网络连接断开，请检查网络", ShadowToast.getTextOfLatestToast())
        ChatEngine.remoteUserLeft()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("对方已经离开了聊天", (ShadowDialog.getLatestDialog() as MaterialDialog).contentView!!.text.toString())

        // With finishFlag set, a partner leaving shows no dialog; ShadowDialog.reset clears the
        // earlier dialog, so null proves no new one appeared.
        chat.finishFlag = true
        ShadowDialog.reset()
        ChatEngine.remoteUserLeft()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun topicChangeShownToBothSidesAndPauseRelayed() {
        chatWith(13920000026)
        val topicTv = chat.findViewById<TextView>(R.id.topicTv)
        val change = chat.findViewById<TextView>(R.id.changeTopicTv)
        // Changing the topic disables the button, and 500 ms of main-looper time enables it again.
        change.performClick()
        assertFalse(change.isEnabled)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertTrue(change.isEnabled)
        // The topic request sent from this side carries masterSlave "0".
        val topic = peer.next("TOPIC_RESPONSE").getJSONObject("resultValue")
        assertEquals("0", topic.getString("masterSlave"))
        // The new topic is shown after the "用语音说：" prompt.
        until { topicTv.text.toString() == "用语音说：" + topic.getString("topicContent") }
        // the new turn is counted from the full 59 s
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // After 2 s of looper time the 59 s turn reads 57 or 58 s, depending on where the
        // one-second tick falls after the topic arrived.
        assertTrue(chat.findViewById<TextView>(R.id.masterCountDownTv).text.toString() in listOf("57  s", "58  s"))

        // Tapping masterLl pauses the turn: TOPIC_RESPONSE1 reaches the peer and the label
        // switches to the resume text.
        chat.findViewById<LinearLayout>(R.id.masterLl).performClick()
        peer.next("TOPIC_RESPONSE1")
        assertEquals("继续计时", chat.findViewById<TextView>(R.id.masterPauseTv).text.toString())
        // The partner's TOPIC_REQUEST2 resumes the timer, which this side reports with a toast.
        peer.send("MATCH", "TOPIC_REQUEST2")
        until { ShadowToast.getTextOfLatestToast() == "对方恢复了话题计时" }
    }

    @Test
    fun textGoesToPartnerAndOnlyPartnerRepliesShow() {
        chatWith(13920000028)
        chat.findViewById<LinearLayout>(R.id.talkLl).performClick()
        // The text input opens in a PopupWindow, found as the latest popup on the application
        // shadow.
        val input = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        input.findViewById<EditText>(R.id.inputEt).setText("你好呀")
        input.findViewById<TextView>(R.id.sendTv).performClick()
        // The message is a JSON string inside resultValue, so it is parsed a second time.
        val message = JSON.parseObject(peer.next("MESSAGE_RESPONSE").getJSONObject("resultValue").getString("message"))
        assertEquals(app!!.id, message.getString("fromMemberId"))
        assertEquals("chatting_message", message.getString("type"))
        assertEquals("你好呀", message.getString("data"))

        // A member outside the match sends a message too; only the partner's reply may be listed.
        val stranger = OnlinePeer(registered("13920000099", "路人", User.MAN)).also { app!!.peers.add(it) }
        stranger.say(app!!.id, "chatting_message", "打扰了")
        peer.say(app!!.id, "chatting_message", "你好")
        // The rows are polled until two appear; the exact list then shows the stranger's message
        // was left out.
        until { lines(chat).size >= 2 }
        assertEquals(listOf("我：你好呀", "她：你好"), lines(chat))
    }

    @Test
    fun stickerTapSendsExpressionToPartner() {
        chatWith(13920000030)
        chat.findViewById<LinearLayout>(R.id.sendExpressionLl).performClick()
        val expressions = app!!.start(ExpressionActivity::class.java, chat)
        val grid = expressions.findViewById<RecyclerView>(R.id.expressionRv)
        // Position 0 is the add-sticker cell, so position 1 holds the first sticker,
        // User.expressions[0].
        until { grid.findViewHolderForAdapterPosition(1) != null }
        (grid.findViewHolderForAdapterPosition(1) as com.bravevo.remeet.modules.chat.adapter.ExpressionHolder).expressionIv.performClick()
        // Tapping a sticker sends it and closes the picker.
        assertTrue(expressions.isFinishing)
        val message = JSON.parseObject(peer.next("MESSAGE_RESPONSE").getJSONObject("resultValue").getString("message"))
        assertEquals("expression_message", message.getString("type"))
        assertEquals(User.expressions[0].url, JSON.parseObject(message.getString("data")).getString("url"))
        // The sent sticker is listed under the "[表情]" placeholder, not its data.
        assertEquals(listOf("我：[表情]"), lines(chat))
    }

    @Test
    fun addedStickerIsUploadedSavedAndSent() {
        chatWith(13920000032)
        // a device has its storage mounted, where the app's compressed pictures go
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        chat.findViewById<LinearLayout>(R.id.sendExpressionLl).performClick()
        val expressions = app!!.start(ExpressionActivity::class.java, chat)
        val grid = expressions.findViewById<RecyclerView>(R.id.expressionRv)
        until { grid.findViewHolderForAdapterPosition(0) != null }
        (grid.findViewHolderForAdapterPosition(0) as AddExpressionHolder).addExpressionRl.performClick()
        // 2048 bytes counting up from 0 and wrapping, written to the cache directory as the picked
        // image.
        val picked = File(expressions.cacheDir, "mine.png").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        shadowOf(expressions).receiveResult(shadowOf(expressions).nextStartedActivity, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(picked)))

        // The picked image is uploaded, and the URL it gets is sent to the partner as an
        // expression message.
        val message = JSON.parseObject(peer.next("MESSAGE_RESPONSE").getJSONObject("resultValue").getString("message"))
        val url = JSON.parseObject(message.getString("data")).getString("url")
        until { expressions.isFinishing }
        // The added sticker goes to the front of User.expressions and is first in the list the
        // server saved.
        assertEquals(url, User.expressions[0].url)
        val saved = TestServer.post("match/getStickers", FormBody.Builder().build(), User.TOKEN)
        assertEquals(url, saved.getJSONArray("matchStickerList").getJSONObject(0).getString("url"))
    }

    @Test
    fun chatListInsertsNewRowsAndOnlyStickerRowsAnswerTaps() {
        val adapter = ChatMessageAdapter()
        val inserted = ArrayList<Pair<Int, Int>>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                inserted += positionStart to itemCount
            }
        })
        var taps = 0
        adapter.itemClick = { _, _ -> taps++ }
        val sticker = ChatMessage("{}", false, false, "expression_message")
        adapter.setData(listOf(sticker))
        adapter.setData(listOf(sticker, ChatMessage("你好", false, false, "chatting_message")))
        // setData reports only the rows beyond the old size: going from 0 to 1 rows gives (0, 1),
        // and from 1 to 2 gives (1, 1).
        assertEquals(listOf(0 to 1, 1 to 1), inserted)

        // The FrameLayout only supplies a parent and a context for inflating a type-0 row.
        val holder = adapter.createViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0) as ChatItemViewHolder
        adapter.bindViewHolder(holder, 0)
        // Rebinding the sticker row's holder to a text row must not keep the sticker's tap
        // handler, so the click below reaches itemClick zero times.
        adapter.bindViewHolder(holder, 1)
        holder.chatMessageTv.performClick()
        assertEquals(0, taps)
    }
}
