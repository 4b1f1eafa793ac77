package com.bravevo.remeet.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.until
import com.bravevo.remeet.answerPermissions
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/**
 * The start (README "Start"), kept out of the test run: the app's first run from its launcher
 * intent against the server stand-in, printing each screen reached. The splash, the permission
 * request (allowed), the login screen, QQ sign-in as a new member, registration, the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartRunner {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        println("screen: ${type.name}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Opens the next screen the app starts. */
    private fun next(): Activity {
        var intent: Intent? = null
        until { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return open(intent!!)
    }

    @Test
    fun start() {
        println("app: ${app.javaClass.name}, server stand-in: ${TestServer.base}")
        val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        println("system request: ${shadowOf(app).nextStartedActivity.action}, granted: " + answerPermissions(splash, true).joinToString())

        next().findViewById<View>(R.id.qqLoginTv).performClick()

        val register = next()
        register.findViewById<EditText>(R.id.nameEt).setText("小明")
        register.findViewById<View>(R.id.nextTv).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()

        val tabs = next().findViewById<ViewGroup>(R.id.tabView)
        println("tabs: " + (0 until tabs.childCount).joinToString(" | ") {
            ((tabs.getChildAt(it) as ViewGroup).getChildAt(1) as TextView).text
        })
    }
}
