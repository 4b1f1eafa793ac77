/*
 * ChatService variant that runs in the foreground. Each start command posts a persistent
 * notification whose tap opens MainActivity. It then defers to ChatService's onStartCommand for
 * the rest of the start handling and for the returned restart mode.
 */
package com.bravevo.remeet.modules.chat

import android.app.PendingIntent
import android.content.Intent
import android.os.IBinder

import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.`object`.NotificationUtil
import com.bravevo.remeet.util.XLog

class SupportOChatService : ChatService() {

    override val TAG = "SupportOChatService"

    override fun onBind(intent: Intent?): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        XLog.i(TAG, "onCreate")
        // Posted on every start command, before the parent logic runs.
        NotificationUtil.buildForegroundNotification("Remeet", "Remeet正在运行", pendingIntent, this)
        return super.onStartCommand(intent, flags, startId)
    }

}
