package com.bravevo.remeet

import android.app.Application
import com.bravevo.remeet.`object`.Global
import org.robolectric.RuntimeEnvironment

/**
 * The application the app's singletons (User's preferences, RemeetServer) were first bound to: the
 * app has one process, while Robolectric makes a new application for every test.
 */
fun boundApplication(): Application = try {
    Global.application
} catch (e: UninitializedPropertyAccessException) {
    RuntimeEnvironment.getApplication().also { Global.init(it) }
}
