/*
 * Collects a phone number, requests a verification code, then checks the code the user enters.
 * sendCode validates the number's length, calls RemeetService and stores the number and the
 * returned verifyType in the shared Login object. checkCode later reads both back, so it depends
 * on sendCode having succeeded; that is why the next button stays disabled until then. The target
 * value from the launch bundle chooses the title and the screen opened after the check.
 */
package com.bravevo.remeet.modules.login

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.extension.addDeleteButton
import com.bravevo.remeet.modules.redpacket.BindInviteCodeActivity
import com.bravevo.remeet.modules.redpacket.GuideRedPacketActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.ui.CountDownButton

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PhoneActivity : BaseActivity() {
    /**
     * Read from the launch bundle under IntentKey.TARGET. A value of 0 picks the phone-first title
     * and GuideRedPacketActivity; any other value picks the red-packet title and
     * BindInviteCodeActivity.
     */
    private var target = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone)

        val input = findViewById<EditText>(R.id.phoneEt)
        val delete = findViewById<Button>(R.id.deleteBtn)
        input.addDeleteButton(delete)
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            finish()
        }

        findViewById<CountDownButton>(R.id.countDownBtn).setOnClickListener {
            sendCode(findViewById<EditText>(R.id.phoneEt).text.toString())
        }

        findViewById<TextView>(R.id.nextTv).setOnClickListener {
            checkCode(findViewById<EditText>(R.id.codeEt).text.toString())
        }
        // Stays disabled until sendCode succeeds, because checkCode needs the Login.MOBILE and
        // Login.TYPE values set by that call.
        findViewById<TextView>(R.id.nextTv).isEnabled = false
        findViewById<CountDownButton>(R.id.countDownBtn).setText("发送验证码")
        findViewById<TextView>(R.id.titleTv).text = if (target == 0) "请先填写手机号" else "填写手机号领红包"
    }

    override fun initData(savedBundle: Bundle) {
        super.initData(savedBundle)
        target = savedBundle.getInt(IntentKey.TARGET)

    }

    private fun sendCode(phone: String) = asyncUI {
        when {
            // Only 11- or 15-character entries get past this check; for example, a 12-digit entry
            // shows the toast and sends no request.
            phone.length != 11 && phone.length != 15 -> toast("请输入正确的手机号")
            // 15位号码只允许以指定号码开头
            phone.length == 15 && !phone.startsWith("10000000000") -> toast("请输入正确的手机号")

            else -> {
                val response = RemeetService.sendCode(phone)
                        .executeOnBg(loading)
                        .await()
                        .dealFailed()

                // Saved in the shared Login object so that checkCode sends the same number and
                // verification type back.
                Login.MOBILE = phone
                Login.TYPE = response.data.verifyType
                findViewById<CountDownButton>(R.id.countDownBtn).startCount()
                findViewById<TextView>(R.id.nextTv).isEnabled = true
                findViewById<EditText>(R.id.codeEt).requestFocus()
            }
        }
    }

    private fun checkCode(code: String) = asyncUI {
        when (code.length) {
            // An empty code only shows a toast; a code of any other length goes to the server.
            0 -> toast("请输入验证码")
            else -> {
                RemeetService.checkCode(Login.MOBILE, code, Login.TYPE)
                        .executeOnBg(loading)
                        .await()
                        .dealFailed()

                if (target == 0) {
                    startActivity<GuideRedPacketActivity>()
                } else {
                    startActivity<BindInviteCodeActivity>()
                }
                // User.mobile is set only after the awaited check call, just before this screen
                // finishes.
                User.mobile = Login.MOBILE
                finish()
            }
        }
    }
}
