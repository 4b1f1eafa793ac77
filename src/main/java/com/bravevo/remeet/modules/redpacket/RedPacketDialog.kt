/*
 * A DialogTheme dialog that shows the current user's head image and the amount and range strings
 * passed in by the caller. The strings are set as given, without formatting, and the dialog closes
 * when btnTv is tapped.
 */
package com.bravevo.remeet.modules.redpacket

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.bravevo.remeet.R
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.`object`.User
import kotlinx.android.synthetic.main.dialog_red_packet.*

/**
 * 显示红包金额和范围的对话框
 */
class RedPacketDialog(activity: Activity, val priceStr: String, val rangeStr: String) : Dialog(activity, R.style.DialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_red_packet)
        headIv.loadHeadImg(User.headImg)
        priceTv.text = priceStr
        rangeTv.text = rangeStr
        btnTv.setOnClickListener { dismiss() }
    }
}
