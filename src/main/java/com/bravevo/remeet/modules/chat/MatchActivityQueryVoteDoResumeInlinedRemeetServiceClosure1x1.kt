/*
 * Runs the vote query synchronously inside a coroutine and can wrap it with a loading indicator on
 * the UI thread. Any thrown exception becomes an error response, so callers handle one result
 * type.
 */
package com.bravevo.remeet.modules.chat

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.Vote
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

class MatchActivityQueryVoteDoResumeInlinedRemeetServiceClosure1x1(private val activity: BaseActivity,
                                                                   private val showLoading: Boolean)
    : suspend CoroutineScope.() -> Response<RemeetResponse<Vote>> {
    override suspend fun invoke(scope: CoroutineScope): Response<RemeetResponse<Vote>> {
        val call = RemeetService.queryVote()
        // call.execute() blocks, so this body runs off the main thread, and the loading views are
        // touched only through runOnUiThread.
        if (showLoading) activity.runOnUiThread { activity.showLoading() }
        try {
            val response = call.execute()
            if (showLoading) activity.runOnUiThread { activity.dismissLoading() }
            return response
        } catch (e: Exception) {
            // The indicator is dismissed on failure too, so it does not stay on screen.
            if (showLoading) activity.runOnUiThread { activity.dismissLoading() }
            XLog.e(e.toString())
            // Network failures are reported as a synthetic 499 error response
            return Response.error(499, ResponseBody.create(null, "error"))
        }
    }
}
