/*
 * Runs Retrofit calls on background tasks and turns failed responses into exceptions.
 * remeetService builds a Call from RemeetService, may show a loading indicator, and turns a thrown
 * network error into a synthetic 499 response. The caller awaits that Deferred inside an asyncUI
 * coroutine and passes the Response through result and dealFailed. These check the HTTP status
 * first, then the RemeetResponse isSuccess flag. An ExceptionHandleType picks whether a failure is
 * logged, toasted, thrown plainly or passed through.
 */
package com.bravevo.remeet.network.async

import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.base.BaseFragment
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType.*
import com.bravevo.remeet.ui.LoadingDialog
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.CoroutineStart
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async
import okhttp3.ResponseBody
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.toast
import retrofit2.Call
import retrofit2.Response

/**
 * Runs block on the Android UI dispatcher, so code after each suspension point resumes on the main
 * thread.
 */
fun <T> asyncUI(start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> T): Deferred<T> {
    return async(kotlinx.coroutines.experimental.android.UI, start, block)
}

fun <T> asyncUiWithTryCatch(start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> T):Deferred<T>{
    // Prints the stack trace of any failure and then rethrows it, so the returned Deferred still
    // completes exceptionally.
    val tryCatch:suspend CoroutineScope.() -> T = {
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
    return async(kotlinx.coroutines.experimental.android.UI, start, tryCatch)
}

/**
 * Awaits the response. On a non-2xx status, block sees the error body first, then the body's text
 * becomes the thrown exception's message.
 */
suspend fun <T: Response<R>, R> Deferred<T>.handleException(block:(ResponseBody)->Unit ):R? {
    val response = this.await()
    if (!response.isSuccessful) {
        block(response.errorBody())
        System.out.println("--------------throw exception")
        throw Exception(response.errorBody().string())
    } else {
        return response.body()
    }
}

/**
 * LOG and TOAST prefer the given message over the error body text. THROUGH does not throw but
 * returns a new instance made by reflection.
 */
private inline fun <reified T:Any> Response<T>.dealError(handleType: ExceptionHandleType=NULL, message: String? = null): T {
        if (this.isSuccessful) return this.body()
        else when (handleType) {
            NULL -> {
                throw Exception(errorBody().string())
            }
            LOG -> {
                val error = errorBody().string()
                XLog.i(message ?: error)
                throw Exception(error)
            }
            TOAST -> {
                val error = errorBody().string()
                context.toast(message?: error)
                throw Exception(error)
            }
            // Reflective creation needs T to have a public no-argument constructor, otherwise
            // newInstance itself throws.
            THROUGH ->return T::class.java.newInstance()
            else -> {
                throw Exception(errorBody().string())
            }
        }
}

/**
 * The callback runs before the exception is thrown, so it can react to the raw error body.
 */
private fun <T> Response<T>.dealError(block:(ResponseBody)->Unit ): T {
    if (this.isSuccessful) {
        return this.body()
    } else {
        block(errorBody())
        throw Exception(errorBody().string())
    }
}

/**
 * Checks the application-level isSuccess flag, which is separate from the HTTP status. THROUGH
 * returns the failed response unchanged so the caller can inspect it.
 */
fun <T> RemeetResponse<T>.dealFailed(handleType: ExceptionHandleType=NULL): RemeetResponse<T> {
    if (!this.isSuccess) when(handleType){
        NULL -> {
            throw Exception(message)
        }
        LOG -> {
            XLog.i(message)
            throw Exception(message)
        }
        TOAST -> {
            context.toast(message)
            throw Exception(message)
        }
        THROUGH -> {     }
        else -> {
            throw Exception(message)
        }

    }
    return this
}

/**
 * Lets the caller react to the failed response before it is turned into an exception carrying its
 * message.
 */
fun <T> RemeetResponse<T>.dealFailed(block:(RemeetResponse<T>)->Unit ): RemeetResponse<T> {
    if (!this.isSuccess)  {
        block(this)
        throw Exception(message)
    }
    return this
}



/**
 * Uses the same handle type for both stages. For example, HTTP 200 with isSuccess false and TOAST
 * gets past result, then shows the message as a toast and throws.
 */
fun <T> Response<RemeetResponse<T>>.dealFailed(exceptionHandleType: ExceptionHandleType = NULL): RemeetResponse<T> {
    return result(exceptionHandleType).dealFailed(exceptionHandleType)
}

fun <T> Response<RemeetResponse<T>>.result(handleType: ExceptionHandleType): RemeetResponse<T> {
    if (this.isSuccessful) {
        return this.body()
    } else {
        when (handleType) {
            NULL -> {
                throw Exception(errorBody().string())
            }
            LOG -> {
                val error = errorBody().string()
                XLog.i(error)
                throw Exception(error)
            }
            TOAST -> {
                val error = errorBody().string()
                context.toast(error)
                throw Exception(error)
            }
            // dealFailed with THROUGH never throws, so this empty, reflectively built response
            // reaches the caller unchanged.
            THROUGH -> {
                return RemeetResponse::class.java.newInstance() as RemeetResponse<T>
            }
            else -> {
                throw Exception(errorBody().string())
            }
        }
    }
}

/**
 * The block is called with the RemeetService object as receiver, on an Anko bg task. Showing and
 * dismissing the loading indicator are posted to the UI thread.
 */
fun <T> BaseActivity.remeetService(showLoading: Boolean = false, block: RemeetService.()->Call<RemeetResponse<T>>): Deferred<Response<RemeetResponse<T>>> {
    return bg {
            val call = block(RemeetService)
            if (showLoading) this@remeetService.runOnUiThread{this@remeetService.showLoading()}
            var response: Response<RemeetResponse<T>>
            try {
                response = call.execute()
                if (showLoading) this@remeetService.runOnUiThread{this@remeetService.dismissLoading()}
            } catch (e: Exception) {
                if (showLoading) this@remeetService.runOnUiThread{this@remeetService.dismissLoading()}
                XLog.e(e.toString())
                // A failed call is reported as a synthetic 499 error response
                response = Response.error(499, ResponseBody.create(null, "error"))
            }
            response
    }
}

fun <T> BaseFragment.remeetService(showLoading: Boolean = false, block: RemeetService.()->Call<RemeetResponse<T>>): Deferred<Response<RemeetResponse<T>>> {
    // Delegates to the hosting activity, so its loading indicator and UI thread are used.
    return this.baseActivity.remeetService(showLoading, block)
}

/**
 * Without a dialog, returns at once with the call still running. With one, it shows the dialog,
 * suspends until the call finishes, then dismisses it. join does not rethrow, so an execute
 * failure surfaces only when the returned Deferred is awaited.
 */
suspend fun <T> Call<T>.executeOnBg(loading: LoadingDialog? = null):Deferred<Response<T>> {
    if (loading == null){
        return bg { this@executeOnBg.execute() }
    }
    val loadingRef = loading.asReference()
    loadingRef().show()
        val deferred =  bg { this@executeOnBg.execute() }
        deferred.join()
        loadingRef().dismiss()
        return deferred
}
