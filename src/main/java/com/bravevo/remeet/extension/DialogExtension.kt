/*
 * Shows a MaterialDialog for an Activity after applying the caller's block to its builder.
 */
package com.bravevo.remeet.extension

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog

inline fun Activity.showDialog(building: MaterialDialog.Builder.() -> Unit) {
    val builder = MaterialDialog.Builder(this)
    builder.building()
    builder.show()
}
