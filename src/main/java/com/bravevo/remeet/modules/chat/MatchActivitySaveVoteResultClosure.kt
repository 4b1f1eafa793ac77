/*
 * Saves a vote answer for the given id: the blocking request runs on the POOL dispatcher and is
 * awaited, then the response is unpacked by an exception-handling mode. With loading off and the
 * mode fixed to NULL, a successful body goes to dealFailed, while an unsuccessful response throws
 * with the error body text.
 */
package com.bravevo.remeet.modules.chat

import com.bravevo.remeet.common.RequestVote
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.async
import okhttp3.ResponseBody
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.toast
import retrofit2.Response

internal class MatchActivitySaveVoteResultClosure(private val activity: MatchActivity,
                                                  private val id: String,
                                                  private val answer: String)
    : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val showLoading = false
        // async(POOL) moves the blocking execute() off the caller's thread, and await suspends
        // until the response or the synthetic error is ready.
        val response = async(POOL) {
            val call = RemeetService.saveVote(RequestVote(id, answer))
            if (showLoading) activity.runOnUiThread { activity.showLoading() }
            try {
                val result = call.execute()
                if (showLoading) activity.runOnUiThread { activity.dismissLoading() }
                result
            } catch (e: Exception) {
                if (showLoading) activity.runOnUiThread { activity.dismissLoading() }
                XLog.e(e.toString())
                // Network failures are reported as a synthetic 499 error response
                Response.error<RemeetResponse<Void>>(499, ResponseBody.create(null, "error"))
            }
        }.await()
        val handleType = ExceptionHandleType.NULL
        // Example: an HTTP 200 response yields its body, while the 499 from a network failure
        // falls to the when below.
        val body: RemeetResponse<Void>? = if (response.isSuccessful) {
            response.body()
        } else {
            // The mode picks the failure behaviour. LOG and TOAST report the error body and throw.
            // THROUGH substitutes an empty RemeetResponse built by reflection. Any other mode,
            // including NULL here, throws.
            when (handleType) {
                ExceptionHandleType.LOG -> {
                    XLog.i(response.errorBody().string())
                    throw Exception(response.errorBody().string())
                }
                ExceptionHandleType.TOAST -> {
                    response.context.toast(response.errorBody().string())
                    throw Exception(response.errorBody().string())
                }
                ExceptionHandleType.THROUGH -> {
                    @Suppress("UNCHECKED_CAST")
                    RemeetResponse::class.java.newInstance() as RemeetResponse<Void>
                }
                else -> throw Exception(response.errorBody().string())
            }
        }
        body!!.dealFailed(handleType).isSuccess
    }
}
