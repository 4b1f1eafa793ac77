// Stand-in for kotlinx.coroutines.experimental.android 0.22: the main-thread dispatcher.
package kotlinx.coroutines.experimental.android

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val UI: CoroutineDispatcher get() = Dispatchers.Main
