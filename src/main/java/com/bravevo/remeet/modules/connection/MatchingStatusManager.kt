/*
 * Handles the matching state. A non-null prepared user moves it to PreparedStatusManager, and
 * stopMatch moves it back to NormalStatusManager. Each transition reassigns chatManager before
 * calling ChatFlow.getNextState(), so getNextState() here already returns the new manager. Both
 * paths read ChatNewFragment from the shared activityMap, and prepared also reads MainActivity.
 */
package com.bravevo.remeet.modules.connection

import com.bravevo.remeet.common.User
import com.bravevo.remeet.extension.delay
import com.bravevo.remeet.extension.toIntOr
import com.bravevo.remeet.modules.chat.ChatControl
import com.bravevo.remeet.modules.chat.PreparedActivity
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.modules.main.fragment.ChatNewFragment
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.ui.ChatType
import org.jetbrains.anko.startActivity

class MatchingStatusManager(activityMap: HashMap<String, Any>) : ChatManager(activityMap) {
    /**
     * Starts as this, so getNextState() returns this manager until a transition happens.
     */
    internal var chatManager: ChatManager = this

    override fun prepared(user: User?) {
        runOnUiThread {
            // A null user leaves the state unchanged and does nothing.
            user?.let {
                chatManager = PreparedStatusManager(activityMap)
                ChatFlow.getNextState()
                /*文字模式或者语音模式*/
                SingleConnectSession.user = user
                ChatFlow.status = ChatFlow.MATCHED
                // A talkType of "0" selects WORD. Any other value, including null, selects VOICE.
                ChatFlow.chatType = if (it.talkType == "0") ChatType.WORD else ChatType.VOICE
                val main = activityMap[MainActivity.TAG] as MainActivity
                val fragment = activityMap[ChatNewFragment.TAG] as ChatNewFragment
                main.startActivity<PreparedActivity>(IntentKey.WAIT_TIME to (it.countdown ?: 6))
                fragment.prepared(it)
                ChatControl.sendMatchedMessage(it)

                val wait = it.countdown.toIntOr(6)

                // A wait of 6 gives 6000L for delay. After it, the match proceeds and any
                // PreparedActivity still in the map is closed.
                delay(wait * 1000L) {
                    ChatFlow.match()
                    (activityMap[PreparedActivity.TAG] as? PreparedActivity)?.finish()
                }
            }
        }
    }

    override fun stopMatch() {
        chatManager = NormalStatusManager(activityMap)
        ChatFlow.getNextState()
        /*通知UI更新状态*/
        val fragment = activityMap[ChatNewFragment.TAG] as ChatNewFragment
        fragment.stopJump()
        stopMusic()

        SingleConnectSession.stopMatch()/*更新服务器状态*/
        ChatControl.clearNotification()

    }

    override fun getNextState(): ChatManager {
        return chatManager
    }
}
