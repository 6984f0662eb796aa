/*
 * Defines the contract for items that can receive a generated icon: a label, a default icon, an
 * optional component name and provider icon, a flattened string form and a main color chosen with
 * a strategy value.
 */
package fenrelia.icongenerator.config

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import fenrelia.icongenerator.DrawableIconProvider

interface Iconizable {
    fun getLabel(context: Context?): String?
    fun getDefaultIcon(context: Context, adaptive: Boolean): Drawable?
    /**
     * Returns a [ComponentName] for this item, if any is available
     */
    fun getComponentName(): ComponentName?
    fun getIconFromIconProvider(iconProvider: DrawableIconProvider?, pictureSize: Int, size: Int): Drawable?
    fun flattenToString(): String
    fun getIconMainColor(context: Context, strategy: Int): Int
}
