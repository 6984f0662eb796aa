package fenrelia.library.recyclerView

import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fenrelia.library.drawables.ScrollbarDrawable
import fenrelia.library.ext.awaitAnimationFrame
import fenrelia.library.utils.ViewUtils
import fenrelia.library.utils.tool
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Returns the child index whose center is closest to (x, y) when within threshold, else the last
 * child index.
 */
fun RecyclerView.findNearestPosition(
    x: Int,
    y: Int,
    threshold: Int,
    tmpRect: Rect? = null,
): Int {
    // A caller-supplied rect avoids an allocation per call; it is overwritten for every child.
    val rect = tmpRect ?: Rect()
    val points = List(childCount) {
        with (ViewUtils.computeViewPosition(getChildAt(it), rect)) {
            Point(centerX(), centerY())
        }
    }
    val distances = points.map {
        tool.calculateEuclideanDistance(
            x1 = it.x,
            y1 = it.y,
            x2 = x,
            y2 = y,
        )
    }.toLongArray()
    // A recycler view with no children has no position.
    val distance = distances.minOrNull() ?: return RecyclerView.NO_POSITION
    // The result is a child index, not an adapter position. With children at distances 40, 12 and
    // 90 and a threshold of 20 the result is 1, while a threshold of 10 gives 2, the last child.
    return if (distance < threshold) {
        distances.indexOf(distance)
    } else {
        // returns the last position
        distances.size - 1
    }
}

fun RecyclerView.findOverlayingPosition(
    x: Int,
    y: Int,
    threshold: Int,
    tmpRect: Rect? = null,
): Int? {
    val rect = tmpRect ?: Rect()
    val points = List(childCount) {
        with (ViewUtils.computeViewPosition(getChildAt(it), rect)) {
            Point(centerX(), centerY())
        }
    }
    val distances = points.map {
        tool.calculateEuclideanDistance(
            x1 = it.x,
            y1 = it.y,
            x2 = x,
            y2 = y,
        )
    }.toLongArray()
    // A recycler view with no children has no position.
    val distance = distances.minOrNull() ?: return null
    // The result is a child index, or null when even the closest center is at least threshold
    // away.
    return if (distance < threshold) {
        distances.indexOf(distance)
    } else {
        // returns no position
        null
    }
}

fun RecyclerView.setScrollbarColor(scrollbarColor: Int, gravity: Int) {
    val drawable = ScrollbarDrawable(
        context,
        scrollbarColor,
        1f,
        gravity,
    )
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        verticalScrollbarThumbDrawable = drawable
    } else {
        // Older platforms have no public setter, so the thumb is replaced through reflection
        try {
            val viewScrollCache = with(View::class.java) {
                getDeclaredField("mScrollCache")
            }
            viewScrollCache.isAccessible = true
            // Throws when the view has no scroll cache yet; the catch below swallows this, leaving
            // the default thumb.
            val scrollCache = viewScrollCache.get(this)!!

            val scrollBar = with(scrollCache.javaClass) {
                this.getDeclaredField("scrollBar")
            }
            scrollBar.isAccessible = true
            val scrollBarInstance = scrollBar.get(
                scrollCache
            )!!

            val verticalThumbDrawable = with(scrollBarInstance.javaClass) {
                this.getDeclaredMethod("setVerticalThumbDrawable", Drawable::class.java)
            }
            verticalThumbDrawable.isAccessible = true
            verticalThumbDrawable.invoke(
                scrollBarInstance,
                drawable
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Suspends until the next animation frame, then until this recycler view is not scrolling.
 */
suspend fun RecyclerView.awaitScrollEnd() {
    // Waiting one frame lets a scroll started just before this call be reflected in scrollState.
    awaitAnimationFrame()
    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
        // We're not scrolling
        return
    }

    suspendCancellableCoroutine { continuation ->
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The listener removes itself so it resumes the continuation only once.
                    recyclerView.removeOnScrollListener(this)
                    continuation.resume(Unit)
                }
            }
        }
        // Removing the listener on cancellation keeps it from outliving the caller.
        continuation.invokeOnCancellation {
            removeOnScrollListener(listener)
        }
        addOnScrollListener(listener)
    }
}

/**
 * A method which await for the the given [itemId] to be present in the adapter.
 *
 * @param itemId The ID to look for
 * @param findItemIdPosition Finds the current position for the given [itemId], negative if absent
 * @return The adapter position of the item with the given [itemId]
 */
suspend fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.awaitItemIdExists(
    itemId: Long,
    findItemIdPosition: (Long) -> Int,
): Int {
    val itemPosition = findItemIdPosition(itemId)
    return if (itemPosition >= 0) {
        itemPosition
    } else {
        // The observer is registered only after the first lookup fails, so an insertion landing
        // between the two is missed and the wait goes on until a later insertion brings the same
        // ID.
        suspendCancellableCoroutine { cont ->
            val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    for (i in positionStart until positionStart + itemCount) {
                        if (getItemId(i) == itemId) {
                            unregisterAdapterDataObserver(this)
                            cont.resume(i)
                        }
                    }
                }

                // A full data-set change carries no range, so the item is looked up again.
                override fun onChanged() {
                    val position = findItemIdPosition(itemId)
                    if (position >= 0) {
                        unregisterAdapterDataObserver(this)
                        cont.resume(position)
                    }
                }
            }
            cont.invokeOnCancellation {
                unregisterAdapterDataObserver(adapterDataObserver)
            }
            registerAdapterDataObserver(adapterDataObserver)
        }
    }
}
