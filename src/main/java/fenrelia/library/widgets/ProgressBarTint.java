/*
 * Progress bar that recolors its indeterminate and progress drawables with one solid color, taken
 * from a layout attribute or from setTintColor. Attribute parsing and the public setter both end
 * in setColorInternal, which filters each drawable that is present and sets it back on the bar.
 * The single-argument constructor reads no attributes, so such an instance is tinted only through
 * setTintColor.
 */
package fenrelia.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import fenrelia.library.R;

public class ProgressBarTint extends ProgressBar {
    private int tintColor;

    public ProgressBarTint(Context context) {
        super(context);
    }

    public ProgressBarTint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public ProgressBarTint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    public ProgressBarTint(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ProgressBarTint, defStyle, defStyleRes);

        if (a.hasValue(R.styleable.ProgressBarTint_drawableTint)) {
            int color = a.getColor(R.styleable.ProgressBarTint_drawableTint, 0);
            // A zero color, which is fully transparent, is treated as no tint.
            if (color == 0) {
                // Recycled here too, because this path returns before the final recycle.
                a.recycle();
                return;
            }
            this.tintColor = color;

            setColorInternal();
        }
        a.recycle();
    }

    /**
     * Unlike the attribute path, zero is applied as given, which with SRC_IN leaves the drawables
     * fully transparent.
     */
    public void setTintColor(int color) {
        tintColor = color;
        setColorInternal();
    }

    private void setColorInternal() {
        Drawable indeterminateDrawable = getIndeterminateDrawable();
        if(indeterminateDrawable != null) {
            // mutate gives this drawable its own state, so the filter does not recolor other users
            // of the same resource; SRC_IN keeps the drawable's alpha shape and replaces its
            // color.
            indeterminateDrawable.mutate().setColorFilter(
                    tintColor, PorterDuff.Mode.SRC_IN);
            setIndeterminateDrawable(indeterminateDrawable);
        }

        Drawable progressDrawable = getProgressDrawable();
        if(progressDrawable != null) {
            progressDrawable.mutate().setColorFilter(
                    tintColor, PorterDuff.Mode.SRC_IN);
            setProgressDrawable(progressDrawable);
        }
    }
}
