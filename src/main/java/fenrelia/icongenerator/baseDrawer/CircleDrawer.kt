/*
 * Draws an ellipse of width × height centred in a square of bitmapSize. The base is a filled oval.
 * The stroke is a full oval whose interior is then painted with paintClear, leaving a ring
 * strokeWidth thick.
 */
package fenrelia.icongenerator.baseDrawer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import fenrelia.icongenerator.PaintCollection

class CircleDrawer(
        bitmapSize: Int,
        val width: Int,
        val height: Int,
        val strokeWidth: Float,
        val paintCollection: PaintCollection) : BaseDrawer {

    private val smoothStrokeReduction: Float
    private var centerY: Float = bitmapSize/2f
    private var centerX: Float = bitmapSize/2f
    private var radiusX: Float = width/2f
    private var radiusY: Float = height/2f

    init {
        // Half a pixel per side, and only when a stroke exists; without a stroke the base fills
        // the full oval.
        smoothStrokeReduction = if (strokeWidth > 0) 0.5f else 0f
    }

    override fun drawBase(canvas: Canvas, paint: Paint) {
        // Go smaller so the lines looks a bit thinner

        val rect = RectF().apply {
            set(centerX - radiusX + smoothStrokeReduction, centerY - radiusY + smoothStrokeReduction, centerX + radiusX - smoothStrokeReduction, centerY + radiusY - smoothStrokeReduction)
        }
        canvas.drawOval(rect, paint)
    }

    override fun drawStroke(canvas: Canvas, paint: Paint) {
        // 1) set the rect
        // 2) stroke bitmap
        // 3) stroke bitmap as eraser

        RectF().apply {
            set(centerX - radiusX, centerY - radiusY, centerX + radiusX, centerY + radiusY)
        }.also {
            canvas.drawOval(it, paint)
            // Example: a 100 × 80 oval with strokeWidth 4 insets to 92 × 72.
            it.inset(strokeWidth, strokeWidth)
            canvas.drawOval(it, paintCollection.paintClear)
        }
    }
}
