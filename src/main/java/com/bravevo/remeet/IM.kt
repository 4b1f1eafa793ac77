/*
 * Wires the app into the NIM instant-messaging SDK and turns its traffic into EventBus events.
 * init() must run first: it starts the SDK in every process, but sets up the UI kit only in the
 * main process. It signs in again with any stored account, and it installs the avatar-click
 * handler. login() and logout() start and stop the two observers. Incoming P2P custom
 * notifications are read as JSON commands with an integer "id" and are routed by dealMessage to
 * call, friend and profile events. Ordinary incoming messages become notification events unless
 * that chat is on screen. The send helpers post P2P text, audio and moment messages.
 */
package com.bravevo.remeet

import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bravevo.remeet.extension.toRemeetUserInfo
import com.bravevo.remeet.modules.moment.PhotoActivity
import com.bravevo.remeet.modules.transfer.UserApiImpl
import com.bravevo.remeet.nim.NimSDKOptionConfig
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.`object`.Voice
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.session.SessionEventListener
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nim.uikit.custom.Moment
import com.netease.nim.uikit.custom.MomentAttachment
import com.netease.nim.uikit.dto.RemeetUserInfo
import com.netease.nim.uikit.event.ReceiveDeleteSession
import com.netease.nim.uikit.event.call.ReceiveCall
import com.netease.nim.uikit.event.call.ReceiveCancel
import com.netease.nim.uikit.event.call.ReceiveEnd
import com.netease.nim.uikit.event.call.ReceiveResponseNo
import com.netease.nim.uikit.event.call.ReceiveResponseOK
import com.netease.nim.uikit.event.call.ReceiveUserInfo
import com.netease.nim.uikit.event.im.AddFriendReponse
import com.netease.nim.uikit.event.im.AddFriendRequest
import com.netease.nim.uikit.event.im.NotificationEvent
import com.netease.nim.uikit.event.im.ReceivedCityAndQuestions
import com.netease.nim.uikit.event.im.RemeetLookUserInfo
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.mixpush.NIMPushClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.util.NIMUtil
import org.greenrobot.eventbus.EventBus
import java.io.File

class IM{
    companion object {
        /**
         * Drops non-P2P custom notifications; only peer-to-peer commands reach showCommandMessage.
         */
        private var commandObserver: Observer<CustomNotification> = Observer<CustomNotification> {
            if (it?.sessionType == SessionTypeEnum.P2P) {
                showCommandMessage(it)
            }
        }

        // 监听（收到消息）
        private var incomingMessageObserver = Observer<List<IMMessage>> { messages ->
            XLog.i("Nim~~~","incomingMessages: ${messages.map { it.fromNick + ": " + it.content }}")
            // Only the first message of a batch is announced, so three messages arriving together
            // produce one notification showing the first sender's nick and content.
            if (messages != null && messages.isNotEmpty()) {
                val message = messages.first()
                val sessionId = message.sessionId
                // No notification is posted while the chat screen for this session is showing,
                // because the user already sees the message there.
                if (!P2PMessageActivity.isSessionForeground(sessionId)) {
                    val event = NotificationEvent().apply {
                        type = NotificationEvent.IM_MESSAGE
                        data = NotificationEvent.Data().apply {
                            title = message.fromNick
                            content = message.content
                            // This is org.json rather than fastjson; the session id is carried so
                            // that tapping the notification can open the right chat.
                            jsonObject = org.json.JSONObject().apply { put("id", message.sessionId) }
                        }
                    }
                    EventBus.getDefault().post(event)
                }
            }
        }

        @JvmStatic
        fun init(){
            // Registering push is done before NIMClient.init.
            val application = Global.application
            NIMPushClient.registerMiPush(
                application,
                "remeetxiaomipush",
                "YOUR_MI_APP_ID",
                "YOUR_MI_APP_KEY")
            NIMPushClient.registerHWPush(application, "开发者自身华为证书名称")

            //im账号登录
            val info = User.getImAccount()?.let { (uid, token) ->
                User.imEnable = true
                LoginInfo(uid, token)
            }

            val options = NimSDKOptionConfig.getSDKOptions(application)
            //初始化ImSdk
            NIMClient.init(application, info, options)
            if (NIMUtil.isMainProcess(application)) { //判断是否主进程
                NimUIKit.init(application)
                if (info != null) {
                    NimUIKit.setAccount(info.account)
                    // Observers are registered here only for the auto-login case; otherwise
                    // login() registers them after a successful manual login.
                    registerCommandObserver()
                }
            }
            // This listener is set outside the main-process check, so it is set in every process
            // that calls init.
            NimUIKit.setSessionListener(object : SessionEventListener {
                override fun onAvatarClicked(context: Context?, message: IMMessage?) {
                    message?.let {
                        if (it.fromAccount != User.id) {
                            // For a P2P message the session id is the other party's account, which
                            // is what lookOtherInfo is given.
                            UserApiImpl.lookOtherInfo(it.sessionId)
                        } else {
                            context?.apply {
                                val intent = Intent(this, PhotoActivity::class.java).apply {
                                    putExtra(IntentKey.IMAGE_PATH, User.headImg)
                                    // NEW_TASK is added because the supplied context may not be an
                                    // Activity.
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                startActivity(intent)
                            }
                        }
                    }
                }

                override fun onAvatarLongClicked(context: Context?, message: IMMessage?) {
                    return
                }


            })
        }

        fun login(callback: (Boolean) -> Unit = {}){
            // Signs in with the app's own user id and token; on success these are saved so that
            // the next init() signs in on its own.
            val account = User.id.toString()
            val token = User.TOKEN
            XLog.i("Nim~~","account=$account")
            NimUIKit.login(LoginInfo(account, token), object : RequestCallback<LoginInfo> {
                override fun onSuccess(loginInfo: LoginInfo) {
                    User.saveImAccount(loginInfo.account, loginInfo.token)
                    NimUIKit.setAccount(loginInfo.account)
                    XLog.i("Nim~~","imLogin success")
                    // The callback runs before the observers are registered, so any command that
                    // arrives in that short window is not observed.
                    callback.invoke(true)
                    //命令监听
                    registerCommandObserver()
                }

                override fun onFailed(code: Int) {
                    XLog.i("Nim~~","imLogin falied:$code")
                    // Both failure paths report false to the caller; the error code and throwable
                    // are only logged.
                    callback.invoke(false)
                }

                override fun onException(throwable: Throwable?) {
                    XLog.i("Nim~~","imLogin exception")
                    callback.invoke(false)
                }
            })

        }
        fun logout(){
            // Clearing the saved account first means the next init() starts without auto-login.
            User.clearImAccount()
            NimUIKit.logout()
            unregisterCommandObserver()
        }

        fun chatWith(context: Context, account: String) {
            NimUIKit.startP2PSession(context, account)
        }

        fun sendLikeTo(id: String){
            sendMessage(id, "我刚刚喜欢了你，一起聊聊吧")
            // The like text is always sent; the voice clip follows only if the user's own voice
            // file exists, and any error while sending it is printed and ignored.
            val voiceFile = Voice.getMyselfVoiceFile()
            if (voiceFile.exists())
            try {
                sendAudioMessage(id, voiceFile, User.audioLength)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        fun sendFriendTo(id: String?) {
            sendMessage(id, "我们已经成为好友啦，一起聊聊吧~")
        }

        fun sendMomemtTo(id: String, moment: Moment){
            sendMomentMessage(id, moment)
        }

        private fun sendMessage(id: String?, msg: String){
            // A null id sends nothing, with no error.
            if (id != null) {
                NIMClient.getService(MsgService::class.java).sendMessage(
                    MessageBuilder.createTextMessage(
                        id, SessionTypeEnum.P2P, msg
                    ), false
                )
            }
        }

        private fun sendAudioMessage(id: String, file: File, duration: Long){
            NIMClient.getService(MsgService::class.java).sendMessage(
                MessageBuilder.createAudioMessage(
                    id, SessionTypeEnum.P2P, file, duration
                ), false
            )
        }

        private fun sendMomentMessage(id: String, moment: Moment){
            NIMClient.getService(MsgService::class.java).sendMessage(
                MessageBuilder.createCustomMessage(
                    id, SessionTypeEnum.P2P, "hello", MomentAttachment(moment)
                ), false
            )
        }

        internal fun registerCommandObserver() {
            val serviceObserve = NIMClient.getService(MsgServiceObserve::class.java)
            // Passing true registers the observer and false removes it; the same object instances
            // are used both times, so unregister matches them.
            serviceObserve.observeCustomNotification(commandObserver, true)
            serviceObserve.observeReceiveMessage(incomingMessageObserver, true)
        }

        private fun unregisterCommandObserver() {
            val serviceObserve = NIMClient.getService(MsgServiceObserve::class.java)
            serviceObserve.observeCustomNotification(commandObserver, false)
            serviceObserve.observeReceiveMessage(incomingMessageObserver, false)

        }

        internal fun showCommandMessage(
            message: CustomNotification
        ) {

            val content = message.content
            try {
                // getIntValue gives 0 when "id" is missing, so such payloads still reach
                // dealMessage and fall through its when. Code 1 is skipped here. Content that is
                // not JSON throws, and the error is swallowed silently. For example, {"id":7} from
                // session "abc" ends up posting ReceiveCancel("abc").
                val json = JSON.parseObject(content)
                val id = json.getIntValue("id")
                if (id != 1) {
                    val sessionId = message.sessionId
                    dealMessage(sessionId, id, json)
                }
            } catch (ignore: Exception) {

            }
        }

        /**
         * Maps command codes 6 to 17 to events, and ignores any other code. Sticky posts (6, 11,
         * 16, 17) keep the latest event so that a screen which subscribes later, such as a call
         * screen opened in response, still gets it.
         */
        private fun dealMessage(sessionId: String, messageCode: Int, jsonObject: JSONObject) {
            val bus = EventBus.getDefault()
            when (messageCode) {
                //收到请求对方连接
                6 -> {
                    System.out.println("Nim~~~ ReceiveCall")
                    val user =
                        JSON.parseObject(
                            jsonObject.getString("userInfo"),
                            RemeetUserInfo::class.java
                        )
                    // The caller's profile comes as a nested JSON string under "userInfo", which
                    // is parsed into RemeetUserInfo.
                    bus.postSticky(ReceiveCall(user))
                }
                //收到取消请求
                7 -> {
                    System.out.println("Nim~~~ ReceiveCancel")
                    bus.post(ReceiveCancel(sessionId))
                }
                // 收到对方同意
                8 -> {
                    System.out.println("Nim~~~ ReceiveResponseOK OK")
                    // The channel name is stored before the event is posted, so subscribers
                    // reading ChatMessageProxy see the new value.
                    ChatMessageProxy.setChannelName(jsonObject.getString("channelName"))
                    bus.post(ReceiveResponseOK(ChatMessageProxy.getChannelName(), sessionId))
                }
                // 收到对方结束
                9 -> {
                    System.out.println("Nim~~~ ReceiveEnd")
                    bus.post(ReceiveEnd(sessionId))
                }
                // 收到对方拒绝
                10 -> {
                    System.out.println("Nim~~~ ReceiveResponseOK NO")
                    bus.post(ReceiveResponseNo(sessionId))
                }
                // 收到对方的信息
                11 -> {
                    System.out.println("Nim~~~ ReceiveUserInfo")
                    val info =
                        JSON.parseObject(
                            jsonObject.getString("userInfo"),
                            RemeetUserInfo::class.java
                        )
                    bus.postSticky(ReceiveUserInfo(info))
                }

                // 加好友
                12 -> {
                    System.out.println("Nim~~~ AddFriends")
                    bus.post(AddFriendRequest())
                }

                // 加好友
                13 -> {
                    System.out.println("Nim~~~ AddFriends RESPONSE")
                    val response =
                        JSON.parseObject(
                            jsonObject.getString("addFriendResponse"),
                            AddFriendReponse::class.java
                        )
                    // The parsed AddFriendReponse object is itself the posted event.
                    bus.post(response)
                }

                // 获取自己用户信息
                14 -> {
                    // Code 14 asks for our profile: the current user's info is loaded into the
                    // proxy and sent back to the requesting session, and no local event is posted.
                    ChatMessageProxy.setUserInfo(User.toRemeetUserInfo())
                    ChatMessageProxy.sendLookUserInfoMsgResponse(sessionId)
                }

                // 获取其他用户信息
                15 -> {
                    System.out.println("Nim~~~ Look Other UserInfo: $jsonObject")
                    val info = JSON.parseObject( // 获取用户信息
                        jsonObject.getString("userInfo"),
                        RemeetUserInfo::class.java
                    )
                    bus.post(RemeetLookUserInfo(info))
                }

                // 获得对方城市和问题
                16 -> {
                    val city =
                        jsonObject.getString("city")
                    // Both fields are read as raw strings; missing keys give null.
                    val questions = jsonObject.getString("questions")
                    System.out.println("Nim~~~ received city: $city")
                    bus.postSticky(
                        ReceivedCityAndQuestions(sessionId, city, questions)
                    )

                }

                // 收到破坏对话信息的通知
                17 -> {
                    bus.postSticky(ReceiveDeleteSession(sessionId))
                }
            }
        }
    }

}
