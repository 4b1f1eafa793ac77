/*
 * Tests the background-match offer on the chat tab. ChatService is built per test but created only
 * in the test that needs its notifications, and serviceCreated tells close() whether to destroy
 * it. In the first test a search with nobody else searching runs long enough for the app to set
 * autoPair and show the background-match dialog. Accepting it opens the home screen and keeps
 * matching, and the service changes its notification title once a match is found. The second test
 * opens the dialog from the title bar and taps wait, which closes it and keeps matching.
 */
package com.bravevo.remeet.modules.main.fragment

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.AppSession
import com.bravevo.remeet.modules.chat.ChatControl
import com.bravevo.remeet.modules.chat.ChatService
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.idleFor
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.ui.PeggyDialog
import com.bravevo.remeet.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BackgroundMatchTest {
    private var app: AppSession? = null
    private val service = Robolectric.buildService(ChatService::class.java)
    private var serviceCreated = false

    @After
    fun close() {
        if (serviceCreated) service.destroy()
        app?.close()
    }

    /**
     * Reads the title extra of the notification posted under REMEET_MATCH_NOTIFICATION; it is null
     * when no such notification is posted.
     */
    private fun notification(): String? = shadowOf(app!!.main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(ChatService.REMEET_MATCH_NOTIFICATION)?.extras?.getString("android.title")

    @Test
    fun timeoutOffersBackgroundMatchAndServiceNotifies() {
        // The service is created before matching starts, so it can post the "matching"
        // notification when the button is tapped.
        service.create()
        serviceCreated = true
        val app = AppSession("13920000070").also { app = it }
        app.main.chatFragment.view!!.findViewById<Button>(R.id.startMatchBtn).performClick()
        assertEquals("匹配中...", notification())

        // idleFor advances time with nobody else searching, after which autoPair must be set and
        // the dialog shown.
        idleFor(60)
        assertTrue(User.autoPair)
        val dialog = ShadowDialog.getLatestDialog() as PeggyDialog
        assertEquals("打开后台匹配", dialog.findViewById<TextView>(R.id.titleTv).text.toString())
        dialog.findViewById<TextView>(R.id.setBtn).performClick()
        // Accepting starts an intent with CATEGORY_HOME, which sends the app to the home screen
        // while status stays MATCHING.
        assertTrue(shadowOf(app.main).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(ChatControl.isBackgroundMatch)
        assertEquals(ChatFlow.MATCHING, ChatFlow.status)

        // A woman searching now is paired with the app, and the notification title changes to the
        // matched text.
        app.peer("13920000071", "小红", User.WOMAN).send("MATCH", "SEARCH_REQUEST")
        until { ChatFlow.status == ChatFlow.MATCHED }
        assertEquals("匹配到人了!!!!!", notification())
    }

    @Test
    fun waitButtonClosesDialogAndMatchGoesOn() {
        val app = AppSession("13920000072").also { app = it }
        app.main.chatFragment.view!!.findViewById<Button>(R.id.startMatchBtn).performClick()
        // The title bar's right text opens the same dialog without waiting for the timeout.
        app.main.chatFragment.view!!.findViewById<TextView>(R.id.titleRightTv).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PeggyDialog
        dialog.findViewById<TextView>(R.id.waitBtn).performClick()
        assertTrue(!dialog.isShowing)
        // Waiting starts no activity and leaves the search running.
        assertEquals(null, shadowOf(app.main).nextStartedActivity)
        assertEquals(ChatFlow.MATCHING, ChatFlow.status)
    }
}
