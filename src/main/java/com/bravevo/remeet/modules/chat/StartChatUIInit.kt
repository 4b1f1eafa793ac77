/*
 * Profile-screen hooks; every method defaults to a no-op.
 */
package com.bravevo.remeet.modules.chat

interface StartChatUIInit {
    fun startTextChat(){

    }
    fun startVoiceChat(){

    }
    fun initUI(){

    }
}
