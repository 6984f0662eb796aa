/*
 * Pairs a bitmap with a separate alpha bitmap, and holds nothing else.
 */
package fenrelia.icongenerator

import android.graphics.Bitmap

class LevelInfo(val bitmap: Bitmap, val alpha: Bitmap)
