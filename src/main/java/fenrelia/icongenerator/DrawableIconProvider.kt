/*
 * Declares the contract for turning an action model into an optional drawable.
 */
package fenrelia.icongenerator

import android.graphics.drawable.Drawable

import fenrelia.library.models.ActionModel

interface  DrawableIconProvider {
    fun getDrawable(actionModel : ActionModel) : Drawable?
}
