/*
 * Runs one RemeetService request synchronously inside a coroutine, optionally wrapped in the
 * activity's loading indicator. The instance is itself the suspend block, so it can be passed
 * wherever a CoroutineScope-receiver lambda returning Response<*> is expected.
 */
package com.bravevo.remeet.network.async

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class AsyncClosure15(
        private val activity: BaseActivity,
        private val block: RemeetService.() -> Call<*>,
        private val showLoading: Boolean
) : suspend CoroutineScope.() -> Response<*> {

    override suspend fun invoke(scope: CoroutineScope): Response<*> {
        // The call is built outside the try, so an exception thrown by block reaches the caller
        // and no loading is shown.
        val call = block(RemeetService)
        if (showLoading) activity.runOnUiThread { activity.showLoading() }

        val response: Response<*>
        try {
            response = call.execute()

            if (showLoading) activity.runOnUiThread {
                activity.dismissLoading()
            }
            return response

        } catch (e: Exception) {
            if (showLoading) activity.runOnUiThread { activity.dismissLoading() }
            XLog.e(e.toString())
            // A failed execute becomes a synthetic 499 response with a plain "error" body, so the
            // caller gets a Response instead of an exception.
            return Response.error<Any>(499, ResponseBody.create(null, "error"))
        }
    }
}
