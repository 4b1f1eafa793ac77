/*
 * Coroutine body that asks RemeetService for the current vote. It blocks its thread on
 * call.execute() until the reply arrives, so it should run off the main thread. When showLoading
 * is true, it shows a loading indicator on the UI thread around the request.
 */
package com.bravevo.remeet.modules.main.fragment

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.Vote
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

// Runs the vote query synchronously; a failed call yields a 499 error response instead of throwing.
class ChatNewFragmentQueryVoteDoResumeInlinedRemeetServiceClosure1x1(
    val activity: BaseActivity,
    val showLoading: Boolean
) : suspend (CoroutineScope) -> Response<RemeetResponse<Vote>> {

    override suspend fun invoke(scope: CoroutineScope): Response<RemeetResponse<Vote>> {

        val call = RemeetService.queryVote()

        // The show and dismiss requests are posted with runOnUiThread because invoke may run on a
        // worker thread.
        if (showLoading) {
            activity.runOnUiThread {
                activity.showLoading()
            }
        }

        return try {
            val response = call.execute()

            if (showLoading) {
                activity.runOnUiThread {
                    activity.dismissLoading()
                }
            }
            response
        } catch (e: Exception) {

            // Dismissal is repeated on the failure path, so the indicator is closed whether
            // execute returns or throws.
            if (showLoading) {
                activity.runOnUiThread {
                    activity.dismissLoading()
                }
            }
            XLog.e(e.toString())
            // Callers detect this case through isSuccessful being false and a null body.
            Response.error(499, ResponseBody.create(null, "error"))
        }
    }
}
