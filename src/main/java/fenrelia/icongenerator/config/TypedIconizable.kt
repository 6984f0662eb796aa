/*
 * Describes a fixed set of built-in icons, chosen by an integer type constant, and maps each type
 * to a preset color, a stock Android component name, a label and a bundled drawable.
 * flattenToString persists the type as "TypedIconizable,<type>", isAppIconizable recognises that
 * prefix, and unflattenFromString rebuilds the instance. The color methods load the default icon,
 * rasterise it when it is not already a bitmap, and read it with Palette. Icon-provider lookups go
 * through a placeholder AppModel built from getComponentName.
 */
package fenrelia.icongenerator.config

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette

import com.glidebitmappool.GlideBitmapPool

import fenrelia.iconGeneratorEngine.R
import fenrelia.icongenerator.DrawableIconProvider
import fenrelia.icongenerator.library.GraphicLibrary
import fenrelia.icongenerator.library.tool
import fenrelia.library.compat.AdaptiveIconCompat
import fenrelia.library.models.AppModel

import kotlin.math.abs

/**
 * Hardcoded icon.
 */
class TypedIconizable(val type: Int) : Iconizable {
    var IMPROBABLE_COLOR = 1
    /**
     * Set once per type at construction. An unknown type throws here, so every instance that
     * exists holds one of the nine companion constants. FOLDER's color is white passed through
     * tool.changeColorAlpha with 0.2f.
     */
    private var iconColor: Int = when (type) {
        DIAL -> 0xFF2B88FD.toInt()
        MUSIC -> 0xFF7D25E6.toInt()
        BROWSER -> 0xFF1D3DC8.toInt()
        PICTURE -> 0xFFFA6948.toInt()
        MESSAGE -> 0xFF3CC44B.toInt()
        PHOTO -> 0xFF2E2663.toInt()
        EMAIL -> 0xFFCC332D.toInt()
        ALL_APPS -> Color.LTGRAY
        FOLDER -> tool.changeColorAlpha(0.2f, Color.WHITE)
        else -> throw IllegalArgumentException("unrecognized type")
    }

    /**
     * For every accepted type this returns a non-null ComponentName, which getFakeAppModel relies
     * on when it applies !!.
     */
    override fun getComponentName(): ComponentName? {
        val pkg: String
        val clazz: String
        when (type) {
            DIAL -> {
                pkg = "com.android.dialer"
                clazz = "com.android.dialer.DialtactsActivity"
            }
            MUSIC -> {
                pkg = "com.android.music"
                clazz = "com.android.music.MusicBrowserActivity"
            }
            BROWSER -> {
                pkg = "com.android.browser"
                clazz = "com.android.browser.BrowserActivity"
            }
            PICTURE -> {
                pkg = "com.android.gallery3d"
                clazz = "com.android.gallery3d.app.Gallery"
            }
            MESSAGE -> {
                pkg = "com.android.mms"
                clazz = "com.android.mms.ui.ConversationList"
            }
            PHOTO -> {
                pkg = "com.android.camera"
                clazz = "com.android.camera.Camera"
            }
            EMAIL -> {
                pkg = "com.android.email"
                clazz = "com.android.email.activity.Welcome"
            }
            ALL_APPS -> {
                pkg = "special.icons"
                clazz = "allapps"
            }
            FOLDER -> {
                pkg = "com.android.fileexplorer"
                clazz = "com.android.fileexplorer.FileExplorerTabActivity"
            }
            else -> throw IllegalArgumentException("unrecognized type")
        }
        return ComponentName(pkg, clazz)
    }

    override fun toString(): String {
        return "TypedIconable type($type)"
    }

    /**
     * The Palette path runs only while iconColor equals 1, and its result is written back to
     * iconColor, so later calls return the cached value. The strategy argument is not read.
     * Palette getters return the default passed in, so 0 here means "no such swatch" and triggers
     * the next fallback.
     */
    override fun getIconMainColor(context: Context, strategy: Int): Int {
        // todo Migliorabile
        if (iconColor == 1) {
            var color = Color.GRAY
            val icon: Drawable?
            try {
                icon = getDefaultIcon(context, false)
            } catch (e: Exception) {
                Log.e(TAG, "extractColorFromIcon: icon not found", e.fillInStackTrace())
                return Color.GRAY
            }
            if (icon != null) {
                val full: Bitmap
                if (icon is BitmapDrawable) {
                    // A BitmapDrawable is sampled as it is. Any other drawable is drawn into a
                    // pooled 200x200 ARGB_8888 bitmap so Palette has pixels to read.
                    full = icon.bitmap ?: return Color.GRAY
                } else {
                    full = GlideBitmapPool.getBitmap(
                        200,
                        200,
                        Bitmap.Config.ARGB_8888
                    )
                    val c = Canvas(full)
                    icon.setBounds(0, 0, 200, 200)
                    icon.draw(c)
                }
                val p = Palette.from(full).generate()
                var mainLightSwatch = p.getDominantColor(0)
                // A dominant color whose GraphicLibrary luminance is above 200 is treated as too
                // light, and the vibrant swatch is tried instead.
                if (GraphicLibrary.getLuminance(mainLightSwatch) > 200) {
                    mainLightSwatch = p.getVibrantColor(0)
                }
                if (mainLightSwatch == 0) {
                    mainLightSwatch = p.getMutedColor(0)
                }
                if (mainLightSwatch == 0) {
                    mainLightSwatch = p.getMutedColor(0)
                }
                if (mainLightSwatch != 0) {
                    color = mainLightSwatch
                }
            }
            iconColor = color
        }
        return iconColor
    }

    /**
     * Unlike getIconMainColor, this recomputes on every call and caches nothing. level picks the
     * n-th swatch, by population, among saturated and darker swatches close to the top swatch's
     * hue. Any failure, or the absence of qualifying swatches, yields Color.GRAY.
     */
    fun getIconMainColor2(context: Context, level: Int): Int {
        val icon: Drawable?
        try {
            icon = getDefaultIcon(context, false)
        } catch (e: Exception) {
            Log.e(TAG, "extractColorFromIcon: icon not found", e.fillInStackTrace())
            return Color.GRAY
        }
        if (icon != null) {
            val full: Bitmap
            if (icon is BitmapDrawable) {
                full = icon.bitmap ?: return Color.GRAY
            } else {
                full = GlideBitmapPool.getBitmap(
                    200, 200,
                        Bitmap.Config.ARGB_8888
                    )
                val c = Canvas(full)
                icon.setBounds(0, 0, 200, 200)
                icon.draw(c)
            }
            val palette = Palette.from(full).generate()

            val icHSL = floatArrayOf(0f, 0f, 0f)
            val hslTemp = floatArrayOf(0f, 0f, 0f)
            val rawSwatches = palette.swatches
            val colorList = ArrayList<Palette.Swatch>()
            for (swatch in rawSwatches) {
                ColorUtils.colorToHSL(swatch.rgb, icHSL)
                // HSL components are hue 0..360 and saturation and lightness 0..1. The filter
                // keeps swatches that are darker than 0.6 and more saturated than 0.2. For
                // example, (210, 0.8, 0.5) is kept, while a pale grey such as (0, 0.05, 0.9) is
                // dropped.
                if (icHSL[2] < .6f && icHSL[1] > .2f) {
                    colorList.add(swatch)
                }
            }

            // The sort is descending, so sorted[0] is the most populous kept swatch, and its hue
            // becomes the reference.
            val sorted = colorList.sortedByDescending { it.population }
            if (sorted.isNotEmpty()) ColorUtils.colorToHSL(sorted[0].rgb, hslTemp)
            val raw = ArrayList<Palette.Swatch>()
            for (swatch in sorted) {
                ColorUtils.colorToHSL(swatch.rgb, icHSL)
                // Keeps swatches whose hue is within 40 degrees of the reference. With a reference
                // of 200, a hue of 230 is kept and 250 is dropped. sorted[0] always matches
                // itself, so raw is non-empty whenever sorted is.
                if (abs(icHSL[0] - hslTemp[0]) < 40) {
                    raw.add(swatch)
                }
            }
            if (raw.isNotEmpty()) {
                // level is clamped to the last match. For example, with three matching swatches,
                // level 5 returns raw[2].
                return if (raw.size > level) {
                    raw[level].rgb
                } else {
                    raw[raw.size - 1].rgb
                }
            }
        }
        return Color.GRAY
    }

    override fun getLabel(context: Context?): String {
        return when (type) {
            DIAL -> "Phone"
            MUSIC -> "Music"
            BROWSER -> "Internet"
            PICTURE -> "Gallery"
            MESSAGE -> "Messages"
            PHOTO -> "Camera"
            EMAIL -> "Email"
            ALL_APPS -> "All Apps"
            FOLDER -> "Folder"
            else -> throw IllegalArgumentException("unrecognized type")
        }
    }

    /**
     * The adaptive flag is not read. Every type's bundled resource is wrapped in
     * AdaptiveIconCompat together with a transparent ColorDrawable.
     */
    override fun getDefaultIcon(context: Context, adaptive: Boolean): Drawable? {
        val res: Int = when (type) {
            DIAL -> R.drawable.act_dial2_adaptive
            MUSIC -> R.drawable.act_music_flat
            BROWSER -> R.drawable.act_browser_flat
            PICTURE -> R.drawable.act_gallery_flat
            MESSAGE -> R.drawable.act_messages_flat
            PHOTO -> R.drawable.act_photo_flat
            EMAIL -> R.drawable.act_email_flat
            ALL_APPS -> R.drawable.all_apps_adaptive
            FOLDER -> R.drawable.act_folder_adaptive
            else -> throw IllegalArgumentException("unrecognized type $type")
        }
        return AdaptiveIconCompat(
            AppCompatResources.getDrawable(context, res),
            ColorDrawable(Color.TRANSPARENT)
        )
    }

    override fun getIconFromIconProvider(
        iconProvider: DrawableIconProvider?,
        pictureSize: Int,
        size: Int
    ): Drawable? {
        // A null provider yields null. Otherwise the provider is queried as if this were the app
        // named by getComponentName.
        return iconProvider?.getDrawable(getFakeAppModel())
    }

    /**
     * Produces the form that unflattenFromString parses, for example "TypedIconizable,3" for
     * PICTURE.
     */
    override fun flattenToString(): String {
        return "$KEY,$type"
    }

    /**
     * Wraps the hardcoded package and class into an AppModel so that a DrawableIconProvider can
     * look the icon up like an installed app.
     */
    private fun getFakeAppModel(): AppModel {
        val componentName = getComponentName()!!
        return AppModel(componentName.packageName, componentName.className, -1)
    }

    companion object {
        private const val KEY = "TypedIconizable"
        const val DIAL = 0
        const val MUSIC = 1
        const val BROWSER = 2
        const val PICTURE = 3
        const val MESSAGE = 4
        const val PHOTO = 5
        const val EMAIL = 6
        /**
         * ALL_APPS and FOLDER lie outside the 0..6 run used by the other types. Their values are
         * persisted through flattenToString, so changing them alters how stored strings are read
         * back.
         */
        const val ALL_APPS = -1
        const val FOLDER = 9
        private const val TAG = "AppInfo"
        /**
         * Only the first comma-separated field is checked, and it is checked with contains rather
         * than equality. For example, "TypedIconizable,3" returns true and "Other,3" returns
         * false.
         */
        fun isAppIconizable(flattenString: String): Boolean {
            return try {
                flattenString.split(",")[0].contains(KEY)
            } catch (e: ArrayIndexOutOfBoundsException) {
                false
            }
        }

        /**
         * Input without a second field makes values[1] throw. A non-numeric second field makes
         * parseInt throw NumberFormatException. A number that is not a known type throws
         * IllegalArgumentException from the iconColor initializer.
         */
        fun unflattenFromString(flattenString: String): TypedIconizable {
            val values = flattenString.split(",")
            return TypedIconizable(Integer.parseInt(values[1]))
        }
    }
}
