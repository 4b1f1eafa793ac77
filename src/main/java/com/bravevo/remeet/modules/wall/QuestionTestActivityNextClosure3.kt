/*
 * Submits the test answers and opens the result screen. The request runs on a background pool
 * through async(POOL), and the rest runs in the UI coroutine started by asyncUI. A network
 * exception becomes an HTTP 499 error response, and any non-success status throws with the error
 * body text. On a successful body the activity finishes and QuestionTestResultActivity receives
 * the result data; otherwise a toast reports that the upload failed.
 */
package com.bravevo.remeet.modules.wall

import android.content.Intent
import android.os.Parcelable
import com.bravevo.remeet.common.TestResult
import com.bravevo.remeet.modules.register.QuestionTestResultActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.async
import okhttp3.ResponseBody
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.toast
import retrofit2.Response

internal class QuestionTestActivityNextClosure3(private val activity: QuestionTestActivity) : Runnable {
    override fun run() {
        asyncUI {
            val response: Response<RemeetResponse<TestResult>> = async(POOL) {
                // The answers are sent as the string form of answerValue, together with examKey.
                val call = RemeetService.submitTestQuestion(
                    activity.examKey,
                    activity.answerValue.toString()
                )
                try {
                    call.execute()
                } catch (e: Exception) {
                    XLog.e(e.toString())
                    Response.error<RemeetResponse<TestResult>>(499, ResponseBody.create(null, "error"))
                }
            }.await()
            if (!response.isSuccessful) {
                val error = response.errorBody()!!.string()
                XLog.i(error)
                throw Exception(error)
            }
            val res = response.body().dealFailed(ExceptionHandleType.LOG)
            if (res.isSuccess) {
                // Finishing before starting the result screen takes the test screen off the back
                // stack.
                activity.finish()
                Intent(activity, QuestionTestResultActivity::class.java).apply {
                    putExtra(IntentKey.RESULT_DATA, res.data as Parcelable?)
                    activity.startActivity(this)
                }
            } else {
                activity.toast("结果上传失败")
            }
        }
    }
}
