/*
 * Drives IconProcessor under Robolectric, drawing app, typed, shortcut and folder icons from
 * default or lightly changed IconPackConfig objects and checking sizes, transparency and coarse
 * colour counts rather than exact pixels. One processor, built from the application context, an
 * ExternalThemeIconProvider for this package and the wallpaper palette, serves every test.
 * Wallpaper tests install the WallpaperDrawable shadow, set a bitmap, then refresh the palette or
 * clear the cached table before asking for colours. The remaining tests call the colour helpers
 * and Effect.addInnerHalo directly on small hand-made bitmaps.
 */
package fenrelia.icongenerator

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import fenrelia.icongenerator.config.AppIconizable
import fenrelia.icongenerator.config.ElementConfig
import fenrelia.icongenerator.config.IconPackConfig
import fenrelia.icongenerator.config.ShortcutIconizable
import fenrelia.icongenerator.config.TypedIconizable
import fenrelia.icongenerator.makers.tool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWallpaperManager

@RunWith(RobolectricTestRunner::class)
class IconProcessorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val palette = GenericWallpaperPaletteProvider.getInstance(app)
    private val processor = IconProcessor(app, ExternalThemeIconProvider(app, app.packageName), null, palette)
    /** An installed app: this one, whose launcher icon is a light blue rectangle. */
    private val installed = AppIconizable(app.packageName, "fenrelia.sltheme.WelcomeActivity", -1)

    /**
     * Copies the pixels row by row with a stride equal to the width, so index y * width + x holds
     * pixel (x, y).
     */
    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also {
        bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    /**
     * Keeps nearly opaque pixels only and clears the low four bits of each channel, dropping alpha
     * too, so shading steps fold together: 0xFF3A7BC4 becomes 0x3070C0. The set's size is a rough
     * count of distinct colours.
     */
    private fun colours(bitmap: Bitmap) = pixels(bitmap).filter { Color.alpha(it) > 250 }.map { it and 0xF0F0F0 }.toSet()

    @Test
    fun appIconUnderTheDefaultConfigShowsBackgroundAndLogo() {
        val icon = processor.generateAppIcon(installed, 192, IconPackConfig(), Typeface.DEFAULT, false)
        assertEquals(192, icon.width)
        assertEquals(192, icon.height)
        // Pixel (1, 1) must be fully transparent, so the default shape leaves the corners of the
        // square uncovered.
        assertEquals("the corner is outside the shape", 0, Color.alpha(icon.getPixel(1, 1)))
        assertTrue("background and logo: ${colours(icon).size}", colours(icon).size >= 2)
    }

    @Test
    fun typedIconsAreDrawn() {
        for (type in listOf(TypedIconizable.DIAL, TypedIconizable.MUSIC, TypedIconizable.BROWSER, TypedIconizable.ALL_APPS, TypedIconizable.FOLDER)) {
            val icon = processor.generateAppIcon(TypedIconizable(type), 128, IconPackConfig(), Typeface.DEFAULT, false)
            assertTrue("type $type", colours(icon).size >= 2)
        }
    }

    @Test
    fun shortcutAndFolderIconsAreDrawnFromABitmap() {
        val input = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            // A red square with a white circle of radius 16 in its middle gives the input two
            // clear colours.
            Canvas(this).drawCircle(32f, 32f, 16f, Paint().apply { color = Color.WHITE })
        }
        val shortcut = processor.generateShortcutIcon(input, 128, IconPackConfig(), Typeface.DEFAULT)
        assertEquals(128, shortcut.width)
        assertTrue(colours(shortcut).size >= 2)
        val folder = processor.generateFolderIcon(input, 128, IconPackConfig(), Typeface.DEFAULT)
        // The folder icon must still hold a strongly red, mostly opaque pixel, so the input's own
        // colours reach the result.
        assertTrue(pixels(folder).any { Color.red(it) > 200 && Color.green(it) < 60 && Color.alpha(it) > 200 })
    }

    @Test
    fun effectsChangeTheIcon() {
        // The baseline for the twelve effects; sameAs compares size, config and every pixel, so
        // each effect alone must change at least one pixel.
        val plain = processor.generateAppIcon(installed, 128, IconPackConfig(), Typeface.DEFAULT, false)
        val effects = listOf<(IconPackConfig) -> Unit>(
            { it.logo.stroke.setEnabled(true) },
            { it.global.lutOption.setEnabled(true); it.global.lutOption.lutCode.set(19) },
            { it.logo.design.setSource(ElementConfig.LogoDesign.SOURCE_APP_NOT_ADAPTIVE); it.logo.adjustmentOption.setEnabled(true); it.logo.adjustmentOption.hue.set(0.5f) },
            { it.background.shadow.setEnabled(true) },
            { it.logo.shadow.setEnabled(true) },
            { it.global.glossy.setEnabled(true) },
            { it.global.glow.setEnabled(true) },
            { it.global.materialEdges.setEnabled(true) },
            { it.background.shape.sidesAttribute.set(6) },
            { it.background.shape.sidesAttribute.set(-1) },
            { it.global.finish.setEnabled(true) },
            { it.global.chromaticAberration.setEnabled(true) },
        )
        effects.forEachIndexed { index, effect ->
            val config = IconPackConfig().also(effect)
            val icon = processor.generateAppIcon(installed, 128, config, Typeface.DEFAULT, false)
            assertFalse("effect $index changed nothing", plain.sameAs(icon))
        }
    }

    /** The device's wallpaper as a drawable, which Robolectric's wallpaper shadow does not give. */
    @Implements(WallpaperManager::class)
    class WallpaperDrawable : ShadowWallpaperManager() {
        @Implementation
        protected fun getDrawable(): Drawable? = getBitmap(WallpaperManager.FLAG_SYSTEM)?.let { BitmapDrawable(null, it) }
    }

    @Test
    @Config(shadows = [WallpaperDrawable::class])
    fun coloursComeFromTheConfigTheWallpaperOrTheIcon() {
        val option = IconPackConfig().background.fill.color1
        option.setColor(Color.MAGENTA)
        // With the fixed source the chosen colour comes back unchanged.
        assertEquals(Color.MAGENTA, IconProcessor.getColorFromPreferences(app, installed, option, palette))

        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(20, 160, 40)) })
        // The palette is refreshed after the new wallpaper is set and before the wallpaper source
        // is read.
        palette.updatePalette(app)
        option.setSource(ElementConfig.ColorOption.SOURCE_WALLPAPER)
        val fromWallpaper = IconProcessor.getColorFromPreferences(app, installed, option, palette)
        // The wallpaper is rgb(20, 160, 40), so green must beat red by more than 60.
        assertTrue(Integer.toHexString(fromWallpaper), Color.green(fromWallpaper) > Color.red(fromWallpaper) + 60)

        option.setSource(ElementConfig.ColorOption.SOURCE_APP)
        // Here the colour comes from the dial icon's art instead of the wallpaper, under the same
        // green check.
        val fromIcon = IconProcessor.getColorFromPreferences(app, TypedIconizable(TypedIconizable.DIAL), option, palette)
        assertTrue(Integer.toHexString(fromIcon), Color.green(fromIcon) > Color.red(fromIcon) + 60)
    }

    @Test
    fun degenerateInputGivesAnEmptyResultNotACrash() {
        // A requested size of 0 still gives a bitmap, one pixel wide, instead of throwing.
        assertEquals(1, processor.generateAppIcon(installed, 0, IconPackConfig(), Typeface.DEFAULT, false).width)
        assertNull(IconData("not.installed", "not.installed.Main").also { it.retriveIcon(app) }.icon)
        // A ColorDrawable has no size of its own, yet the converted bitmap must still be red at
        // (0, 0).
        assertEquals(Color.RED, tool.drawableToBitmap(ColorDrawable(Color.RED))!!.getPixel(0, 0))
    }

    @Test
    fun mainColourFollowsTheDominantSwatchAndKeepsTheFixedOne() {
        // Blue fills 80 of the 100 rows and red only the top 20, so blue dominates and the main
        // colour must lean blue.
        val icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.rgb(20, 40, 160))
            Canvas(this).drawRect(0f, 0f, 100f, 20f, Paint().apply { color = Color.rgb(160, 20, 20) })
        }
        val main = ShortcutIconizable(icon, "Shortcut").getIconMainColor2(app, 0)
        assertTrue(Integer.toHexString(main), Color.blue(main) > Color.red(main))

        // setColor fixes the colour; the later getIconMainColor2 call must not replace it, as the
        // next assertion checks.
        val fixed = ShortcutIconizable(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "Shortcut").setColor(Color.RED)
        (fixed as ShortcutIconizable).getIconMainColor2(app, 0)
        assertEquals(Color.RED, fixed.getIconMainColor(app, 0))
        // The camera's gray art has no dark saturated swatch.
        val typed = TypedIconizable(TypedIconizable.PHOTO)
        val before = typed.getIconMainColor(app, 0)
        typed.getIconMainColor2(app, 0)
        assertEquals(before, typed.getIconMainColor(app, 0))
    }

    @Test
    fun innerHaloShowsAlongTheStroke() {
        val shape = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val stroke = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply {
            // The stroke is a black band from x 40 to 60 over an all-white shape, so pixel (50,
            // 50) lies on the stroke.
            Canvas(this).drawRect(40f, 0f, 60f, 100f, Paint().apply { color = Color.BLACK })
        }
        Effect.addInnerHalo(shape, shape.copy(Bitmap.Config.ARGB_8888, false), stroke, Color.RED, 0.05f, 0f, 0f)
        // White has green 255, so green below 128 there shows the red halo was drawn along the
        // band.
        assertTrue(Integer.toHexString(shape.getPixel(50, 50)), Color.green(shape.getPixel(50, 50)) < 128)
    }

    @Test
    @Config(shadows = [WallpaperDrawable::class])
    fun wallpaperColourTableMatchesHue() {
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.rgb(128, 0, 0))
            // The left 25 columns of the wallpaper are light blue and the rest dark red.
            Canvas(this).drawRect(0f, 0f, 25f, 50f, Paint().apply { color = Color.rgb(64, 64, 255) })
        })
        // Clears the static table before generating, so the result depends on this wallpaper and
        // not on a table left by an earlier test.
        SpecialLutEffect.lutBitmap = null
        // The identity table's entry for pure blue.
        val blue = SpecialLutEffect.generateLutFilter(app).getPixel(448, 448)
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > Color.red(blue))
    }
}
