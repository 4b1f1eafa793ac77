/*
 * Fetches the user's info through a blocking Retrofit call wrapped as a suspending lambda on a
 * coroutine scope. When showLoading is set, a loading indicator is shown before the call and
 * dismissed afterwards. Exceptions thrown while executing are logged and turned into a 499 error
 * response instead of propagating.
 */
package com.bravevo.remeet.modules.main.fragment

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.UserInfo
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class WallFragmentGetUserInfoDoResumeInlinedRemeetServiceClosure1x1(private val activity : BaseActivity, private val showLoading : Boolean) : suspend CoroutineScope.() -> Response<RemeetResponse<UserInfo>> {
    override suspend fun invoke(scope : CoroutineScope) : Response<RemeetResponse<UserInfo>> {
        val getKeyCall :  Call<RemeetResponse<UserInfo>> = RemeetService.getUserInfo()
        if(showLoading) activity.runOnUiThread {activity.showLoading()}
        return try {
            // execute() blocks the calling thread until the server answers, so the indicator calls
            // are posted with runOnUiThread rather than made directly.
            val response  = getKeyCall.execute()
            if(showLoading) activity.runOnUiThread {activity.dismissLoading()}
            response
        }catch (e : Exception){
            // Dismissing here as well means a failed request does not leave the indicator on
            // screen.
            if(showLoading) activity.runOnUiThread {activity.dismissLoading()}
            XLog.e(e.toString())
            // 499 marks a request that failed before a server response arrived
            Response.error(499, ResponseBody.create(null,"error"))
        }
    }
}
