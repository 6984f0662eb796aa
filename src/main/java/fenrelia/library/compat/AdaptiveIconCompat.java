package fenrelia.library.compat;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

/**
 * An adaptive icon made of a background and a foreground layer, from a platform
 * {@link AdaptiveIconDrawable} or from two drawables. Like the platform icon, each layer extends
 * past the bounds by {@link #getExtraInsetFraction()} on every side, and is clipped to them.
 */
public class AdaptiveIconCompat extends Drawable {
    /**
     * Each layer grows by a quarter of the width on every side: bounds 100 wide give layers 150
     * wide, from -25 to 125.
     */
    private static final float EXTRA_INSET_FRACTION = 0.25f;

    private final Drawable background;
    private final Drawable foreground;

    public AdaptiveIconCompat(AdaptiveIconDrawable drawable) {
        // Either platform layer may be null; every use below checks for it.
        this(drawable.getBackground(), drawable.getForeground());
    }

    public AdaptiveIconCompat(Drawable background, Drawable foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getForeground() {
        return foreground;
    }

    public float getExtraInsetFraction() {
        return EXTRA_INSET_FRACTION;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The width alone sets the inset, also for top and bottom. 101 * 0.25 truncates to 25.
        int inset = (int) (bounds.width() * EXTRA_INSET_FRACTION);
        // Runs only when this drawable's bounds change. Until then the layers keep their own
        // bounds.
        for (Drawable layer : new Drawable[]{background, foreground}) {
            if (layer != null) {
                layer.setBounds(bounds.left - inset, bounds.top - inset, bounds.right + inset, bounds.bottom + inset);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        // The clip cuts the extended layers back to the bounds. Restoring to the saved count lifts
        // it for later drawing.
        canvas.clipRect(getBounds());
        // The foreground is drawn second so it covers the background.
        if (background != null) background.draw(canvas);
        if (foreground != null) foreground.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        int width = Math.max(background == null ? -1 : background.getIntrinsicWidth(),
                foreground == null ? -1 : foreground.getIntrinsicWidth());
        // Undoes the extension: layers 150 wide report 100. A -1, meaning no intrinsic size,
        // passes through.
        return width <= 0 ? width : (int) (width / (1 + 2 * EXTRA_INSET_FRACTION));
    }

    @Override
    public int getIntrinsicHeight() {
        int height = Math.max(background == null ? -1 : background.getIntrinsicHeight(),
                foreground == null ? -1 : foreground.getIntrinsicHeight());
        return height <= 0 ? height : (int) (height / (1 + 2 * EXTRA_INSET_FRACTION));
    }

    @Override
    public void setAlpha(int alpha) {
        if (background != null) background.setAlpha(alpha);
        if (foreground != null) foreground.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (background != null) background.setColorFilter(colorFilter);
        if (foreground != null) foreground.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, whatever the layers are, since they may hold transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
