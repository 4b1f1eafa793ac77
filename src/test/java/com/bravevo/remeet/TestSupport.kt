package com.bravevo.remeet

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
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

/** The permissions the splash asks for, granted as by a member who said yes there. */
fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)

/** Answers the system's permission request that [activity] raised: all [granted] or all denied; returns what was asked. */
fun answerPermissions(activity: Activity, granted: Boolean): Array<String> {
    until { shadowOf(activity).lastRequestedPermission != null }
    val request = shadowOf(activity).lastRequestedPermission
    val permissions = request.requestedPermissions
    if (granted) shadowOf(activity.application).grantPermissions(*permissions)
    val answer = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { answer })
    return permissions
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
