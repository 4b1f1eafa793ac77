/*
 * Shows the matched user's card and counts down before the chat begins, while it listens for
 * session events that can stop the wait or end it. onCreate registers with ChatFlow, adds one
 * CardView filled by cardBinder, reads the wait time and starts the handler's one-second tick.
 * Each tick lowers count and redraws the title through initTitle. The change button and back both
 * ask ChatFlow to rematch and close the screen; reSearching and matched stop the tick, and
 * finishSession closes the screen. Every exit path removes pending tick messages.
 */
package com.bravevo.remeet.modules.chat

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.User
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.ui.ChatType
import com.bravevo.remeet.ui.cards.Card
import com.bravevo.remeet.ui.cards.CardView
import com.bravevo.remeet.ui.label.CityLabel
import com.bravevo.remeet.ui.label.SexLabel
import com.bravevo.remeet.ui.label.TypeLabel
import com.bravevo.remeet.util.RichTextUtil
import com.bravevo.remeet.util.XLog

/**
 * 倒计时等待进入聊天
 * 开始倒计时
 */
class PreparedActivity : BaseActivity(), ConnectSessionListener {
    var timeout = 0
    /**
     * What code of the countdown message, and the only message the handler acts on.
     */
    private var MSG_DELAY = 1001
    /**
     * Seconds shown in the title; stays 6 unless the intent supplies a numeric WAIT_TIME.
     */
    var count = 6

    /**
     * Created along with the activity, so it runs on the thread that built the activity; both the
     * ticks and the posted toast run there.
     */
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg!!.what) {
                MSG_DELAY -> {
                    // count stops at 0, but the tick keeps rescheduling, so the title keeps
                    // showing 0s until MSG_DELAY is removed.
                    if (count > 0) {
                        count--
                    }
                    initTitle()
                    // Each tick queues the next one a second later, so the loop ends only through
                    // removeMessages.
                    sendEmptyMessageDelayed(MSG_DELAY, (1 * 1000).toLong())
                }
            }
        }
    }

    private val cardBinder = object : CardView.CardViewBinder<UserCard> {
        override fun bind(convertView: View, card: UserCard) {
            val user = card.user
            convertView.findViewById<ImageView>(R.id.headIv).loadHeadImg(user.headimg)
            convertView.findViewById<TextView>(R.id.nameTv).text = user.nickname
            convertView.findViewById<TextView>(R.id.tagTv).text = user.sign
            convertView.findViewById<TypeLabel>(R.id.typeTv).setContent(user.examResult)
            convertView.findViewById<CityLabel>(R.id.cityTv).setCity(user.areaName)
            convertView.findViewById<SexLabel>(R.id.ageTv).let {
                it.setMan(user.isMan)
                it.setAge(user.age)
            }

            // The question rows are shown only when the list has at least three entries and the
            // first three all have answers; otherwise all six rows are hidden. Entries after the
            // third are never shown.
            val askAnswer = user.askAnswerList
            if (askAnswer == null || askAnswer.size < 3
                    || askAnswer[0].answerContent == null
                    || askAnswer[1].answerContent == null
                    || askAnswer[2].answerContent == null) {
                // 没有答案
                convertView.findViewById<TextView>(R.id.questionOneTv) .apply { clearAnimation() }
                        .visibility = View.GONE
                convertView.findViewById<TextView>(R.id.questionTwoTv) .visibility = View.GONE
                convertView.findViewById<TextView>(R.id.questionThreeTv) .visibility = View.GONE
                convertView.findViewById<TextView>(R.id.answerOneTv) .visibility = View.GONE
                convertView.findViewById<TextView>(R.id.answerTwoTv) .visibility = View.GONE
                convertView.findViewById<TextView>(R.id.answerThreeTv) .visibility = View.GONE
            } else {
                // 有答案
                convertView.findViewById<TextView>(R.id.questionOneTv).visibility = View.VISIBLE
                convertView.findViewById<TextView>(R.id.questionTwoTv).visibility = View.VISIBLE
                convertView.findViewById<TextView>(R.id.questionThreeTv).visibility = View.VISIBLE
                convertView.findViewById<TextView>(R.id.answerOneTv).visibility = View.VISIBLE
                convertView.findViewById<TextView>(R.id.answerTwoTv).visibility = View.VISIBLE
                convertView.findViewById<TextView>(R.id.answerThreeTv).visibility = View.VISIBLE

                askAnswer[0].let {
                    convertView.findViewById<TextView>(R.id.questionOneTv).text = it.askContent
                    convertView.findViewById<TextView>(R.id.answerOneTv).text = it.answerContent
                }

                askAnswer[1].let {
                    convertView.findViewById<TextView>(R.id.questionTwoTv).text = it.askContent
                    convertView.findViewById<TextView>(R.id.answerTwoTv).text = it.answerContent
                }

                askAnswer[2].let {
                    convertView.findViewById<TextView>(R.id.questionThreeTv).text = it.askContent
                    convertView.findViewById<TextView>(R.id.answerThreeTv).text = it.answerContent
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prepared)
        // Registered under TAG, and onDestroy removes that same entry.
        ChatFlow.put(TAG, this)
        // SingleConnectSession.user must already be set when this screen opens, or the !! in
        // getUserCard throws.
        findViewById<RelativeLayout>(R.id.containerRl).addView(CardView(this, getUserCard(), R.layout.item_user_card, cardBinder))
        findViewById<LinearLayout>(R.id.changeRl).setOnClickListener {
            XLog.i(TAG, "调用reMatch")
            // The tick is stopped before the rematch, so no title update runs after the screen
            // closes.
            handler.removeMessages(MSG_DELAY)
            ChatFlow.reMatch()
            finish()
        }
        // Draws the title with the default count before WAIT_TIME is read; the first tick redraws
        // it at once.
        initTitle()
        intent?.also { launchIntent ->
            launchIntent.getStringExtra(IntentKey.WAIT_TIME)?.also {
                // Text that is not a number falls back to 6, and a missing extra leaves count at
                // 6. For example, "10" sets count to 10, and the first tick shows 9s.
                count = it.toIntOrNull() ?:6
            }
        }
        // Sent with no delay, so the first decrement happens as soon as the handler runs.
        handler.sendEmptyMessage(MSG_DELAY)
    }

    private fun initTitle() {
        val richText = RichTextUtil()
        // Only VOICE gets the voice wording; any other chat type gets the text wording.
        if (ChatFlow.chatType == ChatType.VOICE) {
            findViewById<TextView>(R.id.titleTv).text = richText.append("即将进入")
                    .append("语音聊天", Color.parseColor("#ff03a9f4"))
                    .append("（${count}s）")
                    .finish()
        } else {
            findViewById<TextView>(R.id.titleTv).text = richText.append("即将进入")
                    .append("文字聊天", Color.parseColor("#ff03a9f4"))
                    .append("（${count}s）")
                    .finish()
        }
    }

    private fun getUserCard(): UserCard {
        return UserCard(SingleConnectSession.user!!)
    }

    override fun reSearching() {
        // Posted to the handler, so the toast and the stop of the tick run on its thread whichever
        // thread calls this.
        handler.post {
            // 显示取消Toast
            Toast(this).also {
                it.setGravity(Gravity.CENTER, 0, 0)
                it.duration = Toast.LENGTH_SHORT
                it.view = LayoutInflater.from(this).inflate(R.layout.toast_other_cancel, null)
            }.also {
                it.show()
            }

            // The countdown freezes at its current value, and the screen stays open.
            handler.removeMessages(MSG_DELAY)
        }
    }

    override fun matched() {
        // Stops the countdown but leaves the screen open.
        handler.removeMessages(MSG_DELAY)
        XLog.i(TAG, "matched")
    }

    override fun finishSession() {
        finish()
    }

    /**
     * The change button, back and finishSession all close through here, so each time the tick is
     * cleared and this listener is removed from SingleConnectSession.
     */
    override fun finish() {
        handler.removeMessages(MSG_DELAY)
        SingleConnectSession.unregisterListener(this)
        super.finish()
    }

    override fun onDestroy() {
        // Cleared again because the activity can be destroyed without finish being called.
        handler.removeMessages(MSG_DELAY)
        ChatFlow.remove(TAG)
        super.onDestroy()
    }

    /**
     * Works like the change button: it asks for a rematch and then closes, and finish clears the
     * tick.
     */
    override fun onBackPressed() {
        XLog.i(TAG, "调用rematch")
        ChatFlow.reMatch()
        finish()
    }

    /**
     * Wraps a User as a Card that always reports itself as not empty.
     */
    data class UserCard(val user: User) : Card {
        /**
         * Two cards are equal when their users share a memberId, whatever their other fields hold.
         */
        override fun equals(other: Any?): Boolean {
            return if (other !is UserCard) false else other.user.memberId == user.memberId
        }

        override fun hashCode(): Int = user.memberId.hashCode()

        override fun isEmpty(): Boolean = false
    }
    companion object {
        val TAG = "PreparedActivity"
    }
}
