/*
 * Handles the success dialog's button by moving the user to the home screen, stopping music,
 * marking matching as running in the background, playing the hint after 300 ms, and closing the
 * dialog.
 */
package com.bravevo.remeet.modules.chat

import android.content.Intent
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.extension.delay
import com.bravevo.remeet.`object`.Music

internal class MatchActivitySuccessDialogClosure1x1(private val activity: MatchActivity) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        activity.startActivity(home)
        Music.stopMusic()
        ChatControl.isBackgroundMatch = true
        delay(300) { Music.playBackgroundMatchHint(activity) }
        dialog.dismiss()
    }

}
