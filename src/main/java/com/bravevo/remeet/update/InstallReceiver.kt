/*
 * Responds to the download manager's completion broadcast. It clears the client's updating flag,
 * runs UpdateManager's finish callback and then starts the APK install.
 */
package com.bravevo.remeet.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.bravevo.remeet.`object`.Client
import com.bravevo.remeet.util.XLog

class InstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        XLog.i("InstallReceiver", "下载完成")
        // When intent or action is null, Kotlin's nullable equals returns false, so nothing
        // happens.
        if (intent?.action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            Client.isUpdating = false
            UpdateManager.downloadFinish.invoke()
            UpdateManager.installApk()
        }
    }
}
