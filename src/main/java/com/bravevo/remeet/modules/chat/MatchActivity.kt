/*
 * Runs the waiting screen shown while a chat match is searched for: onCreate posts delayed
 * messages to a MatchActivityHClosure (a 60 s timeout, a 10 s rain switch and a match delay of
 * User.matchWait seconds) and registers with ChatFlow so the session callbacks arrive here.
 * Meanwhile a vote question is fetched with queryVote; tapping answer A or B saves it, shows
 * result bars animated to the returned percentages and posts MSG_NEXT. The fields weather, vote
 * and percentHeight are shared between the message-driven methods, the click handlers and the
 * animation. onDestroy clears every pending message, stops music and the speed-up surface, and
 * stops matching unless a chat is already running.
 */
package com.bravevo.remeet.modules.chat

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import com.bravevo.remeet.R
import com.bravevo.remeet.RecommendActivity
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.Vote
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.wall.VoiceSignatureActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.remeetService
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.Music
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.ui.peggyDialog
import com.bravevo.remeet.util.XLog
import kotlinx.android.synthetic.main.activity_match.*
import kotlinx.coroutines.experimental.Deferred
import net.frakbot.jumpingbeans.JumpingBeans
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MatchActivity : BaseActivity(), ConnectSessionListener {

    companion object {
        var matchFlag = false
        val TAG = "MatchActivity"
    }
    /**
     * Weather value for rain; NORMAL is 1, so the two states differ, and onResume restarts the
     * speed-up surface only when weather equals this value.
     */
    private var RAIN = 0
    private var count = 0
    lateinit var jumpBeans: JumpingBeans
    /**
     * Read in the surface-created callback set in initEvent, which starts the speed-up animation
     * once the surface exists.
     */
    private var speedup = false
    /**
     * Filled in initData from the saved bundle, falling back to User.lastTopic when absent or
     * empty.
     */
    var topic:String? = null
    /**
     * Set only when queryVote receives vote data; while null, the answer clicks skip both saving
     * and the bar animation.
     */
    private var vote: Vote? = null
    private var voteCount = 0
    private val REQUEST_TOPIC = 1001
    private val REQUEST_MATCH = 1002
    private var isPlayMusic = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match)
        initUI()
        initVote()
        initEvent()
        // The timeout message is cancelled when prepared gets a user, when matched is called, or
        // in onDestroy.
        messageHandler.sendEmptyMessageDelayed(MSG_TIMEOUT,60 * 1000L)
        delayMatch()
        // Starts in the normal state and switches to rain only after 10 s unless queryVote cancels
        // or reschedules MSG_RAIN.
        normal()
        messageHandler.sendEmptyMessageDelayed(MSG_RAIN, 10 * 1000L)
        // Registration under TAG is undone by ChatFlow.remove(TAG) in onDestroy.
        ChatFlow.put(TAG, this)
     }

    private fun delayMatch() {
        // The wait is in seconds, so a matchWait of 5 posts MSG_MATCH_DELAY after 5000 ms.
        messageHandler.sendEmptyMessageDelayed(MSG_MATCH_DELAY, (User.matchWait * 1000).toLong())
    }

    val TAG_KEY = "tag"
    val SIGN_KEY = "sign"
    val AUDIO_SIGN_KEY = "audio_sign"
    private val supplyInfoMap = HashMap<String,Boolean>()

    internal val MSG_TIMEOUT = 1003

    /**
     * Records the rain state so onResume can restart the speed-up surface, then shows the cat with
     * an umbrella.
     */
    internal fun rain() {
        weather = RAIN
        catIv.visibility = View.VISIBLE
        catIv.setImageResource(R.drawable.cat_use_umbrella)
        speedupSf.startSpeedup()
    }

    /**
     * Leaves catIv visibility unchanged; hideWeather adds the hiding step.
     */
    private fun normal() {
        weather = NORMAL
        catIv.setImageResource(R.drawable.cat_without_umbrella)
        speedupSf.stopSpeedup()
    }

    private fun hideWeather() {
        normal()
        catIv.visibility = View.INVISIBLE
    }
    internal val MSG_NEXT = 1100

    internal val MSG_MATCH_DELAY = 1200

    private val NORMAL = 1
    private var weather = NORMAL




    /**
     * Hides the voice-intro button when a voice signature already exists and picks the
     * recommendation label by User.isMan.
     */
    private fun initUI() {
        if (User.isVoiceExist()) {
            voiceIntroBtn.visibility = View.INVISIBLE
        }
        if (User.isMan()) {
            recommendTv.text = "查看为你推荐的100位小姐姐"
        } else {
            recommendTv.text = "查看为你推荐的100位小哥哥"
        }
    }


    private fun initVote() {
        queryVote()
    }

    /**
     * Runs on the UI coroutine; the click handlers do not await the Deferred, so the bar animation
     * never waits for the save.
     */
    private fun saveVoteResult(id: String, answer: String): Deferred<Unit> = asyncUI {
        MatchActivitySaveVoteResultClosure(this@MatchActivity, id, answer)(this)
    }

    internal fun queryVote() {
        // Resets weather and hides the vote before the request, so a failed or empty result leaves
        // no old question showing.
        asyncUI {
            normal()
            hideVote()
            val response = remeetService(false) { queryVote() }.await()
            // LOG and TOAST rethrow the error body as an exception; THROUGH goes on with an empty
            // response instead.
            val handleType = ExceptionHandleType.LOG
            // unwrap the body; a failed HTTP response is handled according to handleType
            val body = if (response.isSuccessful) {
                response.body()
            } else {
                when (handleType) {
                    ExceptionHandleType.LOG -> {
                        XLog.i(response.errorBody().string())
                        throw Exception(response.errorBody().string())
                    }
                    ExceptionHandleType.TOAST -> {
                        response.context.toast(response.errorBody().string())
                        throw Exception(response.errorBody().string())
                    }
                    // A new empty RemeetResponse lets dealFailed and the isSuccess check run
                    // instead of throwing.
                    ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance() as RemeetResponse<Vote>
                    else -> throw Exception(response.errorBody().string())
                }
            }
            body.dealFailed(handleType)
                    .run {
                        // Data present shows the question and cancels the pending rain; success
                        // with no data shows the cat, the recommendation link and a fresh 10 s
                        // rain timer; failure hides the vote.
                        if (isSuccess) {
                            data?.let {
                                questionTv.text = it.voteContent
                                leftAnswerTv.text = it.voteAnswerA
                                rightAnswerTv.text = it.voteAnswerB
                                leftShowTv.text = it.voteAnswerA
                                rightShowTv.text = it.voteAnswerB
                                showVote()
                                catIv.visibility = View.INVISIBLE
                                messageHandler.removeMessages(MSG_RAIN)
                                vote = it
                            } ?: run {
                                normal()
                                catIv.visibility = View.VISIBLE
                                // Removing first leaves exactly one MSG_RAIN pending after the
                                // re-post.
                                messageHandler.removeMessages(MSG_RAIN)
                                messageHandler.sendEmptyMessageDelayed(MSG_RAIN, 10 * 1000L)
                                recommendTv.visibility = View.VISIBLE
                            }
                        } else {
                            hideVote()
                        }
                        // Always returns to the answer buttons, so a new question never opens
                        // showing the previous result bars.
                        hideVoteResultLayout()
                    }
        }
    }

    internal fun hideVote() {
        XLog.i(TAG, "hideVote")
        voteRl.visibility = View.INVISIBLE
    }

    private fun showVote() {
        XLog.i(TAG, "showVote")
        voteRl.visibility = View.VISIBLE
    }

    /**
     * 隐藏比例条
     */
    private fun hideVoteResultLayout() {
        leftContainerLl.visibility = View.INVISIBLE
        rightContainerLl.visibility = View.INVISIBLE
        leftShowTv.visibility = View.INVISIBLE
        rightShowTv.visibility = View.INVISIBLE
        leftAnswerTv.visibility = View.VISIBLE
        rightAnswerTv.visibility = View.VISIBLE
    }

    /**
     * The opposite of hideVoteResultLayout: result bars and labels appear, answer buttons become
     * invisible.
     */
    private fun showVoteResultLayout() {
        leftContainerLl.visibility = View.VISIBLE
        rightContainerLl.visibility = View.VISIBLE
        leftShowTv.visibility = View.VISIBLE
        rightShowTv.visibility = View.VISIBLE
        leftAnswerTv.visibility = View.INVISIBLE
        rightAnswerTv.visibility = View.INVISIBLE
    }

    private fun heightAnimStart() {
        vote?.let {
            // percentHeight is the full bar height, so with percentHeight 200 and percentageA 0.6
            // the left bar grows to 120 px and its label ends at 60%.
            var leftHeight = percentHeight * it.percentageA.toFloat()
            var rightHeight = percentHeight * it.percentageB.toFloat()
            var leftAnim = ValueAnimator.ofFloat(0f, leftHeight)
            leftAnim.duration = 300L
            leftAnim.addUpdateListener { animation ->
                val value=(animation.animatedValue as Float)
                // The label is derived from the animated height, so text and bar stay in step
                // across the 300 ms animation.
                val percent = ((value / percentHeight) * 100).toInt()
                leftPercentTv.text = "${percent}%"
                initViewHeight(leftRectTv, value.toInt())
            }
            var rightAnim = ValueAnimator.ofFloat(0f, rightHeight)
            rightAnim.duration = 300L
            rightAnim.addUpdateListener { animation ->
                val value = (animation.animatedValue as Float)
                val percent = ((value / percentHeight) * 100f ).toInt()
                rightPercentTv.text = "${percent}%"
                initViewHeight(rightRectTv, value.toInt() )
            }
            leftAnim.start()
            rightAnim.start()
        }
    }

    /**
     * Reassigning layoutParams is what makes the new height apply; changing the field alone does
     * not trigger a layout.
     */
    private fun initViewHeight(view: View, height: Int) {
        val param = view.layoutParams
        param.height = height
        view.layoutParams = param
        view.invalidate()
    }

    override fun initData(savedBundle: Bundle) {
        XLog.i("topic: $topic")
        topic = savedBundle.getString(IntentKey.TOPIC)
        // Covers both a missing key and an empty string.
        if (topic.isNullOrEmpty()) {
            topic = User.lastTopic
        }
    }

    private fun initEvent() {
        backBtn.setOnClickListener {
            onBackPressed()
        }
        voiceIntroBtn.setOnClickListener {
            startActivity<VoiceSignatureActivity>()
            Music.stopMusic()
        }
        titleRightTv.visibility = View.VISIBLE
        titleRightTv.text = "打开后台匹配"
        // The background-match dialog sends the user home and leaves this screen matching.
        titleRightTv.setOnClickListener {
          backgroundMatchDialog()
        }
        countDownTv.startCount()
        speedupSf.setSurfaceCreate {
            if (speedup) {
                speedupSf.startSpeedup()
            }
        }
        // Toggles between matching music and silence, with the icon kept in step with isPlayMusic.
        muteIv.setOnClickListener {
            if (isPlayMusic) {
                Music.stopMusic()
                isPlayMusic = false
                muteIv.setImageResource(R.drawable.match_mute_normal)
            } else {
                Music.playMatchingMusic(this)
                isPlayMusic = true
                muteIv.setImageResource(R.drawable.match_mute_sel)
            }
        }
        // Disabling both sides stops repeat votes; MSG_NEXT fires after 1300 ms, well after
        // the 300 ms bar animation ends.
        leftRl.setOnClickListener {
            voteCount ++
            showVoteResultLayout()
            vote?.let { saveVoteResult(it.voteId, "A")}
            heightAnimStart()
            leftRl.isEnabled = false
            rightRl.isEnabled = false
            messageHandler.sendEmptyMessageDelayed(MSG_NEXT, 1300L)
        }
        rightRl.setOnClickListener {
            voteCount ++
            showVoteResultLayout()
            vote?.let { saveVoteResult(it.voteId, "B")}
            heightAnimStart()
            leftRl.isEnabled = false
            rightRl.isEnabled = false
            messageHandler.sendEmptyMessageDelayed(MSG_NEXT, 1300L)
        }
        // Reads the bar's full height once after the first layout; removing the listener keeps
        // later layout passes from overwriting percentHeight.
        leftRectTv.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                percentHeight = leftRectTv.measuredHeight
                var containerHeight = leftContainerLl.measuredHeight
                XLog.i(TAG, "测量高度为：$percentHeight")
                leftRectTv.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        recommendTv.setOnClickListener {
            startActivity<RecommendActivity>()
        }
    }

    /**
     * A new JumpingBeans is built on every resume and stopped in onPause; jumpBeans is lateinit,
     * so stopJump relies on onResume having run first.
     */
    private fun startJump() {
        jumpBeans = JumpingBeans.with(matchingTv).
                appendJumpingDots().
                build()

    }
    private fun stopJump() {
        jumpBeans.stopJumping()
    }

    override fun onResume() {
        super.onResume()
        startJump()
        // Resumes the speed-up animation only for the rain state.
        if (weather == RAIN) {
            speedupSf.startSpeedup()
        }
        if (isPlayMusic) Music.playMatchingMusic(this)
    }

    override fun onPause() {
        super.onPause()
        stopJump()
    }


    override fun onDestroy() {
        messageHandler.removeMessages(MSG_TIMEOUT)
        messageHandler.removeMessages(MSG_RAIN)
        messageHandler.removeMessages(MSG_NEXT)
        messageHandler.removeMessages(MSG_MATCH_DELAY)
        // Passing null clears every remaining callback and message, including any not removed by
        // name above.
        messageHandler.removeCallbacksAndMessages(null)
        Music.stopMusic()
        speedupSf.onDestroy()
        // Matching is stopped only when leaving without an active chat, so moving into a chat
        // keeps the connection.
        if (ChatFlow.status != ChatFlow.CHATTING) {
            XLog.i(TAG, "停止匹配")
            ChatFlow.stopMatch()
        }
        ChatFlow.remove(TAG)
        super.onDestroy()
    }


    /**
     * A null user starts a rematch; otherwise the matched sound plays and the timeout is
     * cancelled.
     */
    override fun prepared(user: com.bravevo.remeet.common.User?) {
        if (user == null) {
            XLog.i(TAG, "调用rematch")
            ChatFlow.reMatch()
        } else {
            Music.playMatchedMusic(this)
            messageHandler.removeMessages(MSG_TIMEOUT)
        }
    }

    /**
     * Cancels the timeout before finishing, so it cannot fire during teardown.
     */
    override fun matched() {
        messageHandler.removeMessages(MSG_TIMEOUT)
        finish()
    }

    /**
     * Both re-searching and a finished session start matching again from this screen.
     */
    override fun reSearching() {
        ChatFlow.startMatch()
    }

    override fun finishSession() {
        ChatFlow.startMatch()
    }

    private fun successDialog() {
        showDialog(MatchActivitySuccessDialog(this))
    }


    internal fun backgroundMatchDialog() {
        peggyDialog(MatchActivityBackgroundMatchDialogClosure(this))
    }

    override fun onBackPressed() {
        // Back needs confirmation in a dialog before the default back handling runs.
        showDialog(MatchActivityOnBackPressedClosure(this))
    }

    /**
     * -1 until the global-layout listener measures leftRectTv.
     */
    private var percentHeight = -1
    internal val MSG_RAIN = 1004
    private var delayTime = 6000L
    /**
     * Created at construction; property initializers run in declaration order, so the MSG_
     * constants above are already set.
     */
    internal val messageHandler = MatchActivityHClosure(this)

}
