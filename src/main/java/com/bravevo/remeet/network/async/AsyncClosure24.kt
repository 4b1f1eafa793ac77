/*
 * Runs one Retrofit call synchronously, optionally showing the activity's loading indicator around
 * it, and returns a Response instead of throwing when execution fails.
 */
package com.bravevo.remeet.network.async

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class AsyncClosure24(
    private val activity: BaseActivity,
    private val block: RemeetService.() -> Call<*>,
    private val showLoading: Boolean
) : (CoroutineScope) -> Response<*> {

    override fun invoke(scope: CoroutineScope): Response<*> {
        // Created outside the try and before the indicator, so a throwing block escapes to the
        // caller with no indicator shown.
        val responseCall = block.invoke(RemeetService)
        if (showLoading) {
            activity.runOnUiThread { activity.showLoading() }
        }
        return try {
            // Blocks this thread; non-2xx statuses return normally here, so only thrown exceptions
            // reach the catch.
            val result = responseCall.execute()
            if (showLoading) {
                activity.runOnUiThread { activity.dismissLoading() }
            }
            result
        } catch (e: Exception) {
            if (showLoading) {
                activity.runOnUiThread { activity.dismissLoading() }
            }
            XLog.e("$e")
            // A failed call is reported as a synthetic 499 error response
            Response.error<Any>(499, ResponseBody.create(null, "error"))
        }
    }
}
