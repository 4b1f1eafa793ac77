/*
 * Drives the topic panel of the chat screen: it writes the topic text, swaps between a questioner
 * layout and an answerer layout, shows countdown values and pause labels, and passes button taps
 * to the activity's presenter. Taps only reach the presenter. The other public methods only change
 * views, so they must be called from outside, on the UI thread. isMaster is set by the switch
 * methods and also by the change-master button before the presenter is asked, so it can lead the
 * screen. Every view is looked up from rootView on each call, and nothing is cached.
 */
package com.bravevo.remeet.modules.chat.manager

import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.common.TalkTopic
import com.bravevo.remeet.common.User
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.modules.chat.ChatActivity
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.ui.CountDownText
import com.bravevo.remeet.util.RichTextUtil
import org.jetbrains.anko.toast

class TopicManager(val rootView: View, val user : User?, val h : Handler) : Manager() {
    //controller
    var activity: ChatActivity? = null
    /**
     * Seconds shown when a turn starts. Both switch methods reset it to 59, and the keep-topic
     * choice in slaveCountFinish writes it back into the answerer countdown.
     */
    var topicCount = 59

    private val MSG_DELAY_ONE_S = 90909
    private var countPause = false

    /**
     * Volatile, so a write on one thread is seen by reads on another; no view follows this flag
     * automatically.
     */
    @Volatile
    var isMaster = false

    /**
     * When topic is null the let block is skipped and nothing is wired. Otherwise the text and the
     * icon share one listener, so they act as a single change-topic control.
     */
    fun initUi(topic: TalkTopic?) = topic?.let{
        isMaster = it.isMaster
        val changeTopicListener = View.OnClickListener { view ->
            rootView.findViewById<TextView>(R.id.changeTopicTv).isEnabled = false
            rootView.findViewById<ImageView>(R.id.changeTopicIv).isEnabled = false
            activity?.presenter?.changeTopic()
            view.postDelayed({
                rootView.findViewById<TextView>(R.id.changeTopicTv).isEnabled = true
                rootView.findViewById<ImageView>(R.id.changeTopicIv).isEnabled = true
            }, 500)
        }
        rootView.findViewById<TextView>(R.id.changeTopicTv).setOnClickListener(changeTopicListener)
        rootView.findViewById<ImageView>(R.id.changeTopicIv).setOnClickListener(changeTopicListener)
    }

    /**
     * Text and role come from SingleConnectSession.topic, not from talkTopic; when that topic is
     * null the role layout is left as it was.
     */
    fun setTopic(talkTopic: TalkTopic?) {
        rootView.findViewById<RelativeLayout>(R.id.chatRl).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.topicTv).text = SingleConnectSession.topic?.topicContent
        SingleConnectSession.topic?.let {
            if (it.isMaster)
                switchToMasterView()
            else
                switchToSlaveView()
        }
    }

    /**
     * Both pause layouts send the same toggle request; the labels are not flipped here and change
     * only when pauseTopic or resumeTopic runs.
     */
    fun setListeners() {
        rootView.findViewById<LinearLayout>(R.id.masterLl).setOnClickListener {
            activity?.presenter?.switchTopicPauseStatus()
        }
        rootView.findViewById<LinearLayout>(R.id.slavePauseLl).setOnClickListener {
            activity?.presenter?.switchTopicPauseStatus()
        }
        rootView.findViewById<Button>(R.id.changeMasterBtn).setOnClickListener {
            // Set locally before the presenter call, so the flag reads true even before
            // switchToMasterView runs.
            isMaster = true
            activity?.presenter?.changeTopic(beMaster = true)
        }
    }

    /**
     * INVISIBLE keeps the question area's space in the layout; topicTv is asked to lay out again
     * once the panel is visible.
     */
    fun show() {
        rootView.findViewById<RelativeLayout>(R.id.topicSv).visibility = View.VISIBLE
        rootView.findViewById<CountDownText>(R.id.lastTimeTv).visibility = View.VISIBLE
        rootView.findViewById<RelativeLayout>(R.id.questionRl).visibility = View.INVISIBLE
        rootView.findViewById<RelativeLayout>(R.id.topicSv).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.topicTv).requestLayout()
    }

    fun hide() {
        rootView.findViewById<RelativeLayout>(R.id.topicSv).visibility = View.INVISIBLE
        rootView.findViewById<CountDownText>(R.id.lastTimeTv).visibility = View.INVISIBLE
        rootView.findViewById<RelativeLayout>(R.id.questionRl).visibility = View.VISIBLE
        rootView.findViewById<RelativeLayout>(R.id.topicSv).visibility = View.INVISIBLE
    }

    /**
     * For example, 42 is shown as "42  s", while the answerer countdown has no suffix.
     */
    fun masterCountDown(left: Int) {
        rootView.findViewById<TextView>(R.id.masterCountDownTv).text = "$left  s"
    }

    fun masterCountFinish() {

    }

    fun slaveCountDown(left: Int) {
        rootView.findViewById<TextView>(R.id.slaveCountDownTv).text = "$left"
    }

    /**
     * Shows 0, then opens a dialog that an outside touch cannot dismiss; when activity is null, no
     * dialog appears and null is returned.
     */
    fun slaveCountFinish(): Unit? {
        rootView.findViewById<TextView>(R.id.slaveCountDownTv).text = "0"
        return activity?.showDialog {
            title("倒计时结束")
            content("继续回答当前话题还是让对面回答？")
            negativeText("继续回答")
            positiveText("让对面回答")
            canceledOnTouchOutside(false)
            // Keeping the topic calls keepTopic and shows topicCount again, for example 59 after a
            // switch; no timer is started here.
            onNegative { dialog, which ->
                activity?.presenter?.keepTopic()
                rootView.findViewById<TextView>(R.id.slaveCountDownTv).text = "$topicCount"
            }
            // performClick reuses the change-master listener, so isMaster becomes true and the
            // presenter gets changeTopic with beMaster = true.
            onPositive { dialog, which ->
                rootView.findViewById<Button>(R.id.changeMasterBtn).performClick()
            }
        }
    }

    /**
     * The prompt and the topic text are chained into one styled string by RichTextUtil. If user is
     * null, the title template prints "null".
     */
    fun switchToMasterView(topic : TalkTopic? = SingleConnectSession.topic) {
        isMaster = true
        topicCount = 59
        rootView.findViewById<TextView>(R.id.topicTv).text = RichTextUtil().append("用语音说：", Color.parseColor("#ff2b45")).append(topic?.topicContent).finish()
        rootView.findViewById<ImageView>(R.id.topicTitleIv).setImageResource(R.drawable.voice_topic_hint_male)
        rootView.findViewById<TextView>(R.id.recommentTitleTv).text = "轮到你向 ${user?.nickname} 提问"
        rootView.findViewById<TextView>(R.id.recommentTitleTv).setTextColor(Color.parseColor("#ff03a9f4"))
        rootView.findViewById<LinearLayout>(R.id.slaveLl).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.masterLl).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.masterCountDownTv).text = topicCount.toString() + "  s"
    }

    /**
     * Mirrors switchToMasterView, but the title names com.bravevo.remeet.`object`.User.nickName
     * rather than the constructor's user.
     */
    fun switchToSlaveView(topic : TalkTopic? = SingleConnectSession.topic) {
        isMaster = false
        topicCount = 59
        rootView.findViewById<TextView>(R.id.topicTv).text = RichTextUtil().append("用语音回答：", Color.parseColor("#03a9f4")).append(topic?.topicContent).finish()
        rootView.findViewById<ImageView>(R.id.topicTitleIv).setImageResource(R.drawable.voice_topic_hint_female)
        rootView.findViewById<TextView>(R.id.recommentTitleTv).text = "轮到 ${com.bravevo.remeet.`object`.User.nickName} 说真心话"
        rootView.findViewById<TextView>(R.id.recommentTitleTv).setTextColor(Color.parseColor("#ff2b45"))
        rootView.findViewById<LinearLayout>(R.id.slaveLl).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.masterLl).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.slaveCountDownTv).text = "$topicCount"

    }

    /**
     * Shows a toast and then makes the same label change as a local pause; only text changes here.
     */
    fun onTopicPause() {
        rootView.context.toast("对方暂停了话题计时")
        pauseTopic()
    }

    fun onTopicResume() {
        rootView.context.toast("对方恢复了话题计时")
        resumeTopic()
    }

    /**
     * Both labels are written whatever the role, because only one of masterLl and slaveLl is
     * visible at a time.
     */
    fun pauseTopic() {
        rootView.findViewById<TextView>(R.id.masterPauseTv).text = "继续计时"
        rootView.findViewById<TextView>(R.id.slavePauseTv).text = "继续计时"
    }

    fun resumeTopic() {
        rootView.findViewById<TextView>(R.id.masterPauseTv).text = "暂停计时"
        rootView.findViewById<TextView>(R.id.slavePauseTv).text = "暂停计时"
    }
}
