/*
 * Handles the idle state. startMatch switches to MatchingStatusManager, reassigning chatManager
 * before ChatFlow.getNextState() so the new manager is returned. It then calls the fragment's
 * startJump, plays matching music and sends the matching message.
 */
package com.bravevo.remeet.modules.connection

import com.bravevo.remeet.extension.context
import com.bravevo.remeet.modules.chat.ChatControl
import com.bravevo.remeet.modules.main.fragment.ChatNewFragment
import com.bravevo.remeet.`object`.Music
import com.bravevo.remeet.util.XLog

class NormalStatusManager(activityMap: HashMap<String, Any>) : ChatManager(activityMap) {
    /**
     * Starts as this, and getNextState() keeps returning this until startMatch runs.
     */
    private var chatManager: ChatManager = this

    /*开始匹配*/
    override fun startMatch() {
        XLog.i(ChatFlow.TAG, "startMatch")
        chatManager = MatchingStatusManager(activityMap)
        ChatFlow.getNextState()
        /*通知UI更新状态*/
        val fragment = activityMap[ChatNewFragment.TAG] as ChatNewFragment
        fragment.startJump()
        playMatchingMusic()

        Music.playMatchingMusic(context)
        ChatControl.sendMatchingMessage()
    }

    override fun getNextState(): ChatManager {
        return chatManager
    }
}
