/*
 * Posts the moment text together with a URL, as a suspend function value that takes a
 * CoroutineScope. It follows the same blocking pattern as the text-only post, so a caller can hold
 * the uploaded file's result as a URL before building it. The optional loading dialog is shown and
 * dismissed through runOnUiThread. Failures are logged and returned as an error Response.
 */
package com.bravevo.remeet.modules.moment

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/** Posts the moment text together with the uploaded file's URL, wrapping the call in the loading dialog. */
class SendMomentActivityUploadMomentDoResumeInlinedRemeetServiceClosure1x3(
        private val activity: BaseActivity, private val showLoading: Boolean,
        private val content: String, private val url: String) : suspend (CoroutineScope) -> Response<RemeetResponse<Void>> {

    override suspend fun invoke(scope: CoroutineScope): Response<RemeetResponse<Void>> {
        // The url comes first and the content second, the reverse of the constructor's order.
        val momentCall: Call<RemeetResponse<Void>> = RemeetService.postMoment(url, content)
        if (showLoading)
            activity.runOnUiThread {
                activity.showLoading()
            }
        return try {
            momentCall.execute().also {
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
            // Instead of throwing, the method returns status 499 with body "error", so callers
            // test isSuccessful for both kinds of failure.
            Response.error(499, ResponseBody.create(null, "error"))
        }
    }
}
