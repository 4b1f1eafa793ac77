/*
 * Uploads the attached file and returns the server's Resource reply, as a suspend function value
 * that takes a CoroutineScope. The call is built before the optional loading dialog appears and
 * then runs synchronously. The dialog is dismissed on the UI thread whether the call returns or
 * throws. A thrown exception becomes a logged error Response.
 */
package com.bravevo.remeet.modules.moment

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.Resource
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import java.io.File
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

/** Uploads the attached file, wrapping the call in the loading dialog. */
class SendMomentActivityUploadMomentDoResumeInlinedRemeetServiceClosure1x2(
        private val activity: BaseActivity,
        private val showLoading: Boolean,
        private val file: File) : suspend (CoroutineScope) -> Response<RemeetResponse<Resource>> {

    override suspend fun invoke(scope: CoroutineScope): Response<RemeetResponse<Resource>> {
        val postFileCall = RemeetService.postFile(file)
        if (showLoading)
            activity.runOnUiThread {
                activity.showLoading()
            }
        return try {
            // Any HTTP status, success or failure, comes back as a Response here. Only exceptions
            // such as network failures reach the catch.
            postFileCall.execute().also {
                if (showLoading)
                    activity.runOnUiThread {
                        activity.dismissLoading()
                    }
            }
        } catch (e: Exception) {
            if (showLoading)
                activity.runOnUiThread {
                    activity.dismissLoading()
                }
            XLog.e(e.toString())
            // A synthetic status-499 response with body "error" lets the caller treat a failed
            // upload like a rejected one.
            Response.error(499, ResponseBody.create(null, "error"))
        }
    }
}
