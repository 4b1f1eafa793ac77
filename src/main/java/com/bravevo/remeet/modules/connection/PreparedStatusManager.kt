/*
 * Handles the prepared stage of the chat flow, after a match is proposed but before chatting
 * begins. Each transition swaps chatManager for the next stage's manager and then calls
 * ChatFlow.getNextState(), so this object's getNextState() already returns the new stage during
 * that call. matched() opens a voice chat or an IM conversation depending on ChatFlow.chatType and
 * closes the prepared screen. reSearching() goes back to matching and lets the prepared screen and
 * the chat fragment react.
 */
package com.bravevo.remeet.modules.connection

import android.app.Activity

import com.bravevo.remeet.IM
import com.bravevo.remeet.modules.chat.ChatActivity
import com.bravevo.remeet.modules.chat.ChatControl
import com.bravevo.remeet.modules.chat.ChatEngine
import com.bravevo.remeet.modules.chat.PreparedActivity
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.modules.main.fragment.ChatNewFragment
import com.bravevo.remeet.`object`.Music
import com.bravevo.remeet.ui.ChatType
import com.bravevo.remeet.util.XLog

import org.jetbrains.anko.startActivity

class PreparedStatusManager(activityMap: HashMap<String, Any>) : ChatManager(activityMap){

    /**
     * Starts as this, so getNextState() returns this stage until a transition happens.
     */
    private var chatManager: ChatManager = this

    override fun reMatch() {
        chatManager = MatchingStatusManager(activityMap)
        ChatFlow.getNextState()
        SingleConnectSession.reMatch()
        ChatControl.sendMatchingMessage()
    }

    override fun match() {
        SingleConnectSession.matched()
    }

    override fun matched() {
        runOnUiThread {
            val preparedActivity = activityMap[PreparedActivity.TAG] as? PreparedActivity
            val mainActivity = activityMap[MainActivity.TAG] as MainActivity
            // Prefers the prepared screen and falls back to MainActivity, which must be in
            // activityMap or the cast throws.
            val activity: Activity = preparedActivity ?: mainActivity
            chatManager = ChattingStatusManager(activityMap)
            ChatFlow.getNextState()
            XLog.i(ChatFlow.TAG, "${ChatFlow.chatType}")
            if (ChatFlow.chatType == ChatType.VOICE) {
                // Requires that the session user and its channel are already set when a voice
                // match arrives.
                ChatEngine.startChat(SingleConnectSession.user!!.channel!!.channelName)
                activity.startActivity<ChatActivity>()
            } else {
                IM.chatWith(activity, SingleConnectSession.user!!.memberId)
            }
            Music.stopMusic()
            if (activity is PreparedActivity) {
                activity.matched()
            }
            preparedActivity?.finish()
            (activityMap[ChatNewFragment.TAG] as ChatNewFragment).matched()
        }
    }

    override fun reSearching() {
        runOnUiThread {
            chatManager = MatchingStatusManager(activityMap)
            ChatFlow.getNextState()
            XLog.i(ChatFlow.TAG, "被对方拒绝或者主动拒绝")
            // Restarts matching only if the flow is not already in MATCHING, so a second match
            // request is not sent.
            if (ChatFlow.status != ChatFlow.MATCHING) {
                ChatFlow.reMatch()
            }
            val activity = activityMap[PreparedActivity.TAG] as? PreparedActivity

            if (activity != null) {
                activity.reSearching()
                activity.finish()
            }

            (activityMap[ChatNewFragment.TAG] as? ChatNewFragment)?.reSearching()
        }
    }

    override fun getNextState(): ChatManager = chatManager

}
