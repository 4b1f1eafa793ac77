/*
 * Uploads a photo request body through a blocking Retrofit call wrapped as a suspending lambda,
 * with an optional loading indicator shown on the UI thread. The wrapped data type is Void.
 * Exceptions thrown while executing are logged and replaced by a 499 error response.
 */
package com.bravevo.remeet.modules.main.fragment

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class WallFragmentUploadPhotoDoResumeInlinedRemeetServiceClosure1x1(private val activity : BaseActivity, private val showLoading : Boolean, private val requestFile : RequestBody) : suspend CoroutineScope.() -> Response<RemeetResponse<Void>> {
    override suspend fun invoke(scope : CoroutineScope) : Response<RemeetResponse<Void>> {
        // Creating the Call sends nothing; the upload only happens when execute() runs below.
        val uploadCall :  Call<RemeetResponse<Void>> = RemeetService.uploadImage(requestFile)
        if(showLoading) activity.runOnUiThread {activity.showLoading()}
        return try {
            // execute() blocks until the upload finishes, which is why the indicator updates are
            // posted through runOnUiThread.
            val response  = uploadCall.execute()
            if(showLoading) activity.runOnUiThread {activity.dismissLoading()}
            response
        }catch (e : Exception){
            // Dismissing in the catch too keeps a failed upload from leaving the indicator
            // showing.
            if(showLoading) activity.runOnUiThread {activity.dismissLoading()}
            XLog.e(e.toString())
            // 499 marks a request that failed before a server response arrived
            Response.error(499,ResponseBody.create(null,"error"))
        }
    }
}
