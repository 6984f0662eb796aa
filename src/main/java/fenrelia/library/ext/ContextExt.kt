/*
 * Loads a drawable resource through AppCompatResources using this context, and returns null when
 * none is produced.
 */
package fenrelia.library.ext

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

fun Context.getDrawableCompat(@DrawableRes resId: Int) : Drawable? {
  return AppCompatResources.getDrawable(this, resId)
}
