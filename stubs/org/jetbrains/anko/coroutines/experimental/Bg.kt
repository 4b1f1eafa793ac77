// Stand-in for anko-coroutines (org.jetbrains.anko.coroutines.experimental) 0.10: bg {}, POOL and weak references.
package org.jetbrains.anko.coroutines.experimental

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.experimental.CoroutineStart
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async
import java.lang.ref.WeakReference

/** The background dispatcher for blocking work. */
val POOL: CoroutineDispatcher = Dispatchers.IO

fun <T> bg(block: () -> T): Deferred<T> = async(POOL, CoroutineStart.DEFAULT) { block() }

/** Holds its object weakly; reading it after it was collected cancels the coroutine. */
class Ref<out T : Any> internal constructor(obj: T) {
    private val weakRef = WeakReference(obj)

    suspend operator fun invoke(): T = weakRef.get() ?: throw CancellationException("Reference is gone")
}

fun <T : Any> T.asReference() = Ref(this)
