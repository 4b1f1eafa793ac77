/*
 * Fills a MaterialDialog builder with a title, a message and two buttons. Only the positive button
 * has a handler, which forwards to the activity's superOnBackPressed. The negative button has no
 * handler attached.
 */
package com.bravevo.remeet.modules.main

import com.afollestad.materialdialogs.MaterialDialog

internal class MainActivityOnBackPressedClosure(private val activity: MainActivity) : (MaterialDialog.Builder) -> Unit {

    override fun invoke(builder: MaterialDialog.Builder) {
        builder.title("提示")
        builder.content("是否关闭Remeet？")
        builder.positiveText("关闭")
        builder.negativeText("取消")
        // Confirming runs the activity's default back handling
        builder.onPositive { _, _ ->
            activity.superOnBackPressed()
        }
    }
}
