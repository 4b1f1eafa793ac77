package com.bravevo.remeet.modules

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bravevo.remeet.IM
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.`object`.User
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.shadows.ShadowDialog

private val http = OkHttpClient()

/** Posts a form as the member with this ticket; returns the whole answer. */
fun postAs(ticket: String, path: String, vararg fields: Pair<String, String>): String {
    val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
    val request = Request.Builder().url(TestServer.base + "remeet/api/" + path).header("ticket", ticket).post(form).build()
    return http.newCall(request).execute().body()!!.string()
}

/** A member signed up by phone who has registered age, sex and nickname; returns id and ticket. */
fun registeredMember(mobile: String, nickname: String = "小红", sex: Int = 1): Pair<String, String> {
    val member = TestServer.member(mobile)
    postAs(member.second, "member/registInfoUpdate", "age" to "20", "sex" to "$sex", "nickname" to nickname)
    return member
}

/** The code the server sends by SMS, asked for again (a new code replaces the one the app asked for). */
fun smsCode(mobile: String): String =
        TestServer.post("verifycode/send", FormBody.Builder().add("mobile", mobile).build()).getString("verifyCode")

/** The member's profile as the server keeps it (member/home). */
fun home(ticket: String): JSONObject = JSON.parseObject(postAs(ticket, "member/home")).getJSONObject("data")

/** Puts the member in User as the sign-in screens do (the app's own sign-in is tested in login/). */
fun signIn(member: Pair<String, String>) {
    User.id = member.first
    User.TOKEN = member.second
}

/** Signs out what a test signed in, so the next test starts signed out. */
fun signOut() {
    IM.logout()
    User.id = ""
    User.TOKEN = ""
}

/** Taps the positive button of the dialog on screen. */
fun confirmDialog() {
    (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
}
