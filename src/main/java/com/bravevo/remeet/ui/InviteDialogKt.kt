/*
 * Extension that builds an InviteDialog for the given activity and shows it at once.
 */
@file:JvmName("InviteDialogKt")

package com.bravevo.remeet.ui

import android.app.Activity

fun Activity.showInviteDialog(context: Activity) {
    InviteDialog(context).show()
}
