/*
 * Shifts the hue and scales the saturation and value of every pixel through HSV, writing the
 * result into a pooled bitmap. The input is returned untouched when adjustment is off or all three
 * settings equal their defaults. elaboratePart rewrites the pixel array in place and remembers the
 * result for each source colour.
 */
package fenrelia.icongenerator.FXs

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.util.LruCache

import com.glidebitmappool.GlideBitmapPool

import fenrelia.icongenerator.config.AttributeInterface
import fenrelia.icongenerator.config.ElementConfig
import fenrelia.icongenerator.library.tool
import fenrelia.library.TwoDimensionsArray

import kotlin.math.pow

class HueChanger {

    fun applyHueChanges(icon: Bitmap, adjustable: ElementConfig.AdjustmentOption): Bitmap {
        val time = System.currentTimeMillis()
        var elaboratedBitmap = icon

        if (adjustable.isEnabled && (adjustable.hue.isSet()
                        || adjustable.sat.isSet()
                        || adjustable.value.isSet())) {

            elaboratedBitmap = GlideBitmapPool.getBitmap(icon.width, icon.height, icon.config)
            val iconMatrix = TwoDimensionsArray(icon)
            iconMatrix.refresh(icon)

            // Example: hue 0.5 gives a 50 degree shift; sat 0.2 gives multiplier 1.2, and sat -1
            // gives 0.
            val plusHue = adjustable.hue.get() * 100
            val multSat = (adjustable.sat.get() + 1.0).pow(1.0).toFloat()
            val multVal = (adjustable.value.get() + 1.0).pow(1.0).toFloat()

            elaboratePart(iconMatrix.pixels, LruCache(40), floatArrayOf(0f, 0f, 0f),
                                       plusHue, multSat, multVal)
            iconMatrix.toBitmap(elaboratedBitmap)
        }

        Log.i("applyHueChanges", "time ${System.currentTimeMillis() - time}")
        return elaboratedBitmap
    }

    private fun elaboratePart(pixels: IntArray, cache: LruCache<Int, Int>, hsv: FloatArray, plusHue: Float, multSat: Float, multVal: Float)  {
        // Cache keys are full ARGB values, and the hsv array is one scratch buffer reused for
        // every pixel.
        pixels.mapIndexed { index, color ->
            pixels[index] = cache.get(color) ?: run {
                val alpha = Color.alpha(color)
                Color.colorToHSV(color, hsv)
                // Adding 360 keeps shifts down to -360 non-negative before the wrap, so 340 + 50
                // becomes 30.
                hsv[0] = (hsv[0] + 360 + plusHue) % 360
                // Example: 0.9 × 1.2 = 1.08, which is clamped to 1.
                hsv[1] = (hsv[1] * multSat).coerceAtLeast(0f).coerceAtMost(1f)
                hsv[2] = (hsv[2] * multVal).coerceAtLeast(0f).coerceAtMost(1f)
                // HSVToColor yields opaque colours, so the source alpha is put back.
                val newColor = tool.changeColorAlpha(alpha, Color.HSVToColor(hsv))
                cache.put(color, newColor)
                newColor
            }
        }
    }

    fun <R> AttributeInterface<R>.isSet(): Boolean
            {
                return default != get()
            }

    fun IntArray.mapInPlace(mutator: (Int) -> Int) {
        this.forEachIndexed { index, i ->
            if (mutator(i) != i) {
                this[index] = mutator(i)
            }
        }
    }
}
