/*
 * Uploads a recording's length and content with a blocking Retrofit execute(), so it holds the
 * calling thread until the server answers. If showLoading is true, the indicator is shown and
 * later dismissed on the UI thread. Any Exception is logged and returned as a 499 error Response
 * with a plain body instead of being thrown.
 */
package com.bravevo.remeet.modules.wall

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 *
 * @param length: 录音长度
 * @param body: 录音内容
 */
internal fun BaseActivity.uploadAudioRequest(showLoading: Boolean, length: RequestBody, body: RequestBody): Response<RemeetResponse<Void>> {
    val call = RemeetService.uploadAudio(length, body)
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
