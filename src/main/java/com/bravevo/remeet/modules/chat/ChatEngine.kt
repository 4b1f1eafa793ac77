/*
 * Wraps a single RtcEngine for voice chat and creates it the first time the object is used. The
 * event handler has to exist before the engine, because RtcEngine.create takes it as an argument.
 * Engine events are passed on to four lambda properties that callers can reassign. startChat joins
 * a named channel, and stopChat leaves the channel and clears ChatControl.isChatting.
 */
package com.bravevo.remeet.modules.chat

import android.util.Log

import com.bravevo.remeet.R
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.util.XLog
import com.tbruyelle.rxpermissions2.RxPermissions

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine

object ChatEngine {
	val TAG = "ChatEngine"

	private lateinit var mRtcEventHandler: IRtcEngineEventHandler
	private lateinit var rtcEngine: RtcEngine
	private var rxPermission: RxPermissions? = null
	private var voiceSpeakAloud: Boolean = false
	//callback here
	var joinSuccess = { }
	var otherJoined = { }
	var remoteUserLeft = { }
	var connectionLost = {}

	private var mute: Boolean = false

	init {
		//init engine
		initializeAgoraEngine()
	}

	private fun initializeAgoraEngine() {
		try {
			// This must run before create, because mRtcEventHandler is lateinit and reading it
			// unassigned throws.
			initHandler()
			rtcEngine = RtcEngine.create(context, context.getString(R.string.app_id), mRtcEventHandler)
			XLog.i("初始化语音成功")
		} catch (e: Exception) {
			XLog.e(Log.getStackTraceString(e))
		}
	}

	fun testJoinChannel() {
		rtcEngine.joinChannel(null, "woshinibaba", "asdf", 0)
	}

	fun startChat(channelName: String) {
		XLog.i(TAG, "开启聊天")
		joinChannel(channelName)
	}

	private fun joinChannel(channelName: String?) {
		// The token is null and the uid is 0, which lets the engine choose the local uid.
		rtcEngine.joinChannel(null, channelName, "", 0)
	}

	private fun initHandler() {
		mRtcEventHandler = object : IRtcEngineEventHandler() {

			// The reason code is ignored, so every departure of a remote user triggers
			// remoteUserLeft.
			override fun onUserOffline(uid: Int, reason: Int) {
				remoteUserLeft()
			}

			override fun onUserMuteAudio(uid: Int, muted: Boolean) {

			}

			override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
				super.onJoinChannelSuccess(channel, uid, elapsed)
				XLog.i(TAG, "加入聊天channel成功")
				joinSuccess()
			}

			override fun onUserJoined(uid: Int, elapsed: Int) {
				super.onUserJoined(uid, elapsed)
				XLog.i(TAG, "对方加入聊天channel")
				otherJoined()
			}

			override fun onError(err: Int) {
				super.onError(err)
				XLog.e(TAG, "error:${err}")
			}

			override fun onConnectionInterrupted() {
				super.onConnectionInterrupted()
				connectionLost()
			}
		}
	}

	fun stopChat() {
		// Leaves the channel first, then marks the app as not chatting.
		rtcEngine.leaveChannel()
		ChatControl.isChatting = false
	}

	fun speakAloud(isSpeakAloud: Boolean = false) {
		rtcEngine.setEnableSpeakerphone(isSpeakAloud)
	}

	fun mute(isMute: Boolean = false) {
		mute = !mute
		rtcEngine.muteLocalAudioStream(isMute)
	}

}
