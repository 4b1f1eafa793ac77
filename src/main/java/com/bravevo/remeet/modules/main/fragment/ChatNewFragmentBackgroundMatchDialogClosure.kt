/*
 * Sets up the background-match prompt on a PeggyDialog builder and attaches a button listener. The
 * listener sends the user to the home screen and sets ChatControl.isBackgroundMatch. It then
 * schedules the hint sound and, unless muted, the matching music. Matching is started through the
 * fragment's own start button only when ChatFlow is not already in MATCHING.
 */
package com.bravevo.remeet.modules.main.fragment

import android.content.Context
import android.content.Intent
import android.widget.Button
import com.bravevo.remeet.R
import com.bravevo.remeet.extension.delay
import com.bravevo.remeet.modules.chat.ChatControl
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.`object`.Music
import com.bravevo.remeet.ui.PeggyDialog

class ChatNewFragmentBackgroundMatchDialogClosure(val fragment: ChatNewFragment) : (PeggyDialog.Builder) -> Unit {

    override fun invoke(builder: PeggyDialog.Builder) {
        builder.content = "当前在线人数较少\n每天晚上8:30之后人更多哦~"
        builder.titleColor = "#ff03a9f4"
        builder.title = "打开后台匹配"
        builder.button = "打开后台匹配继续等"
        builder.waitButton = "晚上8:30之后再来看看"
        builder.dialogType = PeggyDialog.Builder.BACKGROUND

        // Opening the home launcher first puts the app in the background before matching starts or
        // resumes.
        builder.listener = {

            val launcherIntent = Intent(Intent.ACTION_MAIN)
            launcherIntent.addCategory(Intent.CATEGORY_HOME)
            fragment.startActivity(launcherIntent)

            ChatControl.isBackgroundMatch = true
            if (ChatFlow.status != ChatFlow.MATCHING) {
                // Reuses the start button's click path to begin matching. The fragment must still
                // have a view here, or the non-null assertion throws.
                fragment.view!!.findViewById<Button>(R.id.startMatchBtn).performClick()
                delay(300, {

                    Music.playBackgroundMatchHint(fragment.mActivity as Context)
                    if (!fragment.isMute) {
                        // Posts MSG_PLAY_MATCH 3000 ms later, so the matching music follows the
                        // hint instead of overlapping it.
                        fragment.handler.sendEmptyMessageDelayed(fragment.MSG_PLAY_MATCH, 3000)
                    }
                })
            } else {
                // When already matching, only the sounds are scheduled, with the same delay as the
                // other branch.
                delay(300, {

                    Music.playBackgroundMatchHint(fragment.mActivity as Context)
                    if (!fragment.isMute) {
                        fragment.handler.sendEmptyMessageDelayed(fragment.MSG_PLAY_MATCH, 3000)
                    }
                })
            }
        }
    }
}
