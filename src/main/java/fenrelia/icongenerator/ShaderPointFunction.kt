/*
 * Returns a point offset from the center of a size-by-size square, at the given angle in degrees
 * and a distance of size times (scale − 0.5).
 */
package fenrelia.icongenerator

import android.graphics.PointF
import kotlin.math.cos
import kotlin.math.sin

internal object ShaderPointFunction : (Int, Float, Float) -> PointF {
    override fun invoke(size: Int, angle: Float, scale: Float): PointF {
        val origin: Float = size.toFloat() / 2
        val pointF = PointF()
        // For example, with size 100, angle 0 and scale 1: x = 50 + 100·0.5 = 100, y = 50.
        pointF.x = origin + (cos(Math.toRadians(angle.toDouble())) * size * (scale-0.5f).toDouble())
            .toFloat()
        pointF.y = origin + (sin(Math.toRadians(angle.toDouble())) * size * (scale-0.5f).toDouble())
            .toFloat()
        return pointF
    }
}
