/*
 * Receives one asynchronous outcome: a result, or an exception that may be null.
 */
package fenrelia.library.compat

interface AwaitCallback<in T> {
    fun onComplete(result: T)
    fun onException(e: Exception?)
}
