package fenrelia.library.recyclerView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * GridLayoutManager whose vertical scrolling can be switched off at runtime, for example while
 * dragging items.
 */
public class LockableGridLayoutManager extends GridLayoutManager {
    private boolean isScrollingEnabled = true;

    public LockableGridLayoutManager(Context context, int spanCount) {
        super(context,spanCount);
    }

    public LockableGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context,spanCount, orientation, reverseLayout);
    }

    public LockableGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollingEnabled(boolean flag) {
        this.isScrollingEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return isScrollingEnabled && super.canScrollVertically();
    }
}
