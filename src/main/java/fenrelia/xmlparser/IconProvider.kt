package fenrelia.xmlparser

import android.graphics.Bitmap

/**
 * A source of app icons, as bitmaps of the asked size; null when it has none for the app.
 */
interface IconProvider {
    /**
     * Null is an ordinary answer, so callers must check for it before drawing.
     */
    fun getIcon(packagename: String, activityName: String, userid: Int, pictureSize: Int, imagesize: Int): Bitmap?
}
