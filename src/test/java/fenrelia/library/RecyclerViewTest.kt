/*
 * Drives the fenrelia.library RecyclerView helpers inside a real RecyclerView under Robolectric:
 * AsyncDiffUtil, the endless scroll listener, click and touch reporting, the grid layout managers
 * and the position, scrollbar and await extensions. The recycler helper fixes a 300 × 200 size and
 * lays it out at once, and each item of the small Adapter is 50 px tall, so rows sit at y 0, 50,
 * 100 and 150 and four are visible. Results that arrive from other threads or later on the main
 * looper are awaited with idleUntil, which polls with a five-second limit.
 */
package fenrelia.library

import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import fenrelia.library.drawables.ScrollbarDrawable
import fenrelia.library.recyclerView.AsyncDiffUtil
import fenrelia.library.recyclerView.EndlessRecyclerViewScrollListener
import fenrelia.library.recyclerView.GenericOnItemTouchListener
import fenrelia.library.recyclerView.GenericViewHolder
import fenrelia.library.recyclerView.GridAutofitLayoutManager
import fenrelia.library.recyclerView.LockableGridLayoutManager
import fenrelia.library.recyclerView.awaitItemIdExists
import fenrelia.library.recyclerView.awaitScrollEnd
import fenrelia.library.recyclerView.findNearestPosition
import fenrelia.library.recyclerView.findOverlayingPosition
import fenrelia.library.recyclerView.setScrollbarColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecyclerViewTest {
    /**
     * Every test gets its own activity, since JUnit makes a new instance for each test.
     */
    private val activity = Robolectric.buildActivity(ThemedActivity::class.java).setup().get()

    /**
     * count is mutable so a test can grow the list before notifying; every holder shares one
     * Clicks listener, which records the positions it is given.
     */
    private class Adapter(var count: Int, val itemHeight: Int = 50) : RecyclerView.Adapter<GenericViewHolder.TypedViewHolder<View>>() {
        val listener = Clicks()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            GenericViewHolder.TypedViewHolder(View(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            }).apply { setClickListener(listener) }
        override fun onBindViewHolder(holder: GenericViewHolder.TypedViewHolder<View>, position: Int) {}
        override fun getItemCount() = count
    }

    private class Clicks : GenericViewHolder.ItemClickListenerAdapter() {
        val clicked = mutableListOf<Int>()
        override fun onClick(view: View, position: Int) { clicked += position }
    }

    private fun recycler(adapter: Adapter, manager: RecyclerView.LayoutManager = LinearLayoutManager(activity)): RecyclerView {
        val recycler = RecyclerView(activity)
        recycler.layoutManager = manager
        recycler.adapter = adapter
        activity.setContentView(recycler, FrameLayout.LayoutParams(300, 200))
        // Measuring and laying out by hand at 300 × 200 creates the child views now, without
        // waiting for a frame.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 300, 200)
        return recycler
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Idles the main looper for posted results and sleeps briefly so work on other threads can
        // post them; fails after five seconds.
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun asyncDiffUtilInsertsThenDispatchesTheDifference() {
        val events = mutableListOf<String>()
        val callback = object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) { events += "insert $position $count" }
            override fun onRemoved(position: Int, count: Int) { events += "remove $position $count" }
            override fun onMoved(fromPosition: Int, toPosition: Int) { events += "move $fromPosition $toPosition" }
            override fun onChanged(position: Int, count: Int, payload: Any?) { events += "change $position $count" }
        }
        val items = object : DiffUtil.ItemCallback<String>() {
            // Items count as the same when their first letters match, so "c" and "c2" are one item
            // with changed contents.
            override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem[0] == newItem[0]
            override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        }
        val diff = AsyncDiffUtil(items, callback, CoroutineScope(Job()))
        var done = false
        diff.update(listOf("a", "b", "c")) { done = true }
        // The completion lambda has no other reference and still runs.
        System.gc()
        idleUntil { done }
        // The first update from an empty list is one insertion of all three items.
        assertEquals(listOf("insert 0 3"), events)
        done = false
        diff.update(listOf("a", "c2")) { done = true }
        idleUntil { done }
        assertEquals(listOf("a", "c2"), diff.current())
        // From a, b, c to a, c2: item c at index 2 is reported as changed before b at index 1 is
        // removed, so the removal does not shift the changed index.
        assertEquals(listOf("insert 0 3", "change 2 1", "remove 1 1"), events)
        done = false
        // A null list empties the data, which arrives as one removal of both items.
        diff.update(null) { done = true }
        idleUntil { done }
        assertEquals(listOf("remove 0 2"), events.drop(3))
        assertTrue(diff.current().isEmpty())
        diff.stop()
    }

    @Test
    fun endlessScrollListenerAsksForTheNextPageNearTheEnd() {
        val adapter = Adapter(6)
        val manager = LinearLayoutManager(activity)
        val recycler = recycler(adapter, manager)
        val pages = mutableListOf<Int>()
        val listener = object : EndlessRecyclerViewScrollListener(manager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) { pages += page }
        }
        // Nothing is asked for while the listener still counts as loading, and again after
        // setLoading(true).
        listener.onScrolled(recycler, 0, 10)
        assertEquals("nothing while the first page loads", listOf<Int>(), pages)
        listener.setLoading(false)
        listener.onScrolled(recycler, 0, 10)
        // With six items and four visible, a scroll while not loading asks for page 1.
        assertEquals(listOf(1), pages)
        listener.setLoading(true)
        listener.onScrolled(recycler, 0, 10)
        assertEquals(listOf(1), pages)
        adapter.count = 40
        listener.setLoading(false)
        listener.onScrolled(recycler, 0, 10)
        // Growing the adapter to 40 items leaves the visible rows far from the end, so no page 2
        // is asked for.
        assertEquals("far from the end of 40 items", listOf(1), pages)
    }

    @Test
    fun viewHolderAndItemTouchListenerReportPositions() {
        val adapter = Adapter(3)
        val recycler = recycler(adapter)
        // Child 1 is the second row; its click reaches the adapter's shared listener as position
        // 1.
        recycler.getChildAt(1).performClick()
        assertEquals(listOf(1), adapter.listener.clicked)

        val clicks = mutableListOf<Int>()
        val touch = object : GenericOnItemTouchListener(recycler) {
            override fun onClick(view: View, position: Int): Boolean { clicks += position; return true }
            override fun onLongClick(view: View, position: Int) { clicks += -position }
        }
        val time = SystemClock.uptimeMillis()
        // y 120 falls in the third row, y 100 to 150, which is position 2.
        touch.onInterceptTouchEvent(recycler, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 120f, 0))
        assertTrue(recycler.getChildAt(2).isPressed)
        touch.onInterceptTouchEvent(recycler, MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 120f, 0))
        assertFalse(recycler.getChildAt(2).isPressed)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Once the looper is advanced a second, the click is reported with position 2.
        assertEquals(listOf(2), clicks)

        // A double tap released at once, then a long press: the long press is reported.
        val t = SystemClock.uptimeMillis()
        for (down in listOf(t, t + 100)) {
            touch.onInterceptTouchEvent(recycler, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 120f, 0))
            touch.onInterceptTouchEvent(recycler, MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10f, 120f, 0))
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val press = SystemClock.uptimeMillis()
        touch.onInterceptTouchEvent(recycler, MotionEvent.obtain(press, press, MotionEvent.ACTION_DOWN, 10f, 120f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The test's onLongClick records the negated position, so -2 is the long press; the double
        // tap added nothing.
        assertEquals(listOf(2, -2), clicks)
    }

    @Test
    fun gridLayoutManagersFitColumnsAndLock() {
        val autofit = GridAutofitLayoutManager(activity, 100)
        recycler(Adapter(10), autofit)
        // A 300 px wide recycler with a 100 px column width gets 3 spans.
        assertEquals(3, autofit.spanCount)
        try {
            GridAutofitLayoutManager(activity, 0)
            throw AssertionError("a zero column width was taken")
        } catch (expected: RuntimeException) {
        }
        val lockable = LockableGridLayoutManager(activity, 2)
        recycler(Adapter(10), lockable)
        // Ten 50 px rows overflow the 200 px height, so vertical scrolling is possible until it is
        // turned off.
        assertTrue(lockable.canScrollVertically())
        lockable.setScrollingEnabled(false)
        assertFalse(lockable.canScrollVertically())
    }

    @Test
    fun extensionsFindPositionsAndSetTheScrollbar() {
        val recycler = recycler(Adapter(4))
        val (left, top) = IntArray(2).also { recycler.getLocationOnScreen(it) }
        // The point is 80 px below the top, inside row 1; with 5 instead of 30 as the last
        // argument the answer becomes 3.
        assertEquals(1, recycler.findNearestPosition(left + 150, top + 80, 30))
        assertEquals(3, recycler.findNearestPosition(left + 150, top + 80, 5))
        // y 125 lies inside row 2; y 100 lies on the border of rows 1 and 2 and gives no position.
        assertEquals(2, recycler.findOverlayingPosition(left + 150, top + 125, 30))
        assertNull(recycler.findOverlayingPosition(left + 150, top + 100, 5))
        recycler.setScrollbarColor(0xFFFF0000.toInt(), Gravity.END)
        assertTrue(recycler.verticalScrollbarThumbDrawable is ScrollbarDrawable)
        // A recycler with no adapter and no layout manager gives NO_POSITION.
        assertEquals(RecyclerView.NO_POSITION, RecyclerView(activity).findNearestPosition(0, 0, 30))

        // An item that arrives with a full data-set change ends the wait.
        val adapter = Adapter(4)
        var found = -1
        // The lambda reports position 4 only once the adapter holds more than four items.
        CoroutineScope(Dispatchers.Main).launch { found = adapter.awaitItemIdExists(7L) { if (adapter.count > 4) 4 else -1 } }
        // Idling lets the coroutine start and suspend before the data changes.
        shadowOf(Looper.getMainLooper()).idle()
        adapter.count = 5
        adapter.notifyDataSetChanged()
        idleUntil { found == 4 }
    }

    @Test
    fun awaitScrollEndResumesOnceScrollingStops() {
        val recycler = recycler(Adapter(40))
        // 400 px of a 2000 px list, 40 rows of 50, keeps the recycler scrolling when the wait
        // starts.
        recycler.smoothScrollBy(0, 400)
        var ended = false
        CoroutineScope(Dispatchers.Main).launch {
            recycler.awaitScrollEnd()
            ended = true
        }
        idleUntil { ended }
        // The wait ends only once the scroll state is back to idle.
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, recycler.scrollState)
    }
}
