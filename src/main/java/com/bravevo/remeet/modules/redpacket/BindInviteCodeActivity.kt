/*
 * Reads the invite code typed into codeEt. If it has at least six characters, it sends it through
 * RemeetService on a background thread and awaits the reply inside an asyncUI block. A successful
 * body is passed to dealFailed and the screen then closes. A failed response shows its error body
 * as a toast and throws, which ends the block before finish is reached.
 */
package com.bravevo.remeet.modules.redpacket

import android.os.Bundle
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.util.XLog
import kotlinx.android.synthetic.main.activity_bind_invite_code.*
import org.jetbrains.anko.toast

/**
 * 绑定邀请码的界面
 */
class BindInviteCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_invite_code)
        backBtn.setOnClickListener { finish() }
        nextTv.setOnClickListener { bindInviteCode() }
    }

    private fun bindInviteCode() = asyncUI<Unit> {
        val code = codeEt.text.toString()
        // Only the length is checked: five characters are rejected with a toast, while six or
        // more, such as seven, are sent as typed.
        if (code.length < 6) {
            toast("请输入6位邀请码")
            return@asyncUI
        }
        val response = RemeetService.bindInviteCode(code).executeOnBg().await()
        // 请求失败时按 TOAST 方式处理错误
        val handleType = ExceptionHandleType.TOAST
        // Because handleType is fixed to TOAST just above, a failed response always takes the
        // TOAST branch of the when below.
        val result = if (response.isSuccessful) {
            response.body()
        } else {
            when (handleType) {
                ExceptionHandleType.LOG -> {
                    XLog.i(response.errorBody().string())
                    throw Exception(response.errorBody().string())
                }
                ExceptionHandleType.TOAST -> {
                    val error = response.errorBody().string()
                    response.context.toast(error)
                    throw Exception(error)
                }
                ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance()
                else -> throw Exception(response.errorBody().string())
            }
        }
        result.dealFailed(handleType)
        finish()
    }
}
