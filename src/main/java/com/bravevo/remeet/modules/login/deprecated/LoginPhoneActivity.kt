/*
 * Collects a phone number, requests a verification code for it and then opens the code-entry
 * screen. The next button starts a coroutine in sendCode that calls the service, unwraps the
 * response and, on success, stores the mobile and verify type on Login before starting
 * LoginCodeActivity. When a started screen returns RESULT_OK, this screen passes RESULT_OK back to
 * its own caller and finishes.
 */
package com.bravevo.remeet.modules.login.deprecated

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.SendCode
import com.bravevo.remeet.extension.addDeleteButton
import com.bravevo.remeet.extension.code
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.modules.login.Login
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.util.XLog
import kotlinx.android.synthetic.main.activity_login_phone.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class LoginPhoneActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_phone)

        phoneEt.addDeleteButton(deleteBtn)

        backBtn.setOnClickListener {
            finish()
        }

        nextTv.setOnClickListener {
            sendCode()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning screen with RESULT_OK closes this one, whatever the request code, so a
        // finished login unwinds the whole chain.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun sendCode() = asyncUI {

        val mobile = phoneEt.text.toString()
        val call = RemeetService.sendCode(mobile)
        val response = call.executeOnBg(loading).await()
        // handleType is always TOAST here, so a failed response shows the error body as a toast
        // and then throws.
        val handleType = ExceptionHandleType.TOAST
        // On an unsuccessful response the error body is handled according to handleType
        val body = if (response.isSuccessful) {
            response.body()
        } else {
            when (handleType) {
                ExceptionHandleType.LOG -> {
                    val error = response.errorBody().string()
                    XLog.i(error)
                    throw Exception(error)
                }
                ExceptionHandleType.TOAST -> {
                    val error = response.errorBody().string()
                    response.context.toast(error)
                    throw Exception(error)
                }
                // THROUGH swaps the error for a bare RemeetResponse instance instead of throwing.
                ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance()
                else -> throw Exception(response.errorBody().string())
            }
        }
        // A body that is not a RemeetResponse fails this cast, and the cast of data below expects
        // a SendCode.
        val result = (body as RemeetResponse<*>).dealFailed(handleType)
        val data = result.data as SendCode
        // These are written before the next screen starts, so they must follow a successful
        // response.
        Login.MOBILE = mobile
        Login.TYPE = data.verifyType
        toCodeActivity(data.verifyCode.code)
    }

    private fun toCodeActivity(code: String? = null) {
        startActivityForResult<LoginCodeActivity>(101, IntentKey.CODE to "")
    }
}
