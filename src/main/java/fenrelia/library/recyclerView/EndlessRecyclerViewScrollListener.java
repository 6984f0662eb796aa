package fenrelia.library.recyclerView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener for RecyclerView.
 * Handles "load-more" logic when scrolling to bottom of the view.
 *
 * It calls "load-more" of observer when scrolling down is postponed for "visibleThreshold" items more than "total" items.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    /**
     * Set by exactly one of the constructors; onScrolled picks its lookup by the runtime type of
     * this manager.
     */
    RecyclerView.LayoutManager mLayoutManager;

    /**
     * Constructor. Sets layout manager for scroll listener.
     * @param gridLayoutManager grid layout manager for the recycler view
     */
    public EndlessRecyclerViewScrollListener(GridLayoutManager gridLayoutManager) {
        mLayoutManager = gridLayoutManager;
        // For grids the threshold is counted in rows: with 5 rows and 3 spans it becomes 15 items.
        visibleThreshold = visibleThreshold * gridLayoutManager.getSpanCount();
    }

    /**
     * Constructor. Sets layout manager for scroll listener.
     * @param linearLayoutManager linear layout manager for the recycler view
     */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager linearLayoutManager) {
        mLayoutManager = linearLayoutManager;
    }

    /**
     * Constructor. Sets layout manager for scroll listener.
     * @param staggeredGridLayoutManager staggered layout manager for the recycler view
     */
    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager staggeredGridLayoutManager) {
        mLayoutManager = staggeredGridLayoutManager;
        visibleThreshold = visibleThreshold * staggeredGridLayoutManager.getSpanCount();
    }

    /**
     * Returns the largest position among the spans, or 0 if the array is empty.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            }
            else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    /**
     * Scroll listener of recycler view
     * @param view recycler view
     * @param dx delta scroll x
     * @param dy delta scroll y
     */
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItemPosition = 0;

        // StaggeredGridLayoutManager is checked first. GridLayoutManager extends
        // LinearLayoutManager, so it must come before the linear branch, even though both call the
        // same method.
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mLayoutManager;
            int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
            lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManager;
            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        }

        // If the dataset shrank, reset the current page and the total item count.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = 0;
            this.previousTotalItemCount = totalItemCount;
        }

        // If it’s still loading and the dataset count has grown, update the total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            // Loading stays true here, so the caller must call setLoading(false) once new data has
            // arrived, or onLoadMore will never fire again.
            loading = true;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    // Call when app is now loading or not loading
    public void setLoading(boolean load) {
        loading = load;
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
