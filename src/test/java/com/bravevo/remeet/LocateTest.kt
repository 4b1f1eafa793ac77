package com.bravevo.remeet

import com.bravevo.remeet.modules.redpacket.signIn
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.`object`.User
import okhttp3.FormBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocateTest {
    @After
    fun signOut() {
        System.clearProperty("remeet.city")
        User.id = ""
        User.TOKEN = ""
    }

    @Test
    fun locationIsSavedAsTheMembersArea() {
        val me = signIn("13940000041")
        System.setProperty("remeet.city", "上海市")
        LocateManager(Global.application).locate()
        val area = { TestServer.post("member/getInfo", FormBody.Builder().add("memberId", me).build(), User.TOKEN).getString("areaName") }
        until { area() == "上海市" }
        assertEquals("上海市", User.locateCity)
    }
}
