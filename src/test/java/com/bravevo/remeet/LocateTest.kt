/*
 * Checks that locating saves the found city both to User and as the member's area on the server,
 * and that a later failed fix changes neither. The city and the failure are injected through
 * system properties, cleared afterwards along with the sign-in.
 */
package com.bravevo.remeet

import android.os.Looper
import com.bravevo.remeet.modules.redpacket.signIn
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.`object`.User
import okhttp3.FormBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocateTest {
    @After
    fun signOut() {
        System.clearProperty("remeet.city")
        System.clearProperty("remeet.locate.error")
        User.id = ""
        User.TOKEN = ""
    }

    @Test
    fun locationIsSavedAsTheMembersArea() {
        val me = signIn("13940000041")
        System.setProperty("remeet.city", "上海市")
        LocateManager(Global.application).locate()
        val area = { TestServer.post("member/getInfo", FormBody.Builder().add("memberId", me).build(), User.TOKEN).getString("areaName") }
        // Locating finishes asynchronously, so the server profile is polled until it shows the
        // city.
        until { area() == "上海市" }
        assertEquals("上海市", User.locateCity)

        // a failed fix (no network) keeps the city found before, here and on the server
        System.setProperty("remeet.locate.error", "4")
        LocateManager(Global.application).locate()
        shadowOf(Looper.getMainLooper()).idle()
        // The pause gives any background work time to reach the server before both checks.
        Thread.sleep(300)
        assertEquals("上海市", User.locateCity)
        assertEquals("上海市", area())
    }
}
