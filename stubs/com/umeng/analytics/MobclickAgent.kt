// Stand-in for Umeng analytics 8.0 (com.umeng.analytics): page and sign-in events that stay on this machine.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    enum class EScenarioType { E_UM_NORMAL }

    @JvmStatic
    fun setScenarioType(context: Context, type: EScenarioType) {}

    @JvmStatic
    fun onResume(context: Context) {}

    @JvmStatic
    fun onPause(context: Context) {}

    @JvmStatic
    fun onProfileSignIn(userId: String) {}

    @JvmStatic
    fun onProfileSignOff() {}

    @JvmStatic
    fun onKillProcess(context: Context?) {}
}
