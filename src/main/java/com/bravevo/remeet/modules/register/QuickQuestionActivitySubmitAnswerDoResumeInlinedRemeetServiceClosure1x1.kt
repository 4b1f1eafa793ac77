/*
 * Submits the given answers inside a coroutine through a blocking network call. When showLoading
 * is true, a loading indicator is shown before the call and dismissed after success or an
 * exception. Exceptions are logged, not thrown.
 */
package com.bravevo.remeet.modules.register

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.QuestionAnswer
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

class QuickQuestionActivitySubmitAnswerDoResumeInlinedRemeetServiceClosure1x1(
    private val activity: BaseActivity,
    private val showLoading: Boolean,
    private val data: List<QuestionAnswer>
) : suspend CoroutineScope.() -> Response<RemeetResponse<Void>> {
    override suspend fun invoke(scope: CoroutineScope): Response<RemeetResponse<Void>> {
        val call =
            RemeetService.saveQuickAnswer(data)

        // UI work goes through runOnUiThread because this body may run off the main thread.
        if (showLoading) {
            activity.runOnUiThread {
                activity.showLoading()
            }
        }

        try {
            // execute blocks the calling thread until the server replies or the call fails.
            val response = call.execute()
            if (showLoading) {
                activity.runOnUiThread {
                    activity.dismissLoading()
                }
            }
            return response
        } catch (ex: Exception) {
            if (showLoading) {
                activity.runOnUiThread {
                    activity.dismissLoading()
                }
            }
            XLog.e(ex.toString())
        }

        // Reached only when execute threw, so the caller receives status 499 with body "error"
        // instead of an exception.
        return Response.error(499, ResponseBody.create(null, "error"))
    }
}
