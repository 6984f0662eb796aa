package fenrelia.library.utils

import android.content.Context
import android.graphics.Rect
import android.view.DisplayCutout
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import android.view.inputmethod.InputMethodManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Simulates the click of an [ImageButton]. The button remains highlighted
 * for [delay] ms.
 */
fun ImageButton.simulateClick(delay: Long = 50) {
    performClick()
    // Pressed state is set after performClick so the highlight shows even though the click itself
    // has already run.
    isPressed = true
    invalidate()
    // Clearing the pressed state is posted to the view's queue, so it runs no earlier than delay
    // ms later on the UI thread.
    postDelayed({
        invalidate()
        isPressed = false
    }, delay)
}

/**
 * When called on a [View], it lets the view pad itself to account for
 * the display cutout (for example, the camera notch).
 */
fun View.padWithDisplayCutout() {

    /** Helper method that applies padding from cutout's safe insets */
    fun doPadding(cutout: DisplayCutout) = setPadding(
        cutout.safeInsetLeft,
        cutout.safeInsetTop,
        cutout.safeInsetRight,
        cutout.safeInsetBottom
    )

    // Apply padding using the display cutout designated "safe insets"
    rootWindowInsets?.displayCutout?.let { doPadding(it) }

    // Set a listener to update padding when the window insets change
    setOnApplyWindowInsetsListener { view, insets ->
        insets.displayCutout?.let { doPadding(it) }
        // Insets are returned unconsumed, so child views still receive them.
        insets
    }
}

/**
 * Flags for system UI visibility, just to make our [showImmersive] code cleaner
 */
const val FLAGS_FULLSCREEN =
    View.SYSTEM_UI_FLAG_LOW_PROFILE or
    View.SYSTEM_UI_FLAG_FULLSCREEN or
    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

/**
 * An extension of [AlertDialog.show] that shows the dialog with the fullscreen system UI flags.
 * The window is marked [WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE] while it is being shown
 * and the flag is cleared afterwards.
 */
fun AlertDialog.showImmersive() {
    // Not-focusable during show keeps the dialog from taking focus, so the immersive flags set on
    // the decor view are not dropped when it appears.
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )
    window?.decorView?.systemUiVisibility = FLAGS_FULLSCREEN
    show()
    // Cleared only after show() so the dialog can take input again once it is displayed.
    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
}

/**
 * Set the padding from a rect in pixels
 */
fun View.setPadding(rect: Rect) {
    this.setPadding(rect.left, rect.top, rect.right, rect.bottom)
}

/**
 * Shows the keyboard and focuses the view
 */
fun View.showKeyboard() {
    // Posted on the main dispatcher because focus and the input method must be handled on the UI
    // thread; the 100 ms delay gives the view time to attach before focus is requested.
    GlobalScope.launch(Dispatchers.Main) {
        // Any failure, such as a missing input method service, is swallowed and the keyboard
        // simply does not appear.
        runCatching {
            delay(100)
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            requestFocus()
            imm.showSoftInput(this@showKeyboard, 0)
        }
    }
}

/**
 * Hides the keyboard from the view
 */
fun View.hideKeyboard(): Boolean {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Returns false when nothing was hidden, including when the view has no window token.
    return imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Performs a standard fade-in animation.
 */
fun View.animateShow(duration: Long = ANIMATION_SLOW_MILLIS * 5) {
    // Already fully visible views are left alone, so a running animation is not restarted.
    if (alpha == 1f)
        return

    // Clearing first and passing a null listener drops the old animation and any listener left by
    // an earlier animate() call on this view.
    this.clearAnimation()
    animate()
        .alpha(1f)
        .setListener(null)
        .setDuration(duration)
}

/**
 * Performs a standard fade-out animation.
 */
fun View.animateHide(duration: Long = ANIMATION_SLOW_MILLIS * 5) {
    if (alpha == 0f)
        return

    this.clearAnimation()
    animate()
        .alpha(0f)
        .setListener(null)
        .setDuration(duration)
}

/**
 * Performs a standard scale animation.
 */
fun View.animateScale(scale: Float, duration: Long = ANIMATION_SLOW_MILLIS * 5) {
    // Both axes must already match for the call to be skipped.
    if (scaleX == scale && scaleY == scale)
        return

    this.clearAnimation()
    animate()
        .scaleX(scale)
        .scaleY(scale)
        .setListener(null)
        .setDuration(duration)
}

/**
 * Performs a standard translate animation.
 */
fun View.animateTranslationY(translation: Float, duration: Long = ANIMATION_SLOW_MILLIS * 5) {
    if (translationY == translation)
        return

    this.clearAnimation()
    animate()
        .translationY(translation)
        .setListener(null)
        .setDuration(duration)
}

/** Milliseconds used for fast UI animations */
const val ANIMATION_FAST_MILLIS = 50L

/** Milliseconds used for slow UI animations */
const val ANIMATION_SLOW_MILLIS = 100L
