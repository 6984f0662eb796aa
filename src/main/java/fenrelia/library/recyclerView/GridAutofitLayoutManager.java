package fenrelia.library.recyclerView;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid that sets its span count to how many columns of the given width fit in the available width,
 * or in the height when scrolling horizontally.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private int mColumnWidth;

    private boolean mColumnWidthChanged = true;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        // Initially set spanCount to 1, will be changed automatically later.
        super(context, 1);
        mColumnWidth = checkedColumnWidth(columnWidth);
    }

    public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
        // Initially set spanCount to 1, will be changed automatically later.
        super(context,1, orientation, reverseLayout);
        mColumnWidth = checkedColumnWidth(columnWidth);
    }

    private int checkedColumnWidth(int columnWidth) {
        if (columnWidth <= 0) {
            // Zero is rejected too, because it would cause a division by zero in onLayoutChildren.
            throw new RuntimeException("Column width can't be negative");
        }
        return columnWidth;
    }

    public void setColumnWidth(int newColumnWidth) {
        // Widths that are zero or negative, or equal to the current one, are ignored here instead
        // of throwing.
        if (newColumnWidth > 0 && newColumnWidth != mColumnWidth) {
            mColumnWidth = newColumnWidth;
            mColumnWidthChanged = true;
        }
    }

    /**
     * We override onLayoutChildren(Recycler recycler, State state) method in order to calculate number of
     * spans required for the current view size, and then set that number to LayoutManager.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Change spanCount before onLayoutChildren gets called
        if (state.getItemCount() == 1) {
            // edge case, span count is 1, set spancount to 1 regardless:
            setSpanCount(1);
            // Forces the span count to be worked out again once there is more than one item.
            mColumnWidthChanged = true;
        } else if (mColumnWidthChanged && mColumnWidth > 0 && getWidth() > 0 && getHeight() > 0) {
            int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }
            // we got total space for items, add a number of columns to get a new span count:
            setSpanCount(Math.max(1, totalSpace / mColumnWidth));
            mColumnWidthChanged = false;
            /*
             * mColumnWidthChanged used in order not to perform that expensive calculation every time.
             * (Consider just scroll of a recycler view which fires onLayoutChildren() over and over)
             */
        }
        super.onLayoutChildren(recycler, state);
    }

}
