/*
 * Checks what the main screen has loaded once an AppSession has signed a member in and opened it.
 * It also checks that a main screen that has been torn down leaves UpdateManager with no activity
 * to start. Each test keeps its session in app, and close() ends the session after the test.
 */
package com.bravevo.remeet.modules.main

import android.support.v4.view.ViewPager
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.AppSession
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.ui.TabView
import com.bravevo.remeet.update.UpdateManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private var app: AppSession? = null

    @After
    fun close() {
        app?.close()
    }

    @Test
    fun startChainLoadsHomeImConfigAndStickers() {
        // These values are preset so the asserts below can show the start chain replaced them:
        // matchWait goes from 6 to 3, and the empty quick question gets the server's question.
        User.matchWait = 6f
        User.quickQuestion = ""
        app = AppSession("13920000001", nickname = "阿明")
        val main = app!!.main

        assertEquals("阿明", User.nickName)
        assertTrue(User.hasImLogin())
        assertTrue(User.quickQuestion.contains("你最喜欢的食物是什么？"))
        assertEquals(3f, User.matchWait)
        assertEquals("100000000", User.drawCashQq)
        assertEquals(3, User.expressions.size)
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        // The pager has three pages and opens on the middle one, index 1.
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(3, main.findViewById<TabView>(R.id.tabView).childCount)
    }

    @Test
    fun closedMainLeavesUpdateManagerNothingToCallBack() {
        app = AppSession("13920000002", nickname = "阿亮")
        val main = app!!.main
        // The session's first controller is driven through pause, stop and destroy, and the test
        // expects that to end the main screen.
        app!!.controllers[0].pause().stop().destroy()
        // This drains every start recorded so far, so the final assertNull only sees starts caused
        // by the two UpdateManager calls.
        while (shadowOf(main).nextStartedActivity != null) Unit
        UpdateManager.downloadStart()
        UpdateManager.relogin()
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
