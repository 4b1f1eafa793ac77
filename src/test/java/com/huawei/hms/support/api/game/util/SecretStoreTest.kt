/*
 * Checks SecretStore against the raw hms.game.login.info preferences that SecretPreferences reads.
 * A stored value, including non-ASCII text, must not appear there in plain form, yet must read
 * back unchanged through SecretStore. A value written raw, which cannot be decrypted, is expected
 * back exactly as stored. A null put reads back as null.
 */
package com.huawei.hms.support.api.game.util

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecretStoreTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val stored = SecretPreferences(context, "hms.game.login.info")

    @Test fun storesAValueEncryptedAndReadsItBack() {
        SecretStore.getInstance().putSecretString(context, "hms.game.sp.playerId", "player-42 玩家")
        val raw = stored.get("hms.game.sp.playerId")
        assertFalse(raw.contains("player"))
        assertEquals("player-42 玩家", SecretStore.getInstance().getSecretString(context, "hms.game.sp.playerId"))
    }

    @Test fun unreadableOrMissingValuesComeBackAsStored() {
        stored.put("plain", "not encrypted")
        assertEquals("not encrypted", SecretStore.getInstance().getSecretString(context, "plain"))
        SecretStore.getInstance().putSecretString(context, "none", null)
        assertNull(SecretStore.getInstance().getSecretString(context, "none"))
    }
}
