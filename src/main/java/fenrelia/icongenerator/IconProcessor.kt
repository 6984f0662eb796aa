/*
 * Turns an app image, shortcut bitmap or folder preview into a styled icon bitmap by building a
 * logo layer and a background layer, applying configured effects to each, and compositing them.
 * For apps and shortcuts, drawLogo produces the logo and its alpha mask, then elaborateIcon draws
 * the base shape through BaseProcessor, adds background effects, prints the logo with the
 * configured blend mode and finishes with edges, glow and shadow. Every color comes from
 * getColorFromPreferences, so custom, app-derived and wallpaper-palette colors flow through the
 * same path. Working bitmaps are taken from GlideBitmapPool, and several are handed back to it
 * once they have been drawn onto the result, so the order of those putBitmap calls matters.
 */
package fenrelia.icongenerator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.util.Log

import com.glidebitmappool.GlideBitmapPool

import fenrelia.icongenerator.FXs.ColorManipulation
import fenrelia.icongenerator.FXs.Geometry
import fenrelia.icongenerator.FXs.HueChanger
import fenrelia.icongenerator.baseDrawer.BaseDrawer
import fenrelia.icongenerator.baseDrawer.CircleDrawer
import fenrelia.icongenerator.baseDrawer.PolygonDrawer
import fenrelia.icongenerator.config.ElementConfig
import fenrelia.icongenerator.config.FolderIconizable
import fenrelia.icongenerator.config.IconPackConfig
import fenrelia.icongenerator.config.Iconizable
import fenrelia.icongenerator.config.ShortcutIconizable
import fenrelia.icongenerator.config.isFillVisible
import fenrelia.icongenerator.library.EdgeDetectionMap
import fenrelia.icongenerator.library.GraphicLibrary
import fenrelia.icongenerator.library.tool
import fenrelia.xmlparser.IconProvider

import hu.don.easylut.EasyLUT
import hu.don.easylut.filter.BitmapStrategy
import hu.don.easylut.lutimage.CoordinateToColor

import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Log tag for the verbose request message in generateAppIcon.
 */
private const val TAG = "IconProcessor"

/**
 * This class process new icon
 * adding effects
 */
class IconProcessor(
    private val context: Context,
    private val iconProvider: IconProvider?,
    private val textureCache: TextureCache?,
    private val wallpaperPaletteProvider: WallpaperPaletteProvider
) {

    /**
     * Shared by the base drawers built in BaseProcessor, by the multiplier paint in
     * applyLongDropShadow and by the error paint in drawErrorLines.
     */
    private val paintCollection = PaintCollection()

    /**
     * Supplies the raw logo bitmap for each logo design source in drawLogo.
     */
    private val logoProvider = LogoProvider()

    /**
     * Used in drawLogo only for sources that keep their original image colors; its result replaces
     * the working logo bitmap.
     */
    val hueChanger = HueChanger()

    /**
     * Holds the blur constants and the color resolver, which also serves the shader generation
     * used for fills and strokes.
     */
    companion object {
        // ALPHA_SHADOW_BLUR is the halo multiplier for the background and logo drop shadows.
        // STROKE_SHADOW_BLUR divides the configured radius of glow, logo shadow and inner shadow,
        // and is also the glow multiplier.
        private const val ALPHA_SHADOW_BLUR = 1
        private const val STROKE_SHADOW_BLUR = 6

        // Resolves a color option to an ARGB int. The checks run in order custom, app, wallpaper,
        // and any other source falls through to gray. Every branch except custom applies the
        // option's opacity through tool.changeColorAlpha.
        fun getColorFromPreferences(
            context: Context,
            iconizable: Iconizable,
            colorOption: ElementConfig.ColorOption,
            wallpaperPaletteProvider: WallpaperPaletteProvider
        ): Int {
            // A custom source is a fixed color. The non-null assertion throws if that option holds no
            // color.
            if (colorOption.source == ElementConfig.ColorOption.SOURCE_CUSTOM) {
                return colorOption.color.get()!!
            }
            // The app source derives the color from the icon. For example, a main color with alpha 128
            // and an option opacity of 1 gives a final alpha factor of about 0.5.
            if (colorOption.source == ElementConfig.ColorOption.SOURCE_APP) {
                val iconMainColor = iconizable.getIconMainColor(context, colorOption.strategy)
                // Keep the transparency of the icon's main color
                val alphaFactor = Color.alpha(iconMainColor).toFloat() / 255
                val adjustedColor = ColorManipulation.adjustColor(iconMainColor, colorOption)
                return tool.changeColorAlpha(colorOption.opacity * alphaFactor, adjustedColor)
            }
            // The wallpaper source picks a palette color keyed by the iconizable's hash, so the same
            // item gets the same color each time. abs keeps the index non-negative, except for
            // Int.MIN_VALUE, where abs stays negative.
            if (colorOption.source == ElementConfig.ColorOption.SOURCE_WALLPAPER) {
                val hashCode = iconizable.hashCode()
                return tool.changeColorAlpha(
                    colorOption.opacity,
                    wallpaperPaletteProvider.getColorFromWallpaperPalette(abs(hashCode))
                )
            }
            // Fallback for an unknown source: for example, an opacity of 0.5 yields gray with its
            // alpha scaled by that opacity.
            return tool.changeColorAlpha(colorOption.opacity, Color.GRAY)
        }
    }

    /**
     * Wraps the raw bitmap in a ShortcutIconizable labelled "Shortcut" and runs the normal app
     * pipeline with debug output off.
     */
    fun generateShortcutIcon(
        inputIcon: Bitmap,
        size: Int,
        iconPackConfig: IconPackConfig,
        typeface: Typeface,
    ): Bitmap {
        return generateAppIcon(ShortcutIconizable(inputIcon, "Shortcut"), size, iconPackConfig, typeface, false)
    }

    /**
     * Main entry point: drawLogo builds the logo layer, then elaborateIcon builds the base and
     * composites that logo onto it. The returned bitmap is the pooled background from
     * elaborateIcon. The logo bitmap goes back to the pool, so nothing may keep a reference to it
     * after this call.
     */
    fun generateAppIcon(
        iconizable: Iconizable,
        size: Int,
        iconPackConfig: IconPackConfig,
        typeface: Typeface,
        debug: Boolean
    ): Bitmap {
        Log.v(TAG, "requiring icon for $iconizable")
        val logoAndAlpha = drawLogo(iconPackConfig, size, typeface, iconizable)
        // drawLogo already answers size 0 with 1x1 placeholders; max(1, size) keeps elaborateIcon
        // from allocating zero-sized base bitmaps in the same case.
        val elaborateIcon =
            elaborateIcon(max(1, size), iconizable, logoAndAlpha.bitmap, logoAndAlpha.alpha, iconPackConfig, debug)
        // Returning the logo to the pool is safe only here, after printLogo inside elaborateIcon
        // has drawn it onto the background.
        GlideBitmapPool.putBitmap(logoAndAlpha.bitmap)

        return elaborateIcon.bitmap
    }

    /**
     * Folder icons skip the logo pipeline: the preview is scaled into a centered square, shifted
     * by the logo offset and handed to elaborateIcon as the logo. Logo-only effects such as
     * stroke, hue, logo glow and logo shadow are therefore never applied to folders.
     */
    fun generateFolderIcon(
        inputIcon: Bitmap,
        bitmapSize: Int,
        iconPackConfig: IconPackConfig,
        typeface: Typeface
    ): Bitmap {
        val iconizable = FolderIconizable(inputIcon)

        // The square side is 90% of the smaller background fraction times the bitmap size. For
        // example, height 0.8, width 1.0 and size 192 give 0.8 * 192 * 0.9 = 138.24, which
        // truncates to 138.
        val logoGlobalSize = min(
            iconPackConfig.background.height.get(),
            iconPackConfig.background.width.get()
        ) * bitmapSize * 0.90f

        val foregroundBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(foregroundBitmap)
        val foregroundEffectiveSize = logoGlobalSize.toInt()
        // The square is centered: (192 - 138) / 2 = 27 and (192 + 138) / 2 = 165, giving Rect(27,
        // 27, 165, 165). The same value serves as left and top because the area is square.
        val foregroundLeft = ((bitmapSize - foregroundEffectiveSize) / 2F).toInt()
        val foregroundRight = ((bitmapSize + foregroundEffectiveSize) / 2F).toInt()
        val destRect = Rect(foregroundLeft, foregroundLeft, foregroundRight, foregroundRight)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isFilterBitmap = true

        // The translate is applied before drawBitmap so the logo offset fractions move the
        // preview. For example, x 0.1 on a 192 px bitmap shifts it 19.2 px to the right.
        canvas.translate(
            iconPackConfig.logo.offsetOption.x.get() * bitmapSize,
            iconPackConfig.logo.offsetOption.y.get() * bitmapSize
        )
        canvas.drawBitmap(
            inputIcon,
            null,
            destRect,
            paint
        )
        // The same bitmap is passed as both the logo and its alpha mask, so the long drop shadow
        // stamps the full-color preview as its alpha source.
        return elaborateIcon(
            bitmapSize,
            iconizable,
            foregroundBitmap,
            foregroundBitmap,
            iconPackConfig,
            debug = false
        ).bitmap
    }

    /**
     * Builds the logo layer and returns it with its alpha mask. The steps are: resolve colors,
     * fetch the source image, copy it into a pooled bitmap, then apply z-rotation, colorize, LUT,
     * hue, inner shadow, stroke, material edges, perspective and gloss. After that it extracts the
     * alpha, adds glow and shadow, then chromatic aberration and texture. The edge map for the
     * stroke is built before colorizing, so the outline follows the source shape rather than the
     * effects.
     */
    private fun drawLogo(
        iconPackConfig: IconPackConfig,
        size: Int,
        typeface: Typeface,
        iconizable: Iconizable
    ): LevelInfo {

        // With size 0 no provider is called; two 1x1 transparent bitmaps stand in for the logo and
        // its alpha.
        if (size == 0) {
            return LevelInfo(
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            )
        }

        val logoColorInt = getColorFromPreferences(
            context,
            iconizable,
            iconPackConfig.logo.fill.color1,
            wallpaperPaletteProvider = wallpaperPaletteProvider
        )
        // The logo side in pixels, never below 1. For example, size 192 and logo size 0.5 give 96.
        val logoEffectiveSize: Float = max(1f, size * iconPackConfig.logo.size.get())
        // The background fill color is computed here only because getWhiteIcon takes it as an
        // argument.
        val logoBackgroundColorInt = getColorFromPreferences(
            context,
            iconizable,
            iconPackConfig.background.fill.color1,
            wallpaperPaletteProvider = wallpaperPaletteProvider
        )

        // Chooses the provider for the configured design source. Any source outside the listed six
        // throws a RuntimeException, and a provider may answer null.
        fun getLogoBitmap(): Bitmap? {
            return when (iconPackConfig.logo.design.source) {
                ElementConfig.LogoDesign.SOURCE_LABEL -> logoProvider.generateLogoFromLabel(
                    context,
                    iconizable,
                    iconPackConfig,
                    size,
                    logoEffectiveSize,
                    typeface
                )
                ElementConfig.LogoDesign.SOURCE_LOGO -> logoProvider.getWhiteIcon(
                    context,
                    iconizable,
                    logoEffectiveSize, size,
                    logoColorInt,
                    logoBackgroundColorInt,
                    iconPackConfig.logo,
                    iconProvider = iconProvider
                )
                ElementConfig.LogoDesign.SOURCE_APP_NOT_ADAPTIVE -> {
                    logoProvider.getOriginalIconNormalized(
                        context,
                        iconizable,
                        size,
                        logoEffectiveSize,
                        iconPackConfig
                    )
                }
                ElementConfig.LogoDesign.SOURCE_ADAPTIVE -> logoProvider.getAdaptiveLogo(
                    context,
                    iconizable,
                    size,
                    logoEffectiveSize,
                    iconPackConfig.logo
                )
                ElementConfig.LogoDesign.SOURCE_URI -> {
                   logoProvider.getFromUri(
                       context, size, logoEffectiveSize, iconPackConfig
                   )
                }
                ElementConfig.LogoDesign.SOURCE_ICONPACK -> logoProvider.getIconFromInstalledApp(
                    context,
                    iconizable,
                    logoEffectiveSize,
                    size,
                    iconPackConfig.logo
                )
                else -> throw RuntimeException("Not implemented yet")
            }
        }

        val logoSrcBitmap = getLogoBitmap()

        // Init logo canvas
        var logoBitmap: Bitmap =
            if (logoSrcBitmap == null)
                GlideBitmapPool.getBitmap(size, size, Bitmap.Config.ARGB_8888)!!
            else
                logoSrcBitmap.mutableCopy()!!

        // Apply 3D deformations
        Effect.apply3Ddistortion(
            logoBitmap,
            0F,
            0F,
            iconPackConfig.logo.rotation.get() * 100f
        )

        // Apply logo stroke
        val strokeColor = getColorFromPreferences(
            context,
            iconizable,
            iconPackConfig.logo.stroke.fillOption.color1,
            wallpaperPaletteProvider = wallpaperPaletteProvider
        )

        // The stroke shader is sized to the logo bitmap's width, so gradient points are computed
        // in logo pixel space.
        val strokeShader = iconPackConfig.logo.stroke.fillOption.generateShaderFromFillOption(
            this@IconProcessor.context,
            iconizable,
            logoBitmap.width,
            wallpaperPaletteProvider
        )
        // The edge map must be captured now, before colorizing and shading change the pixels. It
        // is null when the stroke is disabled, has zero size or has an invisible fill.
        val edgeDetectionMap = loadRasterStroke(
            logoBitmap = logoBitmap,
            stroke = iconPackConfig.logo.stroke,
            strokeShader = strokeShader
        )


        // Apply logo color effect
        logoBitmap.applyColorToBitmap(
            origin = iconizable,
            fillOption = iconPackConfig.logo.fill,
        )

        // The target decides whether the logo is eligible; applyLutFilter itself still checks
        // whether the LUT is enabled.
        if (iconPackConfig.global.lutOption.target.doesApplyOnLogo())
            applyLutFilter(
                iconPackConfig,
                logoBitmap,
            )

        // Hue adjustments apply only to sources that keep original image colors. The logo and
        // label sources are already tinted.
        when (iconPackConfig.logo.design.source) {
            // The when has no else, so the label and logo sources leave logoBitmap unchanged. For
            // the four listed sources, the hue changer's result replaces logoBitmap for every
            // later step.
            ElementConfig.LogoDesign.SOURCE_ADAPTIVE,
            ElementConfig.LogoDesign.SOURCE_APP_NOT_ADAPTIVE,
            ElementConfig.LogoDesign.SOURCE_ICONPACK,
            ElementConfig.LogoDesign.SOURCE_URI,
            -> logoBitmap = hueChanger.applyHueChanges(
                icon = logoBitmap,
                iconPackConfig.logo.adjustmentOption
            )
        }

        // Apply inner shadows onto logo
        applyInnerShadow(
            original = logoBitmap,
            alphaBitmap = logoBitmap,
            stroke = null,
            size = size,
            shadowOption = iconPackConfig.logo.innerShadow,
            iconizable = iconizable
        )


        // Apply logo stroke
        applyRasterStroke(
            edgeDetectionMap = edgeDetectionMap,
            logoBitmap = logoBitmap,
            stroke = iconPackConfig.logo.stroke,
            logoStrokeColor = strokeColor
        )

        // Apply material edges onto logo
        if (iconPackConfig.global.materialEdges.target.doesApplyOnLogo()) {
            // Picks the stroke color when the stroke has a positive size and a non-zero alpha, and
            // otherwise the logo's first fill color.
            applyMaterialEdges(
                base = logoBitmap,
                bezelOption = iconPackConfig.global.materialEdges,
                // use stroke color if stroke is enabled
                basecolor =
                if ((iconPackConfig.logo.stroke.size.get() > 0)
                    && (Color.alpha(strokeColor) > 0)
                )
                    strokeColor
                else
                    logoColorInt,
            )
        }

        // Apply 3d effect onto logo
        if (iconPackConfig.background.perspective.isEnabled
            && iconPackConfig.background.perspective.target.doesApplyOnLogo()
        ) {
            // Uses the background's perspective rotations, each scaled by 100, so the logo tilts
            // the same way as the base distorted in elaborateIcon.
            Effect.apply3Ddistortion(
                src = logoBitmap,
                xRotate = iconPackConfig.background.perspective.rotationX.get() * 100F,
                yRotate = iconPackConfig.background.perspective.rotationY.get() * 100F,
                zRotate = 0f
            )
        }

        // Apply Glossy effect onto logo
        if (iconPackConfig.global.glossy.target.doesApplyOnLogo()) {
            // applyGlossyEffect checks glossy.isEnabled itself; only the target is tested here.
            applyGlossyEffect(
                logoBitmap,
                iconPackConfig
            )
        }


        // Generate alpha bitmap for glow and shadows
        val logoAlpha = logoBitmap.extractAlpha()

        // The glow is drawn first and the drop shadow second, both from the same mask.
        applyShadows(logoBitmap, iconPackConfig, size, iconizable, logoAlpha)

        if (iconPackConfig.global.chromaticAberration.isEnabled
            && iconPackConfig.global.chromaticAberration.target.doesApplyOnLogo()
        ) {
            // Runs after the mask is extracted, so the color fringes never enter the alpha used
            // for shadows.
            applyChromaticAbberation(
                base = logoBitmap,
                chromaticAberrationOption = iconPackConfig.global.chromaticAberration,
                useTransparency = false
            )
        }

        // Apply Texture onto logo
        if (iconPackConfig.global.texture.isEnabled
            && iconPackConfig.global.texture.target.doesApplyOnLogo()
        ) {
            // The texture is the last logo step, so it sits over shading, stroke and halos.
            applyTexture(logoBitmap, iconPackConfig.global.texture, iconizable)
        }

        // The returned alpha is the extracted mask, separate from the pooled logo bitmap that
        // generateAppIcon later releases.
        return LevelInfo(logoBitmap, logoAlpha)
    }

    /**
     * Returns a pooled bitmap with the same size and config, with this bitmap drawn at the origin
     * with no paint. The receiver itself is left untouched.
     */
    private fun Bitmap.mutableCopy(): Bitmap? {
        val bitmap = GlideBitmapPool.getBitmap(this.width, this.height, this.config)
        val canvas=Canvas(bitmap)
        canvas.drawBitmap(this, 0f, 0f, null)
        return bitmap
    }

    /**
     * Tints the whole bitmap in place by filling it with the fill shader under MULTIPLY. Alpha
     * becomes source alpha times destination alpha, so shape and transparency are kept.
     */
    private fun Bitmap.applyColorToBitmap(
        origin: Iconizable,
        fillOption: ElementConfig.FillOption,
    ) {
        val canvas = Canvas(this@applyColorToBitmap)
        val colorizePaint = Paint()
        val colorFilterShader = fillOption.generateShaderFromFillOption(
            this@IconProcessor.context,
            origin,
            this@applyColorToBitmap.width,
            wallpaperPaletteProvider
        )


        colorizePaint.shader = colorFilterShader
        colorizePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)

        canvas.drawPaint(colorizePaint)

    }

    /**
     * Builds the shader for a fill option. A solid fill uses a gradient whose two ends share
     * color1, which is uniform everywhere because of CLAMP. Any other type runs from color1 to
     * color2 along a ray through the center at angle * 100 degrees.
     */
    private fun ElementConfig.FillOption.generateShaderFromFillOption(
        context: Context,
        origin: Iconizable,
        bitmapSize: Int,
        wallpaperPalette: WallpaperPaletteProvider,
    ): Shader {
        // Maps an angle and a fractional distance to a point. Angle 0 points straight up (y
        // decreases) and angles grow clockwise. For example, size 100, angle 90 degrees and
        // distance 0.3 give x = 50 + 1 * 100 * 0.3 = 80 and y = 50.
        fun getRawPointCoordinates(
            centre: Float,
            angle: Float,
            distanceFromCentre: Float,
        ): PointF {
            val x = (centre +
                    sin(angle) * bitmapSize * (distanceFromCentre))
                .toFloat()
            val y = (centre -
                    cos(angle) * bitmapSize *
                    (distanceFromCentre))
                .toFloat()
            return PointF(x, y)
        }

        val color1 = getColorFromPreferences(
            context, origin,
            colorOption = this.color1,
            wallpaperPaletteProvider = wallpaperPalette
        )

        val bitmapColorFilterShader: Shader = when (this.type.get()) {
            ElementConfig.FillOption.TYPE_SOLID -> LinearGradient(
                0F, 0F, 1F, 1F,
                color1, color1,
                Shader.TileMode.CLAMP
            )
            else -> {
                // The stored angle is a fraction scaled by 100 to degrees; for example, 0.9 gives
                // 90.
                val gradientAngle = (angle.get()) * 100
                val color2 = getColorFromPreferences(
                    context, origin,
                    colorOption = this.color2,
                    wallpaperPaletteProvider = wallpaperPalette
                )

                // Both ends lie on the same ray, and a negative distance puts a point on the
                // opposite side. At angle 0 on 100 px, startPoint1 -0.5 and startPoint2 0.5 give
                // P1 (50, 100) and P2 (50, 0), so color1 is at the bottom and color2 at the top.
                // CLAMP extends the end colors beyond the points.
                val rawCoordinateP1 =
                    getRawPointCoordinates(
                        bitmapSize / 2f,
                        Math.toRadians(gradientAngle.toDouble()).toFloat(),
                        startPoint1.get()
                    )
                val rawCoordinateP2 =
                    getRawPointCoordinates(
                        bitmapSize / 2f,
                        Math.toRadians(gradientAngle.toDouble()).toFloat(),
                        startPoint2.get()
                    )

                LinearGradient(
                    rawCoordinateP1.x, rawCoordinateP1.y,
                    rawCoordinateP2.x, rawCoordinateP2.y,
                    color1, color2, Shader.TileMode.CLAMP
                )
            }
        }
        return bitmapColorFilterShader
    }

    /**
     * Builds the base and composites the finished icon. The base shape, its alpha mask and its
     * optional stroke are drawn separately, each receives matching effects, and the logo is
     * printed at a point that depends on the blend mode. The result is then finished with material
     * edges, glow and the background shadow. It returns the background bitmap together with the
     * base alpha mask.
     */
    private fun elaborateIcon(
        bitmapSize: Int,
        iconizable: Iconizable,
        logoBitmap: Bitmap,
        logoAlphaBitmap: Bitmap,
        iconPackConfig: IconPackConfig,
        debug: Boolean
    ): LevelInfo {

        // The background stroke color is used both by BaseProcessor's stroke paint and by the
        // material edges.
        val strokeColor = getColorFromPreferences(
            this@IconProcessor.context,
            iconizable,
            iconPackConfig.background.stroke.fillOption.color1,
            wallpaperPaletteProvider = wallpaperPaletteProvider
        )
        // Only used as the material edge color when the background stroke is off.
        val backgroundBitmapColor = getColorFromPreferences(
            this@IconProcessor.context,
            iconizable,
            iconPackConfig.background.fill.color1,
            wallpaperPaletteProvider = wallpaperPaletteProvider
        )

        val bitmapColorFilterShader = iconPackConfig.background.fill.generateShaderFromFillOption(
            this.context,
            iconizable,
            bitmapSize,
            wallpaperPaletteProvider
        )
        val strokeBitmapColorFilterShader =
            iconPackConfig.background.stroke.fillOption.generateShaderFromFillOption(
                this.context,
                iconizable, bitmapSize,
                wallpaperPaletteProvider
            )

        // Each draw call on the processor allocates its own pooled bitmap, so the base, its mask
        // and its stroke are independent layers.
        val baseProcessor = BaseProcessor(
            bitmapSize = bitmapSize,
            shader = bitmapColorFilterShader,
            strokeShader = strokeBitmapColorFilterShader,
            strokeColor = strokeColor,
            iconPackConfig = iconPackConfig,
            paintCollection = paintCollection,
        )
        // When the shape is disabled, the base and mask stay as allocated with nothing drawn, and
        // the stroke is null.
        val backgroundBitmap = baseProcessor.drawBase()
        val baseAlphaBitmap = baseProcessor.drawAlphaBase()
        val strokeLogo = baseProcessor.drawStroke()

        val drawTextureOnIcon =
            iconPackConfig.global.texture.isEnabled && iconPackConfig.global.texture.target.doesApplyOnBg()
        val drawPerspectiveOnIcon =
            iconPackConfig.background.perspective.isEnabled && iconPackConfig.background.perspective.target.doesApplyOnBg()
        val drawGlossyEffectOnIcon =
            iconPackConfig.global.glossy.isEnabled && iconPackConfig.global.glossy.target.doesApplyOnBg()
        val drawChromaticAbberationOnIcon =
            iconPackConfig.global.chromaticAberration.isEnabled && iconPackConfig.global.chromaticAberration.target.doesApplyOnBg()

        // The texture goes on before the LUT, so the LUT also recolors the texture.
        if (drawTextureOnIcon)
            applyTexture(
                backgroundBitmap,
                iconPackConfig.global.texture,
                iconizable
            )

        // The LUT recolors the base and its stroke, but not the alpha mask, because the mask only
        // carries coverage.
        if (iconPackConfig.global.lutOption.target.doesApplyOnBg()) {
            applyLutFilter(iconPackConfig, backgroundBitmap)
            strokeLogo?.let { applyLutFilter(iconPackConfig, it) }
        }

        // The alpha mask gets the same distortion as the base, so later inner shadows,
        // painted-mode clipping and the drop shadow stay aligned with the tilted shape.
        if (drawPerspectiveOnIcon) {
            Effect.apply3Ddistortion(
                src = backgroundBitmap,
                xRotate = iconPackConfig.background.perspective.rotationX.get() * 100F,
                yRotate = iconPackConfig.background.perspective.rotationY.get() * 100F,
                zRotate = 0f
            )
            Effect.apply3Ddistortion(
                src = baseAlphaBitmap,
                xRotate = iconPackConfig.background.perspective.rotationX.get() * 100F,
                yRotate = iconPackConfig.background.perspective.rotationY.get() * 100F,
                zRotate = 0f
            )
        }
        if (iconPackConfig.global.glossy.isEnabled) {
            if (drawGlossyEffectOnIcon)
                applyGlossyEffect(backgroundBitmap, iconPackConfig)
        }

        // Passes useTransparency false, as on the logo.
        if (drawChromaticAbberationOnIcon)
            applyChromaticAbberation(
                backgroundBitmap,
                iconPackConfig.global.chromaticAberration,
                false,
            )

        // The stroke gets the same perspective and aberration as the base, so it stays on the
        // shape's edge. It receives neither texture nor gloss.
        if (strokeLogo != null) {
            if (drawPerspectiveOnIcon) {
                Effect.apply3Ddistortion(
                    src = strokeLogo,
                    xRotate = iconPackConfig.background.perspective.rotationX.get() * 100F,
                    yRotate = iconPackConfig.background.perspective.rotationY.get() * 100F,
                    zRotate = 0f
                )
            }
            if (drawChromaticAbberationOnIcon)
                applyChromaticAbberation(
                    strokeLogo,
                    iconPackConfig.global.chromaticAberration,
                    false,
                )
        }

        // Shadows
        if (iconPackConfig.logo.design.blendMode.get() == ElementConfig.LogoDesign.BLEND_MODE_PAINTED)
        {
            // Draw logo before shadows

            //Draw logo with DST
            printLogo(backgroundBitmap, baseAlphaBitmap, logoBitmap, logoAlphaBitmap, iconPackConfig)
            // In painted mode the logo is already part of the background, so ambient light and the
            // inner shadow fall on the logo as well. The stroke is lit separately and drawn on top
            // last.
            applyAmbientLightEffect(backgroundBitmap, bitmapSize, iconPackConfig)
            applyInnerShadow(
                original = backgroundBitmap,
                alphaBitmap = baseAlphaBitmap,
                stroke = strokeLogo,
                size = bitmapSize,
                shadowOption = iconPackConfig.background.innerShadowOption,
                iconizable = iconizable
            )
            if (strokeLogo != null) {
                applyAmbientLightEffect(strokeLogo, bitmapSize, iconPackConfig)
                Canvas(backgroundBitmap).drawBitmap(strokeLogo, 0f, 0f, null)
            }
        } else
        {
            // In any other mode the base and logo are lit separately, and the inner shadow touches
            // only the base and stroke. The logo is printed last, so no base shading covers it.
            applyAmbientLightEffect(backgroundBitmap, bitmapSize, iconPackConfig)
            applyAmbientLightEffect(logoBitmap, bitmapSize, iconPackConfig)
            applyInnerShadow(
                original = backgroundBitmap,
                alphaBitmap = baseAlphaBitmap,
                stroke = strokeLogo,
                size = bitmapSize,
                shadowOption = iconPackConfig.background.innerShadowOption,
                iconizable = iconizable
            )
            if (strokeLogo != null) {
                applyAmbientLightEffect(strokeLogo, bitmapSize, iconPackConfig)
                Canvas(backgroundBitmap).drawBitmap(strokeLogo, 0f, 0f, null)
            }
            printLogo(backgroundBitmap, baseAlphaBitmap, logoBitmap, logoAlphaBitmap, iconPackConfig)

        }

        // The stroke has been drawn onto the background in both branches, so its pooled bitmap can
        // be released here.
        if (strokeLogo != null) {
            GlideBitmapPool.putBitmap(strokeLogo)
        }


        // Edges follow the stroke color when the background stroke is enabled, and otherwise the
        // background's first fill color.
        if (iconPackConfig.global.materialEdges.target.doesApplyOnBg())
        {
            applyMaterialEdges(
                base = backgroundBitmap,
                bezelOption = iconPackConfig.global.materialEdges,
                // use stroke color if stroke is enabled
                basecolor = if (iconPackConfig.background.stroke.isEnabled) strokeColor else backgroundBitmapColor,
            )
        }
        // No mask is passed for the background glow, unlike the logo glow, which uses the
        // extracted logo alpha.
        if (iconPackConfig.global.glow.target.doesApplyOnBg()) {
            applyGlow(
                original = backgroundBitmap,
                alphaBitmap = null,
                iconPackConfig.global.glow,
                iconizable
            )
        }

        // This six-argument overload reads the background shadow settings. Its mask is extracted
        // from the alpha base, which may have been distorted by the perspective above.
        applyShadow(
            base = backgroundBitmap,
            alphaBitmap = baseAlphaBitmap.extractAlpha(),
            bitmapSize = bitmapSize,
            iconizable = iconizable,
            iconPackConfig = iconPackConfig,
            debug = debug
        )


        // generateAppIcon and generateFolderIcon keep only the bitmap; the mask is not returned to
        // the pool here.
        return LevelInfo(bitmap = backgroundBitmap, alpha = baseAlphaBitmap)

    }

    /**
     * Derives pixel geometry from the background config and picks CircleDrawer for the circle
     * shape, or PolygonDrawer for any other number of sides. All three draw methods rotate about
     * the center and then translate by the offset in the same order, so fill, mask and stroke
     * coincide.
     */
    inner class BaseProcessor(
        val bitmapSize: Int,
        val shader: Shader,
        val strokeShader: Shader,
        val strokeColor: Int,
        val iconPackConfig: IconPackConfig,
        val paintCollection: PaintCollection,
    ) {
        /**
         * When false, drawBase and drawAlphaBase return blank bitmaps and drawStroke returns null.
         */
        val shapeEnabled = iconPackConfig.background.shape.isEnabled

        /**
         * Background size in pixels; for example, width 0.8 on 192 px gives 153 after truncation.
         */
        private var width =
            (iconPackConfig.background.width.get() * bitmapSize).toInt()
        private var height =
            (iconPackConfig.background.height.get() * bitmapSize).toInt()
        private var sides = iconPackConfig.background.shape.sides
        private var radius = iconPackConfig.background.shape.radius.get()

        private var controlPoints = iconPackConfig.background.shape.controlPoints.get()

        /**
         * The rotation fraction scaled by 100, for example 0.2 becomes 20.
         */
        private var rotation =
            iconPackConfig.background.rotation.get() * 100
        /**
         * The stroke width is half the smaller side times the stroke size. For example, width 153,
         * height 192 and size 0.1 give 76.5 * 0.1 = 7.65 px. A disabled stroke gives 0, which
         * makes drawStroke return null.
         */
        private var strokeWidth = if (iconPackConfig.background.stroke.isEnabled) {
            (min(width, height) / 2f) * iconPackConfig.background.stroke.size.get()
        } else {
            0f
        }

        val baseDrawer: BaseDrawer

        init {
            baseDrawer =
                if (sides != Geometry.SHAPE_CIRCLE)
                    PolygonDrawer(
                        bitmapSize, sides, radius, controlPoints, width, height, strokeWidth,
                        paintCollection
                    )
                else
                    CircleDrawer(bitmapSize, width, height, strokeWidth, paintCollection)
        }

        /**
         * The white paint's colors are replaced by the fill shader, so the base shows the fill
         * gradient or solid color.
         */
        fun drawBase(): Bitmap {
            val backgroundBitmap = GlideBitmapPool.getBitmap(
                bitmapSize,
                bitmapSize,
                Bitmap.Config.ARGB_8888
            )

            if (shapeEnabled) {
                // Draw background Shape
                val backgroundCanvas = Canvas(backgroundBitmap)

                val basePaint = paintCollection.generatePaint(color = Color.WHITE)
                basePaint.shader = shader

                // save and restore keep the transforms from leaking into later drawing. Because
                // rotate comes before translate, the offset is applied in the rotated frame and
                // turns with the shape.
                backgroundCanvas.save()
                backgroundCanvas.rotate(
                    rotation,
                    (bitmapSize / 2f), (bitmapSize / 2f)
                )
                backgroundCanvas.translate(
                    iconPackConfig.background.offsetOption.x.get() *
                            bitmapSize,
                    iconPackConfig.background.offsetOption.y.get() *
                            bitmapSize
                )

                baseDrawer.drawBase(backgroundCanvas, basePaint)
                backgroundCanvas.restore()

            }

            return backgroundBitmap
        }

        /**
         * Draws the same shape as drawBase in plain white with no shader, giving a coverage mask.
         * It asks for fill plus a 1 px outline.
         */
        fun drawAlphaBase(): Bitmap {
            val basePath = GlideBitmapPool.getBitmap(
                bitmapSize,
                bitmapSize,
                Bitmap.Config.ARGB_8888
            )

            if (shapeEnabled) {
                val baseCanvas = Canvas(basePath)

                val basePaint = paintCollection.generatePaint(color = Color.WHITE)

                basePaint.strokeWidth = 1F
                basePaint.style = Paint.Style.FILL_AND_STROKE

                baseCanvas.save()
                baseCanvas.rotate(
                    rotation,
                    (bitmapSize / 2f),
                    (bitmapSize / 2f)
                )
                baseCanvas.translate(
                    iconPackConfig.background.offsetOption.x.get() *
                            bitmapSize,
                    iconPackConfig.background.offsetOption.y.get() *
                            bitmapSize
                )

                baseDrawer.drawBase(baseCanvas, basePaint)
                baseCanvas.restore()
            }

            return basePath
        }


        /**
         * Returns null unless the stroke width is positive and the shape is enabled. Otherwise it
         * draws the outline on its own pooled bitmap with the stroke shader, under the same rotate
         * and translate as the base.
         */
        fun drawStroke(): Bitmap? {
            if (strokeWidth > 0 && shapeEnabled) {
                val strokeBitmap = GlideBitmapPool.getBitmap(
                    bitmapSize,
                    bitmapSize,
                    Bitmap.Config.ARGB_8888
                )
                val strokePaint = paintCollection.generatePaint(strokeColor)

                strokePaint.shader = strokeShader
                val strokeColorFilterCanvas = Canvas(strokeBitmap!!)

                strokeColorFilterCanvas.save()

                strokeColorFilterCanvas.rotate(
                    rotation,
                    (bitmapSize / 2f), (bitmapSize / 2f)
                )
                strokeColorFilterCanvas.translate(
                    iconPackConfig.background.offsetOption.x.get() *
                            bitmapSize,
                    iconPackConfig.background.offsetOption.y.get() *
                            bitmapSize
                )
                baseDrawer.drawStroke(
                    canvas = strokeColorFilterCanvas,
                    paint = strokePaint
                )
                strokeColorFilterCanvas.restore()

                return strokeBitmap
            }
            return null

        }
    }

    /**
     * Builds the edge map only when the stroke is enabled, has a positive size and has a visible
     * fill, and returns null otherwise.
     */
    private fun loadRasterStroke(
        logoBitmap: Bitmap,
        stroke: ElementConfig.StrokeOption,
        strokeShader: Shader,
    ): EdgeDetectionMap? {
        return if (stroke.isEnabled
            && stroke.size.get() > 0
            && isFillVisible(stroke.fillOption)
        ) {
            return EdgeDetectionMap(
                logoBitmap,
                stroke.size.get(),
                strokeShader
            )
        } else {
            null
        }
    }


    /**
     * Repeats the eligibility checks of loadRasterStroke and applies the captured edges onto the
     * now-processed logo in the solid stroke color.
     */
    private fun applyRasterStroke(
        edgeDetectionMap: EdgeDetectionMap?,
        logoBitmap: Bitmap,
        stroke: ElementConfig.StrokeOption,
        logoStrokeColor: Int,
    ) {
        if (edgeDetectionMap != null
            && stroke.isEnabled
            && stroke.size.get() > 0
            && isFillVisible(stroke.fillOption)
        ) {
            edgeDetectionMap.applyStrokeToRaster(
                logoBitmap,
                logoStrokeColor
            )
        }
    }

    /**
     * Computes the ellipse radii for the gloss from the larger of background width and logo size,
     * stretched by 1/|sin| or 1/|cos| of the gloss angle. For example, angle 0.3 with no rotation
     * gives 30 degrees, and with size 192, width 0.8 and logo 0.5 the side is 153.6. That yields
     * 76.8 / cos 30 = 88.68, so 88 for both radii.
     */
    private fun applyGlossyEffect(
        bitmap: Bitmap,
        iconPackConfig: IconPackConfig
    ) {

        val glossyCanvas = Canvas(bitmap)
        val bitmapSize = glossyCanvas.width

        if (iconPackConfig.global.glossy.isEnabled) {
            val iconRotationAngle = iconPackConfig.background.rotation.get() * 100F

            val iconEffectiveSquaredSideSize = bitmapSize * max(
                iconPackConfig.background.width.get(),
                iconPackConfig.logo.size.get()
            )

            val iconEffectiveSide = if (
                iconPackConfig.background.shape.sides == Geometry.SHAPE_SQUARE
                || iconPackConfig.background.shape.sides == Geometry.SHAPE_CIRCLE
            )
                bitmapSize * max(
                    iconPackConfig.background.width.get(),
                    iconPackConfig.logo.size.get()
                )
            else
                iconEffectiveSquaredSideSize
            // The gloss angle is measured relative to the background rotation, so it keeps its
            // place on a rotated shape.
            val angle = iconPackConfig.global.glossy.angle.get() * 100 - iconRotationAngle
            var xMultiplier: Int
            var yMultiplier: Int

            // Kotlin's % keeps the sign, so the value lies strictly between -180 and 180. Between
            // 45 and 135 in magnitude the sine branch is used, and elsewhere the cosine branch, so
            // the divisor's magnitude never falls below about 0.707. At exactly 45 the cosine
            // branch is taken.
            val absAngle = angle % 180
            if (absAngle.absoluteValue > 45 && (angle % 180).absoluteValue < 135) {
                xMultiplier = (abs(
                    iconEffectiveSquaredSideSize / 2 / sin(Math.toRadians(angle.toDouble()))
                )).toInt()
                yMultiplier = (abs(
                    iconEffectiveSide / 2 / sin(Math.toRadians(angle.toDouble()))
                )).toInt()
            } else {
                xMultiplier = (abs(
                    iconEffectiveSquaredSideSize / 2 / cos(Math.toRadians(angle.toDouble()))
                )).toInt()
                yMultiplier = (abs(
                    iconEffectiveSide / 2 / cos(Math.toRadians(angle.toDouble()))
                )).toInt()
            }

            // The background rotation is passed separately from the already-adjusted angle.
            Effect.applyGlossyEffect(
                canvas = glossyCanvas,
                xMultiplier,
                realRadiusY = yMultiplier,
                convexity = iconPackConfig.global.glossy.radius.get(),
                angle = angle,
                intensity = iconPackConfig.global.glossy.opacity.get(),
                debug = false,
                rotation = iconRotationAngle
            )
        }
    }

    /**
     * Composites the logo onto the base. The long drop shadow goes first; in painted mode the logo
     * is then clipped in place to the base mask with DST_IN, so only its part inside the shape
     * survives. Normal and painted draw over with SRC_OVER, engraved cuts the logo shape out of
     * the base with DST_OUT, overlay blends with OVERLAY, and any other mode uses the default
     * paint.
     */
    private fun printLogo(
        baseBitmap: Bitmap,
        baseAlphaBitmap: Bitmap,
        logoBitmap: Bitmap,
        logoAlphaBitmap: Bitmap,
        iconPackConfig: IconPackConfig
    )
    {
        // Both padding values are zero, and the base width serves as the shadow canvas size.
        applyLongDropShadow(baseBitmap, logoBitmap, logoAlphaBitmap, baseBitmap.width, 0f, 0f, iconPackConfig)
        val paint= Paint()
        if (iconPackConfig.logo.design.blendMode.get()== ElementConfig.LogoDesign.BLEND_MODE_PAINTED)
        {
            val canvas =Canvas(logoBitmap)
            val paint =Paint()
            paint.xfermode=PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawBitmap(baseAlphaBitmap, 0f, 0f, paint)
        }
        //Blend method
        when (iconPackConfig.logo.design.blendMode.get())
        {
            ElementConfig.LogoDesign.BLEND_MODE_NORMAL -> {paint.xfermode=PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)            }
            ElementConfig.LogoDesign.BLEND_MODE_PAINTED -> {paint.xfermode=PorterDuffXfermode(PorterDuff.Mode.SRC_OVER) }
            ElementConfig.LogoDesign.BLEND_MODE_ENGRAVED -> {paint.xfermode= PorterDuffXfermode(PorterDuff.Mode.DST_OUT)}
            ElementConfig.LogoDesign.BLEND_MODE_OVERLAY -> {paint.xfermode=PorterDuffXfermode(PorterDuff.Mode.OVERLAY)}
            else -> {}
        }

        val baseCanvas = Canvas(baseBitmap)
        baseCanvas.drawBitmap(logoBitmap, 0f, 0f, paint)
    }


    /**
     * Draws a long shadow trail from the logo. A gradient from translucent black at the center to
     * transparent at radius * size along the shadow angle fills a square, and the logo mask is
     * stamped once per pixel along that angle. The trail is drawn onto the gradient with the
     * multiplier paint, and the result lands on the base with SRC_ATOP so it only darkens existing
     * base pixels. Both working bitmaps are returned to the pool.
     */
    private fun applyLongDropShadow(
        bitmap: Bitmap,
        icon: Bitmap,
        iconAlpha: Bitmap,
        bitmapSize: Int,
        adaptiveIconPaddingX: Float,
        adaptiveIconPaddingY: Float,
        iconPackConfig: IconPackConfig,
    ) {
        if (iconPackConfig.logo.dropShadow.isEnabled) {
            val longShadowBitmap = GlideBitmapPool.getBitmap(
                bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888
            )
            val longAdjustableShadowBitmap = GlideBitmapPool.getBitmap(
                bitmapSize,
                bitmapSize,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(longShadowBitmap)

            // The x offset uses sin and the y offset uses cos, so 0 degrees points down and 90
            // degrees points right. For example, 0.9 becomes 90 degrees, and each stamp moves 1 px
            // to the right.
            val radians = Math.toRadians(
                (iconPackConfig.logo.dropShadow.angle.get() * 100).toDouble()
            )
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val gradient: Shader = LinearGradient(
                (bitmapSize / 2).toFloat(),
                (bitmapSize / 2).toFloat(),
                (bitmapSize / 2 + sin(radians) * bitmapSize * iconPackConfig.logo.dropShadow.radius.get()).toFloat(),
                (bitmapSize / 2 + cos(radians) * bitmapSize * iconPackConfig.logo.dropShadow.radius.get()).toFloat(),
                tool.changeColorAlpha(iconPackConfig.logo.dropShadow.opacity.get(), Color.BLACK),
                Color.TRANSPARENT,
                Shader.TileMode.CLAMP
            )

            paint.isDither = true
            paint.shader = gradient
            canvas.drawRect(0F, 0F, bitmapSize.toFloat(), bitmapSize.toFloat(), paint)


            // Centers a logo smaller than the canvas using integer division. For example, (192 -
            // 96) / 2 = 48, and an equal size gives 0.
            val cropPadding = (bitmapSize - icon.width) / 2


            val shadowTrailCanvas = Canvas(longAdjustableShadowBitmap)
            // Makes one stamp per pixel of width, each shifted i px along the direction and
            // truncated to whole pixels, so the trail reaches at least the full bitmap width.
            for (i in 0 until longShadowBitmap.width) {
                shadowTrailCanvas.drawBitmap(
                    iconAlpha,
                    (cropPadding + sin(radians) * i).toInt() + adaptiveIconPaddingX,
                    (cropPadding + cos(radians) * i).toInt() + adaptiveIconPaddingY,
                    null
                )
            }

            val atopPaint = Paint(Paint.ANTI_ALIAS_FLAG)

            canvas.drawBitmap(
                longAdjustableShadowBitmap,
                0f,
                0f,
                paintCollection.multiplier
            )

            atopPaint.xfermode =
                PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

            // SRC_ATOP keeps the base's alpha, so the shadow never spills outside the shape or
            // onto transparent areas.
            Canvas(bitmap).drawBitmap(longShadowBitmap, 0F, 0F, atopPaint)

            GlideBitmapPool.putBitmap(longShadowBitmap)
            GlideBitmapPool.putBitmap(longAdjustableShadowBitmap)
        }
    }


    /**
     * Generates a LUT bitmap from SpecialLutEffect and applies it in place, with the same
     * RGB-to-XYZ axes as the configured LUT filter.
     */
    private fun applySpecialLut(baseBitmap: Bitmap) {
        val baseLut =
            SpecialLutEffect.generateLutFilter(context)
        EasyLUT.fromBitmap()
            .withBitmap(baseLut)
            .withColorAxes(CoordinateToColor.Type.RGB_TO_XYZ)
            .withStrategy(BitmapStrategy.Type.APPLY_ON_ORIGINAL_BITMAP)
            .createFilter()
            .apply(baseBitmap)
    }

    /**
     * When the LUT is enabled, maps the stored code to a drawable LUT and recolors the given
     * bitmap in place. It serves both the logo and the background.
     */
    private fun applyLutFilter(
        iconPackConfig: IconPackConfig,
        logoBitmap: Bitmap,
    ) {
        if (iconPackConfig.global.lutOption.isEnabled) {
            val lutFilterId = LutCollection.getFilterByCode(
                iconPackConfig.global.lutOption.lutCode.get()
            ).drawableResId

            EasyLUT.fromResourceId()
                .withResources(context.resources)
                .withLutBitmapId(lutFilterId)
                .withColorAxes(CoordinateToColor.Type.RGB_TO_XYZ)
                .withStrategy(BitmapStrategy.Type.APPLY_ON_ORIGINAL_BITMAP)
                .createFilter()
                .apply(logoBitmap)
        }

    }

    /**
     * Lights the bitmap in place when the finish is enabled, with the angle shifted so that 0.9
     * maps to 0. Square shapes get radii stretched by 1/|sin| or 1/|cos| using the same branch
     * rule as the gloss. For example, canvas 192, width and height 0.8 and angle 0 give 76 for
     * both. Other shapes use half the width and height directly.
     */
    private fun applyAmbientLightEffect(
        bitmap: Bitmap,
        bitmapSize: Int,
        iconPackConfig: IconPackConfig
    ) {
        // config ambient light
        if (iconPackConfig.global.finish.isEnabled) {

            val ambientLightCanvas = Canvas(bitmap)
            val canvasWidth = ambientLightCanvas.width

            var xMultiplier: Int
            var yMultiplier: Int
            val angle = iconPackConfig.global.finish.angle.get() * 100 - 90

            when (iconPackConfig.background.shape.sides) {
                Geometry.SHAPE_SQUARE -> {
                    val backgroundEffectiveSize =
                        canvasWidth * iconPackConfig.background.width.get()
                    val backgroundEffectiveSquaredSideSize =
                        canvasWidth * iconPackConfig.background.height.get()
                    val absAngle = angle % 180
                    if (absAngle.absoluteValue > 45 && (angle % 180).absoluteValue < 135) {
                        xMultiplier = (abs(
                            backgroundEffectiveSize / 2 / sin(Math.toRadians(angle.toDouble()))
                        )).toInt()
                        yMultiplier = (abs(
                            backgroundEffectiveSquaredSideSize / 2 / sin(Math.toRadians(angle.toDouble()))
                        )).toInt()
                    } else {
                        xMultiplier = (abs(
                            backgroundEffectiveSize / 2 / cos(Math.toRadians(angle.toDouble()))
                        )).toInt()
                        yMultiplier = (abs(
                            backgroundEffectiveSquaredSideSize / 2 / cos(Math.toRadians(angle.toDouble()))
                        )).toInt()
                    }
                }
                else -> {
                    xMultiplier = (canvasWidth * iconPackConfig.background.width.get() / 2f).toInt()
                    yMultiplier = (canvasWidth * iconPackConfig.background.height.get() / 2f).toInt()
                }
            }

            Effect.applyAmbientLightEffect(
                c = ambientLightCanvas,
                realRadiusX = xMultiplier,
                realRadiusY = yMultiplier,
                angle = angle,
                radiusRatio = iconPackConfig.global.finish.radius.get(),
                intensity = iconPackConfig.global.finish.opacity.get(),
                radialGradient = iconPackConfig.global.finish.gradientType.get() == ElementConfig.AmbientLightOption.GRADIENT_RADIAL
            )
        }
    }

    /**
     * Passes the configured color together with its computed complement and the offsets to the
     * effect, with opacity taken from the color option.
     */
    private fun applyChromaticAbberation(
        base: Bitmap,
        chromaticAberrationOption: ElementConfig.ChromaticAberrationOption,
        useTransparency: Boolean
    ) {
        val opacity = chromaticAberrationOption.colorOption.opacity
        val color = chromaticAberrationOption.colorOption.color.get()
        val complementaryColor =
            GraphicLibrary.calculateComplementary(chromaticAberrationOption.colorOption.color.get())
        val offsetX = chromaticAberrationOption.offsetX.get()
        val offsetY = chromaticAberrationOption.offsetY.get()

        Effect.applyChromaticAbberation(
            base = base,
            alpha = opacity,
            color = color,
            complementaryColor = complementaryColor,
            offsetX = offsetX,
            offsetY = offsetY,
            useTransparency = useTransparency,
        )

    }

    /**
     * Adds the logo glow, when the glow target includes the logo, and then the logo drop shadow,
     * both from the same extracted mask.
     */
    private fun applyShadows(
        logoBitmap: Bitmap,
        iconPackConfig: IconPackConfig,
        size: Int,
        iconizable: Iconizable,
        logoAlpha: Bitmap
    ) {
        // Apply logo glow onto logo
        if (iconPackConfig.global.glow.target.doesApplyOnLogo()) applyGlow(
            logoBitmap,
            logoAlpha,
            iconPackConfig.global.glow,
            iconizable
        )

        applyShadow(
            logoBitmap,
            logoAlpha,
            size,
            iconPackConfig.logo.shadow,
            iconizable
        )
    }

    /**
     * Background drop shadow overload: drawn only when enabled with non-zero opacity, using
     * offsets scaled by the bitmap size. In debug mode, edge alphas are sampled before and after
     * the halo, and a red-flag line marks each side the shadow reached.
     */
    private fun applyShadow(
        base: Bitmap,
        alphaBitmap: Bitmap,
        bitmapSize: Int,
        iconizable: Iconizable,
        iconPackConfig: IconPackConfig,
        debug: Boolean,
    ) {
        val opacity =
            iconPackConfig.background.shadow.colorOption.opacity

        if (iconPackConfig.background.shadow.isEnabled && opacity != 0F) {
            val shadowColor =
                getColorFromPreferences(
                    context,
                    iconizable,
                    iconPackConfig.background.shadow.colorOption,
                    wallpaperPaletteProvider = wallpaperPaletteProvider
                )
            // preFX stays empty when debug is off and is never read in that case.
            val preFX = if (debug) checkBorders(base) else intArrayOf()
            Effect.addBlurredHalo(
                base, alphaBitmap, shadowColor,
                iconPackConfig.background.shadow.radius.get(),
                iconPackConfig.background.shadow.offsetX.get() * bitmapSize,
                iconPackConfig.background.shadow.offsetY.get() * bitmapSize,
                ALPHA_SHADOW_BLUR
            )
            if (debug) {
                val postFX = checkBorders(base)
                drawErrorLines(base, preFX, postFX)
            }
        }
    }

    /**
     * Samples alpha at the midpoints of the left, top, right and bottom edges, in that order,
     * which drawErrorLines relies on.
     */
    private fun checkBorders(bitmap: Bitmap): IntArray {
        return intArrayOf(
            Color.alpha(bitmap.getPixel(0, bitmap.height / 2)),
            Color.alpha(bitmap.getPixel(bitmap.width / 2, 0)),
            Color.alpha(bitmap.getPixel(bitmap.width - 1, bitmap.height / 2)),
            Color.alpha(bitmap.getPixel(bitmap.width / 2, bitmap.height - 1))
        )
    }

    /**
     * Draws a line along a side when its sampled alpha rose and now exceeds 25 of 255. For
     * example, left 0 before and 40 after draws the left line, while 20 after draws nothing.
     */
    private fun drawErrorLines(bitmap: Bitmap, preFX: IntArray, postFX: IntArray): IntArray {
        val canvas = Canvas(bitmap)
        val errorLines = intArrayOf(0, 0, 0, 0)

        if ((postFX[0] > preFX[0]) && (postFX[0] > 25)) {
            canvas.drawLine(
                0f,
                0f,
                0f,
                canvas.height.toFloat() - 1,
                paintCollection.errorPaint
            )
        }
        if ((postFX[1] > preFX[1]) && (postFX[1] > 25)) {
            canvas.drawLine(
                0f,
                0f,
                canvas.width.toFloat() - 1,
                0f,
                paintCollection.errorPaint
            )
        }
        if ((postFX[2] > preFX[2]) && (postFX[2] > 25)) {
            canvas.drawLine(
                canvas.width.toFloat() - 1,
                0f,
                canvas.width.toFloat() - 1,
                canvas.height.toFloat() - 1,
                paintCollection.errorPaint
            )
        }
        if ((postFX[3] > preFX[3]) && (postFX[3] > 25)) {
            canvas.drawLine(
                0f,
                canvas.height.toFloat() - 1,
                canvas.width.toFloat(),
                canvas.height.toFloat() - 1,
                paintCollection.errorPaint
            )
        }
        return errorLines
    }

    /**
     * Draws the glow only when enabled with non-zero opacity. The radius is divided by 6, the
     * offsets scale by the bitmap's own width and height, and 6 is also the halo multiplier.
     */
    private fun applyGlow(
        original: Bitmap,
        alphaBitmap: Bitmap?,
        glowOption: ElementConfig.GlowOption,
        iconizable: Iconizable,
    ) {
        if (glowOption.isEnabled && glowOption.colorOption.opacity != 0F) {
            Effect.addBlurredHalo(
                original, alphaBitmap,
                getColorFromPreferences(
                    context = context,
                    iconizable = iconizable,
                    colorOption = glowOption.colorOption,
                    wallpaperPaletteProvider = wallpaperPaletteProvider
                ),
                radius = (glowOption.radius.get()) / (STROKE_SHADOW_BLUR.toFloat()),
                glowOption.offsetX.get() * original.width,
                glowOption.offsetY.get() * original.height,
                STROKE_SHADOW_BLUR
            )
        }
    }

    /**
     * Logo drop shadow overload: the radius is divided by STROKE_SHADOW_BLUR, but the halo
     * multiplier is ALPHA_SHADOW_BLUR, and the offsets scale by the logo size.
     */
    private fun applyShadow(
        original: Bitmap,
        alphaBitmap: Bitmap,
        size: Int,
        shadowOption: ElementConfig.ShadowOption,
        iconizable: Iconizable
    ) {
        /// Draw logo on alpha-background (shadow)
        val opacity = shadowOption.colorOption.opacity
        if (shadowOption.isEnabled && opacity != 0F)
            Effect.addBlurredHalo(
                original = original, alphaBitmap = alphaBitmap,
                haloColor = getColorFromPreferences(
                    context,
                    iconizable,
                    shadowOption.colorOption,
                    wallpaperPaletteProvider = wallpaperPaletteProvider
                ),
                radius = shadowOption.radius.get() / STROKE_SHADOW_BLUR,
                xOffset = shadowOption.offsetX.get() * size,
                yOffset = shadowOption.offsetY.get() * size,
                multiplier = ALPHA_SHADOW_BLUR,
            )
    }

    /**
     * Draws an inner halo when enabled with non-zero opacity. The opacity is applied again to the
     * resolved color, and the given stroke is passed through so the shadow can wrap it.
     */
    private fun applyInnerShadow(
        original: Bitmap,
        alphaBitmap: Bitmap,
        stroke: Bitmap?, // for wrapping stroke within shadows
        size: Int,
        shadowOption: ElementConfig.InnerShadowOption,
        iconizable: Iconizable,
    ) {
        val opacity = shadowOption.colorOption.opacity
        if (shadowOption.isEnabled && opacity != 0F) {
            val shadowColor = getColorFromPreferences(
                context,
                iconizable,
                shadowOption.colorOption,
                wallpaperPaletteProvider = wallpaperPaletteProvider
            )

            Effect.addInnerHalo(
                original = original, alphaOriginal = alphaBitmap,
                stroke = stroke,
                haloColor = tool.changeColorAlpha(opacity, shadowColor),
                radius = shadowOption.radius.get() / STROKE_SHADOW_BLUR,
                xOffset = shadowOption.offsetX.get() * size,
                yOffset = shadowOption.offsetY.get() * size,
            )
        }
    }

    /**
     * Opacity and size are read first, but the effect runs only when the bezel option is enabled.
     */
    private fun applyMaterialEdges(
        base: Bitmap,
        bezelOption: ElementConfig.BezelOption,
        basecolor: Int,
    ) {
        val opacity = bezelOption.opacity.get()
        val size = bezelOption.size.get()

        if (bezelOption.isEnabled)
            Effect.applyMaterialEdges(
                base = base,
                opacity = opacity,
                size = size,
                basecolor = basecolor,
            )
    }


    /**
     * Does nothing without a texture cache. The scale multiplier is the texture's own multiplier
     * times (scale + 1); for example, 2 * (0.5 + 1) = 3.
     */
    private fun applyTexture(
        bitmap: Bitmap,
        textureOption: ElementConfig.TextureOption,
        iconizable: Iconizable
    ) {
        textureCache?.let { textureCache ->
            val textureBitmap = textureCache.getBitmap(
                textureOption.textureCode,
                textureOption.invertedTexture.get()
            )
            val textureData =
                textureCache.getData(textureOption.textureCode)
            val multiplier = textureData.multiplier * (textureOption.scale.get() + 1F)

            Effect.applyTexture(
                bitmap = bitmap,
                textureBitmap,
                shouldBeCentered = textureData.shouldBeCentered,
                multiplier,
                color = getColorFromPreferences(
                    context,
                    iconizable,
                    textureOption.colorOption,
                    wallpaperPaletteProvider = wallpaperPaletteProvider
                ),
                isFilterable = textureData.filterable,
            )
        }
    }

    private fun applyFishEye(logoBitmap: Bitmap) {}
}
