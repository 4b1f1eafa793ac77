/*
 * Builds the confirmation dialog shown on back press; confirming leaves matching entirely.
 */
package com.bravevo.remeet.modules.chat

import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.modules.connection.ChatFlow

internal class MatchActivityOnBackPressedClosure(private val activity: MatchActivity)
    : (MaterialDialog.Builder) -> Unit {
    override fun invoke(builder: MaterialDialog.Builder) {
        builder.title("提示")
        builder.content("是否退出匹配？")
        builder.positiveText("退出")
        builder.negativeText("取消")
        builder.onPositive { _, _ ->
            activity.messageHandler.removeMessages(activity.MSG_MATCH_DELAY)
            activity.finish()
            ChatControl.isBackgroundMatch = false
            ChatFlow.stopMatch()
        }
    }
}
