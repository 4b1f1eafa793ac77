/*
 * Drives the login notice on a Robolectric activity and inspects the views held by its
 * WindowManager. An empty message must add no view. A second show while one is up must keep a
 * single notice with the first text. After a second on the main looper, that notice is expected to
 * be visible with translationY 0. Hiding removes it, and a later show adds one again. With overlay
 * permission granted, the notice window is expected to use TYPE_APPLICATION_OVERLAY.
 */
package com.huawei.hms.support.api.game.buoy.notice

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TopNoticeTest {
    @Test fun showsTheNoticeOnAnActivityAndHidesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager)
        // Only LoginNoticeView entries count, so any other window the activity holds does not
        // affect the checks.
        fun notices() = windows.views.filterIsInstance<LoginNoticeView>()

        TopNotice.getInstance().showLoginNotice(activity, "")
        assertTrue(notices().isEmpty())

        TopNotice.getInstance().showLoginNotice(activity, "Welcome back, Ann")
        // A show while a notice is already up is expected to be ignored, which single() below
        // checks.
        TopNotice.getInstance().showLoginNotice(activity, "a second notice")
        // Runs the main looper's posted and delayed work for one second, so the notice has settled
        // before its text, visibility and position are read.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(1))
        val notice = notices().single().topNoticeView as TextView
        assertEquals("Welcome back, Ann", notice.text.toString())
        assertEquals(View.VISIBLE, notice.visibility)
        assertEquals(0f, notice.translationY)

        TopNotice.getInstance().hideLoginNotice(activity)
        assertTrue(notices().isEmpty())
        TopNotice.getInstance().showLoginNotice(activity, "again")
        assertEquals(1, notices().size)
        // Removes the notice again so the test leaves no notice window behind.
        TopNotice.getInstance().hideLoginNotice(activity)
    }

    @Test fun withOverlayPermissionTheNoticeIsAnApplicationOverlay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShadowSettings.setCanDrawOverlays(true)
        TopNotice.getInstance().showLoginNotice(activity, "Welcome back, Ann")
        val notice = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.filterIsInstance<LoginNoticeView>().single()
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, (notice.layoutParams as WindowManager.LayoutParams).type)
        TopNotice.getInstance().hideLoginNotice(activity)
    }
}
