/*
 * Offers small coroutine helpers: a handler that logs uncaught coroutine exceptions, an
 * IO-dispatcher async runner, an unsynchronized lazy, and two ways to make an AwaitCallback-style
 * API suspend. Both await functions pass a fresh AwaitCallback to the caller's block. They then
 * suspend until that callback reports a result or an exception, which is returned or thrown.
 */
package fenrelia.library.compat

import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.Deprecated
import kotlin.Lazy
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.lazy

private const val TAG = "AsyncHelper"

/**
 * Logs the message and stack trace at error level. Placed in a coroutine context, it handles
 * exceptions that would otherwise reach the default handler.
 */
val printExceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e(TAG, exception.message, exception)
    }
}

@Deprecated("Use withContext instead", ReplaceWith("withContext( block() )", "kotlinx.coroutines.withContext"))
fun <T> bg(block: () -> T): Deferred<T> = GlobalScope.async(Dispatchers.IO) {
    block()
}

fun <T> lazyNotSafe(initializer: () -> T): Lazy<T> =
        lazy(LazyThreadSafetyMode.NONE, initializer)

/**
 * Cancelling the waiting coroutine ends the wait with a CancellationException, even if the
 * callback never fires.
 */
suspend fun <T> awaitCallback(block: (callback: AwaitCallback<T>) -> Unit): T = suspendCancellableCoroutine { cont ->
    block(object : AwaitCallback<T> {
        override fun onComplete(result: T) {
            try {
                cont.resume(result)
            } catch (e: Exception) {
                cont.resumeWithException(e)
            }
        }

        override fun onException(e: Exception?) {
            // A null exception still fails the wait, with a RuntimeException.
            cont.resumeWithException(e ?: RuntimeException("Unknown exception"))
        }

    })
}

/**
 * Like awaitCallback, a null exception still fails the wait with a RuntimeException.
 */
suspend fun <T> awaitDeferredCallback(block: (callback: AwaitCallback<T>) -> Unit): T {
    val response = CompletableDeferred<T>()
    block(object : AwaitCallback<T> {
        override fun onComplete(result: T) {
            try {
                // complete returns false once the deferred has already completed, so later
                // callback calls are ignored.
                response.complete(result)
            } catch (e: Exception) {
                response.completeExceptionally(e)
            }
        }

        override fun onException(e: Exception?) {
            response.completeExceptionally(e ?: RuntimeException("Unknown exception"))
        }

    })
    return response.await()
}
