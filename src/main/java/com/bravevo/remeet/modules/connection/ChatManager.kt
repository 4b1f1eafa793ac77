/*
 * Base for the chat state objects: every event method is an empty default, so a state overrides
 * only what it handles, and calls that arrive in another state are ignored. Subclasses return
 * their successor from getNextState and share the tag registry, a main-thread handler and the
 * music helpers defined here.
 */
package com.bravevo.remeet.modules.connection

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.bravevo.remeet.common.TalkTopic
import com.bravevo.remeet.common.User
import com.bravevo.remeet.modules.chat.SocketMessage
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.`object`.Music

abstract class ChatManager(var activityMap: HashMap<String, Any>) {


    var handler: Handler? = null

    open fun startMatch() {

    }

    open fun prepared(user: User?) {

    }

    open fun match() {

    }

    open fun matched() {

    }

    open fun stopMatch() {

    }

    open fun reMatch() {

    }

    abstract fun getNextState(): ChatManager

    open fun reSearching() {

    }

    open fun finishSession(){

    }

    open fun closeSession() {

    }

    open fun changeTopic(beMaster: Boolean) {

    }

    open fun pauseTopic() {

    }

    open fun resumeTopic() {

    }

    open fun keepTopic() {

    }


    open fun topicChanged(topic: TalkTopic?) {

    }


    open fun onReceiveMessageFromUser(socketMessage: SocketMessage) {

    }

    open fun sendChattingMessageTo(
        targetMemberId: String,
        message: String,
        type: String = "chatting_message"
    ) {

    }

    /**
     * Always posts, even when already on the main thread, so the block runs later rather than
     * inline; the handler is created on first use if initHandler was never called.
     */
    protected fun runOnUiThread(code: () -> Unit) {

        if (handler != null)
            handler?.post { code() }
        else {

            handler = Handler(Looper.getMainLooper())
            handler?.post { code() }
        }

    }

    /**
     * Plays only when a MainActivity is registered under its tag; a passed context takes
     * precedence, and otherwise that activity is used.
     */
    protected fun playMatchingMusic(context: Context? = null) {
        var activity = activityMap[MainActivity.TAG]
        activity?.let {
            Music.playMatchingMusic(context ?: (it as MainActivity))
        }

    }

    protected fun playMatchedMusic(context: Context? = null) {
        var activity = activityMap[MainActivity.TAG]
        activity?.let {
            Music.playMatchedMusic(context ?: (it as MainActivity))
        }

    }

    protected fun stopMusic() {
        Music.stopMusic()
    }

    fun initHandler() {
        handler = Handler(Looper.getMainLooper())
    }


    open fun onTopicPause() {
        //暂停话题响应

    }

    open fun onTopicResume() {
        //恢复话题响应

    }

    open fun onKeepTopic() {
        //保留该话题响应
    }

}
