/*
 * Handles the result of a QQ login by forwarding it to the LoginActivity held by its provider.
 * Completion passes the raw result to getQQInfo. Cancel and error both log, show a toast and
 * dismiss the loading indicator.
 */
package com.bravevo.remeet.modules.login

import com.bravevo.remeet.util.XLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

import org.jetbrains.anko.toast

/**
 *  qq登录回调
 */
class QqListener(val provider: QqListenerProvider) : IUiListener {
    override fun onComplete(response: Any?) {
        provider.activity.getQQInfo(response)
    }

    override fun onCancel() {
        XLog.i("qq", "canceled")
        provider.activity.toast("用户取消")
        provider.activity.dismissLoading()
    }

    override fun onError(error: UiError?) {
        XLog.i("qq", "error ${error?.errorMessage}")
        provider.activity.toast("QQ登录失败")
        provider.activity.dismissLoading()
    }

}
