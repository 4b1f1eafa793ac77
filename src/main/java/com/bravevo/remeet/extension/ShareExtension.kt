package com.bravevo.remeet.extension

import android.app.Activity
import android.os.Bundle
import com.bravevo.remeet.R
import com.bravevo.remeet.util.XLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

//分享 App 到 QQ
fun Activity.shareAppToQQ() {
    val tencent = Tencent.createInstance(resources.getString(R.string.tencent_app_id), this)
    val params = Bundle()
    params.putInt("req_type", 1)
    params.putString("title", "Remeet-只有00后的脱单神器")
    params.putString("summary", "我们只想做个简单干净的聊天软件，帮你遇见喜欢的人。")
    params.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.bravevo.remeet")
    params.putString("imageUrl", "http://pp.myapp.com/ma_icon/0/icon_52621236_1517135649/96")
    params.putString("appName", "Remeet")
    tencent.shareToQQ(this, params, object : IUiListener {
        override fun onComplete(response: Any?) {
            XLog.i("share", "complete")
        }

        override fun onError(error: UiError?) {
            XLog.i("share", "error ${error?.errorMessage}")
        }

        override fun onCancel() {
            XLog.i("share", "cancel")
        }
    })
}
