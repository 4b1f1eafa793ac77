/*
 * A dialog showing the user's head image, whose button opens ShareActivity and then closes the
 * dialog. The caller's listener runs each time the dialog is dismissed.
 */
package com.bravevo.remeet.modules.redpacket

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.bravevo.remeet.R
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.`object`.User
import kotlinx.android.synthetic.main.dialog_red_packet_task.*
import org.jetbrains.anko.startActivity

/**
 * 红包任务对话框，点击按钮跳转到分享页面
 */
class RedPacketTaskDialog(activity: Activity, val listener: () -> Unit) : Dialog(activity, R.style.DialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_red_packet_task)
        headIv.loadHeadImg(User.headImg)
        btnTv.setOnClickListener {
            context.startActivity<ShareActivity>()
            dismiss()
        }
        // This is tied to dismissal rather than to the button, so listener runs however the dialog
        // closes, including right after ShareActivity is started.
        setOnDismissListener { listener.invoke() }
    }
}
