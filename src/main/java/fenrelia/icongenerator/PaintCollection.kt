/*
 * Builds a set of Paint objects once per instance, each preset for one drawing role: erasing
 * pixels, smoothing scaled bitmaps, multiplying colors and outlining errors. generatePaint instead
 * makes a new dithered fill paint for any color.
 */
package fenrelia.icongenerator

import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import fenrelia.icongenerator.library.tool

class PaintCollection {
    val paintClear = Paint(Paint.ANTI_ALIAS_FLAG)
    val bitmapFilter: Paint
    val multiplier: Paint
    val errorPaint: Paint

    init {
        // CLEAR mode makes every draw with this paint set the covered pixels to transparent.
        paintClear.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        // General Bitmap filtering
        bitmapFilter = Paint(Paint.ANTI_ALIAS_FLAG)
        bitmapFilter.isDither = true
        bitmapFilter.isAntiAlias = true
        bitmapFilter.isFilterBitmap = true

        multiplier = Paint(Paint.ANTI_ALIAS_FLAG)
        // MULTIPLY darkens the destination by the drawn colors, so white leaves it unchanged.
        multiplier.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)

        errorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        errorPaint.color = Color.RED
        // The two dp width is converted to pixels by tool.dpToPx.
        errorPaint.strokeWidth = tool.dpToPx(2f).toFloat()
        errorPaint.style = Paint.Style.STROKE
    }

    fun generatePaint(color: Int): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            this.color = color
        }
    }
}
