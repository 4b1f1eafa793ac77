// Stand-in for the Agora voice SDK 2.x (io.agora.rtc): no voice engine can be had here, so no audio flows. Joining a
// channel reports onJoinChannelSuccess on the main thread; leaving, the speaker and muting do nothing else.
package io.agora.rtc

import android.content.Context
import android.os.Handler
import android.os.Looper

class RtcEngine private constructor(private val handler: IRtcEngineEventHandler) {

    /** Returns 0; [uid] 0 means the engine picks one. */
    fun joinChannel(token: String?, channelName: String?, optionalInfo: String?, uid: Int): Int {
        val id = if (uid != 0) uid else (1..Int.MAX_VALUE).random()
        Handler(Looper.getMainLooper()).post { handler.onJoinChannelSuccess(channelName, id, 0) }
        return 0
    }

    fun leaveChannel() = 0

    fun setEnableSpeakerphone(enabled: Boolean) = 0

    fun muteLocalAudioStream(muted: Boolean) = 0

    companion object {
        @JvmStatic
        fun create(context: Context, appId: String, handler: IRtcEngineEventHandler) = RtcEngine(handler)
    }
}
