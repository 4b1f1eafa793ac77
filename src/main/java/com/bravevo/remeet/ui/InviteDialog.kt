/*
 * Hint dialog that shows dialog_real_heart_hint and closes when knowBtn is tapped.
 */
package com.bravevo.remeet.ui

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.bravevo.remeet.R
import kotlinx.android.synthetic.main.dialog_real_heart_hint.*

class InviteDialog(context: Activity): Dialog(context, R.style.DialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_real_heart_hint)
        // knowBtn is resolved from the content view, so it can be wired only after setContentView
        // above.
        knowBtn.setOnClickListener {
            this.dismiss()
        }
    }
}
