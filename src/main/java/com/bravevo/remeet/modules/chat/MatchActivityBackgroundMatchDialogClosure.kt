/*
 * Configures the background-match prompt dialog, whose button sends the user to the home screen
 * and keeps matching running in the background.
 */
package com.bravevo.remeet.modules.chat

import android.content.Intent
import com.bravevo.remeet.extension.delay
import com.bravevo.remeet.`object`.Music
import com.bravevo.remeet.ui.PeggyDialog

internal class MatchActivityBackgroundMatchDialogClosure(private val activity: MatchActivity) : (PeggyDialog.Builder) -> Unit {

    override fun invoke(builder: PeggyDialog.Builder) {
        builder.content = "当前在线人数较少\n每天晚上7:00之后人更多哦~"
        builder.button = "去后台继续匹配"
        // These are the same steps as the success-dialog callback: open the home screen, stop the
        // music, flag background matching, then play the hint after 300 ms.
        builder.listener = {
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            activity.startActivity(home)
            Music.stopMusic()
            ChatControl.isBackgroundMatch = true
            delay(300) { Music.playBackgroundMatchHint(activity) }
        }
    }
}
