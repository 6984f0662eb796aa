/*
 * Draws a regular polygon with rounded corners, or a rounded rectangle when sides equals
 * Geometry.SHAPE_SQUARE, centred in the canvas. The constructor turns the relative radius into
 * absolute corner radii for the outer shape and for the inner shape of the stroke. drawBase fills
 * the outer shape, while drawStroke fills it and then clears a shape inset by strokeWidth, leaving
 * a ring.
 */
package fenrelia.icongenerator.baseDrawer

import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import fenrelia.icongenerator.FXs.Geometry
import fenrelia.icongenerator.PaintCollection

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class PolygonDrawer(
        val bitmapSize: Int,
        val sides: Int,
        val radius: Float,
        val controlPoints: Float,
        val width: Int,
        val height: Int,
        val strokeWidth: Float,
        val paintCollection: PaintCollection) : BaseDrawer {

    private val externalRadius: Float
    private val internalRadius: Float
    private val smoothStrokeReduction: Float

    init {
        smoothStrokeReduction = if (strokeWidth > 0) 0.5f else 0f

        // For polygons, the corner radius scales with half the shorter side times sin(180°/sides).
        // Example: with 6 sides, 100 × 100, radius 0.4 and strokeWidth 4, sin 30° = 0.5 gives
        // external 25 × 0.4 = 10 and internal 23 × 0.4 = 9.2.
        if (sides != Geometry.SHAPE_SQUARE) {
            val baseStep = sin(Math.toRadians((180f / sides).toDouble()))
            val baseExternal = ((Math.min(width, height) / 2f) * baseStep).toFloat()
            val baseInternal = ((Math.min(width, height) / 2f - strokeWidth) * sin(Math.toRadians((180f / sides).toDouble()))).toFloat()
            externalRadius = max(0f, baseExternal * radius)
            internalRadius = max(0f, baseInternal * radius)
        } else {
            val baseExternal = Math.min(width, height) / 2f
            val baseInternal = Math.min(width, height) / 2f
            externalRadius = max(0f, baseExternal * radius)
            // The rectangle's inner radius is the outer one minus strokeWidth, clamped at 0.
            internalRadius = max(0f, baseInternal * radius - strokeWidth)
        }
    }

    override fun drawBase(canvas: Canvas, paint: Paint) {
        when(sides) {
            Geometry.SHAPE_SQUARE -> {
                // Width and height shrink by 1 only when a stroke exists.
                Geometry.drawRoundRect(canvas, width.toFloat() - 2*smoothStrokeReduction, height.toFloat() - 2*smoothStrokeReduction, bitmapSize, externalRadius, controlPoints, paint)
            }
            else -> {
                // Go smaller so the lines looks a bit thinner
                Geometry.drawPolygon(canvas, width.toFloat() - 2*smoothStrokeReduction, bitmapSize.toFloat(), sides.toFloat(), externalRadius, paint)
            }
        }
    }

    override fun drawStroke(canvas: Canvas, paint: Paint) {
        when(sides) {
            Geometry.SHAPE_SQUARE -> {
                Geometry.drawRoundRect(canvas, width.toFloat(), height.toFloat(), bitmapSize, externalRadius, controlPoints, paint)
                // The inner rectangle is strokeWidth smaller on each side and uses internalRadius.
                Geometry.drawRoundRect(canvas, width.toFloat() - 2*strokeWidth, height.toFloat() - 2*strokeWidth, bitmapSize, internalRadius, controlPoints, paintCollection.paintClear)
            }
            else -> {
                drawPolygonStroke(canvas, width.toFloat(), sides.toFloat(), externalRadius, paint, strokeWidth, internalRadius)
            }
        }
    }

    // borderCanvas: the canvas we're drawing on
    // size: distance between opposite vertices (the vertices lie at size / 2 from the center)
    // sides: number of sides
    // cornerRadius: radius of the rounded corners
    // strokeWidth: the width of the stroke
    // internalRadius: the corner radius of the cleared inner polygon
    private fun drawPolygonStroke(borderCanvas: Canvas, size: Float, sides: Float,
                                          cornerRadius: Float, paint: Paint, strokeWidth: Float, internalRadius: Float) {
        val centerX = borderCanvas.width / 2f
        val centerY = borderCanvas.height / 2f
        val radius = size / 2f

        // This sets the caller's paint, which keeps the CornerPathEffect after the call, even when
        // sides < 3 returns without drawing.
        paint.pathEffect = CornerPathEffect(cornerRadius)

        if (sides < 3) return

        // a is the angle between consecutive vertices.
        val a = (Math.PI * 2).toFloat() / sides
        borderCanvas.save()


        borderCanvas.translate(centerX, centerY)
        // Rotating by 90° + 180°/sides puts an edge at the bottom. For example, a triangle's
        // vertices land at 150°, 270° and 30°, so with y pointing down the apex faces up.
        borderCanvas.rotate(90f + 360f / sides / 2f)

        // Stroke
        val path = Path()
        path.moveTo(radius, 0f)

        var i = 1
        while (i < sides) {
            path.lineTo(radius * cos(a * i), radius * sin(a * i))
            i++
        }

        path.close()

        borderCanvas.drawPath(path, paint)

        // Inset & Clear
        val pathClear = Path()
        val paintClear = Paint(Paint.ANTI_ALIAS_FLAG)
        paintClear.isDither = true
        paintClear.pathEffect = CornerPathEffect(max(0f, internalRadius))

        // CLEAR makes the covered pixels transparent, which cuts the hole.
        paintClear.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // Inner vertices sit strokeWidth nearer the centre along each vertex direction, so the
        // edge thickness is strokeWidth × cos(180°/sides), which is about 3.46 for a hexagon with
        // strokeWidth 4.
        pathClear.moveTo(radius - strokeWidth, 0f)

        var j = 1
        while (j < sides) {
            pathClear.lineTo((radius - strokeWidth) * cos(a * j), (radius - strokeWidth) * sin(a * j))
            j++
        }

        pathClear.close()

        borderCanvas.drawPath(pathClear, paintClear)

        // Undoes the translate and the rotate.
        borderCanvas.restore()
    }
}
