/*
 * Two-button prompt built on dialog_online. onCreate copies the constructor values into the views.
 * Each button runs its callback and then dismisses the dialog. dialogType decides which image and
 * which buttons are visible. The nested Builder holds default values, and its companion holds the
 * type constants that onCreate compares against.
 */
package com.bravevo.remeet.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.bravevo.remeet.R
import com.bravevo.remeet.`object`.User
import kotlinx.android.synthetic.main.dialog_online.*

class PeggyDialog(context: Activity, val title: String, val content: String, val button: String, val waitBtnStr: String, val listener: () -> Unit, val titleColor: String
                  , var dialogType: Int = Builder.PEGGEY, var canCancel: Boolean = true, var waitListener: () -> Unit = {}, var isMan: Boolean = true): Dialog(context, R.style.DialogTheme){
    class Builder {
        var title: String = ""
        var titleColor = "#000000"
        var content: String = ""
        var button: String = ""
        var waitButton: String = ""
        var listener: () -> Unit = {}
        var waitBtnListener: () -> Unit = {}
        var canCancel = true
        var dialogType = PEGGEY
        var isMan = MAN
        companion object {
            val PEGGEY = 1
            val BACKGROUND = 2
            val NEWUSER = 3

            val MAN = 10600
            val WOMAN = 10601
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_online)
        titleTv.text = title
        contentTv.text = content
        setBtn.text = button
        waitBtn.text = waitBtnStr
        setBtn.setOnClickListener {
            listener.invoke()
            this.dismiss()
        }
        waitBtn.setOnClickListener {
            waitListener.invoke()
            this.dismiss()
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // titleColor must be in a form such as "#000000".
        titleTv.setTextColor(Color.parseColor(titleColor))
        // canCanceled only controls taps outside the dialog; the back key still follows Dialog's
        // cancelable setting.
        setCanceledOnTouchOutside(canCancel)

        // PEGGEY (1) shows the pig image with only the set button. BACKGROUND (2) shows the head
        // image and adds the wait button. Any other value, such as NEWUSER (3), shows the head
        // image with only the set button.
        if (dialogType == Builder.PEGGEY) {
            headIv.visibility = View.GONE
            pigIv.visibility = View.VISIBLE
            waitBtn.visibility = View.GONE
        } else if (dialogType == Builder.BACKGROUND) {
            pigIv.visibility = View.GONE
            headIv.visibility = View.VISIBLE
            waitBtn.visibility = View.VISIBLE
        } else {
            pigIv.visibility = View.GONE
            headIv.visibility = View.VISIBLE
            waitBtn.visibility = View.GONE
            // In the new-user case, isMan true shows newuser_sis and false shows newuser_bro.
            if (isMan) {
                headIv.setImageResource(R.drawable.newuser_sis)
            } else {
                headIv.setImageResource(R.drawable.newuser_bro)
            }
        }
    }
}

fun Activity.peggyDialog(build: PeggyDialog.Builder.()->Unit) {
    val builder = PeggyDialog.Builder()
    build(builder)
    PeggyDialog(this,builder.title,builder.content,builder.button,builder.waitButton,builder.listener,builder.titleColor,builder.dialogType,builder.canCancel).show()
}

fun Activity.newUserDialog(build: PeggyDialog.Builder.()->Unit) {
    val builder = PeggyDialog.Builder()
    build(builder)
    builder.content = ""
    builder.isMan = if (User.isMan()) PeggyDialog.Builder.MAN else PeggyDialog.Builder.WOMAN
    builder.title = if(User.isMan()) "正在为你寻找合适的小姐姐进行 1V1 语音聊天" else "正在为你寻找合适的小哥哥进行 1V1 语音聊天"
    builder.content = "请耐心等待3-5分钟"
    builder.titleColor = "#ff03a9f4"
    builder.button = "知道了"
    builder.dialogType = PeggyDialog.Builder.NEWUSER
    PeggyDialog(this,builder.title,builder.content,builder.button,builder.waitButton,builder.listener,builder.titleColor,builder.dialogType,builder.canCancel,{},User.isMan()).show()
}
