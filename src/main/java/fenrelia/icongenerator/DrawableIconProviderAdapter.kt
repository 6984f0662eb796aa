/*
 * Adapts an IconProvider to DrawableIconProvider by requesting square bitmap icons of one fixed
 * size and wrapping them as drawables.
 */
package fenrelia.icongenerator

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import fenrelia.library.models.ActionModel
import fenrelia.library.models.AppModel
import fenrelia.xmlparser.IconProvider

class DrawableIconProviderAdapter(val iconProvider : IconProvider,
                                   val size : Int) : DrawableIconProvider {
    override fun getDrawable(actionModel: ActionModel): Drawable? {
        // Only an AppModel supplies package, activity and user; any other model, or a null icon
        // from the provider, yields null.
        if(actionModel is AppModel){
            val icon =  iconProvider.getIcon(actionModel.packageName, actionModel.activityName,
                    actionModel.userId, size, size)
            if(icon != null) {
                return BitmapDrawable(icon)
            }
        }
        return null
    }
}
