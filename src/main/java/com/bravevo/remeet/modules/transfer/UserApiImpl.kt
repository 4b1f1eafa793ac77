/*
 * Serves the NIM UIKit UserApi. It downloads voice files on a background pool and fetches user
 * info by session id, which it passes to every registered callback. Each user fetched successfully
 * is cached per session so the other side's avatar can be shown full screen. A friend set built
 * from the friends property answers containsFriend. The shared state lives in this singleton:
 * listeners, sessionMap and friendsMap. friends must be assigned before containsFriend can return
 * true.
 */
package com.bravevo.remeet.modules.transfer

import android.content.Intent
import com.bravevo.remeet.common.Friend
import com.bravevo.remeet.common.QueryUserInfo
import com.bravevo.remeet.common.User
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.modules.moment.PhotoActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.NeteaseVoice
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.api.app.UserApi
import com.netease.nim.uikit.api.app.UserApiCallback
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.toast

object UserApiImpl : UserApi {

  private var TAG = "UserApiImpl"

  /**
   * The keys are faccid values and every value is true, so only a key's presence matters. The
   * setter rebuilds it from the list assigned.
   */
  private var friendsMap = HashMap<String, Boolean>()
  private var listeners = ArrayList<UserApiCallback>()
  val sessionMap = HashMap<String, User?>()

  /**
   * The listener list is copied with toList before the loop. A callback that registers or
   * unregisters during dispatch therefore changes the real list, not the one being walked.
   */
  private var dispatcher = {
    action: UserApiCallback.() -> Unit ->
    listeners.toList().forEach {
      action(it)
    }
    Unit
  }

  override fun downloadUrlToPath(path: String?, url: String?) {
    // If either argument is null, no download is started.
    if (path == null || url == null) return
    async(POOL) {
      NeteaseVoice.download(path, url)
    }
  }

  override fun registerListener(userApiCallback: UserApiCallback) {
    // Duplicates are kept, so a callback added twice is called twice. remove drops one occurrence.
    listeners.add(userApiCallback)
  }

  override fun unregisterListener(userApiCallback: UserApiCallback) {
    listeners.remove(userApiCallback)
  }

  override fun getUserInfo(sessionId: String) {
    asyncUI {
      // With LOG, a failed HTTP response logs its error body and throws, so listeners are not
      // called.
      val handleType = ExceptionHandleType.LOG
      val response = RemeetService.queryUserInfo(QueryUserInfo(sessionId)).executeOnBg().await()
      // 请求失败时按 handleType 处理错误信息
      val body = if (response.isSuccessful) {
        response.body()
      } else {
        when (handleType) {
          ExceptionHandleType.LOG -> {
            XLog.i(response.errorBody().string())
            throw Exception(response.errorBody().string())
          }
          ExceptionHandleType.TOAST -> {
            context.toast(response.errorBody().string())
            throw Exception(response.errorBody().string())
          }
          ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance() as RemeetResponse<User>
          else -> throw Exception(response.errorBody().string())
        }
      }
      val res = body.dealFailed(handleType)

      XLog.i(TAG, "分发请求结果")

      // Listeners are notified before res.isSuccess is checked, so they receive data even for a
      // failed result.
      dispatcher {
        userInfo(res.data.toRemeetUserInfo())
      }

      // Only successful results are cached. lookOtherInfo does nothing for sessions that have no
      // cached user.
      if (res.isSuccess) {
        sessionMap[sessionId] = res.data
      }
    }
  }

  override fun otherIsMan(): Boolean {
    // Outside CHATTING this is always false. During CHATTING, the !! throws if
    // SingleConnectSession.user is null.
    return if (ChatFlow.status == ChatFlow.CHATTING)  SingleConnectSession.user!!.isMan else false
  }

  //全屏查看对方头像
  override fun lookOtherInfo(sessionId: String?) {
    if (sessionMap.get(sessionId) != null) {
      // FLAG_ACTIVITY_NEW_TASK is added because Android requires it when the context is not an
      // Activity.
      context?.startActivity(Intent(context,PhotoActivity::class.java)
        .putExtra(IntentKey.IMAGE_PATH, sessionMap.get(sessionId)?.headimg)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
  }

  /**
   * Returns true only if friends is non-null and sessionId is a key in friendsMap.
   */
  override fun containsFriend(sessionId: String?) = sessionId != null && friends != null && friendsMap.get(sessionId) != null

  var friends : List<Friend>? = null
    set(value) {
      field = value
      friendsMap.clear()
      if (value != null) {
        for (friend in value) {
          friendsMap.put(friend.faccid, true)
        }
      }
    }
}
