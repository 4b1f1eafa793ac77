/*
 * Single object instance whose click handling consists only of reporting the click to the
 * GrowingIO agent.
 */
package com.bravevo.remeet.modules.main.fragment

import android.view.View
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

internal object WallFragmentOnViewCreatedClosure7 : View.OnClickListener {
    @Instrumented
    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
    }
}
