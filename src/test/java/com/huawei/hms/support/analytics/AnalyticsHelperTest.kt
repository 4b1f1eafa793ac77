/*
 * Checks under Robolectric that events reach the HiAnalytics log tag only when the
 * ro.product.locale.region system property reads CN. With CN, a map event is expected as JSON, and
 * each reporter's string event as a pipe-joined line: 01, a player id (the stored one for the game
 * reporter, empty for pay and support), the package name, 1.0, 20503305 and the detail. With US
 * nothing reaches HiAnalytics, and one HiAnalyticsUtil line is expected for each of the four
 * calls.
 */
package com.huawei.hms.support.analytics

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.huawei.hms.support.api.game.util.GameEventReporter
import com.huawei.hms.support.api.game.util.SecretStore
import com.huawei.hms.support.api.pay.analytics.PayEventReporter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsHelperTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Reads back, in logged order, the messages under the HiAnalytics tag, which the assertions
     * treat as the events that were sent.
     */
    private fun sent() = ShadowLog.getLogsForTag("HiAnalytics").map { it.msg }

    /**
     * Starts each test with an empty log, so the list holds only that test's events.
     */
    @Before fun clear() = ShadowLog.clear()

    @Test fun eventsAreSentOnAChinaRom() {
        ShadowSystemProperties.override("ro.product.locale.region", "CN")
        // Stores the player id that only the game event line is expected to carry as its second
        // field.
        SecretStore.getInstance().putSecretString(context, "hms.game.sp.playerId", "p1")
        AnalyticsHelper.getInstance().reportEvent(context, "login", mapOf("k" to "v"))
        // A null parameter map is expected to send nothing, so no skipped line appears in the list
        // below.
        AnalyticsHelper.getInstance().reportEvent(context, "skipped", null)
        GameEventReporter.getInstance().reportEvent(context, "game", "d1")
        PayEventReporter.getInstance().reportEvent(context, "pay", "d2")
        SupportEventReporter.getInstance().reportEvent(context, "support", "d3")
        assertEquals(listOf(
            "onEvent login {\"k\":\"v\"}",
            "onEvent game 01|p1|${context.packageName}|1.0|20503305|d1",
            "onEvent pay 01||${context.packageName}|1.0|20503305|d2",
            "onEvent support 01||${context.packageName}|1.0|20503305|d3"), sent())
    }

    @Test fun nothingIsSentElsewhere() {
        ShadowSystemProperties.override("ro.product.locale.region", "US")
        AnalyticsHelper.getInstance().reportEvent(context, "login", mapOf("k" to "v"))
        GameEventReporter.getInstance().reportEvent(context, "game", "d1")
        PayEventReporter.getInstance().reportEvent(context, "pay", "d2")
        SupportEventReporter.getInstance().reportEvent(context, "support", "d3")
        assertEquals(emptyList<String>(), sent())
        assertEquals(4, ShadowLog.getLogsForTag("HiAnalyticsUtil").size)
    }
}
