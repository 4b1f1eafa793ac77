/*
 * Click listener whose only action is reporting the click to the GrowingIO analytics agent.
 */
package com.bravevo.remeet.modules.wall

import android.view.View
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

internal object QuestionTestActivityNextClosure : View.OnClickListener {
    @Instrumented
    override fun onClick(view: View?) {
        VdsAgent.onClick(this, view)
    }
}
