/*
 * Turns horizontal flings on a view into onSwipeLeft and onSwipeRight calls, which subclasses
 * override. Each touch event goes through a gesture detector, and its listener measures the fling
 * and checks it against the two thresholds.
 */
package fenrelia.library.compat

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import fenrelia.library.utils.tool

open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {
    private val gestureDetector: GestureDetectorCompat = GestureDetectorCompat(context, GestureListener())
    /**
     * Both thresholds are mutable and read on each fling, so a change applies to the next gesture.
     */
    var swipeDistanceThreshold: Int = SWIPE_DISTANCE_THRESHOLD
    var swipeVelocityThreshold: Int = SWIPE_VELOCITY_THRESHOLD

    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        Log.d(TAG, "onTouch() called with: v = [" + v + "], event = [" + event + "]")
        return gestureDetector.onTouchEvent(event)
    }

    companion object {
        private const val TAG = "OnSwipeTouchListener"
        private val SWIPE_DISTANCE_THRESHOLD = tool.dpToDiscretePx(48f)
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // Claiming the down event lets the detector see the rest of the gesture; without it
            // onFling is not reported.
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            Log.d(TAG, "onFling: e1 =  $e1, e2 = $e2, vX = $velocityX, vY $velocityY")
            if (e1 != null && e2 != null) {
                // Raw coordinates are screen-based, so moving the view does not change the
                // distance. Example: rawX 100 to 300 and rawY 40 to 70 give distanceX 200 against
                // distanceY 30, a right swipe if 200 exceeds the distance threshold and
                // |velocityX| exceeds 100.
                val distanceX = e2.rawX - e1.rawX
                val distanceY = e2.rawY - e1.rawY
                Log.d(TAG, "onFling: distanceX = $distanceX, distanceY = $distanceY")
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > swipeDistanceThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
                    if (distanceX > 0) onSwipeRight() else onSwipeLeft()
                    return true
                }
            }
            return false
        }
    }

    open fun onSwipeRight() {}
    open fun onSwipeLeft() {}
}
