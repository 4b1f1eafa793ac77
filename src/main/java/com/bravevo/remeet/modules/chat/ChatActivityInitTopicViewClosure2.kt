package com.bravevo.remeet.modules.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.connection.ChatFlow

class ChatActivityInitTopicViewClosure2(private val activity: ChatActivity) : View.OnClickListener {
    @Instrumented
    override fun onClick(view: View) {
        VdsAgent.onClick(this, view)
        activity.findViewById<TextView>(R.id.changeTopicTv).isEnabled = false
        activity.findViewById<ImageView>(R.id.changeTopicIv).isEnabled = false
        ChatFlow.changeTopic(activity.isMaster)
        // Re-enable the topic controls after a short delay
        view.postDelayed({
            view.isEnabled = true
            activity.findViewById<TextView>(R.id.changeTopicTv).isEnabled = true
        }, 500)
    }

}
