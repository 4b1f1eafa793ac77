package com.bravevo.remeet.network.async

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Executes the service call built by [block], showing the activity's loading indicator around it
 * if [showLoading] is set. A failed call is logged and turned into a 499 error response.
 */
class AsyncClosure9(val activity: BaseActivity,
                    val block: RemeetService.() -> retrofit2.Call<*>,
                    val showLoading: Boolean
) : suspend CoroutineScope.() -> Response<*> {

    override suspend fun invoke(scope: CoroutineScope): Response<*> {
        val call = RemeetService.block()

        if (showLoading) {
            activity.runOnUiThread {
                activity.showLoading()
            }
        }
        var response: Response<*>
        try {
            response = call.execute()
            if (showLoading) {
                activity.runOnUiThread {
                    activity.dismissLoading()
                }
            }
        } catch (e: Exception) {
            if (showLoading) {
                activity.runOnUiThread {
                    activity.dismissLoading()
                }
            }
            XLog.e(e.toString())

            return Response.error<Any>(499, ResponseBody.create(null, "error"))
        }


        return response
    }
}
