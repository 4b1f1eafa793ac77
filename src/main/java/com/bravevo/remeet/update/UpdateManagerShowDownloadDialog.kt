/*
 * Shows the new-version prompt on the current activity, or nothing when activity is null, adding a
 * mobile-data warning when Wi-Fi is not connected; an outside touch cannot dismiss it, and the
 * download button passes the update info to DownloadDialogClickListener.
 */
package com.bravevo.remeet.update

import com.bravevo.remeet.common.Update
import com.bravevo.remeet.extension.showDialog

internal suspend fun UpdateManager.showDownloadDialog(info: Update) {
    activity?.showDialog {
        title("发现新版本")
        if (!isWifiConnected())
            content("当前处于流量状态！\n${info.updateContent}")
        else
            content(info.updateContent)
        positiveText("立刻下载")
        canceledOnTouchOutside(false)
        keyListener(DownloadDialogKeyListener)
        onPositive(DownloadDialogClickListener(info))
    }
}
