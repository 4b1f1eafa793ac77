/*
 * Runs one Retrofit call as a suspending CoroutineScope lambda: block builds the Call from
 * RemeetService, invoke executes it synchronously with an optional loading indicator, and thrown
 * exceptions become an error Response.
 */
package com.bravevo.remeet.network.async

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class AsyncClosure31<T>(
    private val activity: BaseActivity,
    private val block: RemeetService.() -> Call<T>,
    private val showLoading: Boolean
) : suspend CoroutineScope.() -> Response<T> {

    // Executes the call, optionally wrapped in the loading indicator; any failure becomes a 499 response.
    override suspend fun invoke(scope: CoroutineScope): Response<T> {
        val call = block(RemeetService)
        if (showLoading) {
            // Goes through runOnUiThread because invoke may run off the main thread.
            activity.runOnUiThread { activity.showLoading() }
        }
        return try {
            // This blocks the thread, and HTTP error codes come back as a Response rather than
            // being thrown.
            val response = call.execute()
            if (showLoading) {
                activity.runOnUiThread { activity.dismissLoading() }
            }
            response
        } catch (e: Exception) {
            if (showLoading) {
                activity.runOnUiThread { activity.dismissLoading() }
            }
            XLog.e(e.toString())
            // Response.error accepts only codes of 400 or above, and this body carries no media
            // type.
            Response.error(499, ResponseBody.create(null, "error"))
        }
    }
}
