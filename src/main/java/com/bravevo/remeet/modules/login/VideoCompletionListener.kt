/*
 * Restarts the finished MediaPlayer and turns on looping so the video keeps repeating.
 */
package com.bravevo.remeet.modules.login

import android.media.MediaPlayer

/**
 *  登录界面视频播放完成监听器，循环播放
 */
object VideoCompletionListener:MediaPlayer.OnCompletionListener{
    override fun onCompletion(mPlayer: MediaPlayer) {
        mPlayer.start()
        mPlayer.isLooping = true
    }

}
