/*
 * Runs a Retrofit call inside a coroutine as a suspend function that takes a scope. The call is
 * built from RemeetService and executed synchronously. When showLoading is set, the activity's
 * loading indicator brackets the call through runOnUiThread.
 */
package com.bravevo.remeet.network.async

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

// Executes the call built from RemeetService; failures come back as a 499 error response
class AsyncClosure12(private val activity: BaseActivity, private val block : RemeetService.() -> Call<*>, private val showLoading : Boolean) : suspend (CoroutineScope) -> Response<*> {
    override suspend fun invoke(scope : CoroutineScope): Response<*> {
        // Built outside the try, so an exception from the block reaches the caller rather than
        // becoming a 499.
        val call =  block.invoke(RemeetService)
        if (showLoading) {
            activity.runOnUiThread{
                activity.showLoading()
            }
        }
        var response : Response<*>
        try {
            // Blocks this thread; HTTP error statuses return normally, so only thrown exceptions
            // reach the catch.
            response = call.execute()
            if (showLoading) {
                activity.runOnUiThread{
                    activity.dismissLoading()
                }
            }
        }catch (e : Exception) {
            if (showLoading) {
                activity.runOnUiThread{
                    activity.dismissLoading()
                }
            }
            XLog.e(e.toString())
            return Response.error<Any>(499, ResponseBody.create(null,"error"))
        }
        return response
    }
}
