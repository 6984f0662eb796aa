/*
 * Contract for drawing a shape's filled base and its stroke separately.
 */
package fenrelia.icongenerator.baseDrawer

import android.graphics.Canvas
import android.graphics.Paint

interface BaseDrawer {
    fun drawBase(canvas: Canvas, paint: Paint)
    fun drawStroke(canvas: Canvas, paint: Paint)
}
