/*
 * A thumb that draws nothing and only reports its bounds changes to the linked track drawable. Its
 * 12dp intrinsic size gives the SeekBar a thumb size to lay out.
 */
package fenrelia.library.widgets.colorPicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

import fenrelia.library.utils.tool

internal class HueThumbDrawable(
    val context: Context,
) : Drawable() {


    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicHeight(): Int {
        return tool.dpToDiscretePx(12f)
    }

    override fun getIntrinsicWidth(): Int {
        return tool.dpToDiscretePx(12f)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Stays null until dispatchMovementTo is called, so bounds changes before linking are
        // dropped.
        trackDrawable?.dispatchMovement(bounds)
    }

    override fun draw(canvas: Canvas) {

    }

    private var trackDrawable: HueProgressBarDrawable? = null
    /**
     * Holds a single track; a later call replaces the earlier one.
     */
    internal fun dispatchMovementTo(trackDrawable: HueProgressBarDrawable) {
        this.trackDrawable = trackDrawable
    }

}
