/*
 * Robolectric tests that ask this app's own icon provider for icons through IconGeneratorClient,
 * and compare the results pixel by pixel with IconMaker drawing the same icons directly. Before
 * each test the client's shared state is reset and a fresh client is made for this package, so
 * nothing cached carries over between tests. Other tests cover an empty provider answer, the
 * provider's file transfer and the requests it refuses, icon resolution through IconUtils, Apex
 * theme layering, the rasterizer, and IconAppearanceInfo's round trip through a string.
 */
package fenrelia.sltheme.miui

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import fenrelia.icongenerator.IconGeneratorProvider
import fenrelia.library.graphic.PolygonDrawer
import fenrelia.library.icons.ApexThemeSingleton
import fenrelia.library.icons.IconAppearanceInfo
import fenrelia.library.icons.IconGeneratorClient
import fenrelia.library.icons.IconRasterizer
import fenrelia.library.icons.IconUtils
import fenrelia.library.icons.config.AppIconConfig
import fenrelia.library.icons.config.CategoryIconConfig
import fenrelia.library.icons.config.IconConfig
import fenrelia.library.icons.config.ShortcutIconConfig
import fenrelia.library.models.AppModel
import fenrelia.library.models.IconPack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IconProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val theme = app.packageName
    /** The installed app: this one. */
    private val welcome = AppModel(theme, "fenrelia.sltheme.WelcomeActivity", -1)
    /**
     * Built lazily, only by the tests that compare against it.
     */
    private val maker by lazy { IconMaker(app) }
    private lateinit var client: IconGeneratorClient

    @Before
    fun connect() {
        // Clears shared client state before getInstance, so each test connects anew. The !! fails
        // the test at once if no client comes back for this package.
        IconGeneratorClient.reset()
        client = IconGeneratorClient.getInstance(app, theme)!!
    }

    /**
     * A fixed 64 by 64 input: red, with a white circle in the middle. Each call makes a new
     * bitmap, so the client and the direct IconMaker call get equal but separate inputs.
     */
    private fun input() = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.RED)
        Canvas(this).drawCircle(32f, 32f, 16f, Paint().apply { color = Color.WHITE })
    }

    /**
     * Counts pixels with any alpha, to show that an icon is not fully transparent.
     */
    private fun visible(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height)
        .also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        .count { Color.alpha(it) > 0 }

    @Test
    fun drawerAndHomeScreenAppIconsComeFromTheEngine() {
        // The drawer icon at 128 must match IconMaker's icon exactly. A bubble config comes back
        // at its own size, 96, and IconUtils going through the generator honours the requested 80.
        val drawer = client.getIcon(AppIconConfig(welcome.packageName, welcome.activityName, -1, 128f, IconConfig.Placement.DRAWER, -1))
        assertTrue(drawer.sameAs(maker.getDrawerAppIcon(welcome.packageName, welcome.activityName, -1, 128)))
        val bubble = AppIconConfig(welcome.packageName, welcome.activityName, -1, 96f, "", -1).apply { setBubble() }
        assertEquals(96, client.getIcon(bubble).width)
        assertEquals(80, IconUtils.getFromIconGenerator(app, theme, welcome, 80).width)
    }

    @Test
    fun shortcutIconIsDrawnFromTheUploadedBitmap() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org"))
        // A shortcut icon needs an uploaded bitmap. With one, the drawer icon must equal
        // IconMaker's drawing keyed by the intent's toString; without one, the client returns
        // null.
        val drawer = client.getIcon(ShortcutIconConfig(0, intent, -1, 96f), input())
        assertTrue(drawer.sameAs(maker.getDrawerShortcutIcon(intent.toString(), input(), -1, 96)))
        val bubble = ShortcutIconConfig(0, intent, -1, 96f).apply { setBubble() }
        assertEquals(96, client.getIcon(bubble, input()).width)
        assertNull("no input", client.getIcon(ShortcutIconConfig(0, intent, -1, 80f)))
    }

    @Test
    fun folderIconWithAndWithoutContent() {
        // The config built with 9 is expected to give a folder icon. With input, it matches
        // IconMaker's folder icon. Without input, it is still drawn at the requested 97 pixels and
        // is not fully transparent.
        val withContent = client.getIcon(ShortcutIconConfig(9, Intent(), -1, 96f), input())
        assertTrue(withContent.sameAs(maker.getFolderIcon(input(), 96, null)))
        val empty = client.getIcon(ShortcutIconConfig(9, Intent(), -1, 97f))
        assertEquals(97, empty.width)
        assertTrue(visible(empty) > 0)
    }

    @Test
    fun categoryIconShowsItsName() {
        val icon = client.getIcon(CategoryIconConfig("Games", -1, 96f))
        assertTrue(icon.sameAs(maker.getCategoryIcon("Games")))
        assertTrue(visible(icon) > 0)
    }

    /** Another theme's generator that answers with no rows. */
    class EmptyProvider : ContentProvider() {
        /**
         * One shared cursor with two columns and no rows is returned for every query. It is kept
         * as a field so the test can check that the client closed it.
         */
        val cursor = MatrixCursor(arrayOf("config", "fileuri"))
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = cursor
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun emptyAnswerGivesNoIconAndIsClosed() {
        // The fake provider is registered under another theme's authority and package. The client
        // is then reset so getInstance connects to that package. The empty cursor must give a null
        // icon and be closed by the client.
        val provider = Robolectric.setupContentProvider(EmptyProvider::class.java, "other.theme.iconprovider")
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            authority = "other.theme.iconprovider"; packageName = "other.theme"; name = EmptyProvider::class.java.name
        })
        IconGeneratorClient.reset()
        assertNull(IconGeneratorClient.getInstance(app, "other.theme")!!.getIcon(CategoryIconConfig("Games", -1, 96f)))
        assertTrue(provider.cursor.isClosed)
    }

    @Test
    fun providerTransfersFilesAndRefusesOthers() {
        val resolver = app.contentResolver
        val base = IconGeneratorProvider.getIconUri(app)
        assertEquals(IconGeneratorProvider.ICON_ITEM_TYPE, resolver.getType(base))
        val name = "input-test"
        // Bytes written through the input URI must read back unchanged through the icon URI of the
        // same name.
        resolver.openOutputStream(IconGeneratorProvider.getIconUriForInput(app, name))!!.use { it.write(byteArrayOf(1, 2, 3)) }
        val read = resolver.openInputStream(IconGeneratorProvider.getIconUri(app, name))!!.use { it.readBytes() }
        assertEquals(listOf<Byte>(1, 2, 3), read.toList())
        // The provider must throw IllegalArgumentException for a name with parent-directory
        // segments, for opening the base URI with no name, and for the type of an unknown path.
        for (refused in listOf(
            { resolver.openInputStream(IconGeneratorProvider.getIconUri(app, "../../escape")) },
            { resolver.openInputStream(base) },
            { resolver.getType(Uri.parse("content://$theme.iconprovider/other")) },
        )) {
            try {
                refused()
                // This is reached only when the call did not throw. AssertionError is not caught
                // by the IllegalArgumentException clause, so it escapes and fails the test.
                throw AssertionError("taken")
            } catch (expected: IllegalArgumentException) {
            }
        }
        // Querying an unknown path returns null instead of throwing.
        assertNull(resolver.query(Uri.parse("content://$theme.iconprovider/other"), null, null, arrayOf("{}"), null))
    }

    @Test
    fun launcherResolvesIconsThroughTheThemeOrTheSystem() {
        val system = IconUtils.getFromSystem(app, welcome)
        assertNotNull(system)
        val info = IconAppearanceInfo().apply { setIconPack(IconPack(theme)) }
        // resolveIcon must give a 64-pixel icon both with this theme set as the icon pack and with
        // default appearance info.
        assertEquals(64, IconUtils.resolveIcon(app, welcome, info, false, false, false, 64).width)
        assertEquals(64, IconUtils.resolveIcon(app, welcome, IconAppearanceInfo(), false, false, false, 64).width)
    }

    @Test
    fun apexThemeSkinsIconsWithBackMaskAndUpon() {
        // Drops any cached data for this theme, so getInstance reads it again.
        ApexThemeSingleton.clearThemeInfo(theme)
        val apex = ApexThemeSingleton.getInstance(app, theme)
        assertTrue(apex.isIsAnApexTheme)
        val icon = apex.getIcon(welcome, IconAppearanceInfo(), false, false, false, 96)
        val back = Color.rgb(0x37, 0x47, 0x4F)
        assertEquals("iconback around the icon", back, icon.getPixel(2, 2))
        assertEquals("the app's icon in the middle", Color.rgb(0xD9, 0xE4, 0xF0), icon.getPixel(48, 48))
        assertEquals("the mask cuts the icon's corners", back, icon.getPixel(13, 13))
        // The upon layer is sampled at 80% across and 20% down. On a 96-pixel icon, 76.8 and 19.2
        // truncate to the pixel (76, 19).
        val upon = icon.getPixel((96 * 0.8).toInt(), (96 * 0.2).toInt())
        assertEquals("iconupon lies on top", Color.rgb(0xFF, 0xC1, 0x07), upon)
        // A launcher may set empty bounds before its first layout.
        apex.getThemedDrawableOrNull(welcome)!!.setBounds(0, 0, 96, 0)
    }

    @Test
    fun rasterizerShapesIconsAndAppearanceInfoRoundTrips() {
        val circle = PolygonDrawer.PRESET_CIRCLE
        // The system icon is rasterized at 100 with a circle path. The corner pixel (2, 2) lies
        // outside the circle and must be transparent, and the centre must be opaque.
        val shaped = IconRasterizer(app, IconUtils.getFromSystem(app, welcome)).rasterize(
            100, true, false, fenrelia.library.PathUtils.createPathFromPathData(circle.generate()), true, false)
        assertEquals(0, Color.alpha(shaped.getPixel(2, 2)))
        assertEquals(255, Color.alpha(shaped.getPixel(50, 50)))

        val info = IconAppearanceInfo().apply { setShape(2); setAdaptivePreferred(false); setIconPack(IconPack("a.b")); setPath(circle.generate()) }
        // The info is flattened to a string and parsed back into a copy that must be equal. The
        // copy's path, rebuilt from that string, must span 1024 units across, within 2.
        val copy = IconAppearanceInfo().apply { parse(info.flattenToString()) }
        assertEquals(info, copy)
        val bounds = RectF().also { copy.path.computeBounds(it, true) }
        assertEquals(1024f, bounds.width(), 2f)
    }
}
