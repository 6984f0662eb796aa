/*
 * Gives a coroutine scope that runs on Dispatchers.Default and is cancelled when an activity's
 * lifecycle reaches ON_DESTROY.
 */
package fenrelia.library

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import fenrelia.library.utils.ActivityUtils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * A coroutine scope built on top on ActivityLifecycle.
 */
class ActivityLifecycleScope: CoroutineScope,
    LifecycleObserver{
    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    /**
     * Cancellation only happens after this registers the scope as an observer on the lifecycle
     * obtained from ActivityUtils.getAppCompat.
     */
    fun  setLifecycle(context: Context) {
        ActivityUtils.getAppCompat(context).lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // The job is never replaced, so once it is cancelled, coroutines launched later in this
        // scope are cancelled at once.
        job.cancel()
    }
}
