/*
 * Debounces content changes: each change removes the pending callback and posts a new one, so a
 * burst of changes reaches the abstract onChange once, delay ms after the last.
 */
package fenrelia.library

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

abstract class DelayedContentObserver(private val mHandler: Handler) :
    ContentObserver(mHandler) {
    private var runnable: Runnable? = null
    /**
     * The delay is in milliseconds.
     */
    private var delay: Long = 500

    abstract override fun onChange(selfChange: Boolean)


    fun getDelay() : Long{
        return delay
    }

    fun setDelay(value: Long) {
        // Negative values throw; zero is accepted.
        if(value < 0){
            throw IllegalArgumentException("value must be greater than 0")
        }
        delay = value
    }





    /**
     * The uri is dropped; only selfChange reaches the delayed abstract callback.
     */
    override fun onChange(selfChange: Boolean, uri: Uri) {
        runnable?.let{mHandler.removeCallbacks(it)}

        runnable = Runnable { onChange(
            selfChange
        )
        }
        mHandler.postDelayed(runnable!!, delay)
    }
}
