/*
 * Builds a color-lookup bitmap whose colors are pulled toward the current wallpaper's palette,
 * then caches it. generateLutFilter starts from the identity LUT image and replaces every pixel
 * with its nearest palette color through getCloserColor. It then softens the result tile by tile
 * with blurImage. The bitmap is kept in lutBitmap, so only the first call does the work and later
 * calls return the same object until that field is set back to null.
 */
package fenrelia.icongenerator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette

import fenrelia.iconGeneratorEngine.R
import fenrelia.library.TwoDimensionsArray

/**
 * Here is where we provide custom LUT tables for special effects - such as color grading with
 * wallpaper
 */
object SpecialLutEffect {
    /**
     * Cache for generateLutFilter; null means the next call rebuilds the LUT from the wallpaper.
     */
    var lutBitmap: Bitmap? = null

    fun generateLutFilter(context: Context): Bitmap {
        if (lutBitmap == null) {
            // Requires the wallpaper drawable to be a BitmapDrawable; any other type makes this
            // cast throw ClassCastException.
            val bmpWallpaper = (context.wallpaper as BitmapDrawable).bitmap
            val palette = Palette.Builder(bmpWallpaper).maximumColorCount(256).generate()
            // distinct drops repeated rgb values so each color is compared once per pixel; if the
            // palette yields no swatches, this list is empty and getCloserColor throws on its
            // first call.
            val colorPalette = ArrayList(palette.swatches.map { it.rgb }.distinct())

            val lutBitmapTmp = BitmapFactory.decodeResource(context.resources, R.drawable.filter_identity).copy(Bitmap.Config.ARGB_8888, true)
            val lutData = TwoDimensionsArray(lutBitmapTmp)
            lutData.refresh(lutBitmapTmp)

            for (i in lutData.pixels.indices) {
                lutData.pixels[i] = getCloserColor(lutData.pixels[i], colorPalette)
            }

            val paintExternal = Paint(Paint.ANTI_ALIAS_FLAG)
            paintExternal.isFilterBitmap = true

            val src = Rect()
            val dst = Rect(0, 0, 64, 64)
            // Writes the snapped pixels back into lutBitmapTmp before the tile pass reads from it.
            lutData.toBitmap(lutBitmapTmp)
            val tmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
            val tileCanvas = Canvas(tmp)
            val realCanv = Canvas(lutBitmapTmp)
            // Treats the image as 64x64 tiles; the inclusive ranges give nine tiles per axis, so
            // for i=2, j=1 the source rect is (128,64)-(192,128), and i=8 reaches x=576.
            for (j in 0..8) {
                for (i in 0..8) {
                    src.set(64 * i, 64 * j, 64 * (i + 1), 64 * (j + 1))
                    // Copying one tile into the scratch bitmap means the blur only sees that tile,
                    // so colors do not bleed across tile borders.
                    tileCanvas.drawBitmap(lutBitmapTmp, src, dst, paintExternal)
                    val tmpBitmap = blurImage(tmp, context)
                    // The blurred tile is drawn back over the same rect it came from, updating
                    // lutBitmapTmp in place.
                    realCanv.drawBitmap(tmpBitmap, dst, src, paintExternal)
                }
            }
            return lutBitmapTmp.also { lutBitmap = it }
        }
        return lutBitmap!!
    }

    fun blurImage(input: Bitmap, context: Context): Bitmap {
        // Any exception returns the input bitmap unblurred. Each call creates its own RenderScript
        // context and destroys it once the copy is done.
        return try {
            val rsScript = RenderScript.create(context)
            val alloc = Allocation.createFromBitmap(rsScript, input)
            val blur = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript))
            // A radius of 5 is within the (0, 25] range ScriptIntrinsicBlur accepts.
            blur.setRadius(5f)
            blur.setInput(alloc)
            val result = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
            val outAlloc = Allocation.createFromBitmap(rsScript, result)
            blur.forEach(outAlloc)
            outAlloc.copyTo(result)
            rsScript.destroy()
            result
        } catch (e: Exception) {
            input
        }
    }

    /**
     * Picks the palette entry nearest to inputColor in LAB space, so both lightness and hue count.
     */
    private fun getCloserColor(inputColor: Int, palette: ArrayList<Int>): Int {
        var minorError = Double.MAX_VALUE
        // Index into the palette, not a color; it stays -1 only when the palette is empty.
        var color = -1
        val labA = DoubleArray(3)
        val labB = DoubleArray(3)
        ColorUtils.colorToLAB(inputColor, labA)
        for (i in palette.indices) {
            ColorUtils.colorToLAB(palette[i], labB)
            val cE = ColorUtils.distanceEuclidean(labA, labB)
            // The strict comparison keeps the earliest palette entry when two distances tie.
            if (cE < minorError) {
                minorError = cE
                color = i
            }
        }
        return palette[color]
    }
}
