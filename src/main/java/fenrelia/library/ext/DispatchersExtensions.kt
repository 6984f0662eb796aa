/*
 * Gives the Default and Main coroutine dispatchers the alternative names CpuIntensive and Ui,
 * typed as plain CoroutineContext.
 */
package fenrelia.library.ext

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers

val Dispatchers.CpuIntensive : CoroutineContext
    get() {
        return Dispatchers.Default
    }

val Dispatchers.Ui : CoroutineContext
    get() {
        return Dispatchers.Main
    }
