/*
 * Modal loading spinner. Both constructors turn off back-press and outside-tap cancelling, so only
 * dismiss() closes it. show and dismiss start and stop the RotateLoading animation in step with
 * the dialog's visibility.
 */
package com.bravevo.remeet.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import com.bravevo.remeet.R
import com.victor.loading.rotate.RotateLoading

class LoadingDialog : AlertDialog {
    constructor(context: Context) : super(context, R.style.DialogTheme) {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
    constructor(context: Context, theme: Int) : super(context, theme) {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
    }
    /**
     * The first super.show() runs onCreate, which sets the content view, so the loading view can
     * only be found after that call.
     */
    override fun show() {
        super.show()
        findViewById<RotateLoading>(R.id.loading).start()
    }
    override fun dismiss() {
        super.dismiss()
        findViewById<RotateLoading>(R.id.loading).stop()
    }
}
