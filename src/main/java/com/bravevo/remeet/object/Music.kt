/*
 * Plays one raw sound at a time through a single shared MediaPlayer. Each public method passes its
 * resource to playMusic. The matching and matched sounds loop, while the background match hint
 * plays once. isPlaying is set when a sound starts and cleared only by stopMusic.
 */
package com.bravevo.remeet.`object`

import android.content.Context
import android.media.MediaPlayer
import android.support.annotation.RawRes

import com.bravevo.remeet.R

object Music {
    private var mediaPlayer: MediaPlayer? = null
    var isPlaying=false

    private fun playMusic(context: Context?, @RawRes resource: Int, isLoop: Boolean = true) {
        // This releases any previous player first, so two sounds never overlap.
        stopMusic()
        // With a null context, the previous sound still stops, but nothing new starts and
        // isPlaying stays false.
        if (context != null) {
            isPlaying=true
            mediaPlayer = MediaPlayer.create(context, resource)
            mediaPlayer!!.isLooping = isLoop
            mediaPlayer!!.start()
        }
    }

    fun stopMusic() {
        isPlaying=false
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun playMatchingMusic(context: Context?) {
        playMusic(context, R.raw.matching_music)
    }

    fun playMatchedMusic(context: Context?) {
        playMusic(context, R.raw.matched_music)
    }

    fun playBackgroundMatchHint(context: Context?) {
        playMusic(context, R.raw.background_match, false)
    }
}
