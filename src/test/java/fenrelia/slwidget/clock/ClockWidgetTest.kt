/*
 * Robolectric tests that drive the clock widget from placement to removal. Widgets are placed
 * through the shadow AppWidgetManager, and runJobs then runs the WidgetJobService starts they
 * queued so the views get drawn. The tests then check the rendered bitmaps, the click broadcasts,
 * redraws on resize and time tick, the title the configure screen saves, and the stopping of the
 * job service. Each view check needs runJobs first, because nothing is drawn until the queued jobs
 * run.
 */
package fenrelia.slwidget.clock

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ClockWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(app)
    private val provider = ComponentName(app, MyWidgetProvider::class.java)

    /** Plays the job runner: runs each job the dispatcher handed to the device. */
    private fun runJobs(): Int {
        // Each nextStartedService call pops one queued start, so the loop ends and returns the
        // count once the queue is empty. startId is the running count, so the first job gets 1.
        var jobs = 0
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return jobs
            assertEquals(WidgetJobService::class.java.name, intent.component!!.className)
            Robolectric.buildService(WidgetJobService::class.java, intent).create().startCommand(0, ++jobs)
        }
    }

    /**
     * Returns the ids of the new widgets, each inflated from R.layout.clock.
     */
    private fun place(count: Int): IntArray = shadowOf(manager).createWidgets(MyWidgetProvider::class.java, R.layout.clock, count)

    /**
     * The cast fails the test if the time view holds anything but a BitmapDrawable.
     */
    private fun time(widget: Int) = (shadowOf(manager).getViewFor(widget).findViewById<ImageView>(R.id.time).drawable as BitmapDrawable).bitmap

    /**
     * set leaves seconds and milliseconds at their current values; only the fields given change.
     */
    private fun date(hour: Int, minute: Int, day: Int = 1) = Calendar.getInstance().apply { set(2026, 4, day, hour, minute) }.time

    @Test
    fun placedWidgetsShowTimeAndDateAndTakeClicks() {
        val ids = place(2)
        // Each placed widget queues one job, so two widgets give 2.
        assertEquals(2, runJobs())
        for (id in ids) {
            val view = shadowOf(manager).getViewFor(id)
            val date = view.findViewById<ImageView>(R.id.date).drawable as BitmapDrawable
            assertTrue(time(id).width > 0 && date.bitmap.width > 0)
            assertEquals(View.GONE, view.findViewById<View>(R.id.weather).visibility)
            view.findViewById<View>(R.id.time).performClick()
            view.findViewById<View>(R.id.date).performClick()
        }
        // Each widget was clicked once on time and once on date, so two widgets give two
        // broadcasts of each action.
        val actions = shadowOf(app).broadcastIntents.map { it.action }
        assertEquals(2, actions.count { it == MyWidgetProvider.ACTION_CLICK_TIME })
        assertEquals(2, actions.count { it == MyWidgetProvider.ACTION_CLICK_DATE })
    }

    @Test
    fun resizeAndTimeTickRedraw() {
        // Forces a fresh view object on every update, so assertNotSame can detect a redraw.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true)
        val id = place(1)[0]
        runJobs()
        val first = shadowOf(manager).getViewFor(id)
        // Changing the options must queue exactly one job for this widget.
        manager.updateAppWidgetOptions(id, Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320) })
        assertEquals(1, runJobs())
        val resized = shadowOf(manager).getViewFor(id)
        assertNotSame(first, resized)
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        // The tick is delivered on the main looper, so it must be idled before the view is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(resized, shadowOf(manager).getViewFor(id))
    }

    @Test
    fun clockRenderFormatsHoursMinutesAndDate() {
        // Shadows the outer time helper: it sets the 12/24-hour setting, then renders a fresh
        // bitmap.
        fun time(hour: Int, minute: Int, is24: Boolean): android.graphics.Bitmap {
            ShadowSettings.set24HourTimeFormat(is24)
            return ClockRender(app).createBitmapTime(0, 0, date(hour, minute))
        }
        assertFalse("13 in 24-hour format, 01 in 12-hour format", time(13, 5, true).sameAs(time(13, 5, false)))
        // 01:05 in 24-hour format draws the same pixels as 13:05 in 12-hour format.
        assertTrue(time(1, 5, true).sameAs(time(13, 5, false)))
        assertFalse(time(13, 5, true).sameAs(time(13, 6, true)))

        val render2 = ClockRender(app)
        val long = render2.createBitmapDate(0, 0, app, date(9, 0, 30))
        // The copy keeps day 30's pixels, since the reused bitmap is redrawn in place below.
        val longCopy = long.copy(android.graphics.Bitmap.Config.ARGB_8888, false)
        // Day 2 is shorter than day 30, so it fits in the bitmap already made.
        assertSame("a shorter date reuses the bitmap", long, render2.createBitmapDate(0, 0, app, date(9, 0, 2)))
        assertTrue("the same day at another hour draws the same", longCopy.sameAs(render2.createBitmapDate(0, 0, app, date(18, 0, 30))))
        // A fresh render, so the first size comes from the short day-1 text.
        val wider = ClockRender(app)
        val short = wider.createBitmapDate(0, 0, app, date(9, 0, 1))
        assertNotSame("a longer date needs a larger bitmap", short, wider.createBitmapDate(0, 0, app, date(9, 0, 27)))
    }

    @Test
    fun configureScreenSavesTheTitleOrIsCancelledByBack() {
        // Saved before launch, so the activity shows it when it opens.
        NewAppWidgetConfigureActivity.saveTitlePref(app, 7, "Kitchen")
        val intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
        val activity = Robolectric.buildActivity(NewAppWidgetConfigureActivity::class.java, intent).setup().get()
        val title = activity.findViewById<EditText>(R.id.appwidget_text)
        assertEquals("Kitchen", title.text.toString())
        // Opening the configure screen for a widget starts the job service.
        assertEquals(WidgetJobService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // A second screen for the same widget, cancelled with back while the first stays open.
        val cancelled = Robolectric.buildActivity(NewAppWidgetConfigureActivity::class.java, intent).setup().get()
        cancelled.onBackPressed()
        assertNotNull(cancelled.findViewById<ImageView>(R.id.time).drawable)
        assertNotNull(cancelled.findViewById<ImageView>(R.id.weather).drawable)
        assertTrue(cancelled.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)

        // Edits the first screen, which was not cancelled; the add button saves the title and
        // returns RESULT_OK with the widget id.
        title.setText("Hall")
        activity.findViewById<View>(R.id.add_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(7, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertEquals("Hall", NewAppWidgetConfigureActivity.loadTitlePref(app, 7))
        // A widget with no saved title falls back to the string resource.
        assertEquals(app.getString(R.string.appwidget_text), NewAppWidgetConfigureActivity.loadTitlePref(app, 8))
    }

    @Test
    fun configureScreenWithoutWidgetStaysCancelled() {
        // With no widget id in the intent, nothing is saved and no job starts.
        val activity = Robolectric.buildActivity(NewAppWidgetConfigureActivity::class.java).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun deletingAWidgetRemovesOnlyItsTitleAndKeepsTheJob() {
        val ids = place(2)
        runJobs()
        ids.forEach { NewAppWidgetConfigureActivity.saveTitlePref(app, it, "t$it") }
        MyWidgetProvider().onDeleted(app, intArrayOf(ids[0]))
        assertEquals(app.getString(R.string.appwidget_text), NewAppWidgetConfigureActivity.loadTitlePref(app, ids[0]))
        assertEquals("t${ids[1]}", NewAppWidgetConfigureActivity.loadTitlePref(app, ids[1]))
        // The other widget still exists, so the job service keeps running.
        assertNull("widgets remain", shadowOf(app).nextStoppedService)
    }

    @Test
    fun withNoWidgetLeftTheJobIsCancelled() {
        // onUpdate schedules the job first; the driver only stops a service for a tag it has
        // scheduled.
        MyWidgetProvider().onUpdate(app, manager, intArrayOf(5))
        MyWidgetProvider().onDeleted(app, intArrayOf(5))
        assertEquals(WidgetJobService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        MyWidgetProvider().onUpdate(app, manager, intArrayOf(6))
        // onDisabled also cancels the job, after the new one from onUpdate.
        MyWidgetProvider().onDisabled(app)
        assertEquals(WidgetJobService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
