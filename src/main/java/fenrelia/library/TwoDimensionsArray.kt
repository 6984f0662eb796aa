/*
 * Copies a bitmap's pixels into a flat array for x and y access, and writes them back.
 */
package fenrelia.library

import android.graphics.Bitmap

/**
 * Width and height are fixed at construction, so refresh and toBitmap need bitmaps of that same
 * size.
 */
class TwoDimensionsArray(bitmap: Bitmap) {

    val pixels: IntArray
    val width = bitmap.width
    val height = bitmap.height

    init {
        pixels = IntArray(width * height)
    }

    fun refresh(bitmap: Bitmap) {
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    }

    fun toBitmap(bitmap: Bitmap) {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    fun getPixel(x: Int, y: Int): Int {
        // Pixels are stored row by row: with width 10, x 3 and y 2 give index 23.
        return pixels[y * width + x]
    }

    fun setPixel(x: Int, y: Int, newValue: Int) {
        pixels[y * width + x] = newValue
    }
}
