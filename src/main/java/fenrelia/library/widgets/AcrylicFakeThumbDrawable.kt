/*
 * Stands in as a seek bar thumb that paints nothing: whenever the seek bar moves it by setting new
 * bounds, it passes those bounds to the linked track drawable, which draws the visible head
 * itself. The link must be made through dispatchMovementTo before movement is reported; until then
 * bounds changes are ignored.
 */
package fenrelia.library.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import fenrelia.library.utils.tool

/**
 * A fake thumb for a progress bar: it draws nothing and forwards its movement to the track.
 */
internal class AcrylicFakeThumbDrawable (val context: Context): Drawable() {
    private var trackDrawable : AcrylicProgressBarDrawable? = null

    override fun draw(canvas: Canvas) {}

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
        trackDrawable?.dispatchMovement(bounds)
    }

    internal fun dispatchMovementTo(trackDrawable: AcrylicProgressBarDrawable) {
        this.trackDrawable=trackDrawable
    }
}
