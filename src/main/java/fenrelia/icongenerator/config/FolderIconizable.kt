/*
 * Represents a folder as an Iconizable whose default icon wraps an optional content bitmap, while
 * its color, label, component name and icon-provider lookup are fixed. flattenToString writes KEY
 * followed directly by the bitmap's hash code, with no comma, so isAppIconizable's check of the
 * first field still finds KEY. Unflattening always gives a folder with no content.
 */
package fenrelia.icongenerator.config

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import fenrelia.icongenerator.DrawableIconProvider
import fenrelia.icongenerator.library.tool
import fenrelia.library.models.AppModel

/**
 * An [Iconizable] that represents a folder, drawn from its content bitmap.
 */
class FolderIconizable(val content: Bitmap?) : Iconizable {
    /**
     * The strategy and context are ignored: the result is always white passed through
     * tool.changeColorAlpha with 0.3f.
     */
    override fun getIconMainColor(context: Context, strategy: Int): Int {
        return tool.changeColorAlpha(0.3f, Color.WHITE)
    }

    /**
     * A null content bitmap gives a null default icon.
     */
    override fun getDefaultIcon(context: Context, adaptive: Boolean): Drawable? = content?.let { BitmapDrawable(it) }

    override fun getIconFromIconProvider(iconProvider: DrawableIconProvider?, pictureSize: Int, size: Int): Drawable? {
        // Ignores both sizes and asks the provider for one fixed AppModel with user id -1.
        return iconProvider?.getDrawable(AppModel("com.android.fileexplorer", "com.android.fileexplorer.FileExplorerTabActivity", -1))
    }

    override fun flattenToString(): String {
        // Example: with no content this gives "FolderIconizable0".
        return "${KEY}${content?.hashCode() ?: 0}"
    }

    override fun getComponentName(): ComponentName {
        return ComponentName("special.icons", "folder")
    }

    override fun getLabel(context: Context?): String {
        return "Folder"
    }

    companion object {
        private const val KEY = "FolderIconizable"
        private const val TAG = "AppInfo"
        fun isAppIconizable(flattenString: String): Boolean {
            return try {
                flattenString.split(",")[0].contains(KEY)
            } catch (e: ArrayIndexOutOfBoundsException) {
                false
            }
        }

        /**
         * Returns a FolderIconizable with null content for any input, so its getDefaultIcon
         * returns null.
         */
        fun unflattenFromString(flattenString: String): FolderIconizable {
            flattenString.split(",")
            return FolderIconizable(null)
        }
    }
}
