/*
 * Helpers for a View. One suspends until the next animation frame, several change one padding side
 * while keeping the others, and one resets transform and alpha values.
 */
package fenrelia.library.ext

import android.os.Build
import android.view.View

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends the current coroutine until the next animation frame.
 */
suspend fun View.awaitAnimationFrame() = suspendCancellableCoroutine<Unit> { continuation ->
    val runnable = Runnable { continuation.resume(Unit) }

    // On cancellation the posted runnable is removed, so it cannot resume a cancelled
    // continuation.
    continuation.invokeOnCancellation { removeCallbacks(runnable) }

    postOnAnimation(runnable)
}

fun View.setPaddingLeft(newPadding: Int){
    setPadding(newPadding, paddingTop, paddingRight, paddingBottom)
}

fun View.setPaddingTop(newPadding: Int){
    setPadding(paddingLeft, newPadding, paddingRight, paddingBottom)
}

fun View.setPadding(newPadding: Int) {
    setPadding(newPadding, newPadding, newPadding, newPadding)
}

fun View.setPaddingRight(newPadding: Int){
    setPadding(paddingLeft, paddingTop, newPadding, paddingBottom)
}

fun View.setPaddingBottom(newPadding: Int){
    setPadding(paddingLeft, paddingTop, paddingRight, newPadding)
}

/**
 * Start and end use setPaddingRelative, so in a right-to-left layout, start is the right edge.
 */
fun View.setPaddingStart(newPadding: Int){
    setPaddingRelative(newPadding, paddingTop, paddingEnd, paddingBottom)
}

fun View.setPaddingEnd(newPadding: Int){
    setPaddingRelative(paddingStart, paddingTop, newPadding, paddingBottom)
}

/**
 * Reset all transient properties
 */
fun View.clearProperties() {
    translationY = 0F
    translationX = 0F
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        this.resetPivot()
    } else {
        // Below API 28 there is no resetPivot, so the pivot is placed at the centre. For example,
        // a 200x100 view gets a pivot of 100, 50.
        pivotX = width / 2F
        pivotY = height / 2F
    }
    scaleX = 1.0F
    scaleY = 1.0F
    rotation = 0f
    rotationX = 0f
    rotationY = 0f
    alpha = 1.0F
}
