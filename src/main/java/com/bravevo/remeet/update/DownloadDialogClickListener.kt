/*
 * Starts the update download when the download dialog's positive button is pressed. It fires
 * downloadStart, enqueues the URL, then polls progress for the returned download id.
 */
package com.bravevo.remeet.update

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

import com.bravevo.remeet.common.Update

class DownloadDialogClickListener(private val info: Update) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        UpdateManager.downloadStart()
        UpdateManager.updateProgress(
                UpdateManager.update(info.updateUrl.run {
                    if (!startsWith("http") && !startsWith("https")) // 补全协议
                        "https://$this"
                    else
                        this
                }))
    }
}
