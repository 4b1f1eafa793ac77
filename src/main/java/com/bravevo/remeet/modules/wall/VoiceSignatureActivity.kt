/*
 * Records a voice clip of up to 30 seconds from the microphone into the file at Voice.voicePath.
 * The user can then play it back, pause and resume it, and upload it along with its length in
 * seconds. A single currentState value drives everything: touches and clicks on voiceRecordPv go
 * through judgeState, which steps between the normal, recording, finished, playing and paused
 * states and calls the recorder, player, timer and layout helpers for each step. The upload
 * computes the length from recordStart and recordEnd, so startRecording and then stopRecording
 * must have run before it. After a successful upload the file is renamed, its path is returned as
 * the result, the profile is refreshed and the screen closes.
 */
package com.bravevo.remeet.modules.wall

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.util.Log
import android.view.MotionEvent
import android.view.View

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.UserInfo
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.`object`.Voice
import com.bravevo.remeet.ui.ProgressView
import com.bravevo.remeet.util.AudioUtil
import com.bravevo.remeet.util.XLog
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

import kotlinx.android.synthetic.main.activity_voice_sign.*
import kotlinx.coroutines.experimental.async

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.toast

class VoiceSignatureActivity : BaseActivity() {
    val TAG = "VoiceSignatureActivity"
    private val audioUtil: AudioUtil = AudioUtil()
    /**
     * The STATE_ values are distinct codes held in currentState, and they are only ever compared
     * for equality.
     */
    private val STATE_RECORDING = 10000
    private val STATE_PLAYING = 10001
    private val STATE_NORMAL = 10002
    private val STATE_FINISH_RECORD = 10003
    private val STATE_RECORD_FAILED = 10004
    private val STATE_PAUSE_PLAY = 10005
    /**
     * Caps the recording length in milliseconds; it sets the countdown span and voiceRecordPv's
     * total time, and startRecording passes the same 30000 to setMaxDuration.
     */
    val MAX_RECORD_AUDIO: Long = 30000
    private var currentState = STATE_NORMAL
    /**
     * Wall-clock times taken right after recorder.start() and in stopRecording; their difference
     * becomes User.audioLength and the uploaded length.
     */
    private var recordStart: Long = 0
    private var recordEnd: Long = 0
    var canRecord = false
    var startTime: Long = 0
    /**
     * Seconds elapsed in the current recording; the timer adds one on each tick, and
     * finishRecordLayout resets it.
     */
    var count = 0
    var progressNum: Float = 0f
    private lateinit var recorder: MediaRecorder
    private lateinit var rxPermission: RxPermissions

    companion object {
        /**
         * Key of the Intent extra that carries the renamed file path back to the calling activity.
         */
        val VOICE_PATH = "VoicePath"
    }

    /**
     * Ticks once a second over MAX_RECORD_AUDIO to update the seconds label; judgeState starts and
     * cancels it, so a recording stopped early never reaches onFinish.
     */
    private val timer = object : CountDownTimer(MAX_RECORD_AUDIO, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            count++
            setTime(count)
        }

        override fun onFinish() {
            // Forces the label to 30 and shows a toast; this callback does not stop the recorder
            // itself.
            setTime(30)
            toast("您只能录制30秒哦")
            XLog.i(TAG,"finish")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_sign)
        if (User.isMan()) {
            hintContentTv.text = "小姐姐，我喜欢你，一起聊天吧~"
        } else {
            hintContentTv.text = "小哥哥，我喜欢你，一起聊天吧~"
        }
        initEvent()
        rxPermission = RxPermissions(this)
    }

    override fun onResume() {
        super.onResume()
        // Permissions are requested again on every resume, and if either is denied the screen
        // closes, so recording is only reachable while both are granted.
        rxPermission.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
            if (!it) {
                toast(R.string.no_permission)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        audioUtil.release()
    }

    /**
     * Returns false with a toast when external storage is not mounted; otherwise it makes sure the
     * parent folder and an empty file exist at Voice.voicePath, so the recorder has a target even
     * if the folder was deleted since.
     */
    private fun checkSD(): Boolean {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            /* SD卡状态正常, 确认是否存在我们的文件目录 */
            val file = File(Voice.voicePath)
            if (!file.parentFile.exists()) {
                val result = file.parentFile.mkdirs()
                if (result) {
                    XLog.i(TAG, "创建文件夹成功")
                } else {
                    XLog.i(TAG, "创建文件夹失败")
                }
            } else {
                XLog.i(TAG, "该文件夹已存在")
            }
            XLog.i(TAG, "根目录路径：${file.parentFile.path} 文件路径：${file.path}")
            if (!file.exists()) {
                file.createNewFile()
            }
            return true
        } else {
            toast("sd卡状态异常")
            return false
        }
    }

    private fun initEvent() {
        reRecordTv.visibility = View.INVISIBLE
        finishTv.visibility = View.INVISIBLE
        voiceRecordPv.totalTime = MAX_RECORD_AUDIO
        val tempTag = "MotionEvent"
        // In the normal and recording states this listener consumes the events and returns true,
        // so pressing starts recording and lifting stops it; in every other state it returns false
        // and the touch falls through to the click listener.
        voiceRecordPv.setOnTouchListener{ _: View, event: MotionEvent ->
            if (currentState == STATE_NORMAL || currentState == STATE_RECORDING) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        XLog.i(tempTag, "ACTION_DOWN")
                        startTime = System.currentTimeMillis()
                        judgeState()
                    }
                    MotionEvent.ACTION_UP -> {
                        XLog.i(tempTag, "ACTION_UP")
                        // Hold duration in milliseconds, passed to judgeState as lastTime.
                        val lastTime = System.currentTimeMillis() - startTime
                        judgeState(lastTime)
                    }
                    MotionEvent.ACTION_CANCEL -> XLog.i(tempTag, "ACTION_CANCEL")
                    MotionEvent.ACTION_POINTER_DOWN -> XLog.i(tempTag, "ACTION_POINTER_DOWN")
                    MotionEvent.ACTION_POINTER_UP -> XLog.i(tempTag, "ACTION_POINTER_UP")
                    else -> {}
                }
                true
            } else {
                false
            }
        }

        // Reached only in states the touch listener declines, so a tap here plays, pauses, resumes
        // or re-records.
        voiceRecordPv.setOnClickListener {
            judgeState()
            Log.i(TAG, "走了点击事件~")
        }

        // Stops the clip if it plays, clears the label, restores the pre-recording layout and
        // returns to the normal state, so the next press records again into the same path.
        reRecordTv.setOnClickListener {
            audioUtil.stop()
            setTime(0)
            reRecordLayout()
            currentState = STATE_NORMAL
        }

        finishTv.setOnClickListener {
            // Stored here in milliseconds, while the upload sends whole seconds.
            User.audioLength = recordEnd - recordStart
            uploadVoiceFile()
        }

        backBtn.setOnClickListener { onBackPressed() }
    }

    /**
     * 上传语音文件，并且更新User信息
     */
    private fun uploadVoiceFile() = asyncUI{
        val file = File(Voice.voicePath)
        val audio = RequestBody.create(MediaType.parse("multipart/form-data"),file)
        // Whole seconds by integer division, e.g. a 12,500 ms recording gives 12.
        val time = ((recordEnd - recordStart) / 1000).toInt()
        val audioLength = RequestBody.create(MediaType.parse("multipart/form-data"),time.toString())
        // The network call runs on the POOL context, and its result is awaited back on the UI
        // coroutine that asyncUI started.
        val uploadResponse = async(POOL) {
            uploadAudioRequest(true, audioLength, audio)
        }.await()
        val uploadHandleType = ExceptionHandleType.TOAST
        // With TOAST chosen, a failed HTTP status shows the error body and throws, ending the
        // coroutine before any result is set.
        val uploadBody = if (uploadResponse.isSuccessful) {
            uploadResponse.body()
        } else {
            when (uploadHandleType) {
                ExceptionHandleType.LOG -> {
                    XLog.i(uploadResponse.errorBody().string())
                    throw Exception(uploadResponse.errorBody().string())
                }
                ExceptionHandleType.TOAST -> {
                    val error = uploadResponse.errorBody().string()
                    uploadResponse.context.toast(error)
                    throw Exception(error)
                }
                ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance()
                else -> throw Exception(uploadResponse.errorBody().string())
            }
        }
        val result = uploadBody.dealFailed(uploadHandleType)
        // If the body reports failure, the screen stays open and nothing is renamed or returned.
        if (!result.isSuccess) {
            return@asyncUI
        }
        User.voiceLength = time.toString()
        // 返回的intent
        val intent = Intent()
        // finalSave renames the file before the path is put in the Intent, so the caller receives
        // the path that carries the user id.
        intent.putExtra(VOICE_PATH, finalSave())
        User.updateTag = true
        // The result is set before the refresh call, so it is already in place if the refresh
        // throws; finish runs only after the refreshed data is copied into User.
        setResult(Activity.RESULT_OK, intent)
        // 刷新User信息
        val refreshResponse = async(POOL) {
            userInfoRequest(false)
        }.await()
        val refreshHandleType = ExceptionHandleType.LOG
        val refreshBody = if (refreshResponse.isSuccessful) {
            refreshResponse.body()
        } else {
            when (refreshHandleType) {
                ExceptionHandleType.LOG -> {
                    val error = refreshResponse.errorBody().string()
                    XLog.i(error)
                    throw Exception(error)
                }
                ExceptionHandleType.TOAST -> {
                    refreshResponse.context.toast(refreshResponse.errorBody().string())
                    throw Exception(refreshResponse.errorBody().string())
                }
                ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance()
                else -> throw Exception(refreshResponse.errorBody().string())
            }
        }
        val userInfo = refreshBody.dealFailed(ExceptionHandleType.LOG)
        User.transformFromService(userInfo.data as UserInfo)
        finish()
    }

    /**
     * Shows the re-record and finish controls and zeroes the seconds counter, so the next
     * recording's timer starts from zero.
     */
    private fun finishRecordLayout() {
        reRecordTv.visibility = View.VISIBLE
        finishTv.visibility = View.VISIBLE
        clickRecordTv.visibility = View.INVISIBLE
        count = 0
        progressNum = 0f
    }

    /**
     * 开始录制时的布局
     */
    private fun startRecordLayout() {
        iconIv.setImageResource(R.drawable.recording)
        lastTimeTv.visibility = View.VISIBLE
        reRecordTv.visibility = View.INVISIBLE
        clickRecordTv.visibility = View.INVISIBLE
        finishTv.visibility = View.INVISIBLE
    }

    /**
     * 录音失败，重新录制
     */
    private fun reRecordLayout() {
        iconIv.setImageResource(R.drawable.recording)
        lastTimeTv.visibility = View.INVISIBLE
        reRecordTv.visibility = View.INVISIBLE
        finishTv.visibility = View.INVISIBLE
        clickRecordTv.visibility = View.VISIBLE
        voiceRecordPv.progress = 0f
    }

    private fun finalSave():String{
        val f = File(Voice.voicePath)
        // Replaces the marker text _temp_asdf in the path with User.id and returns that path.
        val newPath = Voice.voicePath.replace("_temp_asdf",User.id.toString())
        f.renameTo(File(newPath))
        return newPath
    }

    private fun play() {
        val f = File(Voice.voicePath)
        // The state becomes playing before the file check; the completion callback sets it back to
        // finished, so another tap plays the clip again.
        currentState = STATE_PLAYING
        if (f.exists()) {
            audioUtil.play(Voice.voicePath, object : AudioUtil.PlayCompleteListener {
                override fun complete() {
                    currentState = STATE_FINISH_RECORD
                    toast("播放完毕")
                }
            })
        }
    }

    private fun pause() {
        val f = File(Voice.voicePath)
        if (f.exists()) {
            audioUtil.pause()
        }
    }

    private fun restart() {
        val f = File(Voice.voicePath)
        if (f.exists()) {
            audioUtil.restart()
        }
    }

    /**
     * checkSD runs first so the folder and file exist; if it fails, the method returns without
     * creating a recorder.
     */
    private fun startRecording() {
        // 开始时发现文件夹被删除，需要重新创建
        if (!checkSD()) {
            // sd卡错误
            return
        }
        recorder = MediaRecorder()
        // 采集音频必须设置，数据源指麦克风
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        // 设置编码格式
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
        recorder.setMaxDuration(MAX_RECORD_AUDIO.toInt())
        // 设置采集音频的编码格式
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // 设置音频文件输出的目标文件路径
        recorder.setOutputFile(Voice.voicePath)
        // The setters above must come before prepare, and prepare before start, or MediaRecorder
        // throws.
        recorder.prepare()
        recorder.start()
        // Taken after start so that setup time is not counted in the length.
        recordStart = System.currentTimeMillis()
        recorder.setOnErrorListener { _, _, _ -> }
    }

    private fun stopRecording() {
        // stop can throw when too little audio was captured, or when no recording started; the
        // catch marks the recording failed, releases that recorder and swaps in a fresh
        // MediaRecorder so the finally block has an instance to reset and release, and recordEnd
        // is set either way.
        try {
            recorder.stop()
        } catch (e: Exception) {
            e.printStackTrace()
            currentState = STATE_RECORD_FAILED
            runCatching { recorder.release() }
            recorder = MediaRecorder()
        }finally {
            recordEnd = System.currentTimeMillis()
            recorder.reset()
            recorder.release()
        }
    }

    /**
     * Advances the state machine one step per call: normal starts recording, recording stops it
     * and shows the finish layout, finished plays, playing pauses, paused resumes, and failed
     * re-records through reRecordTv.
     */
    private fun judgeState(lastTime: Long = 0L) {
        if (currentState == STATE_NORMAL) {
            currentState = STATE_RECORDING
            Log.i(TAG,"startTime=${startTime}")
            startRecordLayout()
            voiceRecordPv.startPlay()
            // The layout and progress animation start before the recorder, and the timer starts
            // last.
            startRecording()
            timer.start()
        } else if (currentState == STATE_RECORDING) {
            iconIv.setImageResource(R.drawable.recorded)
            currentState = STATE_FINISH_RECORD
            stopRecording()
            voiceRecordPv.pausePlay()
            timer.cancel()
            clickRecordTv.visibility = View.INVISIBLE
            finishRecordLayout()
        }else if(currentState == STATE_FINISH_RECORD){
            currentState = STATE_PLAYING
            play()
        }else if (currentState == STATE_PLAYING) {
            currentState = STATE_PAUSE_PLAY
            pause()
        }else if (currentState == STATE_RECORD_FAILED) {
            reRecordTv.performClick()
        }else if(currentState == STATE_PAUSE_PLAY){
            currentState = STATE_PLAYING
            restart()
        }
    }

    /**
     * 设置录制时间
     */
    @SuppressLint("SetTextI18n")
    private fun setTime(time: Int) {
        // Pads single digits with a zero: 7 gives 00:07 and 12 gives 00:12.
        if (time/10 >= 1) {
            lastTimeTv.text = String.format("00:%d",time)
        } else {
            lastTimeTv.text = String.format("00:0%d",time)
        }

    }

    override fun onStop() {
        super.onStop()
        // Stops playback when the screen leaves the foreground; the player is released only in
        // onDestroy.
        audioUtil.stop()
    }

    override fun onBackPressed() {
        // Leaving by back deletes whatever file is at Voice.voicePath, discarding a recording that
        // was not uploaded.
        val f = File(Voice.voicePath)
        if (f.exists()) {
            f.delete()
        }
        super.onBackPressed()
    }
}
