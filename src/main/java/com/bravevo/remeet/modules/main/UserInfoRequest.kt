/*
 * Fetches the user's info synchronously, so execute blocks its caller until the reply arrives.
 * When showLoading is set, the activity's loading indicator is shown and dismissed through
 * runOnUiThread.
 */
package com.bravevo.remeet.modules.main

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.UserInfo
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog

import okhttp3.ResponseBody

import retrofit2.Response

class UserInfoRequest(private val activity: BaseActivity, private val showLoading: Boolean) {
    fun execute(): Response<RemeetResponse<UserInfo>> =
        RemeetService.getUserInfo().let { call ->
            if (showLoading) activity.runOnUiThread { activity.showLoading() }
            try {
                call.execute().apply {
                    if (showLoading) activity.runOnUiThread { activity.dismissLoading() }
                }
            } catch (e: Exception) {
                if (showLoading) activity.runOnUiThread { activity.dismissLoading() }
                XLog.e(e.toString())
                // Any exception thrown by the call becomes an error Response with code 499 and
                // body "error", so callers always get a Response back.
                Response.error<RemeetResponse<UserInfo>>(499, ResponseBody.create(null, "error"))
            }
        }
}
