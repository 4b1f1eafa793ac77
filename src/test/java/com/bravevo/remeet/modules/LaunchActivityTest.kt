/*
 * Checks where a cold start from the launcher intent leads. The splash asks for five permissions
 * after its delay, finishes, and opens the login screen unless a registered member is signed in,
 * in which case it opens the main screen. Each run ends by closing the online socket, signing out
 * of IM and resetting the saved user, including marking it new again.
 */
package com.bravevo.remeet.modules

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.until
import com.bravevo.remeet.answerPermissions
import com.bravevo.remeet.modules.connection.OnlineConnectionControl
import com.bravevo.remeet.modules.login.LoginActivity
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.`object`.User
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    @After
    fun signOut() {
        OnlineConnectionControl.closeSocket()
        IM.logout()
        User.id = ""
        User.TOKEN = ""
        User.newUser = true
    }

    /**
     * Starts the app from its launcher intent, waits out the splash, answers the system's permission request
     * ([grant] or deny all) and returns the screen it opens.
     */
    private fun launch(grant: Boolean): String {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LaunchActivity::class.java.name, launcher.component!!.className)
        val splash = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        // The permission request must come between 2900 and 3000 ms: none at 2900, one after 100
        // ms more.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).lastRequestedPermission)
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).nextStartedActivity.action)
        assertEquals(5, answerPermissions(splash, grant).size)
        assertTrue(splash.isFinishing)
        // A toast warns only on denial; granting leaves no toast.
        assertEquals(if (grant) null else "部分功能可能不可用", ShadowToast.getTextOfLatestToast())
        // The screen the splash opened next, by class name.
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun signedOutOrUnregisteredReachesLogin() {
        assertEquals(LoginActivity::class.java.name, launch(false))

        // Signed in, but registration was never finished.
        val (id, ticket) = TestServer.member("13900000001")
        User.id = id
        User.TOKEN = ticket
        User.saveImAccount(id, ticket)
        // Clears the denial toast from the first launch, so the granted launch can expect no
        // toast.
        ShadowToast.reset()
        assertEquals(LoginActivity::class.java.name, launch(true))
    }

    @Test
    fun signedInMemberReachesMainWithItsTabs() {
        val (id, ticket) = TestServer.member("13900000002")
        User.id = id
        User.TOKEN = ticket
        // Finishing registration on the server, plus marking the user not new, is what leads to
        // the main screen.
        assertTrue(RemeetService.register(20, 1, "小红").execute().body()!!.isSuccess)
        User.newUser = false
        User.saveImAccount(id, ticket)
        assertEquals(MainActivity::class.java.name, launch(true))

        val main = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup()
        val tabs = main.get().tabView
        assertEquals(listOf("好友", "开聊", "我"),
                (0 until tabs.childCount).map { ((tabs.getChildAt(it) as ViewGroup).getChildAt(1) as TextView).text })
        assertEquals(3, main.get().viewPager.adapter!!.count)
        // The middle tab, 开聊, is selected on opening.
        assertTrue(tabs.getChildAt(1).isSelected)
        // The nickname given at registration is later loaded into User.
        until { User.nickName == "小红" }
        // Tears the activity down so it does not outlive the test.
        main.pause().stop().destroy()
    }
}
