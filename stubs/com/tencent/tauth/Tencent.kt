// Stand-in for the Tencent open SDK (com.tencent.tauth): QQ sign-in and share that can't reach QQ here. Sign-in
// completes with a JSON object carrying openid and access_token (openid from system property remeet.qq.openid,
// default a fixed test id); a share completes with ret 0. Both report on the main thread.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class Tencent private constructor(private val appId: String) {
    fun login(activity: Activity, scope: String, listener: IUiListener): Int {
        val id = System.getProperty("remeet.qq.openid", TEST_OPEN_ID)
        val result = JSONObject()
                .put("ret", 0)
                .put("openid", id)
                .put("access_token", "qq-token-$id")
                .put("expires_in", EXPIRES_IN)
        post { listener.onComplete(result) }
        return 0
    }

    fun logout(context: Context) {}

    fun shareToQQ(activity: Activity, params: Bundle, listener: IUiListener) {
        post { listener.onComplete(JSONObject().put("ret", 0)) }
    }

    companion object {
        private const val TEST_OPEN_ID = "0000000000000000000000000000TEST"
        private const val EXPIRES_IN = 7776000

        @JvmStatic
        fun createInstance(appId: String, context: Context) = Tencent(appId)

        /** Nothing here ever starts a QQ screen, so no activity result is QQ's: nothing is reported. */
        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener?) = false

        @JvmStatic
        fun handleResultData(data: Intent?, listener: IUiListener?) = false

        private fun post(action: () -> Unit) {
            Handler(Looper.getMainLooper()).post(action)
        }
    }
}
