package fenrelia.icongenerator

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.util.Log

import fenrelia.library.TwoDimensionsArray

import java.util.LinkedList

class ImageSegmentator {

    /**
     * Collects connected non-transparent regions, each drawn in white on its own bitmap-sized
     * array; the result is not returned.
     */
    fun detectAreas(bitmap : Bitmap) {
        val originalArray = TwoDimensionsArray(bitmap)
        originalArray.refresh(bitmap)
        val allIslands = LinkedList<TwoDimensionsArray>()

        for (x in 0 until bitmap.width) {
            for (y in 0 until bitmap.height) {
                if (originalArray.getPixel(x, y) != Color.TRANSPARENT) {
                    // A pixel already marked white in some island belongs to it and starts no new
                    // one.
                    if (allIslands.find {
                                it.getPixel(x, y) == Color.WHITE
                            } == null) {
                        // Start a new island
                        val additionalIslands = TwoDimensionsArray(bitmap)
                        populateNewBitmap(additionalIslands, originalArray, x, y)
                        allIslands.add(additionalIslands)
                    }
                }
            }
        }

        Log.i("TAG", "Crazy point")
    }

    /**
     * Flood fill over a stack of pending pixels, so a large region cannot overflow the call stack.
     */
    private fun populateNewBitmap(additionalIslands: TwoDimensionsArray, originalArray: TwoDimensionsArray, x: Int, y: Int) {
        additionalIslands.setPixel(x, y, Color.WHITE)
        val pending = LinkedList(listOf(Point(x, y)))
        while (pending.isNotEmpty()) {
            val pixel = pending.pop()
            val nearByPixels = getNearByPixels(pixel.x, pixel.y)
            nearByPixels.forEach {
                // Bounds are checked before reading, and already-filled pixels are skipped so
                // the fill stops.
                if ((it.x in 0 until additionalIslands.width) && (it.y in 0 until additionalIslands.height) && additionalIslands.getPixel(it.x, it.y) == Color.TRANSPARENT) {
                    if (originalArray.getPixel(it.x, it.y) != Color.TRANSPARENT) {
                        additionalIslands.setPixel(it.x, it.y, Color.WHITE)
                        pending.push(it)
                    }
                }
            }
        }
    }

    /**
     * All eight neighbours are listed, so a region that turns up or left is followed too.
     */
    private fun getNearByPixels(x: Int, y: Int) : List<Point>{
        return listOf(
                Point(x+1, y),
                Point(x-1, y+1),
                Point(x, y+1),
                Point(x+1, y+1),
                Point(x-1, y),
                Point(x-1, y-1),
                Point(x, y-1),
                Point(x+1, y-1)
        )
    }

}
