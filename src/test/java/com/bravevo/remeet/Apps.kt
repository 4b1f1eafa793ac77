package com.bravevo.remeet

import android.app.Application
import com.bravevo.remeet.common.Preference
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.`object`.User
import org.robolectric.RuntimeEnvironment

/**
 * The application User's preferences are bound to: the app has one process, while Robolectric
 * makes a new application for every test and User keeps the one it first saw.
 */
fun boundApplication(): Application {
    try {
        Global.application
    } catch (e: UninitializedPropertyAccessException) {
        Global.init(RuntimeEnvironment.getApplication())
    }
    val token = User::class.java.getDeclaredField("TOKEN\$delegate").apply { isAccessible = true }
    return (token.get(User) as Preference<*>).context
}
