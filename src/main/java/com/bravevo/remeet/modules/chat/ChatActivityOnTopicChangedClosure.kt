package com.bravevo.remeet.modules.chat

import android.widget.RelativeLayout
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.common.TalkTopic

class ChatActivityOnTopicChangedClosure(private val activity: ChatActivity, private val topic: TalkTopic?) : Runnable {
    override fun run() {
        if (activity.isMaster)
            activity.findViewById<TextView>(R.id.masterCountDownTv).text = "${activity.topicCount}  s"
        else
            activity.findViewById<TextView>(R.id.slaveCountDownTv).text = activity.topicCount.toString() + ""
        activity.findViewById<RelativeLayout>(R.id.topicSv).requestLayout()
        activity.topicCount = 59
        if (topic != null) {
            if (topic.isMaster) {
                activity.isMaster = true
                activity.showMasterView()
            } else {
                activity.isMaster = false
                activity.showNotMasterView()
            }
        }
    }
}
