package fenrelia.icongenerator.library

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import fenrelia.library.icons.IconUtils
import fenrelia.library.models.AppModel

/**
 * What the engine asks of the system about apps: their labels and icons.
 */
object SystemUtilities {

    /** The activity's label, or its app's, or null when neither is installed. */
    fun getDefaultLabel(context: Context?, packageName: String, activityName: String): String? {
        // Without a context there is no package manager to ask, so there is no label.
        val pm = context?.packageManager ?: return null
        return try {
            pm.getActivityInfo(ComponentName(packageName, activityName), 0).loadLabel(pm).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // The activity may be gone while its package is still installed, so the app's label
            // stands in.
            try {
                pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
    }

    /** The app's icon from the system; flag is one of IconUtils' FLAG_ values. */
    fun getDefaultIcon(context: Context, packageName: String, activityName: String, userId: Int, flag: Int): Drawable? =
        IconUtils.getFromSystem(context, AppModel(packageName, activityName, userId), flag)

    /** Draws the icon normalized to size by size in the middle of the canvas. */
    fun normalizeAndDraw(icon: Drawable?, canvas: Canvas, size: Float) {
        // A null icon draws nothing.
        if (icon == null) return
        // The size is truncated: 47.9 asks for 47.
        val normalized = IconUtils.normalize(null, icon, size.toInt())
        // A result larger than the canvas gets a negative offset and is cut at the canvas edges.
        canvas.drawBitmap(normalized, (canvas.width - normalized.width) / 2f, (canvas.height - normalized.height) / 2f, null)
    }

    /** The initials of the label's words, at most maxLetters of them: "Google Play Store" gives "GPS". */
    fun getLabelAbbr(label: String, maxLetters: Int): String =
        label.split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }
            .take(maxLetters).joinToString("") { it.substring(0, 1).uppercase() }
}
