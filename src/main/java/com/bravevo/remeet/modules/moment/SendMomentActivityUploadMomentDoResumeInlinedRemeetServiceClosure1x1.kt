/*
 * Posts a text-only moment, with null as the attachment URL, as a suspend function value that
 * takes a CoroutineScope. The request runs synchronously inside invoke. When showLoading is set,
 * the loading dialog is shown before the request and dismissed after it on both paths, through
 * runOnUiThread. Exceptions are logged and turned into an error Response.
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

/** Posts the moment text without an attachment URL, wrapping the call in the loading dialog. */
class SendMomentActivityUploadMomentDoResumeInlinedRemeetServiceClosure1x1(
        private val activity: BaseActivity, private val showLoading: Boolean,
        private val content: String) : suspend (CoroutineScope) -> Response<RemeetResponse<Void>> {

    override suspend fun invoke(scope: CoroutineScope): Response<RemeetResponse<Void>> {
        val momentCall: Call<RemeetResponse<Void>> = RemeetService.postMoment(null, content)
        if (showLoading)
            activity.runOnUiThread {
                activity.showLoading()
            }
        return try {
            // execute blocks until a reply arrives, and HTTP error statuses also return here
            // rather than throwing, so the dialog is dismissed on this path too.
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
            // The caller gets status 499 with body "error", so it checks the response instead of
            // catching.
            Response.error(499, ResponseBody.create(null, "error"))
        }
    }
}
