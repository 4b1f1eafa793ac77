/*
 * Publishes a moment: blank content stops with a toast, a null file sends text only, and otherwise
 * two background requests run in turn, with the url from the first feeding the second. Each
 * request runs through bg and is awaited, so toasts and finish happen only after the result
 * arrives. dealResponse returns the body or throws on HTTP errors, which sends control to the
 * catch blocks.
 */
package com.bravevo.remeet.modules.moment

import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.util.XLog
import java.io.File
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.toast
import retrofit2.Response

suspend fun CoroutineScope.uploadMoment(activity: SendMomentActivity, content: String?, file: File?) {
    if (content.isNullOrBlank()) {
        activity.toast("请填写内容")
        return
    }
    XLog.i(activity.TAG, "开始上传图片")
    if (file == null) {
        XLog.i(activity.TAG, "图片为 null，只上传文字")
        // A null file after a failed compression shows the dialog built by uploadMomentDialog
        // instead of sending text.
        if (activity.zipImgError) {
            activity.showDialog(uploadMomentDialog(activity, content, file))
            return
        }
        try {
            val res = bg {
                momentTextRequest(activity, true, content, file)
            }
            if (res.await().dealResponse().isSuccess) {
                activity.toast("上传成功")
                activity.finish()
            } else {
                activity.toast("上传失败")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return
    }
    try {
        val uploadRes = bg {
            momentRequest(activity, true, content, file)
        }
        // Under the default LOG handling, an unsuccessful HTTP status throws here and is caught
        // below.
        val res = uploadRes.await().dealResponse()
        if (res.isSuccess) {
            val imgUrl = res.data.url
            val momentRes = bg {
                imageRequest(activity, false, imgUrl)
            }
            val momentResult = momentRes.await().dealResponse()
            if (momentResult.isSuccess) {
                // The compressed file is removed only once both requests succeed.
                file.delete()
                activity.toast("上传成功")
                activity.finish()
            } else {
                activity.toast("上传失败")
            }
        } else {
            activity.toast("上传失败")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        activity.toast("上传失败")
    }
}

// Takes the body of a successful response; otherwise reports the error body according to handleType.
private fun <T> Response<RemeetResponse<T>>.dealResponse(handleType: ExceptionHandleType = ExceptionHandleType.LOG): RemeetResponse<T> {
    val body = if (isSuccessful) {
        body()
    } else {
        when (handleType) {
            ExceptionHandleType.LOG -> {
                XLog.i(errorBody().string())
                throw Exception(errorBody().string())
            }
            ExceptionHandleType.TOAST -> {
                context.toast(errorBody().string())
                throw Exception(errorBody().string())
            }
            // THROUGH returns a fresh empty RemeetResponse instead of throwing, leaving dealFailed
            // to judge it.
            ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance() as RemeetResponse<T>
            else -> throw Exception(errorBody().string())
        }
    }
    // The body, possibly null, is handed to dealFailed with the same handleType.
    return dealFailed(body, handleType)
}
