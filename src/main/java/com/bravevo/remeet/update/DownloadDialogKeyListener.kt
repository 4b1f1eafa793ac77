/*
 * Consumes the back key on the download dialog so it cannot be closed that way; other keys return
 * false and keep their default handling.
 */
package com.bravevo.remeet.update

import android.content.DialogInterface
import android.view.KeyEvent

import com.bravevo.remeet.util.XLog

object DownloadDialogKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            XLog.i(UpdateManager.TAG, "拦截返回事件")
            true
        } else {
            false
        }
    }
}
