/*
 * On each global layout, this measures the space left below a view and the apparent soft keyboard
 * height, then passes both to the subclass through onNewSize. Call attach to register the listener
 * once and measure immediately, and detach to unregister it. Both Rects are reused for every
 * measurement.
 */
package fenrelia.library.keyboard

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

import fenrelia.library.utils.ActivityUtils

abstract class ResultAreaHeightObserver(
    private val container: View,
    private val viewHideByKeyboard: View,
    private val systemWindowPadding: Rect
) {

    private val visibleRecyclerViewRect = Rect()
    private val recyclerViewPosition = Rect()
    /**
     * This flag stops repeated attach calls from adding the listener twice and makes detach do
     * nothing when the listener is not registered.
     */
    private var globalLayoutRegistered = false

    abstract fun onNewSize(newHeight: Int, keyboardHeight: Int)

    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val window = ActivityUtils.get(container.context).window
            window.decorView.findViewById<View>(android.R.id.content).getWindowVisibleDisplayFrame(visibleRecyclerViewRect)
            viewHideByKeyboard.getGlobalVisibleRect(recyclerViewPosition)
            // With a decor height of 2000, a visible frame of 1100, and insets of 80 at the top
            // and 120 at the bottom, the keyboard height is 700.
            val keyboardHeight =
                window.decorView.height - visibleRecyclerViewRect.height() - systemWindowPadding.bottom - systemWindowPadding.top
            // This is the visible frame height minus the view's global top. For example, 1100
            // minus 300 gives 800.
            val height = visibleRecyclerViewRect.height() - recyclerViewPosition.top
            onNewSize(height, keyboardHeight)
        }
    }

    fun attach() {
        if (!globalLayoutRegistered) {
            container.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            globalLayoutRegistered = true
        }
        // A measurement runs even when the listener is already registered, so every attach call
        // reports the current size at once.
        globalLayoutListener.onGlobalLayout()
    }

    fun detach() {
        if (globalLayoutRegistered) {
            container.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
            globalLayoutRegistered = false
        }
    }

    fun refresh() {
    }
}
