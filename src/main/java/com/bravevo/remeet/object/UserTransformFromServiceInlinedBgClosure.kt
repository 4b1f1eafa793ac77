/*
 * Builds a coroutine block that downloads the current user's audio only when no local copy exists,
 * logs the outcome, and prints rather than rethrows any exception.
 */
package com.bravevo.remeet.`object`

import com.bravevo.remeet.common.UserInfo
import com.bravevo.remeet.util.XLog
import kotlinx.coroutines.experimental.CoroutineScope

// Background task that makes sure the user's voice signature is stored locally
fun UserTransformFromServiceInlinedBgClosure(userInfo: UserInfo): suspend CoroutineScope.() -> Unit = {
    try {
        userInfo.let {
            // True if the file for User.id already exists or the download succeeds; false if the
            // URL is null.
            val isExist = Voice.downloadIfNotExists(it.audio)
            if (isExist) {
                XLog.i(
                    "down load voice success or it has already exits\n" +
                            "voice url: ${Voice.getPath(it.audio ?: "")}"
                )
            } else {
                XLog.i("voice not exits and download failed")
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
