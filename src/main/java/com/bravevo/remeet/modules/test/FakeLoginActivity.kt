/*
 * On creation, this screen logs in to the backend with a fixed QQ open id and saves the returned
 * id, ticket, nickname and avatar into User. It then starts the IM login. Only when the IM login
 * succeeds does it open MainActivity. The two logins run in sequence because the IM login comes
 * after the User fields are set.
 */
package com.bravevo.remeet.modules.test

import android.os.Bundle
import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.UserInfo
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FakeLoginActivity : BaseActivity() {

  /**
   * This fixed open id is sent on every login; nothing is read from user input.
   */
  private val qqcode = "QQ_OPEN_ID_PLACEHOLDER"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_fake_login)
    // The request is sent from onCreate, so each time the activity is recreated it sends the login
    // again.
    qqLoginSuccess(qqcode)
  }

  private fun qqLoginSuccess(openId: String) = asyncUI {
    // With TOAST, a failed HTTP response shows its error text and throws, which ends the block
    // before User is changed.
    val handleType = ExceptionHandleType.TOAST
    // await suspends the block until the background request finishes.
    val response = RemeetService.qqLogin(openId).executeOnBg().await()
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
          response.context.toast(response.errorBody().string())
          throw Exception(response.errorBody().string())
        }
        ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance() as RemeetResponse<UserInfo>
        else -> throw Exception(response.errorBody().string())
      }
    }
    // User is filled only from the value dealFailed returns. A null nickname or headimg becomes an
    // empty string.
    val res = body.dealFailed(handleType)

    User.id = res.data.id
    User.TOKEN = res.data.ticket
    User.newUser = res.data.newMember
    User.nickName = res.data.nickname ?: ""
    User.headImg = res.data.headimg?: ""

    XLog.i(res.data.toString())
    imLogin()
  }

  private fun imLogin() {
    IM.login {
      // The callback's flag decides the outcome: true opens MainActivity, and false shows a toast
      // and stays on this screen.
      if (it) {
        startActivity<MainActivity>()
      } else {
        toast("登录失败(im)")
      }
    }
  }
}
