package fenrelia.icongenerator.library

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Colour measures, and the extraction of a one-colour logo from an app's own icon.
 */
object GraphicLibrary {

    /** Perceived brightness of the colour, from 0 (black) to 255 (white). */
    fun getLuminance(color: Int): Int =
        ((299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000)

    /** The colour of opposite hue, with the same saturation, value and alpha. */
    fun calculateComplementary(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // The hue wraps past 360: a hue of 200 becomes 20, and red (0) becomes cyan (180).
        hsv[0] = (hsv[0] + 180f) % 360f
        return Color.HSVToColor(Color.alpha(color), hsv)
    }

    /** A white logo made of the lightest parts of the icon. */
    fun extractLogo(icon: Bitmap): Bitmap = extract(icon, false)

    /** A white logo made of the darkest parts of the icon. */
    fun extractInvertedLogo(icon: Bitmap): Bitmap = extract(icon, true)

    /**
     * Each pixel of the result is white, as opaque as the icon's pixel is light (or dark, when
     * inverted) within the range of luminances the icon's visible pixels span. A flat icon, all of
     * one luminance, is its own silhouette.
     */
    private fun extract(icon: Bitmap, inverted: Boolean): Bitmap {
        val pixels = IntArray(icon.width * icon.height)
        icon.getPixels(pixels, 0, icon.width, 0, 0, icon.width, icon.height)
        // Fully transparent pixels are left out, so their hidden colour cannot widen the range.
        val visible = pixels.filter { Color.alpha(it) > 0 }.map { getLuminance(it) }
        // With no visible pixel, min is 0 and the range is 255. Every output pixel is then
        // transparent anyway.
        val min = visible.minOrNull() ?: 0
        val range = (visible.maxOrNull() ?: 255) - min
        for (i in pixels.indices) {
            // Stretches visible luminances to 0..255. With min 50 and max 250, a luminance of 150
            // gives 100 * 255 / 200 = 127.
            var level = if (range == 0) 255 else (getLuminance(pixels[i]) - min) * 255 / range
            // A flat icon stays solid rather than vanishing when inverted.
            if (inverted && range != 0) level = 255 - level
            // Scaling by the source alpha keeps transparent pixels transparent and soft edges
            // soft.
            pixels[i] = Color.argb(level * Color.alpha(pixels[i]) / 255, 255, 255, 255)
        }
        val logo = Bitmap.createBitmap(icon.width, icon.height, Bitmap.Config.ARGB_8888)
        logo.setPixels(pixels, 0, icon.width, 0, 0, icon.width, icon.height)
        return logo
    }
}
