// Stand-in for GrowingIO vds-android-agent 2.x (com.growingio.android.sdk.collection): analytics that stay on this machine.
package com.growingio.android.sdk.collection

import android.app.Application

class GrowingIO private constructor() {
    companion object {
        @JvmStatic
        fun startWithConfiguration(application: Application, configuration: Configuration) = GrowingIO()
    }
}
