/*
 * Keeps the app's chat-state notifications in step with the chat flow. In onCreate it registers
 * screen and download-complete receivers and an EventBus subscription, and onDestroy releases
 * every one of them. ChatNotify events map each ChatFlow state to a notification whose
 * PendingIntent opens the matching screen. AppStatus events do the same from ChatFlow.status when
 * the app goes to the background, and clear the foreground notification when it returns.
 * NotificationEvent posts or clears a single IM notification. Several paths call stopForeground or
 * clearForegroundNotification before keepAliveNotification.
 */
package com.bravevo.remeet.modules.chat

import android.app.PendingIntent
import android.app.PendingIntent.FLAG_CANCEL_CURRENT
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import android.os.Message

import com.bravevo.remeet.AbsApplication
import com.bravevo.remeet.common.AppStatus
import com.bravevo.remeet.common.User
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.`object`.Constant
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.Music
import com.bravevo.remeet.`object`.NotificationUtil
import com.bravevo.remeet.ui.ChatType
import com.bravevo.remeet.update.InstallReceiver
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.event.im.NotificationEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

open class ChatService : Service() {

    /**
     * These are notification ids. REMEET_IM_NOTIFICATION is also the request code of the IM
     * PendingIntent, which keeps it apart from the request-code-0 intents used elsewhere.
     */
    companion object {
        val REMEET_NOTIFICATION: Int = 8011
        val REMEET_IM_NOTIFICATION: Int = 8012
        val REMEET_MATCH_NOTIFICATION: Int = 8013
    }

    /**
     * It is open, so a subclass of this open service can log under its own tag.
     */
    open val TAG = "ChatService"
    val START_BACKGROUND_MATCH = 10086
    val receiver: InstallReceiver = InstallReceiver()

    /**
     * The two screen receivers below set it. It starts true and changes when ACTION_SCREEN_OFF or
     * ACTION_SCREEN_ON arrives.
     */
    var isScreenOn = true

    private val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            isScreenOn = false
            XLog.i(TAG, "screenOff")
        }
    }

    private val screenOnReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            isScreenOn = true
            XLog.i(TAG, "screenOn")

            ChatControl.isBackgroundMatch
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()

        // Screen on and off broadcasts reach only receivers registered in code, so they are
        // registered here for as long as the service lives.
        registerReceiver(screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))

        registerReceiver(screenOnReceiver, IntentFilter(Intent.ACTION_SCREEN_ON))

        // This is paired with the unregister in onDestroy. Until then, the three @Subscribe
        // methods receive their events.
        EventBus.getDefault().register(this)

        registerReceiver(receiver,
                IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        XLog.i(TAG, "onStartCommand")
        // It only logs. The service's work is driven by the receivers and EventBus subscriptions
        // set up in onCreate.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Passing true removes the foreground notification as well as leaving the foreground
        // state.
        stopForeground(true)
        XLog.i(TAG, "onDestroy")
        // A null token removes every pending callback and message on this handler, so none runs
        // after destruction.
        handler.removeCallbacksAndMessages(null)
        // Each unregister mirrors a register in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two sets must stay matched.
        unregisterReceiver(screenOffReceiver)
        unregisterReceiver(screenOnReceiver)
        unregisterReceiver(receiver)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            msg?.apply {
                when (msg.what) {
                }
            }

        }
    }

    /**
     * MAIN mode delivers on the UI thread, whatever thread posted the event. It branches on the
     * event's type, not on ChatFlow.status, and a type that matches no branch does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(chatNotify: ChatNotify) {
        var chatIntent: PendingIntent? = null
        val type = chatNotify.type
        if (type == ChatFlow.MATCHING) {
            // Every PendingIntent in this method uses request code 0 with FLAG_CANCEL_CURRENT, so
            // an earlier pending intent for the same activity is cancelled and replaced.
            val persistentIntent = PendingIntent.getActivity(this, 0,
                    Intent(this, MainActivity::class.java), FLAG_CANCEL_CURRENT)

            NotificationUtil.clearForegroundNotification(this)

            XLog.i(TAG, "matching...")

            NotificationUtil.buildMatchNotification("匹配中...", "正在为您寻找聊天对象", persistentIntent, this,
                    REMEET_MATCH_NOTIFICATION)

        }
        else if (type == ChatFlow.MATCHED) {
            val user: User? = chatNotify.user
            chatIntent = PendingIntent.getActivity(this, 0,
                    Intent(this, PreparedActivity::class.java), FLAG_CANCEL_CURRENT)

            NotificationUtil.buildMatchNotification("匹配到人了!!!!!",
                    "为你匹配到了 " + (user?.nickname) + '，' + "点击进入聊天!", chatIntent, this,
                    REMEET_MATCH_NOTIFICATION)

            XLog.i(TAG, "匹配到人了，挂通知")
        }
        else if (type == ChatFlow.CHATTING) {
            // This runs only with the app in the background. In the foreground, a CHATTING event
            // posts nothing and leaves the music playing.
            if ((Global.application as AbsApplication).isBackground) {
                // Voice chats open ChatActivity directly. Any other chat type goes through
                // TransferActivity with JUMP_AIM set to TEXT_MATCH_CHAT.
                chatIntent = if (ChatFlow.chatType == ChatType.VOICE) {
                    PendingIntent.getActivity(this, 0,
                            Intent(this, ChatActivity::class.java), FLAG_CANCEL_CURRENT)
                } else {
                    PendingIntent.getActivity(this, 0,
                            Intent(this, TransferActivity::class.java).apply {
                                this.putExtra(IntentKey.JUMP_AIM, TransferActivity.TEXT_MATCH_CHAT)
                            }, FLAG_CANCEL_CURRENT)
                }
                NotificationUtil.keepAliveNotification(this, chatIntent)
                Music.stopMusic()
            }
        }
        else if (type == ChatFlow.NORMAL) {
            XLog.i(TAG, "清除通知")
            // It clears the match notification and leaves the foreground state before posting the
            // keep-alive notification. The two phone branches below repeat these steps with a
            // different target activity.
            NotificationUtil.clearNotification(REMEET_MATCH_NOTIFICATION)
            stopForeground(true)
            chatIntent = PendingIntent.getActivity(this, 0,
                    Intent(this, MainActivity::class.java),
                    FLAG_CANCEL_CURRENT)
            NotificationUtil.keepAliveNotification(this, chatIntent)
        }else if(type==ChatFlow.PHONE_RECEIVECALL){
            XLog.i(TAG, "RECEIVECALL")
            NotificationUtil.clearNotification(REMEET_MATCH_NOTIFICATION)
            stopForeground(true)
            chatIntent = PendingIntent.getActivity(this, 0,
                Intent(this, ReceiveCallChatActivity::class.java),
                FLAG_CANCEL_CURRENT)
            NotificationUtil.keepAliveNotification(this, chatIntent)
        } else if(type==ChatFlow.PHONE_CALL){
            XLog.i(TAG, "CALL")
            NotificationUtil.clearNotification(REMEET_MATCH_NOTIFICATION)
            stopForeground(true)
            chatIntent = PendingIntent.getActivity(this, 0,
                Intent(this, CallActivity::class.java),
                FLAG_CANCEL_CURRENT)
            NotificationUtil.keepAliveNotification(this, chatIntent)
        }
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread. It reads
     * ChatFlow.status at the moment of the event, not data carried by the event.
     */
    @Subscribe
    fun onAppStatus(appStatus: AppStatus) {
        when (appStatus.type) {
            Constant.APP_BACKGROUND -> {
                //应用已变为后台状态

                XLog.i(TAG, "应用已变为后台状态")
                val status = ChatFlow.status
                // Each status picks the activity that the keep-alive notification opens.
                // PHONE_CALL uses CallChatActivity here, unlike CallActivity in onMessageEvent.
                // NORMAL, CHATTING and unlisted statuses open MainActivity.
                if (status == ChatFlow.NORMAL) {
                    val chatIntent = PendingIntent.getActivity(this, 0,
                            Intent(this, MainActivity::class.java), FLAG_CANCEL_CURRENT)
                    NotificationUtil.keepAliveNotification(this, chatIntent)
                    XLog.i(TAG, "聊天状态 -> 普通")
                }
                else if (status == ChatFlow.CHATTING) {
                    val chatIntent = PendingIntent.getActivity(this, 0,
                            Intent(this, MainActivity::class.java), FLAG_CANCEL_CURRENT)
                    XLog.i(TAG, "聊天状态 -> 聊天中")
                    NotificationUtil.keepAliveNotification(this, chatIntent)
                }
                else if (status == ChatFlow.MATCHING) {
                    val chatIntent = PendingIntent.getActivity(this, 0,
                            Intent(this, MainActivity::class.java), FLAG_CANCEL_CURRENT)
                    // MATCHING and both phone states clear the foreground notification first,
                    // while NORMAL, CHATTING and the fallback do not.
                    NotificationUtil.clearForegroundNotification(this)
                    NotificationUtil.keepAliveNotification(this, chatIntent)
                    XLog.i(TAG, "聊天状态 -> 匹配中")
                }
                else if (status == ChatFlow.PHONE_CALL) {
                    val chatIntent = PendingIntent.getActivity(this, 0,
                        Intent(this, CallChatActivity::class.java), FLAG_CANCEL_CURRENT)
                    NotificationUtil.clearForegroundNotification(this)
                    NotificationUtil.keepAliveNotification(this, chatIntent)
                    XLog.i(TAG, "聊天状态 -> 发起语音通话成功")
                }
                else if (status == ChatFlow.PHONE_RECEIVECALL) {
                    val chatIntent = PendingIntent.getActivity(this, 0,
                        Intent(this, ReceiveCallChatActivity::class.java), FLAG_CANCEL_CURRENT)
                    NotificationUtil.clearForegroundNotification(this)
                    NotificationUtil.keepAliveNotification(this, chatIntent)
                    XLog.i(TAG, "聊天状态 -> 接收语音通话成功")
                }
                else {
                    val chatIntent = PendingIntent.getActivity(this, 0,
                            Intent(this, MainActivity::class.java), FLAG_CANCEL_CURRENT)
                    NotificationUtil.keepAliveNotification(this, chatIntent)
                    XLog.i(TAG, "聊天状态 -> " + ChatFlow.status)
                }
            }
            Constant.APP_FOREGROUND -> {
                //应用已变为前台状态

                XLog.i(TAG, "应用已变为前台状态")
                // Only clearForegroundNotification is called here, and no keep-alive notification
                // is posted on return to the foreground.
                NotificationUtil.clearForegroundNotification(this)
            }
        }
    }

    /**
     * This runs on the posting thread. The getString call below throws JSONException when the
     * message JSON has no id, and that exception leaves this subscriber.
     */
    @Subscribe
    @Throws(JSONException::class)
    fun buildNotification(notification: NotificationEvent) {

        when (notification.type) {

            NotificationEvent.IM_MESSAGE -> {

                // The clear happens before the background check, so a new IM message removes the
                // previous notification even while the app is in the foreground.
                NotificationUtil.clearNotification(REMEET_IM_NOTIFICATION)

                if ((Global.application as AbsApplication).isBackground) {
                    val chatMessage = notification.data

                    // FLAG_CANCEL_CURRENT matters here because extras are not part of
                    // PendingIntent matching. Without it, a tap could carry the SESSION_ID of an
                    // earlier message.
                    val sessionIntent = PendingIntent.getActivity(this, REMEET_IM_NOTIFICATION,
                            Intent(this, TransferActivity::class.java).apply {
                                this.putExtra(IntentKey.JUMP_AIM, TransferActivity.TEXT_CHAT)
                                this.putExtra(IntentKey.SESSION_ID,
                                        chatMessage.jsonObject.getString("id"))
                            }, FLAG_CANCEL_CURRENT)

                    NotificationUtil.buildNotification(chatMessage.title, chatMessage.content,
                            sessionIntent, this, REMEET_IM_NOTIFICATION)
                }
            }
            // This clears only the IM notification and leaves the match and keep-alive
            // notifications alone.
            NotificationEvent.CLEAR_IM -> {

                NotificationUtil.clearNotification(REMEET_IM_NOTIFICATION)
            }
        }
    }
}
