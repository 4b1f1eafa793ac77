/*
 * Shows a prompt after the update has finished downloading, with only an install button; outside
 * touches do not close it, back presses are swallowed and logged, and pressing install runs
 * installApk inside asyncUI.
 */
package com.bravevo.remeet.update

import android.view.KeyEvent
import com.bravevo.remeet.common.Update
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.util.XLog

internal suspend fun UpdateManager.showInstallDialog(info: Update) {
    activity?.showDialog {
        title("发现新版本，已经下载完毕")
        content(info.updateContent)
        positiveText("安装")
        canceledOnTouchOutside(false)
        // Returning true consumes the back key so it cannot dismiss the dialog, while other keys
        // return false and are handled normally.
        keyListener { _, _, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                XLog.i(TAG, "拦截返回事件")
                true
            } else false
        }
        onPositive { _, _ ->
            asyncUI {
                installApk()
            }
        }
    }
}
