/*
 * Provides one shared MediaRecorder error listener whose callback ignores every error.
 */
package com.bravevo.remeet.modules.wall

import android.media.MediaRecorder

object RecordingErrorListener : MediaRecorder.OnErrorListener {
    override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
    }
}
