/*
 * Launches the save-vote request on the POOL dispatcher and suspends on await until it finishes.
 * It then unwraps the response according to exceptionType. Both showLoading and exceptionType are
 * fixed locals, so the loading calls and the type chosen are the same on every call.
 */
package com.bravevo.remeet.modules.main.fragment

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

// Sends the chosen vote answer in the background and hands the result to dealFailed.
class ChatNewFragmentSaveVoteResultClosure(
    val fragment: ChatNewFragment,
    val id: String,
    val answer: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        val showLoading = false
        val activity = fragment.baseActivity

        // async moves the blocking execute onto POOL, and await at the end suspends the caller
        // until it finishes.
        val deferred = async(POOL) {

            val call = RemeetService.saveVote(RequestVote(id, answer))

            if (showLoading) {
                activity.runOnUiThread {
                    activity.showLoading()
                }
            }

            // Exceptions from execute are turned into a status 499 response, so the deferred
            // completes normally and await does not rethrow them.
            val response: Response<RemeetResponse<Void>> = try {
                val temp = call.execute()

                if (showLoading) {
                    activity.runOnUiThread {
                        activity.dismissLoading()
                    }
                }
                temp
            } catch (e: Exception) {
                if (showLoading) {
                    activity.runOnUiThread {
                        activity.dismissLoading()
                    }
                }
                XLog.e(e.toString())
                Response.error(499, ResponseBody.create(null, "error"))
            }
            response

        }

        val response = deferred.await()
        val exceptionType = ExceptionHandleType.NULL
        // A successful response is expected to carry a body, and the non-null assertion throws
        // otherwise.
        val body = if (response.isSuccessful) response.body()!! else {
            when (exceptionType) {
                ExceptionHandleType.LOG -> {
                    XLog.i(response.errorBody()!!.string())
                    throw Exception(response.errorBody()!!.string())
                }
                ExceptionHandleType.TOAST -> {
                    // The toast uses the context reached through the response before the exception
                    // is thrown.
                    response.context.toast(response.errorBody()!!.string())
                    throw Exception(response.errorBody()!!.string())
                }
                ExceptionHandleType.THROUGH -> {
                    // THROUGH builds an empty RemeetResponse by reflection instead of throwing, so
                    // dealFailed still runs on it.
                    RemeetResponse::class.java.newInstance()
                }
                else -> {
                    // A network failure reaches here with the body text "error", so that string
                    // becomes the exception message.
                    throw Exception(response.errorBody()!!.string())
                }
            }
        }
        val res = body.dealFailed(exceptionType)

        res.isSuccess
    }
}
