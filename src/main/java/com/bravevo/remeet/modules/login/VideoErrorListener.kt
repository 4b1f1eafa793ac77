/*
 * Logs any MediaPlayer error and returns true, which marks it as handled, so the player does not
 * go on to call its completion listener.
 */
package com.bravevo.remeet.modules.login

import android.media.MediaPlayer

import com.bravevo.remeet.util.XLog

/**
 *  登录界面视频播放错误监听器
 */
object VideoErrorListener: MediaPlayer.OnErrorListener{
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        XLog.i("video error")
        return true
    }

}
