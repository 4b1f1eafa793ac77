package com.bravevo.remeet.util

import android.Manifest
import android.app.Activity
import android.media.MediaPlayer
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * 语音签名播放：申请录音权限，播放、暂停、继续、停止
 */
class AudioUtil {
    private var player: MediaPlayer? = null

    interface AcceptListener {
        fun grant()
    }

    interface RefuseListener {
        fun refuse()
    }

    interface PlayCompleteListener {
        fun complete()
    }

    fun init(activity: Activity?, accept: AcceptListener, refuse: RefuseListener) {
        activity ?: return
        RxPermissions(activity).request(Manifest.permission.RECORD_AUDIO).subscribe { granted ->
            if (granted) accept.grant() else refuse.refuse()
        }
    }

    fun play(path: String, listener: PlayCompleteListener) {
        stop()
        player = MediaPlayer().apply {
            setDataSource(path)
            setOnCompletionListener { listener.complete() }
            prepare()
            start()
        }
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun restart() {
        player?.start()
    }

    fun stop() {
        player?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        player = null
    }

    fun release() = stop()
}
