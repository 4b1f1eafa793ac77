// Stand-in for GrowingIO vds-android-agent 2.x (com.growingio.android.sdk.agent): the tracking hooks; nothing is sent anywhere.
package com.growingio.android.sdk.agent

import android.view.View

object VdsAgent {
    @JvmStatic
    fun onClick(listener: Any?, view: View?) {}

    @JvmStatic
    fun onFragmentHiddenChanged(fragment: Any?, hidden: Boolean) {}

    @JvmStatic
    fun onFragmentPause(fragment: Any?) {}

    @JvmStatic
    fun onFragmentResume(fragment: Any?) {}

    @JvmStatic
    fun setFragmentUserVisibleHint(fragment: Any?, isVisibleToUser: Boolean) {}
}
