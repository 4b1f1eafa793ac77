/*
 * Fetches the current user's info synchronously, following the same pattern as the audio upload.
 * The optional loading indicator is toggled on the UI thread around execute(). Any Exception is
 * logged and mapped to a 499 error Response, so callers check the Response rather than catching.
 */
package com.bravevo.remeet.modules.wall

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.UserInfo
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import okhttp3.ResponseBody
import retrofit2.Response

internal fun BaseActivity.userInfoRequest(showLoading: Boolean): Response<RemeetResponse<UserInfo>> {
    val call = RemeetService.getUserInfo()
    if (showLoading) {
        runOnUiThread { this.showLoading() }
    }

    try {
        val response = call.execute()
        if (showLoading) {
            runOnUiThread { this.dismissLoading() }
        }
        return response
    } catch (e: Exception) {
        if (showLoading) {
            runOnUiThread { this.dismissLoading() }
        }
        XLog.e(e.toString())
        return Response.error(499, ResponseBody.create(null, "error"))
    }
}
