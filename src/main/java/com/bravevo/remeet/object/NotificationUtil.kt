/*
 * Builds and shows the app's notifications, picking a channel-based path on Android O (API 26) and
 * above and a plain Notification.Builder path on older devices. Each public method checks
 * Build.VERSION.SDK_INT and either builds the notification itself or hands off to an O-only helper
 * that first registers a NotificationChannel and then builds against that channel id. Ordinary
 * notifications are posted through NotificationManager.notify under an integer id. Foreground and
 * keep-alive notifications go to Service.startForeground instead, on a separate low-importance
 * channel. The id defaults to ChatService.REMEET_NOTIFICATION and the context defaults to
 * Global.context.
 */
package com.bravevo.remeet.`object`

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build

import com.bravevo.remeet.R
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.modules.chat.ChatService

object NotificationUtil {

    val TAG:String = "NotificationUtil"

    // 推送匹配通知
    fun buildMatchNotification(title:String, content:String, pendingIntent: PendingIntent,
                          context:Context = Global.context, id: Int = ChatService.REMEET_NOTIFICATION) {
        // Channels and the two-argument Builder constructor exist only from API 26, so older
        // devices take the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildOMatchNotification(title, content, pendingIntent, context, id)
        } else {
            // The single-argument Builder has no channel, so on these versions the priority and
            // defaults set below decide how the notification alerts.
            val builder:Notification.Builder = Notification.Builder(context)
            val notificationManager:NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            builder
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContentText(content)
                .setTicker(content)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
            val notification = builder.build()
            // Assigned after build(), so it replaces whatever defaults the builder produced with
            // the sound flag alone.
            notification.defaults = Notification.DEFAULT_SOUND
            // Posting again with the same id replaces the notification already shown under that id
            // instead of adding a second one.
            notificationManager.notify(id, notification)
        }
    }

    // 推送大于O版本的匹配推送
    @TargetApi(Build.VERSION_CODES.O)
    fun buildOMatchNotification(title:String, content:String,
                                pendingIntent: PendingIntent,
                                context:Context = Global.context,
                                id: Int = ChatService.REMEET_NOTIFICATION) {
        // The channel id is the notification id as a string (id 3 gives channel "3"), and the
        // title doubles as the channel name users see in system settings.
        val notificationChannel = NotificationChannel(
            id.toString(),
            title,
            NotificationManager.IMPORTANCE_HIGH)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(notificationChannel)
        // From O onward the channel's IMPORTANCE_HIGH sets how the notification alerts, and the
        // setPriority call below is ignored.
        val builder: Notification.Builder = Notification.Builder(context, id.toString())
        builder
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setContentTitle(title)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setContentText(content)
            .setTicker(content)
            .setPriority(Notification.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
        val notification = builder.build()
        // No defaults are set on this path; the channel decides sound.
        manager.notify(id, notification)
    }


    // 构造 Notification
    fun buildNotification(title:String, content:String,
                          pendingIntent: PendingIntent,
                          context:Context = Global.context,
                          id: Int = ChatService.REMEET_NOTIFICATION) {
        // Builds the same notification as buildMatchNotification, differing only in that its O
        // helper is private.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildONotification(title, content, pendingIntent, context, id)
        } else {
            val builder:Notification.Builder = Notification.Builder(context)
            val notificationManager:NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            builder
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContentText(content)
                .setTicker(content)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
            val notification = builder.build()
            notification.defaults = Notification.DEFAULT_SOUND
            notificationManager.notify(id, notification)
        }
    }

    // 8.0版本以上推送
    @TargetApi(Build.VERSION_CODES.O)
    private fun buildONotification(title:String, content:String,
                          pendingIntent: PendingIntent,
                          context:Context = Global.context,
                          id: Int = ChatService.REMEET_NOTIFICATION) {
        // Uses the same channel id string as buildOMatchNotification, so both methods post into
        // one channel for a given id.
        val notificationChannel = NotificationChannel(
            id.toString(),
            title,
            NotificationManager.IMPORTANCE_HIGH)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(notificationChannel)
        val builder: Notification.Builder = Notification.Builder(context, id.toString())
        builder
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setContentTitle(title)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setContentText(content)
            .setTicker(content)
            .setPriority(Notification.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
        val notification = builder.build()
        manager.notify(id, notification)
    }



    // 构造前台服务通知
    fun buildForegroundNotification(title:String, content:String,
                          pendingIntent: PendingIntent,
                          service: Service,
                          context:Context = Global.context,
                          id: Int = ChatService.REMEET_NOTIFICATION) {
        // The O helper is not passed context; it uses the service for both the system service and
        // the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildOForegroundNotification(title, content, pendingIntent, service, id)
        } else {
            val builder:Notification.Builder = Notification.Builder(context)
            builder
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContentText(content)
                .setTicker(content)
                .setPriority(Notification.PRIORITY_LOW)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
            val notification = builder.build()
            notification.defaults = Notification.DEFAULT_SOUND
            // startForeground both shows the notification under id and marks the service as
            // foreground.
            service.startForeground(id, notification)
        }
    }


    /**
     * Registers a channel at IMPORTANCE_LOW and starts the service in the foreground with a
     * notification built on it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun buildOForegroundNotification(title:String, content:String,
                                   pendingIntent: PendingIntent,
                                   service: Service,
                                   id: Int = ChatService.REMEET_NOTIFICATION) {
        // The "_low" suffix keeps this channel apart from the high-importance channel for the same
        // id (id 5 gives "5_low" rather than "5").
        val notificationChannel = NotificationChannel(
            "${id}_low", title, NotificationManager.IMPORTANCE_LOW)
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(notificationChannel)
        val builder: Notification.Builder = Notification.Builder(service, "${id}_low")
        // On O and later, sound, vibration and lights come from the channel, so the null sound,
        // null vibrate and zero lights set here have no effect there.
        builder
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setContentTitle(title)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setContentText(content)
            .setTicker(content)
            .setVibrate(null)
            .setLights(0, 0, 0)
            .setPriority(Notification.PRIORITY_LOW)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setSound(null)
        val notification = builder.build()
        service.startForeground(id, notification)
    }

    /**
     * The title is always User.nickName; only the body text is taken as a parameter, defaulting to
     * a fixed string.
     */
    fun keepAliveNotification(service:Service,pendingIntent: PendingIntent, content:String="Remeet后台运行中",
                              id: Int = ChatService.REMEET_NOTIFICATION) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            keepAliveONotification(service, pendingIntent, content, id)
        } else {
            // No defaults are assigned on this path, unlike buildForegroundNotification, so
            // together with the null sound and vibration it stays silent.
            val builder:Notification.Builder = Notification.Builder(context)
            builder
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setContentTitle(User.nickName)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setVibrate(null)
                .setLights(0, 0, 0)
                .setContentText(content)
                .setTicker(content)
                .setPriority(Notification.PRIORITY_LOW)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSound(null)
            val notification = builder.build()
            // The same id as the other methods means this replaces any notification already shown
            // under that id.
            service.startForeground(id, notification)
        }
    }

    /**
     * Keeps the service in the foreground with a low-importance notification titled with the
     * user's nickname.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun keepAliveONotification(service: Service, pendingIntent: PendingIntent, content: String,
                                       id: Int = ChatService.REMEET_NOTIFICATION) {
        // Shares the "${id}_low" channel id with buildOForegroundNotification, and here names it
        // after User.nickName.
        val notificationChannel = NotificationChannel(
            "${id}_low", User.nickName, NotificationManager.IMPORTANCE_LOW)
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(notificationChannel)
        val builder: Notification.Builder = Notification.Builder(service, "${id}_low")
        // Only this O+ path marks the notification ongoing (setOngoing(true)), so it can't be
        // swiped away.
        builder
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setContentTitle(User.nickName)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setContentText(content)
            .setTicker(content)
            .setPriority(Notification.PRIORITY_LOW)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setOngoing(true)
            .setSound(null)
        val notification = builder.build()
        service.startForeground(id, notification)
    }

    /**
     * Defaults to ChatService.REMEET_IM_NOTIFICATION, not REMEET_NOTIFICATION, so without an
     * argument it cancels a different id from the one the build methods use.
     */
    fun clearNotification(id: Int = ChatService.REMEET_IM_NOTIFICATION) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(id)
    }

    fun clearForegroundNotification(service: Service) {
        // Passing true also removes the foreground notification; the service itself keeps running.
        service.stopForeground(true)
    }


}
