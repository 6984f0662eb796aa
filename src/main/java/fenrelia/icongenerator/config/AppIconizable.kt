/*
 * Wraps an AppModel (package, activity, user id) as an Iconizable whose label and default icon
 * come from system helpers and whose main color is derived from that icon with a Palette.
 * getIconMainColor renders the icon once, caches the Palette and picks a color for each requested
 * strategy, falling back to pickColorFromPalette and then gray. The label is resolved once and
 * cached, and setLabel can preset it to skip the lookup. flattenToString and unflattenFromString
 * convert to and from "KEY,package,activity,userId".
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

import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette

import com.glidebitmappool.GlideBitmapPool

import fenrelia.icongenerator.DrawableIconProvider
import fenrelia.icongenerator.library.GraphicLibrary
import fenrelia.icongenerator.library.SystemUtilities
import fenrelia.library.compat.AdaptiveIconCompat
import fenrelia.library.icons.IconAppearanceInfo
import fenrelia.library.icons.IconRasterizer
import fenrelia.library.icons.IconUtils
import fenrelia.library.models.AppModel
import fenrelia.library.utils.tool

/**
 * An [Iconizable] that represents an app activity.
 */
class AppIconizable(private val appModel: AppModel) : Iconizable {

    var IMPROBABLE_COLOR = 1
    /**
     * Built on the first successful getIconMainColor call and then reused for every strategy. It
     * stays null when the icon lookup throws or returns null, so the next call tries again.
     */
    private var cachedPalette: Palette? = null
    /**
     * Null means the label is not yet resolved and getLabel will compute it; calling
     * setLabel(null) forces that lookup again.
     */
    private var cachedLabel: String? = null
    constructor(packageName: String, activityName: String, userid: Int) : this(AppModel(packageName, activityName, userid))

    /**
     * Set the app label. Calling this might save a lot of I/O
     */
    fun setLabel(label: String?): Iconizable {
        cachedLabel = label
        return this
    }

    override fun toString() = appModel.toString()

    /**
     * Renders the icon at 200 px before building the Palette. Adaptive icons go through
     * IconRasterizer, bitmap drawables are used as they are, and any other drawable is drawn onto
     * a pooled 200x200 ARGB_8888 bitmap.
     */
    override fun getIconMainColor(context: Context, strategy: Int): Int {
        if (cachedPalette == null) {
            val drawable = try {
                this.getDefaultIcon(context, false)
            } catch (e: Exception) {
                Log.e(TAG, "extractColorFromIcon: icon not found", e.fillInStackTrace())
                return Color.GRAY
            }
            if (drawable != null) {
                val bitmap = if (drawable is AdaptiveIconCompat) {
                    val rasterizer = IconRasterizer(context, drawable)
                    rasterizer.rasterize(200, IconAppearanceInfo(), false, false, false)
                } else if (drawable is BitmapDrawable) {
                    drawable.bitmap ?: return Color.GRAY
                } else {
                    val b = GlideBitmapPool.getBitmap(200, 200, Bitmap.Config.ARGB_8888)
                    val c = Canvas(b)
                    drawable.setBounds(0, 0, 200, 200)
                    drawable.draw(c)
                    b
                }
                cachedPalette = Palette.from(bitmap).generate()
            }
        }

        if (cachedPalette != null) {
            return pickColorUsingStrategy(cachedPalette!!, strategy)
        } else {
            return Color.GRAY
        }
    }

    /**
     * A color of 0 means the strategy found no color. It also covers unknown strategy values,
     * which match no branch. Example: STRATEGY_MUTED with no muted swatch gives getMutedColor(0) =
     * 0, so the result comes from pickColorFromPalette.
     */
    private fun pickColorUsingStrategy(palette: Palette, strategy: Int): Int {
        var color = 0
        when (strategy) {
            ElementConfig.ColorOption.STRATEGY_VIBRANT_FOREGROUND -> { // text color on the vibrant swatch
                // Without a vibrant swatch this is white rather than 0, so this strategy does not
                // use the fallback below.
                color = palette.vibrantSwatch?.bodyTextColor ?: Color.WHITE
            }

            ElementConfig.ColorOption.STRATEGY_DOMINANT -> {
                color = pickColorFromPalette(palette)
            }

            ElementConfig.ColorOption.STRATEGY_VIBRANT -> {
                color = palette.getVibrantColor(0) // HACK: 0 is for getting no default color
            }

            ElementConfig.ColorOption.STRATEGY_MUTED -> {
                color = palette.getMutedColor(0)
            }
            ElementConfig.ColorOption.STRATEGY_DOMINANT_FOREGROUND -> {
                // Passes the color from pickColorFromPalette and the candidates black and white to
                // tool.mostDifferentColor, and returns whatever that gives.
                color = tool.mostDifferentColor(pickColorFromPalette(palette), intArrayOf(Color.BLACK, Color.WHITE))
            }
        }

        if (color != 0) {
            return color
        } else {
            return pickColorFromPalette(palette)
        }
    }

    /**
     * Starts with the dominant color. If its luminance is above 200 it switches to vibrant, then
     * to muted if that gives 0, and finally to gray. Example: a near-white dominant color with no
     * vibrant or muted swatch ends as Color.GRAY.
     */
    private fun pickColorFromPalette(p: Palette): Int {
        var color = p.getDominantColor(0)
        if (GraphicLibrary.getLuminance(color) > 200) {
            color = p.getVibrantColor(0) // HACK: 0 is for getting no default color
        }
        if (color == 0) {
            color = p.getMutedColor(0)
        }
        if (color != 0) {
            return color
        } else {
            val dominant = p.getMutedColor(0)
            if (dominant != 0) {
                return dominant
            }
        }
        return Color.GRAY
    }

    /**
     * Walks swatches from least to most populated. It returns the first one with saturation above
     * 0.78 and luminance below 160. Otherwise it keeps the one closest to saturation 0.9 and
     * luminance 100. Example: saturation 0.5 and luminance 150 score 0.4 + 0.5 = 0.9. On equal
     * scores the earlier, less populated swatch wins. With no swatches the result is the dominant
     * color or gray.
     */
    private fun pickColorFromPaletteAlternative(p: Palette): Int {
        var color = p.getDominantColor(Color.GRAY)
        val sortedSwatches = p.swatches.sortedBy { it.population }

        val hslArr = floatArrayOf(0f, 0f, 0f)
        var accuracy = Float.MAX_VALUE
        sortedSwatches.forEach { swatch ->
            ColorUtils.colorToHSL(swatch.rgb, hslArr)

            val luminance = GraphicLibrary.getLuminance(swatch.rgb)

            if (hslArr[1] > 0.78f && luminance < 160) { // super saturated and not too bright
                return swatch.rgb
            }

            val d = Math.abs(hslArr[1] - 0.9f) + Math.abs(luminance - 100) / 100f
            if (d < accuracy) {
                accuracy = d
                color = swatch.rgb
            }
        }
        return color

    }

    /**
     * Get a color from the icon which can be
     * used to be tinted
     */
    fun getIconMainColor2(context: Context, level: Int): Int {
        // Unlike getIconMainColor, this caches nothing: every call renders the icon and builds a
        // new Palette.
        val drawable = try {
            this.getDefaultIcon(context, false)
        } catch (e: Exception) {
            Log.e(TAG, "extractColorFromIcon: icon not found", e.fillInStackTrace())
            return Color.GRAY
        }
        if (drawable != null) {
            val bitmap: Bitmap
            if (drawable is BitmapDrawable) {
                bitmap = drawable.bitmap ?: return Color.GRAY
            } else {
                val b = GlideBitmapPool.getBitmap(200, 200, Bitmap.Config.ARGB_8888)
                val c = Canvas(b)
                drawable.setBounds(0, 0, 200, 200)
                drawable.draw(c)
                bitmap = b
            }
            val palette = Palette.from(bitmap).generate()

            val hslArr = floatArrayOf(0f, 0f, 0f)

            val referenceColor = floatArrayOf(0f, 0f, 0f)
            // Keeps only swatches with lightness below 0.6 and saturation above 0.2, most
            // populated first. hslArr is shared scratch space that each lambda overwrites.
            val sortedSwatches = palette.swatches
                    .filter {
                        ColorUtils.colorToHSL(it.rgb, hslArr)
                        hslArr[2] < 0.6f && hslArr[1] > 0.2f
                    }
                    .sortedByDescending { it.population }

            if (sortedSwatches.isEmpty()) {
                return Color.GRAY
            }

            // The most populated kept swatch is the hue reference; only swatches within 40
            // degrees of its hue stay.
            ColorUtils.colorToHSL(sortedSwatches[0].rgb, referenceColor)
            val c = sortedSwatches.filter {
                ColorUtils.colorToHSL(it.rgb, hslArr)
                // Example: a reference hue of 200 keeps swatches with hues strictly between 160
                // and 240.
                Math.abs(hslArr[0] - referenceColor[0]) < 40
            }
            if (c.isNotEmpty()) {
                // level indexes the hue-matched swatches by population; a level past the end
                // clamps to the last, least populated one.
                return if (c.size > level) c[level].rgb else c[c.size - 1].rgb
            } else {
                return Color.GRAY
            }
        } else {
            return Color.GRAY
        }
    }

    /**
     * The special activity names "allapps" and "folder" get fixed labels. Any other name is looked
     * up with the given context, which may be null.
     */
    override fun getLabel(context: Context?): String? {
        if (cachedLabel == null) {
            if (appModel.activityName == "allapps")
                cachedLabel = "APPS"
            else if (appModel.activityName == "folder")
                cachedLabel = "Folder"
            else
                cachedLabel = SystemUtilities.getDefaultLabel(context, appModel.packageName, appModel.activityName)
        }
        return cachedLabel
    }

    override fun getDefaultIcon(context: Context, adaptive: Boolean): Drawable? {
        // The adaptive flag is passed straight to IconUtils.getFromSystem.
        return IconUtils.getFromSystem(context, appModel, adaptive)
    }

    override fun getIconFromIconProvider(iconProvider: DrawableIconProvider?, pictureSize: Int, size: Int): Drawable? {
        return iconProvider?.getDrawable(appModel)
    }

    override fun flattenToString(): String {
        // Example: "IconAppIconizable,com.example,com.example.Main,0". unflattenFromString reads
        // fields 1 to 3 of this layout.
        return "${KEY},${appModel.packageName},${appModel.activityName},${appModel.userId}"
    }

    override fun getComponentName(): ComponentName {
        return ComponentName(appModel.packageName, appModel.activityName)
    }

    companion object {
        private const val KEY = "IconAppIconizable"
        private const val TAG = "AppInfo"
        /**
         * Matches when the first comma-separated field contains KEY anywhere, not only when it
         * equals KEY.
         */
        fun isAppIconizable(flattenString: String): Boolean {
            return try {
                flattenString.split(",")[0].contains(KEY)
            } catch (e: ArrayIndexOutOfBoundsException) {
                false
            }
        }

        /**
         * A string with fewer than four fields throws IndexOutOfBoundsException. A non-numeric
         * user id throws NumberFormatException from parseInt.
         */
        fun unflattenFromString(flattenString: String): AppIconizable {
            val args = flattenString.split(",")
            return AppIconizable(
                    packageName = args[1],
                    activityName = args[2],
                    userid = Integer.parseInt(args[3])
            )
        }
    }
}
