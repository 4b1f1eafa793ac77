/*
 * Builds a Retrofit call from RemeetService and executes it synchronously inside a coroutine. When
 * withLoading is set, the activity's loading indicator is shown and dismissed on the UI thread
 * around the call. Exceptions thrown while executing are logged and returned as a 499 error
 * Response rather than rethrown.
 */
package com.bravevo.remeet.network.async

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class AsyncClosure26<T>(
        val activity: BaseActivity,
        val block: RemeetService.() -> Call<T>,
        val withLoading: Boolean
) : suspend CoroutineScope.() -> Response<T> {

    override suspend fun invoke(scope: CoroutineScope): Response<T> {
        // The call is built before loading is shown and outside the try, so a failure here
        // propagates instead of becoming a 499.
        val call = RemeetService.block()
        if(withLoading) activity.runOnUiThread { activity.showLoading() }
        return try {
            val response = call.execute()
            if(withLoading) activity.runOnUiThread { activity.dismissLoading() }
            response
        } catch (e: Exception) {
            if(withLoading) activity.runOnUiThread { activity.dismissLoading() }
            XLog.e(e.toString())
            // Failed requests are reported as a 499 error response
            Response.error<T>(499, ResponseBody.create(null, "error"))
        }
    }
}
