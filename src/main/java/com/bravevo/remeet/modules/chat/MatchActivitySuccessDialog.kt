/*
 * Configures a builder for a one-button dialog that reports a successful setup and passes the
 * positive click to MatchActivitySuccessDialogClosure1x1, built with its activity.
 */
package com.bravevo.remeet.modules.chat

import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.R

internal class MatchActivitySuccessDialog(val activity: MatchActivity) : Function1<MaterialDialog.Builder, Unit> {
    override fun invoke(builder: MaterialDialog.Builder) {
        builder.title("设置成功")
        builder.content("已经设置好后台匹配了，点击知道了返回桌面立即生效~")
        builder.titleColorRes(R.color.theme_blue)
        builder.positiveText("知道了")
        builder.onPositive(MatchActivitySuccessDialogClosure1x1(activity))
    }
}
