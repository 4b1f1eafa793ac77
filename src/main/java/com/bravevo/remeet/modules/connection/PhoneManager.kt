/*
 * Declares a contract for starting a chat from an Activity.
 */
package com.bravevo.remeet.modules.connection

import android.app.Activity

interface PhoneManager {
    fun startChat(activity: Activity)
}
