// Stand-in for kotlinx.coroutines.experimental 0.22 (core): the names the app calls, over kotlinx-coroutines 1.6.
@file:OptIn(DelicateCoroutinesApi::class)

package kotlinx.coroutines.experimental

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async as asyncIn
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

typealias CoroutineScope = kotlinx.coroutines.CoroutineScope
typealias Deferred<T> = kotlinx.coroutines.Deferred<T>
typealias CoroutineStart = kotlinx.coroutines.CoroutineStart

/** Starts [block] in [context] with no parent, as 0.22 did; its result or failure is kept in the Deferred. */
fun <T> async(context: CoroutineContext = Dispatchers.Default, start: CoroutineStart = CoroutineStart.DEFAULT,
              block: suspend CoroutineScope.() -> T): Deferred<T> =
        GlobalScope.asyncIn(context, start, block)

suspend fun delay(time: Long, unit: TimeUnit = TimeUnit.MILLISECONDS) = kotlinx.coroutines.delay(unit.toMillis(time))
