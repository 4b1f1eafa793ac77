/*
 * Drives the matching screen: a start and pause control that starts and stops ChatFlow matching, a
 * server-loaded vote question whose two answers reveal animated percentage bars, and a route to
 * the recommendation screen. onViewCreated wires the views, loads the first question and registers
 * the fragment with ChatFlow under TAG, and only then sets isReady, which startMatch waits for.
 * Timed steps go through handler: starting a match schedules MSG_MATCH_DELAY and a 60 s
 * MSG_TIMEOUT, pausing cancels both, matched and prepared cancel the timeout, and onDestroy clears
 * every pending message. ChatFlow.status decides on resume and on rebuild whether music and the
 * jumping dots restart, and the companion flags let other code request an automatic start.
 */
package com.bravevo.remeet.modules.main.fragment

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bravevo.remeet.R
import com.bravevo.remeet.RecommendActivity
import com.bravevo.remeet.base.BaseFragment
import com.bravevo.remeet.common.Vote
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.matching
import com.bravevo.remeet.modules.chat.ConnectSessionListener
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.modules.register.QuickQuestionActivity
import com.bravevo.remeet.modules.wall.VoiceSignatureActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.Music
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.ui.peggyDialog
import com.bravevo.remeet.util.XLog

import java.util.Calendar

import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async

import net.frakbot.jumpingbeans.JumpingBeans

import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import retrofit2.Response

/**
 * 匹配界面
 */
class ChatNewFragment : BaseFragment(), ConnectSessionListener {

    private var count = 0

    var topic: String? = null

    /**
     * Last question loaded by queryVote; the answer clicks send its voteId and heightAnimStart
     * reads its percentages, so while it is null a click sends nothing and no bars grow.
     */
    private var vote: Vote? = null

    private var voteCount: Int = 0

    private val REQUEST_TOPIC = 1001

    private val REQUEST_MATCH = 1002

    val TAG_KEY = "tag"

    val SIGN_KEY = "sign"

    val AUDIO_SIGN_KEY = "audio_sign"

    private val supplyInfoMap = HashMap<String, Boolean>()

    /**
     * Message codes for handler; MSG_TIMEOUT, MSG_MATCH_DELAY and MSG_NEXT are posted from this
     * class, and onDestroy drops all of them.
     */
    internal val MSG_TIMEOUT = 1003

    internal val MSG_RAIN = 1004

    internal val MSG_NEXT = 1100

    internal val MSG_MATCH_DELAY = 1200

    internal val MSG_PLAY_MATCH = 1201

    private val NORMAL = 1

    private var RAIN = 0

    private var weather = NORMAL

    /**
     * Stays -1 until the global layout listener in initEvent measures leftRectTv; that measured
     * height is the bar height that stands for 100% in heightAnimStart.
     */
    private var percentHeight: Int = -1

    private var delayTime: Long = 6000

    /**
     * Receives the delayed MSG_* messages and the startMatch retries; it is built with a reference
     * to this fragment.
     */
    internal val handler = ChatNewFragmentHClosure(this)

    /**
     * Toggled by the mute icon; while true, onResume does not restart the matching music.
     */
    internal var isMute = false

    private var speedup = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Becomes true only at the end of onViewCreated, after every view lookup and listener is in
     * place; startMatch polls it before clicking the start button.
     */
    private var isReady = false

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI runs before initEvent, so the mute icon starts hidden and initEvent's auto-start
        // click can then show it again.
        initUI()
        initVote()
        initEvent()
        normal()
        // Registers this listener with ChatFlow under TAG; onDestroy removes the same key.
        ChatFlow.put(TAG, this)
        isReady = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the fragment container is not used for the root's layout
        // params.
        return inflater!!.inflate(R.layout.activity_match, null)
    }

    //延迟匹配
    private fun delayMatch() {
        // matchWait is in seconds; a value of 3 schedules MSG_MATCH_DELAY 3000 ms later, and the
        // pause button removes it if the user stops first.
        handler.sendEmptyMessageDelayed(MSG_MATCH_DELAY, User.matchWait.toLong() * 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the quick-question screen opened by recommendTv continues to
        // RecommendActivity; any other result or request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_QUICK_QUESTION_THEN_RECOMMEND -> {
                    mActivity?.let {
                        it.startActivity<RecommendActivity>()
                    }
                }
            }
        }
    }

    fun initUI() {
        // Stops any running dots first so that startJump, which builds a new JumpingBeans, never
        // leaves an earlier instance animating the same label.
        stopJump()
        if (User.isMan()) {
            view!!.findViewById<TextView>(R.id.recommendTv).text = "查看为你推荐的100位小姐姐"
            view!!.findViewById<TextView>(R.id.matchingTv).text = "来和小姐姐聊天~"
            // The label texts are set before startJump, which overwrites matchingTv with its
            // searching text while a match is running.
            if (ChatFlow.status == ChatFlow.MATCHING) {
                startJump()
            }
        } else {
            view!!.findViewById<TextView>(R.id.recommendTv).text = "查看为你推荐的100位小哥哥"
            view!!.findViewById<TextView>(R.id.matchingTv).text = "来和小哥哥聊天~"
            if (ChatFlow.status == ChatFlow.MATCHING) {
                startJump()
            }
        }

        // The mute icon is hidden here and made visible only from inside the block handed to the
        // activity's matching extension.
        view!!.findViewById<Button>(R.id.backBtn).visibility = View.INVISIBLE
        view!!.findViewById<ImageView>(R.id.muteIv).visibility = View.INVISIBLE
        mActivity?.let {
            it.matching {
                view!!.findViewById<ImageView>(R.id.muteIv).visibility = View.VISIBLE
            }

        }
    }

    private fun initVote() {
        queryVote()
    }

    private fun initByTime() {
        handler.removeMessages(MSG_TIMEOUT)
        val calendar = Calendar.getInstance()
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        if (dayOfWeek in 2..6) {
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            if (hour in 4..18) {
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 45 * 1000)
            }
        }
    }

    private fun saveVoteResult(id: String, answer: String): Deferred<Unit> = asyncUI(
            block = ChatNewFragmentSaveVoteResultClosure(this, id, answer)
    )

    internal fun queryVote() {
        // Runs on the UI coroutine; the request itself is awaited on POOL, and the views are
        // touched only after the await returns.
        asyncUI {
            // Hides the previous question first, so it is not on screen while the new one loads.
            normal()
            hideVote()
            // 在后台线程请求投票题目，不显示加载框
            val response: Response<*> = async(POOL, block = ChatNewFragmentQueryVoteDoResumeInlinedRemeetServiceClosure1x1(baseActivity, false)).await()
            // handleType is fixed to LOG, so a non-success HTTP response logs its error body and
            // throws, ending this block before any view changes.
            val handleType = ExceptionHandleType.LOG
            val body = if (response.isSuccessful) {
                response.body()
            } else {
                when (handleType) {
                    ExceptionHandleType.LOG -> {
                        val message = response.errorBody().string()
                        XLog.i(message)
                        throw Exception(message)
                    }
                    ExceptionHandleType.TOAST -> {
                        val message = response.errorBody().string()
                        response.context.toast(message)
                        throw Exception(message)
                    }
                    ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance()
                    else -> throw Exception(response.errorBody().string())
                }
            }
            val res = (body as RemeetResponse<*>).dealFailed(handleType)
            // Three outcomes: a question fills both the answer and the result labels and shows the
            // vote panel; success without data shows the cat image and recommendTv; a failed body
            // hides the vote and shows recommendTv.
            if (res.isSuccess) {
                (res.data as Vote?)?.let {
                    view!!.findViewById<TextView>(R.id.questionTv).text = it.voteContent
                    view!!.findViewById<TextView>(R.id.leftAnswerTv).text = it.voteAnswerA
                    view!!.findViewById<TextView>(R.id.rightAnswerTv).text = it.voteAnswerB
                    view!!.findViewById<TextView>(R.id.leftShowTv).text = it.voteAnswerA
                    view!!.findViewById<TextView>(R.id.rightShowTv).text = it.voteAnswerB
                    showVote()
                    view!!.findViewById<ImageView>(R.id.catIv).visibility = View.INVISIBLE
                    handler.removeMessages(MSG_RAIN)
                    // Stored only after the views are filled, so clicks always answer the question
                    // now on screen.
                    vote = it
                } ?: kotlin.run {
                    normal()
                    view!!.findViewById<ImageView>(R.id.catIv).visibility = View.VISIBLE
                    handler.removeMessages(MSG_RAIN)
                    view!!.findViewById<TextView>(R.id.recommendTv).visibility = View.VISIBLE
                }
            } else {
                hideVote()
                view!!.findViewById<TextView>(R.id.recommendTv).visibility = View.VISIBLE
            }
            // Every outcome ends with the answer labels visible and the result bars hidden, ready
            // for the next click.
            hideVoteResultLayout()
        }
    }

    internal fun rain() {
        // Sets weather and shows the cat image; normal only resets the flag, so hiding the image
        // is left to callers such as hideWeather.
        weather = RAIN
        view!!.findViewById<ImageView>(R.id.catIv).visibility = View.VISIBLE
    }

    private fun normal() {
        weather = NORMAL
    }

    internal fun hideVote() {
        XLog.i(TAG, "hideVote")
        view!!.findViewById<RelativeLayout>(R.id.voteRl).visibility = View.INVISIBLE
    }

    private fun showVote() {
        XLog.i(TAG, "showVote")
        view!!.findViewById<RelativeLayout>(R.id.voteRl).visibility = View.VISIBLE
    }

    private fun hideWeather() {
        normal()
        view!!.findViewById<ImageView>(R.id.catIv).visibility = View.INVISIBLE
    }

    private fun hideVoteResultLayout() {
        // Mirror of showVoteResultLayout: the result containers and labels swap visibility with
        // the answer labels.
        view!!.findViewById<LinearLayout>(R.id.leftContainerLl).visibility = View.INVISIBLE
        view!!.findViewById<LinearLayout>(R.id.rightContainerLl).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.leftShowTv).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.rightShowTv).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.leftAnswerTv).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.rightAnswerTv).visibility = View.VISIBLE
    }

    private fun showVoteResultLayout() {
        view!!.findViewById<LinearLayout>(R.id.leftContainerLl).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.rightContainerLl).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.leftShowTv).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.rightShowTv).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.leftAnswerTv).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.rightAnswerTv).visibility = View.INVISIBLE
    }

    private fun heightAnimStart() {
        vote?.let {
            // Bar heights scale the measured full height by each share; with percentHeight 200 and
            // percentageA 0.35 the left bar grows to 70 px and its label counts up to 35%.
            val heightLeft = percentHeight * it.percentageA.toFloat()
            val heightRight = percentHeight * it.percentageB.toFloat()
            val leftAnim = ValueAnimator.ofFloat(0f, heightLeft).setDuration(300)
            leftAnim.addUpdateListener {
                val floatValue = it.animatedValue as Float
                // Each frame derives the label from the current height, so text and bar stay in
                // step over the 300 ms run.
                view!!.findViewById<TextView>(R.id.leftPercentTv).text = "${(floatValue / percentHeight * 100).toInt()}%"
                initViewHeight(view!!.findViewById<TextView>(R.id.leftRectTv), floatValue.toInt())
            }
            val rightAnim = ValueAnimator.ofFloat(0f, heightRight).setDuration(300)
            rightAnim.addUpdateListener {
                val floatValue = it.animatedValue as Float
                view!!.findViewById<TextView>(R.id.rightPercentTv).text = "${(floatValue / percentHeight * 100).toInt()}%"
                initViewHeight(view!!.findViewById<TextView>(R.id.rightRectTv), floatValue.toInt())
            }
            // Both animations start together and run independently with the same duration.
            leftAnim.start()
            rightAnim.start()
        }
    }

    /**
     * 设置显示矩形的高度，为了后期做动画
     */
    private fun initViewHeight(view: View, height: Int) {
        val param = view.layoutParams
        // Reassigning layoutParams is what makes the view request a new layout with the changed
        // height.
        param.height = height
        view.layoutParams = param
        view.invalidate()
    }

    private fun initEvent() {
        view!!.findViewById<Button>(R.id.voiceIntroBtn).setOnClickListener {
            mActivity?.startActivity<VoiceSignatureActivity>()
            // Matching music is stopped after the voice signature screen is launched.
            Music.stopMusic()
        }
        view!!.findViewById<TextView>(R.id.titleRightTv).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.titleRightTv).text = "打开后台匹配"
        view!!.findViewById<TextView>(R.id.titleRightTv).setOnClickListener {
            backgroundMatchDialog()
        }
        view!!.findViewById<ImageView>(R.id.muteIv).setOnClickListener {
            // The mute icon does nothing unless a match is running; it flips isMute and swaps the
            // icon between the two drawables.
            if (ChatFlow.status == ChatFlow.MATCHING) {
                if (!isMute){
                    Music.stopMusic()
                    isMute = true
                    view!!.findViewById<ImageView>(R.id.muteIv).setImageResource(R.drawable.match_mute_normal)
                }else{
                    if (ChatFlow.status == ChatFlow.MATCHING) {
                        Music.playMatchingMusic(mActivity)
                    }
                    isMute = false
                    view!!.findViewById<ImageView>(R.id.muteIv).setImageResource(R.drawable.match_mute_sel)

                }
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.leftRl).setOnClickListener { v ->
            voteCount++
            showVoteResultLayout()
            vote?.let {
                saveVoteResult(it.voteId, "A")
            }
            heightAnimStart()
            view!!.findViewById<RelativeLayout>(R.id.leftRl).isEnabled = false
            view!!.findViewById<RelativeLayout>(R.id.rightRl).isEnabled = false
            // MSG_NEXT is posted 1300 ms later, after the 300 ms bar animation has finished.
            handler.sendEmptyMessageDelayed(MSG_NEXT, 1300)
        }

        view!!.findViewById<RelativeLayout>(R.id.rightRl).setOnClickListener { v ->
            voteCount++
            showVoteResultLayout()
            vote?.let {
                saveVoteResult(it.voteId, "B")
            }
            heightAnimStart()
            view!!.findViewById<RelativeLayout>(R.id.leftRl).isEnabled = false
            view!!.findViewById<RelativeLayout>(R.id.rightRl).isEnabled = false
            handler.sendEmptyMessageDelayed(MSG_NEXT, 1300)
        }

        view!!.findViewById<TextView>(R.id.leftRectTv).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Measured once on the first layout pass and the listener then removes itself, so
                // percentHeight keeps that first height.
                percentHeight = view!!.findViewById<TextView>(R.id.leftRectTv).measuredHeight
                view!!.findViewById<LinearLayout>(R.id.leftContainerLl).measuredHeight
                XLog.i(TAG, "测量高度为：$percentHeight")
                view!!.findViewById<TextView>(R.id.leftRectTv).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
        view!!.findViewById<TextView>(R.id.recommendTv).setOnClickListener {

            // Users who already have both quick questions and answers go straight to
            // recommendations; others fill them in first, and onActivityResult continues from
            // there on RESULT_OK.
            if (User.hasQuickQuestions() && User.hasQuickAnswers()) {
                mActivity?.let {
                    it.startActivity<RecommendActivity>()
                }
            } else {
                startActivityForResult(Intent(mActivity, QuickQuestionActivity::class.java).apply {
                    putExtra(IntentKey.SIGN, "填写快问快答之后查看为你推荐的100位${if (User.isMan()) "小姐姐" else "小哥哥"}")
                }, REQUEST_QUICK_QUESTION_THEN_RECOMMEND)
            }
        }
        view!!.findViewById<Button>(R.id.startMatchBtn).setOnClickListener { v ->
            ChatFlow.initDefaultTopic()
            ChatFlow.startMatch()
            view!!.findViewById<LinearLayout>(R.id.pauseMatchLl).visibility = View.VISIBLE
            v.visibility = View.INVISIBLE
            delayMatch()
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 60000)
            view!!.findViewById<ImageView>(R.id.muteIv).visibility = View.VISIBLE
        }
        view!!.findViewById<LinearLayout>(R.id.pauseMatchLl).setOnClickListener { v ->
            ChatFlow.stopMatch()
            view!!.findViewById<Button>(R.id.startMatchBtn).visibility = View.VISIBLE
            v.visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.matchingTv).text = if (User.isMan()) "来和小姐姐聊天~"  else "来和小哥哥聊天~"
            handler.removeMessages(MSG_MATCH_DELAY)
            handler.removeMessages(MSG_TIMEOUT)
            view!!.findViewById<ImageView>(R.id.muteIv).visibility = View.INVISIBLE
        }

        // Auto-start reuses the start button's click handler, and the status check avoids
        // scheduling a second set of messages while already matching.
        if (isAutoMatchTime && ChatFlow.status != ChatFlow.MATCHING) {
            view!!.findViewById<Button>(R.id.startMatchBtn).performClick()
        }
    }

    fun startJump() {
        view!!.findViewById<TextView>(R.id.matchingTv).text = "正在寻找语音聊天"
        // The label text is set first because JumpingBeans appends its dots to the text already
        // there; the instance is kept so stopJump can end it.
        jumpBeans = JumpingBeans.with(view!!.findViewById<TextView>(R.id.matchingTv)).appendJumpingDots().build()
    }

    fun stopJump() {
        jumpBeans?.stopJumping()
    }

    var jumpBeans: JumpingBeans? = null

    override fun onResume() {
        super.onResume()
        // A match already running gets its music back unless muted, and its dots restart;
        // otherwise canAutoMatch triggers one start click and is cleared so later resumes do not
        // repeat it.
        handler.removeMessages(MSG_PLAY_MATCH)
        if (ChatFlow.status == ChatFlow.MATCHING) {
            if (!isMute){
                Music.playMatchingMusic(mActivity)
            }
            startJump()
        } else if (canAutoMatch) {
            view!!.findViewById<Button>(R.id.startMatchBtn).performClick()
            canAutoMatch = false
        }
        // Runs last, so the labels and the mute icon reflect whatever state the branch above left.
        initUI()
    }

    override fun onPause() {
        super.onPause()
        // Dots stop whenever the fragment leaves the foreground; onResume and initUI start them
        // again if still matching.
        stopJump()
    }

    override fun finishSession() {
    }

    /**
     * 背景匹配dialog
     */
    internal fun backgroundMatchDialog() {
        mActivity?.let {
            it.peggyDialog(ChatNewFragmentBackgroundMatchDialogClosure(this))
        }
    }

    override fun onDestroy() {
        handler.removeMessages(MSG_TIMEOUT)
        handler.removeMessages(MSG_RAIN)
        handler.removeMessages(MSG_NEXT)
        handler.removeMessages(MSG_MATCH_DELAY)
        // Clearing with null also drops runnables such as the pending startMatch retries, not only
        // the listed codes.
        handler.removeCallbacksAndMessages(null)
        Music.stopMusic()
        // An ongoing chat is left running; only a match that has not turned into a chat is
        // stopped.
        if (ChatFlow.status != ChatFlow.CHATTING) {
            XLog.i(TAG, "停止匹配")
            ChatFlow.stopMatch()
        }
        ChatFlow.remove(TAG)
        super.onDestroy()
    }

    override fun reSearching() {
        // Restarts matching in both ChatFlow and SingleConnectSession.
        ChatFlow.startMatch()
        SingleConnectSession.startMatch()
    }

    override fun prepared(user: com.bravevo.remeet.common.User?) {
        // A null user means nobody was prepared, so ChatFlow is asked to match again; otherwise
        // the matched sound plays and the timeout and play-match messages are cancelled.
        if (user == null) {
            XLog.i(TAG, "调用rematch")
            ChatFlow.reMatch()
        } else {
            Music.playMatchedMusic(mActivity)
            handler.removeMessages(MSG_TIMEOUT)
            handler.removeMessages(MSG_PLAY_MATCH)
        }
    }

    override fun matched() {
        // Returns the controls to their idle state: start button shown, pause hidden, dots
        // stopped, labels rebuilt by initUI.
        handler.removeMessages(MSG_TIMEOUT)
        view!!.findViewById<Button>(R.id.startMatchBtn).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.pauseMatchLl).visibility = View.INVISIBLE
        stopJump()
        initUI()
    }

    fun startMatch() {
        // Before onViewCreated finishes, the call re-posts itself every 500 ms until isReady is
        // true; a call made while already matching does nothing.
        if (ChatFlow.status != ChatFlow.MATCHING) {
            if (isReady) {
                view!!.findViewById<Button>(R.id.startMatchBtn).performClick()
            } else {
                handler.postDelayed({
                    startMatch()
                }, 500)
            }
        }
    }

    companion object {

        /**
         * Request code for the quick-question screen opened by recommendTv and checked in
         * onActivityResult.
         */
        const val REQUEST_QUICK_QUESTION_THEN_RECOMMEND = 1011

        val TAG = "ChatNewFragment"
        /**
         * One-shot request read and cleared in onResume, which clicks the start button if no match
         * is running.
         */
        var canAutoMatch = false
        /**
         * Read in initEvent to start matching as soon as the view is wired.
         */
        var isAutoMatchTime = false
        var isMatchTime = false
    }
}
