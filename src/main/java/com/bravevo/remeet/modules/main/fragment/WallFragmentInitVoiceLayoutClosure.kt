/*
 * Click handler for the fragment's voice layout that asks the fragment's AudioUtil for permission.
 * It plays the voice if permission is granted and shows a toast if it is refused.
 */
package com.bravevo.remeet.modules.main.fragment

import android.view.View
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.bravevo.remeet.R
import com.bravevo.remeet.util.AudioUtil
import org.jetbrains.anko.toast

internal class WallFragmentInitVoiceLayoutClosure(val fragment : WallFragment) : View.OnClickListener {
    @Instrumented
    override fun onClick(v: View?) {
        // Reports the click to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, v)
        fragment.audioUtil.init(
            fragment.activity,
            object : AudioUtil.AcceptListener {
                override fun grant() {
                    fragment.playVoice()
                }
            },
            object : AudioUtil.RefuseListener {
                override fun refuse() {
                    // The safe call means no toast is shown if mActivity is null at refusal time.
                    fragment.mActivity?.toast(fragment.getString(R.string.no_permission_play))
                }
            })
    }
}
