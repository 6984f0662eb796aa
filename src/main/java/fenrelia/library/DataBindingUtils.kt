/*
 * Loads a drawable through ContextCompat, treating a resource id of zero or less as none and
 * returning null.
 */
package fenrelia.library

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun loadDrawable(context: Context, @DrawableRes resid: Int) : Drawable? {
    return if (resid > 0) {
        ContextCompat.getDrawable(context, resid)
    } else {
        null
    }
}
