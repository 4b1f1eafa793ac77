/*
 * Checks this package's response-handling extensions. It covers dealFailed on error responses and
 * on refused envelopes under each ExceptionHandleType, the loading dialog that executeOnBg drives,
 * and the 499 response that remeetService produces when the connection fails. setUp binds a plain
 * Application before each test. failure turns dealFailed's throw or normal return into a value, so
 * the handle types can be compared one assertion at a time.
 */
package com.bravevo.remeet.network.async

import android.app.Application
import com.bravevo.remeet.boundApplication
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.Service
import com.bravevo.remeet.update.UpdateActivity
import kotlinx.coroutines.runBlocking
import android.os.Looper
import com.bravevo.remeet.ui.LoadingDialog
import com.bravevo.remeet.until
import okhttp3.MediaType
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AsyncTest {
    private val json = MediaType.parse("application/json")

    @Before
    fun setUp() {
        boundApplication()
    }

    /**
     * This returns the exception that dealFailed threw, or null when it returned normally.
     */
    private fun failure(handleType: ExceptionHandleType): Exception? = try {
        // A 500 whose error body is the plain text "server down". The assertions show that this
        // text becomes both the exception message and the toast.
        Response.error<RemeetResponse<String>>(500, ResponseBody.create(json, "server down")).dealFailed(handleType)
        null
    } catch (e: Exception) {
        e
    }

    @Test
    fun unsuccessfulResponseGivesTheOutcomeOfEachHandleType() {
        // NULL, LOG and TOAST all throw, and TOAST also shows the body text as a toast. THROUGH
        // returns without throwing.
        assertEquals("server down", failure(ExceptionHandleType.NULL)?.message)
        assertTrue(failure(ExceptionHandleType.LOG) != null)
        assertTrue(failure(ExceptionHandleType.TOAST) != null)
        assertEquals("server down", ShadowToast.getTextOfLatestToast())
        assertTrue(failure(ExceptionHandleType.THROUGH) == null)
    }

    @Test
    fun refusedEnvelopeThrowsItsMessageUnlessPassedThrough() {
        // The HTTP call succeeded, but the envelope code is not "000000". It is still treated as a
        // failure, and its message becomes the exception text and the toast.
        val refused = Response.success(RemeetResponse("100001", "验证码错误", ""))
        try {
            refused.dealFailed(ExceptionHandleType.TOAST)
            fail()
        } catch (e: Exception) {
            assertEquals("验证码错误", e.message)
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        }
        // THROUGH hands the refused response back unchanged, and its isSuccess is false.
        assertFalse(refused.dealFailed(ExceptionHandleType.THROUGH).isSuccess)
        // Code "000000" counts as success under the default handle type.
        assertTrue(Response.success(RemeetResponse("000000", "ok", "")).dealFailed().isSuccess)
    }

    @Test
    fun loadingShowsUntilTheCallReturns() {
        val reply = CountDownLatch(1)
        val server = MockWebServer()
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Each request is held on the latch for up to five seconds, which keeps the call
                // in flight while the dialog is checked.
                reply.await(5, TimeUnit.SECONDS)
                return MockResponse().setBody("{\"code\":\"000000\"}")
            }
        })
        val service = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create())
                .build().create(Service::class.java)
        val loading = LoadingDialog(Robolectric.buildActivity(UpdateActivity::class.java).setup().get())
        val call = asyncUI { service.getUserInfo().executeOnBg(loading).await() }
        // Idling the main looper lets asyncUI start and show the dialog while the server's reply
        // is still held back.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(loading.isShowing)
        // Releasing the latch lets the server answer. Once the coroutine completes, the dialog
        // must be dismissed.
        reply.countDown()
        until { call.isCompleted }
        assertFalse(loading.isShowing)
        server.shutdown()
    }

    @Test
    fun transportFailureBecomesA499WithBodyError() {
        // A socket is bound to a free port and closed at once, so connecting to that port fails at
        // the transport level.
        val port = ServerSocket(0).use { it.localPort }
        val closed = Retrofit.Builder().baseUrl("http://127.0.0.1:$port/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(Service::class.java)
        val activity = Robolectric.buildActivity(UpdateActivity::class.java).get()
        val response = runBlocking { activity.remeetService { closed.getUserInfo() }.await() }
        // The transport failure is turned into a response with code 499 instead of being thrown.
        assertEquals(499, response.code())
        try {
            response.dealFailed(ExceptionHandleType.TOAST)
            fail()
        } catch (e: Exception) {
            // Under TOAST, that response's error body shows as the toast "error" before dealFailed
            // throws.
            assertEquals("error", ShadowToast.getTextOfLatestToast())
        }
    }
}
