/*
 * Runs the user-info request synchronously inside a coroutine and wraps it in the activity's
 * loading indicator when showLoading is true. The indicator is shown before execute and dismissed
 * on both the success path and the exception path. Exceptions from the call become an ordinary
 * Response, so callers have to check its code rather than catch anything.
 */
package com.bravevo.remeet.modules.main

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.UserInfo
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

class MainActivityGetUserInfoDoResumeInlinedRemeetServiceClosure1x1(
    private val activity: BaseActivity,
    private val showLoading: Boolean
) : suspend CoroutineScope.() -> Response<RemeetResponse<UserInfo>> {

    override suspend fun invoke(scope: CoroutineScope): Response<RemeetResponse<UserInfo>> {
        val call = RemeetService.getUserInfo()
        // runOnUiThread runs at once on the main thread but only posts from any other thread, so
        // the indicator may appear after execute has already started.
        if (showLoading) activity.runOnUiThread {
            activity.showLoading()
        }
        try {
            val response = call.execute()

            if (showLoading) activity.runOnUiThread {
                activity.dismissLoading()
            }
            return response
        } catch (t: Exception) {
            if (showLoading) activity.runOnUiThread {
                activity.dismissLoading()
            }
            XLog.e(t.toString())
            // A failed request is reported as a synthetic 499 response
            return Response.error(499, ResponseBody.create(null, "error"))
        }
    }
}
