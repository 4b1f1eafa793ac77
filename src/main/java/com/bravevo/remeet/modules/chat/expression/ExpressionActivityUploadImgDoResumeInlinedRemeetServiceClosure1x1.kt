package com.bravevo.remeet.modules.chat.expression

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.Resource
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

/** Uploads the compressed sticker image of the outer closure, wrapping the call in the loading dialog. */
internal class ExpressionActivityUploadImgDoResumeInlinedRemeetServiceClosure1x1(
        private val activity: BaseActivity,
        private val showLoading: Boolean,
        private val outer: ExpressionActivityUploadImgClosure) : suspend CoroutineScope.() -> Response<RemeetResponse<Resource>> {

    override suspend fun invoke(scope: CoroutineScope): Response<RemeetResponse<Resource>> {
        val postFileCall = RemeetService.postFile(outer.file!!)
        if (showLoading)
            activity.runOnUiThread {
                activity.showLoading()
            }
        return try {
            postFileCall.execute().also {
                if (showLoading)
                    activity.runOnUiThread {
                        activity.dismissLoading()
                    }
            }
        } catch (e: Exception) {
            if (showLoading)
                activity.runOnUiThread {
                    activity.dismissLoading()
                }
            XLog.e(e.toString())
            // Network failures are reported as a synthetic 499 error response
            Response.error(499, ResponseBody.create(null, "error"))
        }
    }
}
