/*
 * Adapts a theme object, shared per context and icon package, to both the DrawableIconProvider and
 * IconProvider interfaces. Bitmap requests are wrapped into an AppModel with default appearance
 * info, and drawable requests pass the action model straight through.
 */
package fenrelia.icongenerator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import fenrelia.library.icons.ApexThemeSingleton
import fenrelia.library.icons.IconAppearanceInfo
import fenrelia.library.models.ActionModel
import fenrelia.library.models.AppModel
import fenrelia.xmlparser.IconProvider

class ExternalThemeIconProvider(context: Context, packageNameIcon: String) : DrawableIconProvider, IconProvider {
    private val apexTheme = ApexThemeSingleton.getInstance(context, packageNameIcon)
    override fun getIcon(packagename: String, activityName: String, userid: Int, pictureSize: Int, imagesize: Int): Bitmap? {
        // Only pictureSize is passed on as the size, and all three boolean flags are passed as
        // false.
        return apexTheme.getIcon(AppModel(packagename, activityName, userid), IconAppearanceInfo(), false, false, false, pictureSize)
    }

    override fun getDrawable(actionModel: ActionModel): Drawable? {
        return apexTheme.getThemedDrawableOrNull(actionModel)
    }


}
