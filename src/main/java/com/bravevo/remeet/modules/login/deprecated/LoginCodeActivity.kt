/*
 * Verification-code login screen: it takes a code from the launching bundle and lets the user
 * resend the code or submit it. On success it stores the returned id and ticket in User, then
 * routes the user to registration or the main screen. resendCode and checkCode both run inside
 * asyncUI and await a background request that shows the loading indicator. Each unwraps the
 * response by handleType and passes the body to dealFailed before acting on it. checkCode ends
 * with RESULT_OK and finish after starting IM login, so the caller gets the result without waiting
 * for IM.
 */
package com.bravevo.remeet.modules.login.deprecated

import android.os.Bundle
import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.UserInfo
import com.bravevo.remeet.extension.addDeleteButton
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.modules.login.Login
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.modules.register.RegisterActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login_code.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

@Suppress("LocalVariableName")
class LoginCodeActivity : BaseActivity() {
    /**
     * Filled by initData from IntentKey.CODE and copied into codeEt at the end of onCreate.
     */
    var code: String = ""

    override fun initData(savedBundle: Bundle) {
        super.initData(savedBundle)
        code = savedBundle.getString(IntentKey.CODE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_code)
        backBtn.setOnClickListener { finish() }
        nextTv.setOnClickListener {
            checkCode(codeEt.text.toString())
        }
        codeEt.addDeleteButton(deleteBtn)
        countDownBtn.setOnClickListener {
            resendCode()
        }
        // The countdown starts as soon as the screen opens; after that only resendCode restarts
        // it.
        countDownBtn.startCount()
        codeEt.setText(code)
    }

    private fun resendCode() = asyncUI {
        val response = RemeetService.sendCode(Login.MOBILE).executeOnBg(loading).await()
        // Because handleType is fixed to TOAST, a failed response shows its error body as a toast
        // and throws, which ends the coroutine before startCount runs.
        val handleType = ExceptionHandleType.TOAST
        // Unwrap the body; a failed response is logged, toasted or passed through depending on handleType
        val body = if (response.isSuccessful) response.body() else when (handleType) {
            ExceptionHandleType.LOG -> {
                XLog.i(response.errorBody().string())
                throw Exception(response.errorBody().string())
            }
            ExceptionHandleType.TOAST -> {
                response.context.toast(response.errorBody().string())
                throw Exception(response.errorBody().string())
            }
            ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance()
            else -> throw Exception(response.errorBody().string())
        }
        (body as RemeetResponse<*>).dealFailed(handleType)
        // This line is reached only when nothing above has thrown, so the countdown restarts after
        // a send that did not fail.
        countDownBtn.startCount()
    }

    @Suppress("NAME_SHADOWING")
    private fun checkCode(code: String) = asyncUI {
        val response = RemeetService.checkCode(Login.MOBILE, code, Login.TYPE).executeOnBg(loading).await()
        val handleType = ExceptionHandleType.TOAST
        // Unwrap the body; a failed response is logged, toasted or passed through depending on handleType
        val body = if (response.isSuccessful) response.body() else when (handleType) {
            ExceptionHandleType.LOG -> {
                XLog.i(response.errorBody().string())
                throw Exception(response.errorBody().string())
            }
            ExceptionHandleType.TOAST -> {
                response.context.toast(response.errorBody().string())
                throw Exception(response.errorBody().string())
            }
            ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance()
            else -> throw Exception(response.errorBody().string())
        }
        @Suppress("UNCHECKED_CAST")
        val res = (body as RemeetResponse<UserInfo>).dealFailed(handleType)
        // The id and ticket are saved before branching, so both the new-member path and the
        // existing-member path run after User holds them.
        User.id = res.data.id
        User.TOKEN = res.data.ticket
        User.newUser = res.data.newMember
        // New members open RegisterActivity with an empty name while IM login runs without opening
        // MainActivity. Existing members go through imLogin.
        if (res.data.newMember) {
            startActivity<RegisterActivity>(
                    IntentKey.NAME to ""
            )
            imJustLogin()
        } else {
            imLogin()
        }
        // Passes the numeric id as text, so an id of 42 is sent as "42".
        MobclickAgent.onProfileSignIn(res.data.id.toString())
        setResult(RESULT_OK)
        finish()
    }

    /**
     * With User.imEnable set, MainActivity opens at once. Otherwise IM login runs first:
     * MainActivity opens only if it succeeds, and a toast is shown if it fails.
     */
    private fun imLogin() {
        if (User.imEnable)
            startActivity<MainActivity>()
        else
            IM.login {
                if (it)
                    startActivity<MainActivity>()
                else
                    toast("登录失败(im)")
            }
    }

    /**
     * Unlike imLogin, this never navigates; it only reports an IM login failure.
     */
    private fun imJustLogin() {
        IM.login {
            if (!it) {
                toast("登录失败(im)")
            }
        }
    }
}
