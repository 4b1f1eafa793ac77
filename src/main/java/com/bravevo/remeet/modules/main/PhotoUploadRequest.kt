/*
 * Uploads a request body as an image with a synchronous call that blocks the caller. When
 * showLoading is set, the loading indicator is shown before the call and dismissed on every path
 * through runOnUiThread.
 */
package com.bravevo.remeet.modules.main

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

class PhotoUploadRequest(private val activity: BaseActivity, private val showLoading: Boolean, private val requestFile: RequestBody) {
    fun execute(): Response<RemeetResponse<Void>> =
        RemeetService.uploadImage(requestFile).let { call ->
            if (showLoading) activity.runOnUiThread { activity.showLoading() }
            try {
                call.execute().apply {
                    // An unsuccessful HTTP status still comes back as a Response, so this
                    // dismissal covers both success and server errors.
                    if (showLoading) activity.runOnUiThread { activity.dismissLoading() }
                }
            } catch (e: Exception) {
                if (showLoading) activity.runOnUiThread { activity.dismissLoading() }
                XLog.e(e.toString())
                // Exceptions are logged and turned into a 499 error Response instead of
                // propagating.
                Response.error<RemeetResponse<Void>>(499, ResponseBody.create(null, "error"))
            }
        }
}
