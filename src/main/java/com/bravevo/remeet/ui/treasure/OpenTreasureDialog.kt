/*
 * Shows a dialog inviting the user to open a treasure box for a matched user, with that user's
 * head image and nickname. Opening goes through openBox, from the button or, once countDownTimer
 * is started, when its five-second countdown ends; openBox runs the listener and closes the
 * dialog.
 */
package com.bravevo.remeet.ui.treasure

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.common.User
import com.bravevo.remeet.extension.loadHeadImg

class OpenTreasureDialog(context: Context, val matchedUser: User?, val listener: () -> Unit): Dialog(context, R.style.TranslucentDialogTheme) {
    var countDownTimer: CountDownTimer = object : CountDownTimer(5000, 1000){
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            openBox()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_treasure_open)
        this.setCanceledOnTouchOutside(false)
        setOnCancelListener { countDownTimer.cancel() }

        findViewById<TextView>(R.id.btnTv).setOnClickListener { openBox() }

        findViewById<ImageView>(R.id.headIv).apply {
            loadHeadImg(matchedUser?.headimg)
        }

        findViewById<TextView>(R.id.treasureTitleTv).text = "帮『${matchedUser?.nickname}』开宝箱"

    }

    private fun openBox() {
        // Cancelling first stops a running countdown from calling openBox again after the button
        // has already done so.
        countDownTimer.cancel()
        listener.invoke()
        dismiss()
    }

}
