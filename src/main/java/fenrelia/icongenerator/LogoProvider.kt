/*
 * Builds square ARGB_8888 logo bitmaps for an Iconizable in several styles: an adaptive icon made
 * from the default icon, an icon-pack icon, a recoloured white variant, letters taken from the
 * label, the normalized default icon, or a picture read from a cache file. Each result comes from
 * GlideBitmapPool, and its canvas is shifted by the logo config's x and y offset fractions times
 * the bitmap size. Four public methods memoize results in one shared LRU cache, keyed by the Int
 * hashCode of a string made from the iconizable, sizes and config JSON. generateLogoFromLabel and
 * getFromUri draw fresh every call. rasterizeLogo is the shared drawing step for the adaptive and
 * icon-pack paths.
 */
package fenrelia.icongenerator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.util.Log

import androidx.collection.LruCache
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette

import com.glidebitmappool.GlideBitmapPool

import fenrelia.icongenerator.config.IconPackConfig
import fenrelia.icongenerator.config.Iconizable
import fenrelia.icongenerator.config.LogoConfig
import fenrelia.icongenerator.library.GraphicLibrary
import fenrelia.icongenerator.library.SystemUtilities
import fenrelia.icongenerator.library.tool
import fenrelia.library.compat.AdaptiveIconCompat
import fenrelia.library.icons.IconAppearanceInfo
import fenrelia.library.icons.IconRasterizer
import fenrelia.xmlparser.IconProvider

import java.io.File

import kotlin.math.min
import kotlin.math.roundToInt

class LogoProvider {
    /**
     * Shared by the four caching methods; with the default entry size of one, it keeps at most 40
     * bitmaps and evicts the least recently used.
     */
    private val lruCache = LruCache<Int, Bitmap>(40)

    fun getAdaptiveLogo(
        context: Context, iconizable: Iconizable, size: Int,
        pictureSize: Float, logoConfig: LogoConfig
    ): Bitmap? {
        val timer = System.currentTimeMillis()
        val hashcode =
            "adapt" + iconizable.flattenToString() + size + "/" + pictureSize + "/" + logoConfig.toJson()
        var newLayer = lruCache[hashcode.hashCode()]

        if (newLayer == null) {
            var iconLayer = iconizable.getDefaultIcon(context, true)

            // Any icon that is not already adaptive is wrapped as one, so iconLayer is always an
            // AdaptiveIconCompat below and rasterizeLogo never returns null here, which the !! on
            // put relies on.
            if (iconLayer !is AdaptiveIconCompat) {
                // convert to adaptive icon
                val dominantColor = if (iconLayer !is BitmapDrawable) {
                    Color.WHITE
                } else {
                    Palette.from(iconLayer.bitmap).generate().getDominantColor(
                        Color.WHITE
                    )
                }

                /**
                 * Try with white, then grey, then black
                 */
                val resultingBackground: Int? = listOf(
                    Color.WHITE, 0xff858a93.toInt(), Color.BLACK
                ).firstOrNull { candidateBackground ->
                    ColorUtils.calculateContrast(
                        dominantColor,
                        candidateBackground
                    ) > 1.25
                }
                // For a white dominant colour, white gives a contrast of 1.0 and fails, so the
                // grey candidate, well above 1.25, is chosen.
                val pairedColor = resultingBackground ?: Color.BLACK

                // Shrinks the icon by 30% of size on every side, so at size 192 the inset is 57
                // px.
                val mask = InsetDrawable(iconLayer, (size * 0.30f).toInt())
                iconLayer = AdaptiveIconCompat(ColorDrawable(pairedColor), mask)
            }

            newLayer = rasterizeLogo(iconLayer, size, pictureSize, logoConfig)
            lruCache.put(hashcode.hashCode(), newLayer!!)
            Log.d(
                "LogoProvider",
                "getAdaptiveLogo() cached not found h:${hashcode.hashCode()} in ${System.currentTimeMillis() - timer} lruCache:${lruCache.size()}"
            )
        } else {
            Log.d(
                "LogoProvider",
                "getAdaptiveLogo() cached found h:${hashcode.hashCode()} in ${System.currentTimeMillis() - timer}"
            )
        }

        return newLayer
    }

    /**
     * maxLogoSize is used two ways: adaptive layers span twice maxLogoSize, while plain drawables
     * span maxLogoSize. At size 192 with 64, the adaptive bounds are 32..160 and the plain bounds
     * are 64..128.
     */
    private fun rasterizeLogo(
        icon: Drawable?,
        size: Int,
        maxLogoSize: Float,
        logo: LogoConfig
    ): Bitmap? {
        val newLayer =
            GlideBitmapPool.getBitmap(size, size, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(newLayer)
        // The offsets are fractions of the size, so x = 0.1 at size 192 moves the drawing 19.2 px
        // right; the !! throws if an offset is unset.
        canvas.translate(
            size * logo.offsetOption.x.get()!!,
            size * logo.offsetOption.y.get()!!
        )
        if (icon is AdaptiveIconCompat) {
            // Padding centres a square of side 2 * maxLogoSize; background and foreground share
            // the same bounds so they stay aligned.
            val padding = (size - maxLogoSize * 2) / 2

            icon.background?.setBounds(padding.toInt(), padding.toInt(), size - padding.toInt(), size - padding.toInt())
            icon.foreground?.setBounds(padding.toInt(), padding.toInt(), size - padding.toInt(), size - padding.toInt())

            icon.background?.draw(canvas)
            icon.foreground?.draw(canvas)
        } else if (icon == null) {
            // A null icon is the only way this returns null, which the callers use as the signal
            // that no drawable was found.
            return null
        } else {
            val left = ((size - maxLogoSize) / 2.0f).roundToInt()
            val top = ((size - maxLogoSize) / 2.0f).roundToInt()
            val right = ((size + maxLogoSize) / 2.0f).roundToInt()
            val bottom = ((size + maxLogoSize) / 2.0f).roundToInt()
            icon.setBounds(left, top, right, bottom)
            icon.draw(canvas)
        }

        return newLayer
    }


    /**
     * Takes the icon from the icon pack named in the logo design and falls back to the app's own
     * default icon when the pack has none.
     */
    fun getIconFromInstalledApp(
        context: Context,
        iconizable: Iconizable,
        logoSize: Float,
        levelSize: Int,
        logo: LogoConfig
    ): Bitmap? {
        val hashcode =
            "icpk" + iconizable.flattenToString() + logoSize + "/" + levelSize + "/" + logo.toJson()
        var bw = lruCache[hashcode.hashCode()]

        if (bw == null) {

            val iconPack =
                ExternalThemeIconProvider(context, logo.design.iconPack.get())
            val drawable = iconizable.getIconFromIconProvider(
                iconPack,
                logoSize.toInt(),
                logoSize.toInt(),
            )
            // Null here means the icon pack produced no drawable for this iconizable.
            bw = rasterizeLogo(drawable, levelSize, logoSize, logo)


            if (bw == null) {
                try {
                    bw = GlideBitmapPool.getBitmap(levelSize, levelSize, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bw!!)
                    // On this fallback path the canvas is not shifted by the logo offsets.
                    SystemUtilities.normalizeAndDraw(
                        iconizable.getDefaultIcon(context, false),
                        canvas,
                        logoSize
                    )
                } catch (e: Exception) {
                    // Any failure while drawing the default icon leaves bw null, so nothing is
                    // cached and the next call tries again.
                    e.fillInStackTrace()
                    bw = null
                }
            }

            // Only successful bitmaps are cached, so a miss is retried on later calls.
            bw?.let {
                lruCache.put(hashcode.hashCode(), it)
            }
        }

        return bw
    }

    fun getWhiteIcon(
        context: Context,
        iconizable: Iconizable,
        pictureSize: Float,
        size: Int,
        logoColor: Int,
        baseColor: Int,
        logo: LogoConfig,
        iconProvider: IconProvider?,
    ): Bitmap? {
        // The key uses both sizes, both colours and the provider's hash, so a different provider
        // instance gives a separate entry.
        val hashcode = "icpk" + iconizable.flattenToString() + "/" + pictureSize + "/" + size + "/" + logoColor + "/" + baseColor + "/" + logo.toJson() + "/" + (iconProvider?.hashCode() ?: 0)
        var bw = lruCache[hashcode.hashCode()]

        if (bw == null) {
            // The !! makes a null iconProvider throw on a cache miss; the provider is only needed
            // when the key is not cached.
            val drawable = iconizable.getIconFromIconProvider(
                DrawableIconProviderAdapter(iconProvider!!, pictureSize.toInt()),
                pictureSize.toInt(),
                pictureSize.toInt(),
            )
            bw = GlideBitmapPool.getBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bw)
            canvas.translate(
                size * logo.offsetOption.x.get()!!,
                size * logo.offsetOption.y.get()!!
            )
            // The provider's drawable is drawn as is, centred in a square of pictureSize: width
            // 192 and pictureSize 96 give bounds 48..144.
            if (drawable != null) {
                val width = bw.width
                val padding = (width - pictureSize)
                val from = (padding / 2.0f).toInt()
                val to = ((width + pictureSize) / 2.0f).toInt()
                drawable.setBounds(Rect(from, from, to, to))
                drawable.draw(canvas)
            } else {
                // Only the default-icon fallback is recoloured below.
                try {
                    SystemUtilities.normalizeAndDraw(
                        iconizable.getDefaultIcon(context, false),
                        canvas,
                        pictureSize
                    )
                } catch (e: Exception) {
                    e.fillInStackTrace()
                    // Returns without caching, so the failure is retried next time.
                    return null
                }

                // A logo colour lighter than the base colour selects extractLogo; otherwise the
                // inverted extraction is used.
                bw = if (tool.isLighter(logoColor, baseColor)) {
                    GraphicLibrary.extractLogo(bw)
                } else {
                    GraphicLibrary.extractInvertedLogo(bw)
                }
            }

            lruCache.put(hashcode.hashCode(), bw)
        }


        return bw
    }

    /**
     * Draws up to maxLetters characters of the app label in white, centred and scaled to fit
     * pictureSize; results are not cached.
     */
    fun generateLogoFromLabel(
        context: Context,
        iconizable: Iconizable,
        iconPackConfig: IconPackConfig,
        size: Int,
        pictureSize: Float,
        typeface: Typeface
    ): Bitmap? {
        val bmp =
            GlideBitmapPool.getBitmap(size, size, Bitmap.Config.ARGB_8888)

        val c = Canvas(bmp)
        c.translate(size * iconPackConfig.logo.offsetOption.x.get()!!, size * iconPackConfig.logo.offsetOption.y.get()!!)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        paint.color = Color.WHITE
        paint.isDither = true

        val maxCharacters = iconPackConfig.logo.design.maxLetters.get()!!

        paint.typeface = typeface
        paint.textAlign = Paint.Align.CENTER

        paint.textSize = pictureSize

        var appName = iconizable.getLabel(context) ?: ""
        // Labels longer than three characters are abbreviated only when two or three letters are
        // allowed; an abbreviation shorter than two characters falls back to the label's first
        // maxCharacters characters.
        if (appName.length > 3 && maxCharacters > 1 && maxCharacters <= 3) {
            // make the app name looks better
            val labelAbbr = SystemUtilities.getLabelAbbr(appName, maxCharacters)
            appName = if (labelAbbr.length < 2) {
                appName.substring(0, maxCharacters)
            } else {
                labelAbbr
            }
        }

        // Caps the text at maxCharacters and leaves an empty label empty.
        appName = appName.substring(0, min(appName.length, maxCharacters))
        // temp value
        val bounds = Rect()
        // Measures one "X" at pictureSize to pick the final size. For example, with pictureSize
        // 100, an X 70 high and 60 wide, and 2 letters, max(70, 120) = 120 gives a text size of
        // about 83, so the wider of one glyph's height or the row of glyph widths fits
        // pictureSize.
        paint.getTextBounds("X", 0, 1, bounds)

        // real value
        paint.textSize = pictureSize / Math.max(bounds.height(), bounds.width() * maxCharacters) * pictureSize

        // Measures again at the final size so that vertical centring uses the real glyph height.
        paint.getTextBounds("X", 0, 1, bounds)

        // The baseline at (size + glyph height) / 2 centres an uppercase letter vertically; CENTER
        // alignment centres it horizontally.
        c.drawText(appName, size / 2f, (size + bounds.height()) / 2f, paint)

        return bmp
    }

    /**
     * Adaptive icons are masked by IconRasterizer at pictureSize and centred; other icons go
     * through SystemUtilities.normalizeAndDraw.
     */
    fun getOriginalIconNormalized(
        context: Context,
        iconizable: Iconizable,
        size: Int,
        pictureSize: Float,
        iconPackConfig: IconPackConfig
    ): Bitmap? {

        val hashCode =
            "icpk" + iconizable.flattenToString() + size + "/" + pictureSize + "/" + iconPackConfig.toJson()
        var bw = lruCache[hashCode.hashCode()]

        if (bw == null) {
            bw = GlideBitmapPool.getBitmap(
                size,
                size,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bw)
            canvas.translate(
                size * iconPackConfig.logo.offsetOption.x.get()!!,
                size * iconPackConfig.logo.offsetOption.y.get()!!
            )

            try {
                val icon = iconizable.getDefaultIcon(context, false)
                if (icon is AdaptiveIconCompat) {
                    val adaptiveIconRastr = IconRasterizer(context, icon)
                    val maskedIcon = adaptiveIconRastr.rasterize(
                        pictureSize.toInt(),
                        IconAppearanceInfo(),
                        false,
                        false,
                        false
                    )
                    // Centres the masked bitmap: size 192 and pictureSize 128 give a left and top
                    // of 32.
                    val left = (size - pictureSize) / 2.0f
                    canvas.drawBitmap(maskedIcon, left, left, null)
                } else {
                    SystemUtilities.normalizeAndDraw(
                        icon,
                        canvas,
                        pictureSize
                    )
                }
                // Caching happens inside the try, so a failed draw caches nothing and returns
                // null.
                lruCache.put(hashCode.hashCode(), bw)
            } catch (e: Exception) {

                e.printStackTrace()
                return null
            }
        }

        return bw
    }

    /**
     * Draws the picture stored as temp.png in the cache directory; when that file cannot be read,
     * the offset bitmap is returned with nothing drawn on it.
     */
    fun getFromUri(
        context: Context,
        levelSize: Int,
        pictureSize: Float,
        iconPackConfig: IconPackConfig
    ): Bitmap {

        val tempIcon = GlideBitmapPool.getBitmap(
            levelSize,
            levelSize,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(tempIcon)
        canvas.translate(
            levelSize * iconPackConfig.logo.offsetOption.x.get()!!,
            levelSize * iconPackConfig.logo.offsetOption.y.get()!!
        )
        val customBmp = tool.readBitmapFromFile(File(context.cacheDir, "temp.png"))
        if (customBmp != null) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.isFilterBitmap = true
            val left = (levelSize - pictureSize) / 2.0f
            val right = (levelSize + pictureSize) / 2.0f
            // Scales the whole picture into a centred square of side pictureSize, with filtering
            // to smooth the resize.
            canvas.drawBitmap(customBmp, null, RectF(left, left, right, right), paint)
        }
        return tempIcon
    }
}
