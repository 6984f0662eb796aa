/*
 * Robolectric tests that build each widget in a themed activity, lay it out and draw it into a
 * bitmap, then check pixels, outline radii, listener calls or media player states. JUnit makes a
 * new instance for each test, so each test gets its own activity, built when the fields are set.
 * attach replaces that activity's content view and runs pending main-looper work before returning.
 * The memory test swaps in a shadow ActivityManager that reports a fixed figure. The video test
 * drives the activity's lifecycle through the shared controller and watches the player follow it.
 */
package fenrelia.library

import android.app.ActivityManager
import android.graphics.Color
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Debug
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import fenrelia.library.compat.view.SwitchViewCompat
import fenrelia.library.widgets.AcrylicSeekBar
import fenrelia.library.widgets.AcrylicSwitch
import fenrelia.library.widgets.ArrowToSeparatorAnimatedView
import fenrelia.library.widgets.EditTextBackEvent
import fenrelia.library.widgets.FadingConstraintLayout
import fenrelia.library.widgets.FadingFrameLayout
import fenrelia.library.widgets.ProgressBarTint
import fenrelia.library.widgets.RamMonitor
import fenrelia.library.widgets.RoundedButton
import fenrelia.library.widgets.RoundedConstraintLayout
import fenrelia.library.widgets.RoundedFrameLayout
import fenrelia.library.widgets.VideoTextureView
import fenrelia.library.widgets.colorPicker.HueFineTuningBar
import fenrelia.library.widgets.colorPicker.HueSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * setup() runs create, start and resume, so the activity is already resumed when the video
     * test later pauses it through this controller.
     */
    private val controller = Robolectric.buildActivity(ThemedActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * Converts dp attributes to pixels for the radius checks: on a screen with density 2.0, 10dp
     * is 20 pixels.
     */
    private val density = activity.resources.displayMetrics.density

    /**
     * Makes the view the activity's only content at 200 by 100 pixels and idles the main looper.
     * Work the view posts while being attached has therefore run before the caller checks it.
     */
    private fun <V : View> attach(view: V): V {
        activity.setContentView(view, FrameLayout.LayoutParams(200, 100))
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /**
     * Reads the corner radius that the view's own outline provider writes, without drawing the
     * view.
     */
    private fun outlineRadius(view: View): Float {
        val outline = Outline()
        view.outlineProvider.getOutline(view, outline)
        return outline.radius
    }

    @Test
    fun acrylicSeekBarDrawsProgressInItsColour() {
        val bar = AcrylicSeekBar(activity, attributes(R.attr.progressColor to "#FFFF0000", R.attr.trackColor to "#FF00FF00"))
        bar.progress = 100
        val pixels = render(bar, 200, 60).pixels()
        assertTrue(pixels.any { Color.red(it) > 200 && Color.green(it) < 60 && Color.alpha(it) > 200 })
    }

    @Test
    fun acrylicSwitchDrawsItsStateAndKeepsItsDrawables() {
        val switch = AcrylicSwitch(activity)
        val off = render(switch, 120, 60)
        switch.isChecked = true
        // Ends any state-change animation, so the second render shows the checked look rather than
        // a frame part way through.
        switch.jumpDrawablesToCurrentState()
        assertFalse(off.sameAs(render(switch, 120, 60)))
        assertThrowsIllegalArgument { switch.setThumbDrawable(null) }
    }

    @Test
    fun hueSeekBarDrawsTheHues() {
        val bar = HueSeekBar(activity, attributes(R.attr.strokeColor to "#FF000000"))
        // Each opaque pixel's hue, from 0 to 359, is divided by 60 into one of six buckets; a hue
        // of 200, for example, falls in bucket 3. Seeing at least four buckets shows the bar spans
        // most of the colour wheel.
        val hues = render(bar, 360, 60).pixels().filter { Color.alpha(it) == 255 }
            .map { FloatArray(3).also { hsv -> Color.colorToHSV(it, hsv) }[0].toInt() / 60 }.toSet()
        assertTrue("hues seen: $hues", hues.size >= 4)
    }

    @Test
    fun hueFineTuningBarReportsProgress() {
        val bar = HueFineTuningBar(activity, null)
        var reported = -1
        bar.setOnSeekBarChangeListener(object : HueFineTuningBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: HueFineTuningBar, progress: Int, fromUser: Boolean) { reported = progress }
            override fun onStartTrackingTouch(seekBar: HueFineTuningBar) {}
            override fun onStopTrackingTouch(seekBar: HueFineTuningBar) {}
        })
        val drawn = render(bar, 300, 60)
        // Setting progress from code must reach the listener with the same value. The earlier
        // render must also have drawn something.
        bar.setProgress(40)
        assertEquals(40, reported)
        assertTrue(drawn.pixels().any { Color.alpha(it) > 0 })

        // The track starts after the padding, and so do its hues: 160 at the start of 160..200.
        val padded = HueFineTuningBar(activity, null).apply { setPadding(100, 0, 0, 0); setCentraValue(180, 40, false) }
        // x is the 100 pixels of padding, plus half the selector, plus 2; y is mid-height, 30. The
        // sampled colour in hex is the failure message, so a wrong hue shows what was drawn.
        val start = render(padded, 300, 60).getPixel((100 + padded.selectorSize / 2 + 2).toInt(), 30)
        val hue = FloatArray(3).also { Color.colorToHSV(start, it) }[0]
        assertEquals(Integer.toHexString(start), 160f, hue, 4f)
    }

    @Test
    fun roundedButtonFillsWithItsTint() {
        val button = RoundedButton(activity, attributes(R.attr.backgroundTinta to "#FF0000FF", R.attr.shadow to "false"))
        // The tint is exact at the centre pixel, so nothing such as shading or blending reaches
        // the middle of the button when the shadow is off.
        assertEquals(Color.BLUE, render(button, 200, 100).getPixel(100, 50))
        assertEquals(0f, button.elevation)
    }

    @Test
    fun roundedLayoutsClipToTheirRadius() {
        val frame = attach(RoundedFrameLayout(activity, attributes(R.attr.rx to "10dp", R.attr.shape to "2")))
        // A 10dp radius with shape 2 must come out as 10 times density in pixels. Shapes 0 and 1
        // only need a non-empty outline, because their radius is not checked.
        assertEquals(10 * density, outlineRadius(frame), 0.01f)
        for (shape in listOf("0", "1")) {
            val other = attach(RoundedFrameLayout(activity, attributes(R.attr.shape to shape)))
            assertFalse("shape $shape", Outline().also { other.outlineProvider.getOutline(other, it) }.isEmpty)
        }
        val constraint = attach(RoundedConstraintLayout(activity, attributes(R.attr.rx to "6dp")))
        assertEquals(6 * density, outlineRadius(constraint), 0.01f)
        // Clipping to the outline is what makes the rounded outline cut the layout's children.
        assertTrue(constraint.clipToOutline)
    }

    @Test
    fun progressBarTintTintsItsDrawables() {
        val bar = ProgressBarTint(activity, attributes(R.attr.drawableTint to "#FFFF0000"))
        // PorterDuffColorFilter equality compares colour and mode, so this checks that the tint
        // reached the drawable's current frame as a red SRC_IN filter.
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), bar.indeterminateDrawable.current.colorFilter)
    }

    @Test
    fun fadingLayoutsStartFadedAndDrawTheirChildren() {
        // Both fading layouts are checked the same way. View.draw on the view itself does not
        // apply the view's own alpha, so the red child still fills the centre pixel exactly, even
        // though the layout's alpha is 0.65.
        for (view in listOf(FadingFrameLayout(activity), FadingConstraintLayout(activity))) {
            view.addView(View(activity).apply { setBackgroundColor(Color.RED) }, FrameLayout.LayoutParams(200, 100))
            assertEquals(0.65f, attach(view).alpha)
            assertEquals(Color.RED, render(view, 200, 100).getPixel(100, 50))
        }
    }

    @Test
    fun arrowTurnsIntoSeparator() {
        val view = ArrowToSeparatorAnimatedView(activity)
        val arrow = render(view, 200, 40)
        view.setStatus(1f)
        // Collapsing the bounds to zero makes the next layout in render a size change, so any
        // setup that depends on size runs again with the new status.
        view.layout(0, 0, 0, 0)
        val separator = render(view, 200, 40)
        assertFalse(arrow.sameAs(separator))
        assertTrue(separator.pixels().any { Color.alpha(it) > 0 })
    }

    /** The device's answer for this process: 50 MB of private dirty memory. */
    @Implements(ActivityManager::class)
    class ProcessMemory {
        /**
         * Robolectric runs this in place of the real method for every pid list given. It returns
         * one entry whose field is in kilobytes: 50 * 1024 = 51200 kB, which the monitor must show
         * as 50 MB.
         */
        @Implementation
        fun getProcessMemoryInfo(pids: IntArray): Array<Debug.MemoryInfo> =
            arrayOf(Debug.MemoryInfo().apply { dalvikPrivateDirty = 50 * 1024 })
    }

    @Test
    @Config(shadows = [ProcessMemory::class])
    fun ramMonitorShowsMemoryInUse() {
        // The shadow applies only to this test through @Config. The idle inside attach lets the
        // monitor set its text before it is read.
        val monitor = attach(RamMonitor(activity))
        assertEquals("50 MB", monitor.text.toString())
    }

    @Test
    fun editTextBackEventRunsItsListenerOnBack() {
        val edit = attach(EditTextBackEvent(activity))
        var backs = 0
        edit.setOnEditTextImeBackListener { backs++ }
        // An ACTION_UP back press must be consumed, so onKeyPreIme returns true. The listener is
        // counted only after the looper idles, which lets it be posted rather than called
        // directly.
        assertTrue(edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, backs)
    }

    @Test
    fun switchTintsItsCompoundDrawables() {
        val switch = SwitchViewCompat(activity, attributes(
            R.attr.drawableStart to "@android:drawable/ic_delete", R.attr.drawableTint to "#FF00FF00"))
        // The start drawable may sit in the relative slot or the absolute one, so the relative
        // slot is tried first. The green tint must then show up as at least one pixel of exact
        // green.
        val start = switch.compoundDrawablesRelative[0] ?: switch.compoundDrawables[0]
        assertNotNull(start)
        val drawn = render(switch, 200, 80).pixels()
        assertTrue(drawn.any { it == Color.GREEN })
    }

    @Test
    fun videoTextureViewPlaysAndPausesWithItsActivity() {
        val uri = Uri.parse("file:///video.mp4")
        // Registers the URI as media 1000 ms long with no preparation delay, so the shadow player
        // can prepare it. The next line captures the shadow of the player the view creates.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), ShadowMediaPlayer.MediaInfo(1000, 0))
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        val view = attach(VideoTextureView(activity))
        var ready = false
        view.setOnVideoReady { ready = true }
        view.loadAndStart(uri)
        // 200 ms of looper time lets preparation finish and the ready callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(ready)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        controller.pause()
        assertEquals(ShadowMediaPlayer.State.PAUSED, player!!.state)
        controller.resume()
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        // The controller steps through the lifecycle in order, so pause and stop come before
        // destroy. After destroy the player must be in END, its released state.
        controller.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
    }

    /**
     * Returns only if the block throws IllegalArgumentException. A normal return fails with
     * AssertionError, and any other exception escapes and fails the test on its own.
     */
    private fun assertThrowsIllegalArgument(block: () -> Unit) {
        try {
            block()
        } catch (e: IllegalArgumentException) {
            return
        }
        throw AssertionError("no IllegalArgumentException")
    }
}
