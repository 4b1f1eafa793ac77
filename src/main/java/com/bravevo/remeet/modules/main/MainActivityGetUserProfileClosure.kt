/*
 * Suspending block that does nothing and completes immediately when invoked.
 */
package com.bravevo.remeet.modules.main

import kotlinx.coroutines.experimental.CoroutineScope

internal class MainActivityGetUserProfileClosure : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
    }
}
