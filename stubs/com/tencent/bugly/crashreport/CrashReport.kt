// Stand-in for Tencent Bugly (com.tencent.bugly.crashreport): crash reporting that stays on this machine.
package com.tencent.bugly.crashreport

import android.content.Context

object CrashReport {
    @JvmStatic
    fun initCrashReport(context: Context, appId: String, isDebug: Boolean) {}
}
