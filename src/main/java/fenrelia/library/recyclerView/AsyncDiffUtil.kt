/*
 * Keeps a RecyclerView's list in step with each new list by working out the changes off the main
 * thread and reporting them to a ListUpdateCallback. update() stores the completion lambda and
 * sends a Clear or Insert operation to a conflated actor on Dispatchers.CpuIntensive. For each
 * operation the actor inserts everything when no list is held, skips equal lists, and otherwise
 * diffs on Dispatchers.Default. The new list and change events are then published together on the
 * main thread. The shared fields list, readOnlyList and onCompleteRef are written on Main, and the
 * completion stored at that moment runs on Main after every operation.
 */
package fenrelia.library.recyclerView

import android.util.Log
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import fenrelia.library.ext.CpuIntensive
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.withContext

/**
 * coroutineScope owns the actor, so cancelling the scope ends all further processing.
 */
class AsyncDiffUtil<T> constructor(
    private val itemCallback: DiffUtil.ItemCallback<T>,
    private val listUpdateCallback: ListUpdateCallback,
    coroutineScope: CoroutineScope
) {

    /**
     * Wraps the adapter in SimpleUpdateCallback, so each reported change becomes the matching
     * adapter notify call.
     */
    constructor(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>,
                itemCallback: DiffUtil.ItemCallback<T>,
                coroutineScope: CoroutineScope
    ) : this(
        itemCallback,
        SimpleUpdateCallback(adapter),
        coroutineScope
    )


    /**
     * Insert holds a star-projected list, which the actor casts back to List<T>.
     */
    sealed class UpdateListOperation {
        object Clear : UpdateListOperation()
        data class Insert(val newList: List<*>) : UpdateListOperation()
    }

    // Conflated: only the latest pending operation is processed.
    private val updateActor = coroutineScope.actor<UpdateListOperation>(
        context = Dispatchers.CpuIntensive,
        capacity = Channel.CONFLATED,
    ) {
        // Operations are handled one at a time, so a diff never overlaps another. The isActive
        // check stops work once the scope is cancelled.
        consumeEach { operation ->
            if (!isActive) return@actor

            // Read once, so the comparison and the diff both see the same old list.
            val currentList = list

            when (operation) {
                is UpdateListOperation.Insert -> {
                    if (currentList != null) {
                        // This is element-wise List equality. For example, a new list [a, b]
                        // against a held [a, b] sends no events, but the completion still runs.
                        if (currentList != operation.newList) {
                            update(
                                newList = operation.newList as List<T>,
                                callback = diffUtilCallback(
                                    oldList = currentList,
                                    newList = operation.newList as List<T>,
                                    callback = itemCallback
                                )
                            )
                        }
                    } else {
                        // This path is taken for the first list, or after a Clear. A 3-item list
                        // reports onInserted(0, 3).
                        insert(operation.newList as List<T>)
                    }
                }
                UpdateListOperation.Clear -> {
                    if (currentList != null) {
                        // A Clear with no held list reports nothing.
                        clear(currentList.size)
                    }
                }
            }

            withContext(Dispatchers.Main) {
                onCompleteRef?.invoke()
            }
        }
    }

    fun current(): List<T> = readOnlyList

    private var readOnlyList: List<T> = emptyList()
    private var list: List<T>? = null
    private var onCompleteRef: (() -> Unit)? = null

    /**
     * A null list means clear. On a conflated channel, a newer offer replaces any operation still
     * waiting, so only the latest list gets diffed.
     */
    fun update(newList: List<T>?, onComplete: (() -> Unit)? = null) {
        // The caller's lambda is held until the operation is done, even with no other reference.
        onCompleteRef = onComplete

        if (newList == null) {
            updateActor.offer(UpdateListOperation.Clear)
        } else {
            updateActor.offer(UpdateListOperation.Insert(newList = newList))
        }
    }

    /**
     * Setting list to null sends the next Insert down the full-insert path instead of a diff.
     */
    private suspend fun clear(size: Int) = withContext(Dispatchers.Main) {
        list = null
        readOnlyList = emptyList()
        listUpdateCallback.onRemoved(0, size)
    }

    private suspend fun insert(newList: List<T>) = withContext(Dispatchers.Main) {
        list = newList
        readOnlyList = Collections.unmodifiableList(newList)
        listUpdateCallback.onInserted(0, newList.size)
    }

    /**
     * calculateDiff is run with move detection on. The isActive check after it keeps a cancelled
     * scope from publishing a stale result.
     */
    private suspend fun update(newList: List<T>, callback: DiffUtil.Callback) {
        withContext(Dispatchers.Default) {
            val result = DiffUtil.calculateDiff(callback, true)
            if (!isActive) return@withContext
            latch(newList, result)
        }
    }

    /**
     * The fields are swapped in the same main-thread block that dispatches, so the adapter already
     * reads the new data when it is notified.
     */
    private suspend fun latch(newList: List<T>, result: DiffUtil.DiffResult) {
        withContext(Dispatchers.Main) {
            list = newList
            readOnlyList = Collections.unmodifiableList(newList)
            result.dispatchUpdatesTo(listUpdateCallback)
        }
    }

    /**
     * Closing the channel lets consumeEach finish any operation already received and then ends the
     * actor.
     */
    fun stop() {
        updateActor.close()
    }

    private fun diffUtilCallback(
        oldList: List<T>,
        newList: List<T>,
        callback: DiffUtil.ItemCallback<T>
    ) =
        object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            // Two nulls count as the same item, while one null counts as different. Any exception
            // thrown while comparing also counts as different.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                try {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    return if (oldItem != null && newItem != null) {
                        callback.areItemsTheSame(oldItem, newItem)
                    } else {
                        oldItem == null && newItem == null
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            // DiffUtil calls this only for pairs where areItemsTheSame returned true. That method
            // returns false for a null and non-null pair, so such a pair does not reach the last
            // branch through DiffUtil.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldList[oldItemPosition]
                val newItem = newList[newItemPosition]
                return if (oldItem != null && newItem != null) {
                    callback.areContentsTheSame(oldItem, newItem)
                } else if (oldItem == null && newItem == null) {
                    true
                } else {
                    throw AssertionError()
                }
            }
        }

    /**
     * Logs each range event and forwards it unchanged to the matching adapter notify method.
     */
    class SimpleUpdateCallback(
        private val adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    ) : ListUpdateCallback {
        val TAG = "SimpleUpdateCallback"

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            Log.d(
                TAG,
                "onChanged() called with: position = [$position], count = [$count], payload = [$payload]"
            )
            adapter.notifyItemRangeChanged(position, count, payload)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            Log.d(
                TAG,
                "onMoved() called with: fromPosition = [$fromPosition], toPosition = [$toPosition]"
            )
            adapter.notifyItemMoved(fromPosition, toPosition)
        }

        override fun onInserted(position: Int, count: Int) {
            Log.d(TAG, "onInserted() called with: position = [$position], count = [$count]")
            adapter.notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            Log.d(TAG, "onRemoved() called with: position = [$position], count = [$count]")
            adapter.notifyItemRangeRemoved(position, count)
        }
    }
}
