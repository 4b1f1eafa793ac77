package com.bravevo.remeet.modules.chat

import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.connection.ChatFlow

class ChatActivityHHandleMessageClosure1x1(private val handler: ChatActivityHClosure,
                                           private val temp: ChatActivityHClosure): (MaterialDialog.Builder) -> Unit {
    override fun invoke(builder: MaterialDialog.Builder) {
        builder.title("倒计时结束")
        builder.content("继续回答当前话题还是让对面回答？")
        builder.negativeText("继续回答")
        builder.positiveText("让对面回答")
        builder.canceledOnTouchOutside(false)
        // Keep the current topic and restart the countdown
        builder.onNegative(object : MaterialDialog.SingleButtonCallback{
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                handler.activity.topicCount = 59
                temp.sendEmptyMessageDelayed(handler.activity.MSG_DELAY_ONE_S, 1000)
                ChatFlow.keepTopic()
                handler.activity.findViewById<TextView>(R.id.slaveCountDownTv).text = "${handler.activity.topicCount}"
            }
        })
        // Hand the topic over to the other side
        builder.onPositive(object : MaterialDialog.SingleButtonCallback{
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                temp.sendEmptyMessageDelayed(handler.activity.MSG_DELAY_ONE_S, 1000)
                handler.activity.findViewById<Button>(R.id.changeMasterBtn).performClick()
            }
        })
    }
}
