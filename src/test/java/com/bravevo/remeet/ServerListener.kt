package com.bravevo.remeet

import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import remeet.server.Server

/**
 * Starts the server stand-in before any test, so that the system property `remeet.server` points
 * the app at it before anything reads the address (the app reads it once, when first used).
 */
class ServerListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        Server.start(0)
    }
}
