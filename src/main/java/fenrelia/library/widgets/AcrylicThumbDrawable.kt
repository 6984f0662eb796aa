package fenrelia.library.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

import fenrelia.library.utils.tool

/**
 * This is the movable thumb of a Switch.
 *
 * It works together with an [AcrylicTrackDrawable]: this one only tracks the thumb's bounds,
 * while the track drawable renders the background and the thumb's circle.
 */
internal class AcrylicThumbDrawable(val context: Context): Drawable() {
    /**
     * The track drawable that receives this thumb's bounds
     */
    private var trackDrawable: AcrylicTrackDrawable? = null

    /**
     * Dispatch the current thumb bounds to the given drawable.
     * This is needed to define the correct toggle animation.
     *
     * @param [drawable] the [AcrylicTrackDrawable] that needs to be "bound" to this thumb bounder for
     * the animation
     */
    internal fun dispatchMovementTo(drawable: AcrylicTrackDrawable) {
        // Only one track is kept; a later call replaces the earlier link.
        trackDrawable = drawable
    }

    /**
     * Forward the new position of this thumb drawable to the [trackDrawable].
     */
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // The switch moves the thumb by changing its bounds, so this is the only way the track
        // learns the toggle position. Until a track is linked, moves are dropped.
        trackDrawable?.dispatchMovement(bounds)
    }

    /**
     * This is the same 18dp as the track's bubble, so the slack the switch lets the thumb travel
     * equals the bubble's travel.
     */
    override fun getIntrinsicHeight(): Int = tool.dpToDiscretePx(18f)

    override fun getIntrinsicWidth(): Int = tool.dpToDiscretePx(18f)

    /**
     * Do not draw anything: the real drawing is delegated to the [trackDrawable] because the
     * "bubble" of the thumb is a dynamic circle with a padding from the [bounds] defined here, that
     * must get moved during the animations.
     */
    override fun draw(canvas: Canvas) {}

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}
}
