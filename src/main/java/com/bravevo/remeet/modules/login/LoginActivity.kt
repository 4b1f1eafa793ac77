/*
 * The login screen: a looping background video, QQ sign-in and the entry to phone sign-in.
 * QQ sign-in reports through QqListener, whose completion calls getQQInfo with the raw result; it
 * posts the openid to member/qqlogin, stores id and ticket in User, and then opens RegisterActivity
 * (new member, with the QQ profile) or, after IM login, MainActivity. Phone sign-in runs
 * LoginPhoneActivity → LoginCodeActivity, which routes on its own; its RESULT_OK closes this screen.
 */
package com.bravevo.remeet.modules.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.QqUserInfo
import com.bravevo.remeet.modules.login.deprecated.LoginPhoneActivity
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.modules.register.RegisterActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.json.JSONObject

class LoginActivity : BaseActivity() {
    private val PHONE_LOGIN_REQUEST = 101

    override val fullScreen: Boolean
        get() = true

    private val tencent by lazy { Tencent.createInstance(getString(R.string.tencent_app_id), this) }
    private val qqListener = QqListenerProvider(this)()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        videoView.setOnCompletionListener(VideoCompletionListener)
        videoView.setOnErrorListener(VideoErrorListener)
        videoView.setVideoURI(Uri.parse("android.resource://$packageName/raw/login_video"))
        videoView.start()

        qqLoginTv.setOnClickListener {
            showLoading()
            tencent.login(this, "all", qqListener)
        }
        phoneLoginTv.setOnClickListener {
            startActivityForResult<LoginPhoneActivity>(PHONE_LOGIN_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
        // The phone sign-in chain has already opened the next screen.
        if (requestCode == PHONE_LOGIN_REQUEST && resultCode == RESULT_OK) {
            finish()
        }
    }

    /**
     * response is QQ's login result, a JSONObject with openid and access_token (and the QQ profile fields
     * nickname, gender, year when present).
     */
    fun getQQInfo(response: Any?) = asyncUI {
        val qq = response as JSONObject
        val res = RemeetService.qqLogin(qq.getString("openid"))
                .executeOnBg(loading)
                .await()
                .dealFailed(ExceptionHandleType.TOAST)
        User.id = res.data.id
        User.TOKEN = res.data.ticket
        User.newUser = res.data.newMember
        MobclickAgent.onProfileSignIn(res.data.id)
        if (res.data.newMember) {
            startActivity<RegisterActivity>(IntentKey.USER_INFO to
                    QqUserInfo(qq.optString("nickname"), qq.optString("gender"), qq.optString("year")))
            IM.login { if (!it) toast("登录失败(im)") }
            finish()
        } else {
            IM.login {
                if (it) {
                    startActivity<MainActivity>()
                    finish()
                } else {
                    toast("登录失败(im)")
                }
            }
        }
    }
}
