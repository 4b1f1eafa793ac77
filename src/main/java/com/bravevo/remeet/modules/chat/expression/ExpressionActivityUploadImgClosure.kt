/*
 * Uploads a compressed image file, then registers the returned URL as a new expression, in that
 * order. The class is a suspend lambda run on a CoroutineScope. Each network call runs on POOL
 * through async and is awaited before the next step, so the post never starts until the upload's
 * URL is known. It reads and mutates shared state on the activity: toast, TAG, expressionList and
 * adapter. Failures either show a toast and return, or throw from the error-body branches.
 */
package com.bravevo.remeet.modules.chat.expression

import com.bravevo.remeet.common.Resource
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.util.XLog
import java.io.File
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.async
import okhttp3.ResponseBody
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.toast
import retrofit2.Response

internal class ExpressionActivityUploadImgClosure(
        private val activity: ExpressionActivity,
        internal val file: File?
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null file means compression produced nothing, so no request is made.
        if (file == null) {
            activity.toast("压缩图片出错！")
            return
        }
        // Upload the compressed image in the background, without a loading dialog
        val uploadResponse = async(POOL, block = ExpressionActivityUploadImgDoResumeInlinedRemeetServiceClosure1x1(activity, false, this)).await()
        // With TOAST fixed here, a non-2xx upload shows the error body as a toast and then throws.
        val uploadHandleType = ExceptionHandleType.TOAST
        val uploadBody: RemeetResponse<*>? = if (uploadResponse.isSuccessful) {
            uploadResponse.body()
        } else {
            when (uploadHandleType) {
                ExceptionHandleType.LOG -> {
                    val error = uploadResponse.errorBody()!!.string()
                    XLog.i(error)
                    throw Exception(error)
                }
                ExceptionHandleType.TOAST -> {
                    val error = uploadResponse.errorBody()!!.string()
                    uploadResponse.context.toast(error)
                    throw Exception(error)
                }
                ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance()
                else -> throw Exception(uploadResponse.errorBody()!!.string())
            }
        }
        // Even a 2xx body goes through dealFailed. If the result is not isSuccess, the user sees a
        // toast and no expression is posted.
        val res = uploadBody!!.dealFailed(uploadHandleType)
        if (!res.isSuccess) {
            activity.toast("上传失败")
            return
        }
        // The upload's data is expected to be a Resource carrying the stored image URL.
        val url = (res.data as Resource).url
        XLog.i(activity.TAG, "上传图片成功 图片 url: $url")

        // With showLoading false, the loading and dismiss calls below are skipped and the post
        // runs silently.
        val showLoading = false
        val postResponse = async(POOL) {
            val call = RemeetService.postExpression(ExpressionData(url))
            if (showLoading) {
                activity.runOnUiThread { activity.showLoading() }
            }
            val response: Response<RemeetResponse<Void>> = try {
                val executed = call.execute()
                if (showLoading) {
                    activity.runOnUiThread { activity.dismissLoading() }
                }
                executed
            } catch (e: Exception) {
                if (showLoading) {
                    activity.runOnUiThread { activity.dismissLoading() }
                }
                XLog.e(e.toString())
                // Any exception from execute becomes a synthetic 499 error response, so it reaches
                // the error handling below instead of escaping the async block.
                Response.error(499, ResponseBody.create(null, "error"))
            }
            response
        }.await()
        // LOG is used here, so a failed post is logged and thrown rather than toasted.
        val postHandleType = ExceptionHandleType.LOG
        val postBody: RemeetResponse<*>? = if (postResponse.isSuccessful) {
            postResponse.body()
        } else {
            when (postHandleType) {
                ExceptionHandleType.LOG -> {
                    XLog.i(postResponse.errorBody()!!.string())
                    throw Exception(postResponse.errorBody()!!.string())
                }
                ExceptionHandleType.TOAST -> {
                    postResponse.context.toast(postResponse.errorBody()!!.string())
                    throw Exception(postResponse.errorBody()!!.string())
                }
                ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance()
                else -> throw Exception(postResponse.errorBody()!!.string())
            }
        }
        val resb = postBody!!.dealFailed(postHandleType)
        if (resb.isSuccess) {
            // Inserting at index 0 puts the new expression first, and the same list is then handed
            // to the adapter.
            activity.expressionList.add(0, ExpressionData(url))
            XLog.i(activity.TAG, "第一个数据 ${activity.expressionList[0].url}")
            activity.adapter.setData(activity.expressionList)

            // The expression is sent only when a session user exists; the payload is the URL's
            // JSON, tagged "expression_message".
            SingleConnectSession.user?.let {
                ChatFlow.sendChattingMessageTo(it.memberId, ExpressionData(activity.expressionList[0].url).toJson(), "expression_message")
            }
            // The activity closes after a successful post whether or not a message was sent.
            activity.finish()
        } else {
            activity.toast("上传失败")
        }
    }
}
