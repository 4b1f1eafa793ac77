package com.bravevo.remeet

import android.app.Application
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bravevo.remeet.common.Preference
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.`object`.User
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The application User's preferences are bound to: the app has one process, while Robolectric
 * makes a new application for every test and User keeps the one it first saw.
 */
fun boundApplication(): Application {
    try {
        Global.application
    } catch (e: UninitializedPropertyAccessException) {
        Global.init(RuntimeEnvironment.getApplication())
    }
    val token = User::class.java.getDeclaredField("TOKEN\$delegate").apply { isAccessible = true }
    return (token.get(User) as Preference<*>).context
}

/** Runs the main looper until the condition holds, for at most 5 s. */
fun until(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * The server stand-in that [ServerListener] started for the whole test run, and members made on it
 * the way a person signs up, by phone.
 */
object TestServer {
    val base: String = System.getProperty("remeet.server")
    private val http = OkHttpClient()

    fun post(path: String, form: FormBody, ticket: String = ""): JSONObject {
        val request = Request.Builder().url(base + "remeet/api/" + path).header("ticket", ticket).post(form).build()
        return JSON.parseObject(http.newCall(request).execute().body()!!.string()).getJSONObject("data")
    }

    /** Signs a new member up by phone; returns its id and ticket. */
    fun member(mobile: String): Pair<String, String> {
        val code = post("verifycode/send", FormBody.Builder().add("mobile", mobile).build()).getString("verifyCode")
        val info = post("verifycode/check", FormBody.Builder().add("mobile", mobile).add("verifyCode", code)
                .add("verifyType", "0").build())
        return info.getString("id") to info.getString("ticket")
    }
}
