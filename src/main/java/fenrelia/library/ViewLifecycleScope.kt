/*
 * Gives a coroutine scope on the main dispatcher that a view cancels through onDetached.
 */
package fenrelia.library

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class ViewLifecycleScope : CoroutineScope {
    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main



    fun onDetached() {
        // The job is not recreated, so this scope stays cancelled afterwards.
        job.cancel()
    }
}
