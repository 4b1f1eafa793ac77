/*
 * Covers the two ways a member leaves the main screen signed out: the exit row on the Me tab, and
 * another connection opened with the same ticket. It also covers a MeFragment whose view is made
 * again. main() registers and signs in a member, waits for IM login, opens MainActivity and waits
 * until the stickers are loaded and the online socket is connected. assertSignedOutAtLogin then
 * waits for the screen to finish, for LoginActivity to start, for token and id to be empty, for IM
 * to be disabled and for the socket to close. after() closes the socket and signs out even when a
 * test fails.
 */
package com.bravevo.remeet.modules.main

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.modules.confirmDialog
import com.bravevo.remeet.modules.connection.OnlineConnectionControl
import com.bravevo.remeet.modules.event.UpdatePersonalInfo
import com.bravevo.remeet.modules.login.LoginActivity
import com.bravevo.remeet.modules.main.fragment.MeFragment
import com.bravevo.remeet.modules.registeredMember
import com.bravevo.remeet.modules.signIn
import com.bravevo.remeet.modules.signOut
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    @After
    fun after() {
        OnlineConnectionControl.closeSocket()
        signOut()
    }

    /** A registered member signed in to the app and IM, on the main screen with its socket open. */
    private fun main(mobile: String): Pair<MainActivity, String> {
        val member = registeredMember(mobile)
        signIn(member)
        var loggedIn = false
        // IM login reports through a callback, so its result goes into a local flag and the flag
        // is polled.
        IM.login { loggedIn = it }
        until { loggedIn }
        // Clearing the stickers first means the wait below only passes once this screen's start
        // chain has loaded them again, not on stickers left from an earlier test.
        User.expressions.clear()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The start chain ends with the stickers; a sign-out before then is undone by member/home.
        until { User.expressions.isNotEmpty() && OnlineConnectionControl.isConnect }
        // The second value is member.second, which the elsewhere test uses as the ticket in the
        // online socket URL.
        return main to member.second
    }

    private fun assertSignedOutAtLogin(main: MainActivity) {
        until { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component.className)
        // Token and id are compared as one list, so a failure shows both values together.
        assertEquals(listOf("", ""), listOf(User.TOKEN, User.id))
        assertFalse(User.imEnable)
        until { !OnlineConnectionControl.isConnect }
    }

    @Test
    fun logOutFromTheMeTabClearsUserAndOpensLogin() {
        // Only the activity is taken from the pair; the ticket is not needed to sign out by hand.
        val (main) = main("13910000091")
        main.changeToOnlinePage()
        main.meFragment.view!!.findViewById<View>(R.id.exitRl).performClick()
        confirmDialog()
        assertSignedOutAtLogin(main)
    }

    @Test
    fun signingInElsewhereSendsThisDeviceOffline() {
        val (main, ticket) = main("13910000092")
        // A second socket opened with this member's ticket stands for another device. The test
        // expects the server to send this one offline, and the toast below shows that.
        val other = OkHttpClient().newWebSocket(Request.Builder()
                .url(TestServer.base + "remeet/online_v15?" + ticket).build(), object : WebSocketListener() {})
        assertSignedOutAtLogin(main)
        assertEquals("您已在其他设备上登录此账号！", ShadowToast.getTextOfLatestToast())
        // Close code 1000 is the normal WebSocket closure, which ends the second connection after
        // the checks.
        other.close(1000, null)
    }

    @Test
    fun meTabViewMadeAgainKeepsFollowingProfileUpdates() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val me = MeFragment()
        val fragments = host.get().supportFragmentManager
        fragments.beginTransaction().add(android.R.id.content, me).commitNow()
        // what the pager does to a page it leaves and comes back to: the view goes, the fragment stays
        fragments.beginTransaction().detach(me).commitNow()
        // This event arrives while the fragment is detached and has no view.
        EventBus.getDefault().post(UpdatePersonalInfo())
        fragments.beginTransaction().attach(me).commitNow()
        User.nickName = "小蓝"
        EventBus.getDefault().post(UpdatePersonalInfo())
        // The name comes from the event posted after attach, so it shows the view made again still
        // receives profile updates.
        assertEquals("小蓝", me.view!!.findViewById<TextView>(R.id.nicknameTv).text.toString())
        // Tearing the host down ends the fragment, so it stops receiving EventBus posts in later
        // tests.
        host.pause().stop().destroy()
    }
}
