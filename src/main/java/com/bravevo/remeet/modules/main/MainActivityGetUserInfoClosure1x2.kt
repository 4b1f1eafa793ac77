package com.bravevo.remeet.modules.main

import com.bravevo.remeet.ui.PeggyDialog

internal object MainActivityGetUserInfoClosure1x2 : (PeggyDialog.Builder) -> Unit {

    // Leaves the dialog builder at its defaults
    override fun invoke(builder: PeggyDialog.Builder) {
    }
}
