/*
 * Holds a shape's base bitmap and an optional stroke bitmap.
 */
package fenrelia.icongenerator.baseDrawer

import android.graphics.Bitmap

class BaseBitmaps(val baseBitmap: Bitmap, val strokeBitmap: Bitmap?)
