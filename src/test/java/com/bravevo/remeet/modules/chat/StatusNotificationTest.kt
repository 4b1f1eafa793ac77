/*
 * Checks that chat-state events posted on EventBus make ChatService post notifications whose
 * content intents open the screen for that state. The first test walks one service through
 * matching, matched, voice and text chatting, calling, receiving a call, the app going to the
 * background, and back to normal. After each post it reads either the posted match notification or
 * the service's last foreground notification. The other two tests start SupportOChatService
 * instead: one checks its running notification, the other the importance of a match notification
 * posted after the keep-alive one. ChatFlow.status and chatType are global, so the After method
 * restores them.
 */
package com.bravevo.remeet.modules.chat

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.bravevo.remeet.common.AppStatus
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.`object`.Constant
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.NotificationUtil
import com.bravevo.remeet.ui.ChatType
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.bravevo.remeet.common.User as Card

@RunWith(RobolectricTestRunner::class)
class StatusNotificationTest {
    /**
     * Taken from the Robolectric application, so notifications posted by the services built here
     * appear in activeNotifications.
     */
    private val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @After
    fun reset() {
        ChatFlow.status = ChatFlow.NORMAL
        ChatFlow.chatType = ChatType.VOICE
    }

    /**
     * Reads back the Intent wrapped in a notification's PendingIntent, which Robolectric's shadow
     * keeps.
     */
    private fun opens(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun chatStatesPostNotificationsThatOpenTheirScreens() {
        val controller = Robolectric.buildService(ChatService::class.java).create()
        val service = shadowOf(controller.get())

        EventBus.getDefault().post(ChatNotify(ChatFlow.MATCHING, null))
        // `single` fails on zero or several matches, so each match state must replace the earlier
        // match notification rather than add another one.
        val matching = manager.activeNotifications.single { it.id == ChatService.REMEET_MATCH_NOTIFICATION }.notification
        assertEquals("匹配中...", matching.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(MainActivity::class.java.name, opens(matching).component!!.className)

        // A card with only a nickname is enough: the matched text embeds it as "为你匹配到了
        // <nickname>，点击进入聊天!".
        EventBus.getDefault().post(ChatNotify(ChatFlow.MATCHED, Gson().fromJson("{\"nickname\":\"小美\"}", Card::class.java)))
        val matched = manager.activeNotifications.single { it.id == ChatService.REMEET_MATCH_NOTIFICATION }.notification
        assertEquals("为你匹配到了 小美，点击进入聊天!", matched.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(PreparedActivity::class.java.name, opens(matched).component!!.className)

        // Chatting changes the foreground notification, not the match one, and the screen it opens
        // depends on ChatFlow.chatType at the time of the post.
        EventBus.getDefault().post(ChatNotify(ChatFlow.CHATTING, null))
        assertEquals(ChatActivity::class.java.name, opens(service.lastForegroundNotification).component!!.className)
        ChatFlow.chatType = ChatType.WORD
        // With WORD type the notification goes through TransferActivity with JUMP_AIM set to
        // TEXT_MATCH_CHAT.
        EventBus.getDefault().post(ChatNotify(ChatFlow.CHATTING, null))
        val text = opens(service.lastForegroundNotification)
        assertEquals(TransferActivity::class.java.name, text.component!!.className)
        assertEquals(TransferActivity.TEXT_MATCH_CHAT, text.getIntExtra(IntentKey.JUMP_AIM, 0))

        EventBus.getDefault().post(ChatNotify(ChatFlow.PHONE_CALL, null))
        assertEquals(CallActivity::class.java.name, opens(service.lastForegroundNotification).component!!.className)
        EventBus.getDefault().post(ChatNotify(ChatFlow.PHONE_RECEIVECALL, null))
        assertEquals(ReceiveCallChatActivity::class.java.name, opens(service.lastForegroundNotification).component!!.className)

        // The background case reads the current ChatFlow.status instead of an event state, so
        // PHONE_CALL here leads to CallChatActivity rather than the CallActivity the PHONE_CALL
        // event opened.
        ChatFlow.status = ChatFlow.PHONE_CALL
        EventBus.getDefault().post(AppStatus(Constant.APP_BACKGROUND))
        assertEquals(CallChatActivity::class.java.name, opens(service.lastForegroundNotification).component!!.className)

        // Returning to NORMAL cancels the match notification and points the foreground
        // notification back at main.
        EventBus.getDefault().post(ChatNotify(ChatFlow.NORMAL, null))
        assertNull(manager.activeNotifications.firstOrNull { it.id == ChatService.REMEET_MATCH_NOTIFICATION })
        assertEquals(MainActivity::class.java.name, opens(service.lastForegroundNotification).component!!.className)
        controller.destroy()
    }

    @Test
    fun foregroundServiceNotificationOpensMain() {
        // Start flags 0 and start id 1; the running notification is checked only after this start
        // command.
        val controller = Robolectric.buildService(SupportOChatService::class.java).create().startCommand(0, 1)
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("Remeet正在运行", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, opens(notification).component!!.className)
        controller.destroy()
    }

    @Test
    fun aMatchNotificationAfterTheForegroundOneKeepsHighImportance() {
        val controller = Robolectric.buildService(SupportOChatService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        val intent = PendingIntent.getActivity(service, 0, Intent(service, MainActivity::class.java), PendingIntent.FLAG_CANCEL_CURRENT)
        // The keep-alive notification is posted first, because the case under test is a match
        // notification that follows it.
        NotificationUtil.keepAliveNotification(service, intent)
        NotificationUtil.buildMatchNotification("匹配到人了!!!!!", "点击进入聊天!", intent, service)
        // Here the match notification is looked up under REMEET_NOTIFICATION, not
        // REMEET_MATCH_NOTIFICATION.
        val posted = manager.activeNotifications.single { it.id == ChatService.REMEET_NOTIFICATION }.notification
        // Importance is read from the notification's channel, because from API 26 on importance is
        // set per channel rather than per notification.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(posted.channelId).importance)
        controller.destroy()
    }
}
