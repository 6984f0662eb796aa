/*
 * Text view that shows memory in use in megabytes and refreshes it on a timer while attached.
 * Attaching starts the loop, each update reschedules itself, and detaching cancels it.
 */
package fenrelia.library.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import fenrelia.library.utils.tool;

public class RamMonitor extends AppCompatTextView {

    private static final int DEFAULT_UPDATE_PERIOD = 10000;
    /**
     * Delay in milliseconds between refreshes; a new value takes effect from the next scheduled
     * run.
     */
    private int updatePeriod = DEFAULT_UPDATE_PERIOD;

    public RamMonitor(Context context) {
        super(context);
    }

    public RamMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RamMonitor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUpdatePeriod(int period) {
        this.updatePeriod = period;
    }

    private void update() {
        this.setText(tool.INSTANCE.getMemoryInUse(getContext()) + " MB");
        postDelayed(updateRunnable, updatePeriod);
    }

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            update();

        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending run ends the self-rescheduling loop; without it, updates would
        // continue after the view leaves the window.
        getHandler().removeCallbacks(updateRunnable);
    }
}
