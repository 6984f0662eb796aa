/*
 * Implements Iconizable for a shortcut whose icon may be a supplied bitmap instead of one looked
 * up by package and activity. The label and main color are computed lazily and cached in fields,
 * and setColor or setLabel fill those caches up front. Both color methods draw the default icon
 * into a bitmap when it is not already a BitmapDrawable and run Palette on it. getIconMainColor
 * keeps a dominant-based color, while getIconMainColor2 picks among dark, saturated swatches by
 * hue. This class never returns a component name or a provider icon.
 */
package fenrelia.icongenerator.config

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import com.glidebitmappool.GlideBitmapPool
import fenrelia.icongenerator.DrawableIconProvider
import fenrelia.icongenerator.library.GraphicLibrary
import fenrelia.icongenerator.library.SystemUtilities
import fenrelia.library.icons.IconUtils

class ShortcutIconizable(
    private var setUpIcon: Bitmap?,
    private var label: String?
    ) : Iconizable {

    // 1 marks a main color that hasn't been computed yet
    private var iconMainColor: Int = 1

    /**
     * Until these are assigned, toString, getLabel and the system icon lookup all use "notValid".
     */
    @JvmField
    var packagename: String = "notValid"
    @JvmField
    var activityName: String = "notValid"
    private var intent: String? = null
    var userid = 0
    override fun getComponentName(): ComponentName? {
        return null
    }

    /**
     * This must equal the initial iconMainColor for the first call to compute a color; a color set
     * to this value is treated as not yet computed.
     */
    @ColorInt
    var IMPROBABLE_COLOR = 1

    /**
     * [getIconMainColor] can take a long time to compute. It's possible to bypass the
     * computation by calling this function before.
     */
    fun setColor(@ColorInt color: Int): Iconizable {
        iconMainColor = color
        return this
    }

    fun setLabel(label: String?): Iconizable {
        this.label = label
        return this
    }

    override fun toString(): String {
        // Falls back to package/activity, for example "notValid/notValid" when neither is set.
        return if (intent != null) {
            intent!!
        } else {
            "$packagename/$activityName"
        }
    }

    /**
     * get (and cache) the component's icon's mainColor
     */
    @ColorInt
    override fun getIconMainColor(context: Context, strategy: Int): Int {
        // The color is computed once and cached; strategy does not affect the result.
        if (iconMainColor == IMPROBABLE_COLOR) {
            @ColorInt var muted = Color.GRAY
            // default icon loaded

            val icon: Drawable? = try {
                getDefaultIcon(context, false)
            } catch (e: Exception) {
                Log.e(TAG, "extractColorFromIcon: icon not found", e.fillInStackTrace())
                // A failed lookup returns gray without caching it, so the next call tries again.
                return muted
            }
            if (icon != null) {

                val bitmap = if (icon is BitmapDrawable) {
                    icon.bitmap ?: return muted
                } else {
                    // Drawables that are not bitmaps are drawn at 200x200 into a bitmap taken from
                    // GlideBitmapPool.
                    val s = 200
                    val bm: Bitmap = GlideBitmapPool.getBitmap(s, s, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bm)
                    icon.setBounds(0, 0, s, s)
                    icon.draw(canvas)
                    bm
                }
                val p = Palette.from(bitmap).generate()
                muted = p.getDominantColor(Color.TRANSPARENT)
                // A dominant color with a GraphicLibrary luminance above 200 is swapped for the
                // vibrant swatch. Transparent marks a missing swatch in the fallbacks below, which
                // end at gray.
                if (GraphicLibrary.getLuminance(muted) > 200) {
                    muted = p.getVibrantColor(Color.TRANSPARENT)
                }
                if (muted == Color.TRANSPARENT) {
                    muted = p.getMutedColor(Color.TRANSPARENT)
                }
                if (muted == Color.TRANSPARENT) {
                    muted = p.getMutedColor(Color.TRANSPARENT)
                }
                if (muted == Color.TRANSPARENT) {
                    muted = Color.GRAY
                }
            }
            // A null icon also caches gray here.
            iconMainColor = muted
        }
        return iconMainColor
    }

    @ColorInt
    fun getIconMainColor2(context: Context, level: Int): Int {
        // Nothing is cached here, so every call reloads and re-analyses the icon.
        @ColorInt val muted = Color.GRAY
        // default icon loaded

        val icon: Drawable? = try {
            getDefaultIcon(context, false)
        } catch (e: Exception) {
            Log.e(TAG, "extractColorFromIcon: icon not found", e.fillInStackTrace())
            return muted
        }
        if (icon != null) {

            val bitmap = if (icon is BitmapDrawable) {
                icon.bitmap ?: return muted
            } else {
                val s = 200
                val bm: Bitmap = GlideBitmapPool.getBitmap(s, s, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bm)
                icon.setBounds(0, 0, s, s)
                icon.draw(canvas)
                bm
            }
            val p = Palette.from(bitmap).generate()

            var hsl = floatArrayOf(0f, 0f, 0f)
            var mainHSL = floatArrayOf(0f, 0f, 0f)

            // Keeps swatches with lightness under 0.6 and saturation over 0.2, most populous
            // first. hsl is a scratch array that each colorToHSL call overwrites.
            val swatches = p.swatches
                .filter {
                    ColorUtils.colorToHSL(it.rgb, hsl)
                    hsl[2] < 0.6f && hsl[1] > 0.2f
                }
                .sortedByDescending { it.population }

            if (swatches.isNotEmpty()) {
                ColorUtils.colorToHSL(swatches[0].rgb, mainHSL)
                // get all colors with hue near to the first swatch's hue
                val colors = swatches.filter {
                    ColorUtils.colorToHSL(it.rgb, hsl)
                    // Hue is in degrees. Being within 40 of the most populous swatch counts as
                    // near, and hues on either side of 0/360 are not wrapped.
                    kotlin.math.abs(hsl[0] - mainHSL[0]) < 40
                }

                // The first swatch always matches its own hue, so this list is never empty. The
                // final gray is reached only when there is no icon or no swatch passes the filter.
                if (colors.isNotEmpty()) {
                    // level indexes the same-hue colors by population and is clamped to the last
                    // one. For example, with three matches, level 5 returns the third. A negative
                    // level throws.
                    return if (colors.size > level) {
                        colors[level].rgb
                    } else {
                        colors.last().rgb
                    }
                }
            }
        }
        return muted
    }

    override fun getLabel(context: Context?): String? {
        // The label is looked up once and cached; a null result is not cached, so the lookup
        // repeats.
        if (label == null) {
            label = SystemUtilities.getDefaultLabel(context, packagename, activityName)
        }
        return label
    }

    override fun getDefaultIcon(context: Context, adaptive: Boolean): Drawable? {
        // A supplied bitmap wins; otherwise the system icon is requested with
        // FLAG_PREFER_NOT_ADAPTIVE, so adaptive is ignored.
        return if (setUpIcon != null) {
            BitmapDrawable(context.resources, setUpIcon)
        } else {
            SystemUtilities.getDefaultIcon(context, packagename, activityName, userid, IconUtils.FLAG_PREFER_NOT_ADAPTIVE)
        }
    }

    override fun flattenToString(): String {
        // A null intent or null bitmap each contributes 0, so a shortcut with neither yields
        // "ShortcutIconizable00".
        return KEY + intent.hashCode() + setUpIcon.hashCode()
    }

    fun setBitmap(bitmap: Bitmap?) {
        setUpIcon = bitmap
    }

    override fun getIconFromIconProvider(
        iconProvider: DrawableIconProvider?,
        pictureSize: Int,
        size: Int
    ): Drawable? {
        return null
    }

    companion object {
        private const val TAG = "AppInfo"
        private const val KEY = "ShortcutIconizable"
    }
}
