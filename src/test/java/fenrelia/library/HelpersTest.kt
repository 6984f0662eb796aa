/*
 * Runs the fenrelia.library helpers under Robolectric, one small scenario each: coroutine scopes
 * tied to an activity or a view, callback suspension, intent arguments, a debounced content
 * observer, bitmap and path utilities, touch and layout listeners, the tool and GraphicUtils
 * maths, view utilities and the string or parcel round trips of the models. Timing is driven by
 * advancing Robolectric's main looper, so delays elapse only when a test idles it. Each test
 * builds its own objects and shares only the application context.
 */
package fenrelia.library

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.palette.graphics.Palette
import fenrelia.library.compat.OnSwipeTouchListener
import fenrelia.library.compat.awaitCallback
import fenrelia.library.ext.clearProperties
import fenrelia.library.ext.setPadding
import fenrelia.library.ext.setPaddingStart
import fenrelia.library.graphic.PolygonDrawer
import fenrelia.library.keyboard.ResultAreaHeightObserver
import fenrelia.library.models.AppModel
import fenrelia.library.models.DynamicIconPack
import fenrelia.library.models.IconGenerator
import fenrelia.library.models.IconPack
import fenrelia.library.models.ShortcutModel
import fenrelia.library.models.WallpaperInfo
import fenrelia.library.utils.GraphicUtils
import fenrelia.library.utils.ViewUtils
import fenrelia.library.utils.tool
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun activityLifecycleScopeCancelsWithItsActivity() {
        // setup drives the activity to the resumed state before the scope is bound to it.
        val controller = Robolectric.buildActivity(ThemedActivity::class.java).setup()
        val scope = ActivityLifecycleScope()
        scope.setLifecycle(controller.get())
        // The one-minute delay keeps the job running until the activity is destroyed, so
        // isCancelled can only come from the scope.
        val job = scope.launch { kotlinx.coroutines.delay(60_000) }
        controller.pause().stop().destroy()
        assertTrue(job.isCancelled)
    }

    @Test
    fun viewLifecycleScopeCancelsOnDetach() {
        val scope = ViewLifecycleScope()
        val job = scope.launch { kotlinx.coroutines.delay(60_000) }
        scope.onDetached()
        assertTrue(job.isCancelled)
    }

    @Test
    fun awaitCallbackResumesWithTheResultOrTheError() = runBlocking {
        assertEquals(7, awaitCallback<Int> { it.onComplete(7) })
        try {
            // The AssertionError after the call is an Error, not an Exception, so the catch below
            // cannot hide a call that returned normally.
            awaitCallback<Int> { it.onException(IllegalStateException("failed")) }
            throw AssertionError("no exception")
        } catch (e: IllegalStateException) {
            assertEquals("failed", e.message)
        }
        try {
            // A null error becomes a RuntimeException saying "Unknown exception". The timeout's
            // own exception is also a RuntimeException, so a call that never resumes fails the
            // message check instead of hanging.
            withTimeout(5000) { awaitCallback<Int> { it.onException(null) } }
            throw AssertionError("no exception")
        } catch (e: RuntimeException) {
            assertEquals("Unknown exception", e.message)
        }
    }

    @Test
    fun safeArgRoundTripsThroughAnIntent() {
        val intent = Intent()
        val model = AppModel("a.b", ".Main", 0)
        SafeArg<AppModel>("model").addToIntent(intent, model)
        SafeArg<Long>("long").addToIntent(intent, 5L)
        // The AppModel comes back equal through the intent extras, and the Long through the
        // overload that takes a default.
        assertEquals(model, SafeArg<AppModel>("model").getFromIntent(intent))
        assertEquals(5L, SafeArg<Long>("long").getFromIntent(intent, 0L))
        assertEquals("fallback", SafeArg<String>("missing").getFromIntent(intent, "fallback"))
        // A missing key gives the default when one is passed, otherwise null.
        assertNull(SafeArg<String>("missing").getFromIntent(intent))
    }

    @Test
    fun delayedContentObserverDebouncesABurst() {
        var changes = 0
        val observer = object : DelayedContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) { changes++ }
        }
        observer.setDelay(100)
        // Three changes at the same moment; the clock moves only when idleFor advances the main
        // looper.
        repeat(3) { observer.onChange(false, Uri.parse("content://x")) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99))
        // At 99 ms nothing is delivered; at 100 ms the burst yields exactly one call of
        // onChange(Boolean), the method this test overrides.
        assertEquals(0, changes)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(1, changes)
        try {
            // A negative delay must throw IllegalArgumentException; the AssertionError below is an
            // Error and escapes the catch.
            observer.setDelay(-1)
            throw AssertionError("a negative delay was taken")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun twoDimensionsArrayReadsAndWritesPixels() {
        val bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)
        bitmap.setPixel(2, 1, Color.RED)
        val array = TwoDimensionsArray(bitmap)
        // refresh loads the bitmap's pixels, so the red set at (2, 1) is then readable through the
        // array.
        array.refresh(bitmap)
        assertEquals(Color.RED, array.getPixel(2, 1))
        array.setPixel(0, 1, Color.BLUE)
        // Writes go into the array first; toBitmap copies them back, which is when (0, 1) turns
        // blue.
        array.toBitmap(bitmap)
        assertEquals(Color.BLUE, bitmap.getPixel(0, 1))
    }

    @Test
    fun polygonShapesFillTheirSquare() {
        for (shape in listOf(PolygonDrawer.PRESET_CIRCLE, PolygonDrawer.PRESET_SQUARE, PolygonDrawer.PRESET_SQUIRCLE)) {
            val bounds = RectF()
            // Each preset's path data is parsed back into a Path whose bounds must reach 0 on the
            // left and 1024 on the right and bottom, within 2 units; the top is not checked.
            PathUtils.createPathFromPathData(shape.generate()).computeBounds(bounds, true)
            assertEquals(0f, bounds.left, 2f)
            assertEquals(1024f, bounds.right, 2f)
            assertEquals(1024f, bounds.bottom, 2f)
        }
        assertNotEquals(PolygonDrawer.PRESET_CIRCLE.generate(), PolygonDrawer.PRESET_SQUARE.generate())
    }

    @Test
    fun swipeListenerTellsRightFromLeft() {
        val swipes = mutableListOf<String>()
        val listener = object : OnSwipeTouchListener(app) {
            override fun onSwipeRight() { swipes += "right" }
            override fun onSwipeLeft() { swipes += "left" }
        }
        val view = View(app)
        // Three gestures along y 100: 300 px to the right, 300 px to the left and a 10 px move,
        // each lasting 40 ms with one move halfway.
        for ((from, to) in listOf(100f to 400f, 400f to 100f, 100f to 110f)) {
            val time = SystemClock.uptimeMillis()
            listener.onTouch(view, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, 100f, 0))
            listener.onTouch(view, MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 100f, 0))
            listener.onTouch(view, MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, to, 100f, 0))
        }
        // The 10 px move must report nothing, so only two swipes are recorded, in order.
        assertEquals(listOf("right", "left"), swipes)
    }

    @Test
    fun resultAreaHeightObserverReportsTheHeightUnderTheView() {
        val activity = Robolectric.buildActivity(ThemedActivity::class.java).setup().get()
        val container = FrameLayout(activity)
        val list = View(activity)
        container.addView(list, FrameLayout.LayoutParams(100, 100).apply { topMargin = 30 })
        activity.setContentView(container)
        // Idling runs the pending layout, so the location and visible frame read below are final.
        shadowOf(Looper.getMainLooper()).idle()
        val sizes = mutableListOf<Int>()
        val observer = object : ResultAreaHeightObserver(container, list, Rect()) {
            override fun onNewSize(newHeight: Int, keyboardHeight: Int) { sizes += newHeight }
        }
        // attach reports at once, with no further idling, one height equal to the visible frame's
        // height less the list's top in the window.
        observer.attach()
        val visible = Rect().also { container.getWindowVisibleDisplayFrame(it) }
        val top = IntArray(2).also { list.getLocationInWindow(it) }[1]
        assertEquals(listOf(visible.height() - top), sizes)
        observer.detach()
    }

    @Test
    fun toolAnswersPackageQueriesAndColourMaths() {
        val info = PackageInfo().apply {
            packageName = "com.example.app"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.app"; name = "App"; nonLocalizedLabel = "Example"; enabled = true }
        }
        // Registers a package with the shadow package manager so the tool queries can find it.
        shadowOf(app.packageManager).installPackage(info)
        assertTrue(tool.isInstalled(app, "com.example.app"))
        assertFalse(tool.isInstalled(app, "com.example.missing"))
        assertEquals("Example", tool.getAppLabel(app, "com.example.app", "?"))
        assertEquals("?", tool.getAppLabel(app, "com.example.missing", "?"))
        val fallback = android.graphics.drawable.ColorDrawable(Color.RED)
        // A missing package hands back the very fallback object, and this app's own package a
        // different drawable.
        assertSame(fallback, tool.getAppIcon(app, "com.example.missing", fallback))
        assertTrue(tool.getAppIcon(app, app.packageName, fallback) !== fallback)

        // Yellow is 0xFFFFFF00: green differs from it in one channel, blue in all three, and the
        // transparent entry must not win, so blue is returned.
        assertEquals(Color.BLUE, tool.mostDifferentColor(Color.YELLOW, intArrayOf(Color.GREEN, Color.BLUE, 0x00000000)))
        // 0.5 × 255 = 127.5, kept as 127, or 0x7F, in the alpha byte while red's channels stay
        // untouched.
        assertEquals(0x7FFF0000, tool.changeColorAlpha(0.5f, Color.RED))
        // An even mix of red and blue gives 127 in the red and blue channels, each half rounded
        // down.
        assertEquals(Color.rgb(127, 0, 127), tool.overLayColor(Color.RED, 0.5f, Color.BLUE))
        assertEquals(1f, tool.luminance(Color.WHITE), 0.001f)
        assertEquals(0f, tool.luminance(Color.BLACK), 0.001f)
        val density = android.content.res.Resources.getSystem().displayMetrics.density
        // The conversion rounds half up: at density 2.75, 10 dp gives 27.5 + 0.5 = 28.
        assertEquals((10 * density + 0.5f).toInt(), tool.dpToDiscretePx(10f))
        assertEquals(10f, tool.pxToDp(tool.dpToPx(10f)), 0.001f)
    }

    @Test
    fun graphicUtilsBuildRoundedRectsAndLightness() {
        val path = Path()
        // Four corner radii of 10 on a 100 × 50 rectangle; the path's bounds must still equal the
        // full rectangle.
        GraphicUtils.setRoundedRectPath(path, Rect(0, 0, 100, 50), 10f, 10f, 10f, 10f)
        val bounds = RectF().also { path.computeBounds(it, true) }
        assertEquals(RectF(0f, 0f, 100f, 50f), bounds)
        val matrix = ColorMatrix()
        GraphicUtils.adjustLightness(matrix, 250f)
        // Index 4 of the row-major 4 × 5 matrix is the red offset; a lightness of 250 is expected
        // to set it to 100.
        assertEquals(100f, matrix.array[4])
    }

    @Test
    fun viewUtilsHitTestFindAndCount() {
        val group = FrameLayout(app)
        val child = View(app).apply { tag = 3 }
        group.addView(child)
        group.addView(FrameLayout(app).apply { addView(View(app)) })
        child.layout(10, 10, 20, 20)
        // 20 is the child's right and bottom edge and counts as a hit; x 21 is past the right edge
        // and does not.
        assertTrue(ViewUtils.viewHitTestLocal(child, 20, 20))
        assertFalse(ViewUtils.viewHitTestLocal(child, 21, 15))
        // The tag is found by equality with a boxed 3, not by identity.
        assertSame(child, ViewUtils.findViewByTag(group, Integer.valueOf(3)))
        // The count covers the child, the nested FrameLayout and its one view, but not the group
        // itself, so 3.
        assertEquals(3L, ViewUtils.getViewCount(group))
    }

    @Test
    fun viewExtensionsSetPaddingAndClearProperties() {
        val view = View(app)
        view.setPadding(4)
        // In a left-to-right layout the start padding is the left one, so only the left changes
        // from 4 to 9.
        view.setPaddingStart(9)
        assertEquals(listOf(9, 4, 4, 4), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
        view.translationX = 5f
        view.alpha = 0.2f
        view.clearProperties()
        assertEquals(0f, view.translationX)
        assertEquals(1f, view.alpha)
    }

    @Test
    fun appModelParsesWhatItWritesAndParcels() {
        val model = AppModel("com.app", ".Main", 10)
        // toString and parse are inverses, and a string with no user part is refused.
        assertEquals(model, AppModel.parse(model.toString()))
        try {
            AppModel.parse("com.app/.Main")
            throw AssertionError("a string without a user was taken")
        } catch (expected: IllegalArgumentException) {
        }
        val parcel = Parcel.obtain()
        model.writeToParcel(parcel, 0)
        // Rewinding the parcel to position 0 is needed to read back what was just written.
        parcel.setDataPosition(0)
        assertEquals(model, AppModel.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun shortcutModelParcels() {
        // The intent is stored as an intent URI and rebuilt when read from the parcel.
        val model = ShortcutModel("intent:#Intent;action=android.intent.action.VIEW;end", 0, "file:///icon.png")
        val parcel = Parcel.obtain()
        model.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val read = ShortcutModel.CREATOR.createFromParcel(parcel)
        assertEquals(Intent.ACTION_VIEW, read.intent.action)
        assertEquals("file:///icon.png", read.originalIconUri)
    }

    @Test
    fun iconPacksSerialiseAndParse() {
        assertEquals(IconPack("a.b"), IconPack.fromString(IconPack("a.b").serialize()))
        val dynamic = DynamicIconPack("a.b", "blue")
        assertEquals(dynamic, IconPack.fromString(dynamic.serialize()))
        // Equality of dynamic packs includes the second argument, not only the package.
        assertNotEquals(dynamic, DynamicIconPack("a.b", "red"))
        // IconGenerator serialises to its package alone.
        assertEquals("a.b", IconGenerator("a.b", "v").serialize())
    }

    @Test
    fun wallpaperInfoFlattensAndParses() {
        val info = WallpaperInfo()
        info.setPalette(Palette.from(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }).generate())
        info.readabilityScore = 91
        info.averageLuminance = 5
        info.setIsBlurAvailable(true)
        info.wallpaperId = 4
        val copy = WallpaperInfo()
        copy.parse(info.flattenToString())
        // Flattening the copy must give the same text, so every field survives the parse.
        assertEquals(info.flattenToString(), copy.flattenToString())
        assertEquals(info.dominantColor, copy.dominantColor)
        assertTrue(Color.red(copy.dominantColor) > 240)
        // The test expects score 91 to make white text readable and luminance 5 to mark the
        // wallpaper as extremely dark.
        assertTrue(copy.isWhiteTextReadable && copy.isExtremelyDarkWallpaper && copy.isBlurAvailable)
    }
}
