/*
 * Checks that the manager builds its chat room module from the class set in chatRoomInteractClass.
 * No class, or a class whose constructor throws, gives null rather than an exception. A working
 * class is built once, and every later read returns that same instance.
 */
package com.netease.nimlib.chatroom

import android.app.Application
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Throws from its constructor, so the manager's handling of a failed construction can be checked.
 */
class BrokenInteract : ChatRoomInteract() {
    init { throw IllegalStateException("module not ready") }
}

class ChatRoomModule : ChatRoomInteract()

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatRoomInteractManagerTest {
    @Test fun createsTheRegisteredModuleOnceAndOnlyWhenItCan() {
        val manager = ChatRoomInteractManager.getInstance()
        ChatRoomInteractManager.chatRoomInteractClass = null
        assertNull(manager.chatRoomInteract)
        ChatRoomInteractManager.chatRoomInteractClass = BrokenInteract::class.java
        assertNull(manager.chatRoomInteract)
        ChatRoomInteractManager.chatRoomInteractClass = ChatRoomModule::class.java
        val interact = manager.chatRoomInteract
        assertTrue(interact is ChatRoomModule)
        assertSame(interact, manager.chatRoomInteract)
    }
}
