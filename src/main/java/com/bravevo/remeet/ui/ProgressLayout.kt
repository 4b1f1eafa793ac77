/*
 * Wraps a ring progress view (voiceRecordPv) and a time label (lastTimeTv), both inflated from
 * layout_progress, and drives them together. startPlay resets the label and count, starts the ring
 * and starts a 30-second CountDownTimer that adds one to count on each tick. pausePlay cancels
 * that timer. resumePlay rebuilds it from the seconds already counted, so the label and the ring
 * stay in step. startPlay must run before pausePlay or resumePlay because progressTimer is
 * lateinit. Separately, judgeState moves currentState through the record, finish, play and pause
 * states.
 */
package com.bravevo.remeet.ui

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import com.bravevo.remeet.R
import com.bravevo.remeet.util.XLog
import kotlinx.android.synthetic.main.layout_progress.view.*
import org.jetbrains.anko.toast

/**
 * 封装ProgressView，提供播放控制及计时显示
 */
class ProgressLayout : FrameLayout {

    val TAG = "ProgressLayout"

    /**
     * Timer length in milliseconds; 30000 ms is the 30 seconds named in the finish toast.
     */
    val MAX_RECORD_AUDIO = 30000L
    val RECORD_MODE = 100
    val PROGRESS_MODE = 101

    constructor(context: Context?) : this(context, null, 0)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Attaching with true makes the inflated views children of this FrameLayout, so
        // voiceRecordPv and lastTimeTv resolve inside this view.
        LayoutInflater.from(context).inflate(R.layout.layout_progress, this, true)

    }

    val STATE_RECORDING = 10000
    val STATE_PLAYING = 10001
    val STATE_NORMAL = 10002
    val STATE_FINISH_RECORD = 10003
    val STATE_RECORD_FAILED = 10004
    val STATE_PAUSE_PLAY = 10005

    var currentState = STATE_NORMAL

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {

            }
            MotionEvent.ACTION_UP -> {

            }

        }

        // Returning true consumes every touch event, including ACTION_DOWN, so the whole gesture
        // stays with this view.
        return true

    }


    private fun judgeState(lastTime: Long = 0L) {

        when (currentState) {

            STATE_NORMAL -> {
                context.toast("开始录音")
                currentState = STATE_RECORDING

                voiceRecordPv.startPlay()
                XLog.i(TAG, "开始录音")
            }

            STATE_RECORDING -> {
                XLog.i(TAG, "停止")
                context.toast("停止")
                // A recording shorter than 3000 ms counts as failed; the recursive judgeState()
                // then lands in the empty STATE_RECORD_FAILED branch, so the state stays failed.
                val lastRecordFailed = lastTime < 3000
                currentState = STATE_FINISH_RECORD
                if (lastRecordFailed) {
                    currentState = STATE_RECORD_FAILED
                }

                voiceRecordPv.stopPlay()
                if (lastRecordFailed) judgeState()
            }

            STATE_FINISH_RECORD -> {
                context.toast("完成录音")
                currentState = STATE_PLAYING
            }

            STATE_PLAYING -> {
                context.toast("暂停播放")
                currentState = STATE_PAUSE_PLAY

            }
            STATE_RECORD_FAILED -> {

            }

            STATE_PAUSE_PLAY -> {
                context.toast("开始播放")
                currentState = STATE_PLAYING


            }
        }
    }

    var listener: OnClickListener? = null
    /**
     * Only stores the listener; it is not passed on to the superclass.
     */
    override fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    fun setRecordMode() {

    }

    fun pausePlay() {
        voiceRecordPv.pausePlay()
        progressTimer.cancel()

    }

    fun resumePlay() {
        voiceRecordPv.resumePlay()
        // Restarts with the time left: with count at 12, the new timer runs 30000 - 12000 = 18000
        // ms.
        progressTimer = getTimer(MAX_RECORD_AUDIO - count * 1000L)
        progressTimer.start()
    }

    var count = -1

    lateinit var progressTimer: CountDownTimer

    /**
     * 开始播放
     */
    fun startPlay() {
        lastTimeTv.text = "00:00"
        count = 0
        voiceRecordPv.startPlay()
        progressTimer = getTimer()
        progressTimer.start()
    }

    /**
     * 重置进度，准备再次播放
     */
    fun restartPlay() {
        voiceRecordPv.reStartPrepare()
    }

    /**
     * 设置播放总时长
     */
    fun setTotalTime(totalTime: Long) {
        voiceRecordPv.totalTime = totalTime
    }

    /**
     * 获取计时器
     */
    fun getTimer(millis: Long = MAX_RECORD_AUDIO): CountDownTimer {
        return object : CountDownTimer(millis, 1000) {
            override fun onFinish() {
                lastTimeTv.text = "00:30"
                context?.toast("您只能录制30秒哦")
            }

            override fun onTick(millisUntilFinished: Long) {
                // count holds the seconds elapsed; values under 10 get a leading zero, so 7 shows
                // 00:07 and 12 shows 00:12.
                count++
                if (count / 10 >= 1) {
                    lastTimeTv.text = String.format("00:%d", count)
                } else {
                    lastTimeTv.text = String.format("00:0%d", count)
                }
            }
        }
    }

}
