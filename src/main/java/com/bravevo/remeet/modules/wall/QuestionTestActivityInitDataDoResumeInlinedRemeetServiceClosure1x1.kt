/*
 * Runs the test-question query as a suspend function, showing the activity's loading indicator
 * only when showLoading is set. It executes the call synchronously and hides the indicator on both
 * success and failure. A thrown exception is logged and returned as an error Response, so callers
 * receive a Response instead of an exception.
 */
package com.bravevo.remeet.modules.wall

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.ExamSubjectList
import com.bravevo.remeet.common.NullObject
import com.bravevo.remeet.common.TestQuestionAnswer
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 请求数据
 */
class QuestionTestActivityInitDataDoResumeInlinedRemeetServiceClosure1x1(
    private val activity: BaseActivity,
    private val showLoading: Boolean
) : suspend (CoroutineScope) -> Response<RemeetResponse<ExamSubjectList<com.bravevo.remeet.common.TestQuestion<TestQuestionAnswer>>>> {

    override suspend fun invoke(scope: CoroutineScope): Response<RemeetResponse<ExamSubjectList<com.bravevo.remeet.common.TestQuestion<TestQuestionAnswer>>>> {
        val call = RemeetService.queryTestQuestion(NullObject())
        if (showLoading) activity.runOnUiThread { activity.showLoading() }
        return try {
            // execute() blocks the current thread, so indicator changes are posted through
            // runOnUiThread rather than touching views here.
            val response = call.execute()
            if (showLoading) activity.runOnUiThread { activity.dismissLoading() }
            response
        } catch (e: Exception) {
            if (showLoading) activity.runOnUiThread { activity.dismissLoading() }
            XLog.e(e.toString())
            // Requests that fail before a response arrives are reported as HTTP 499
            Response.error(499, ResponseBody.create(null, "error"))
        }
    }
}
