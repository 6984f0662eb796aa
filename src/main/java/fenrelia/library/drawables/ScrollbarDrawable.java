/*
 * Fills the drawable's bounds with a rounded-rectangle path in one color, as a scrollbar on one
 * side. The constructor fixes the color, the gravity and the layout direction. Each draw call maps
 * the gravity to a left or right side and rebuilds the shared path. The rounded corners depend on
 * that side.
 */
package fenrelia.library.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import fenrelia.library.utils.GraphicUtils;
import fenrelia.library.utils.ViewUtils;
import fenrelia.library.utils.tool;

/**
 * Drawable with rounded corners drawn as a scrollbar on the side
 * given by its gravity.
 *
 * @see Drawable
 */

public class ScrollbarDrawable extends Drawable {
    private static final boolean ROUNDED_CORNER = true;
    private float selectorWidth = 1f;
    private Paint paint;
    /**
     * Used as the corner radius, 4 dp converted to whole pixels.
     */
    private int thickness = tool.INSTANCE.dpToDiscretePx(4);
    private Path path = new Path();
    private final boolean isRtl;
    private int gravity;

    public ScrollbarDrawable(Context ctx, int color, float selectorWidth, int gravity) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        this.selectorWidth = selectorWidth;
        this.gravity = gravity;
        // Read only here, so draw uses the layout direction from construction time.
        isRtl = ViewUtils.isRtl(ctx);
    }

    public void draw(Canvas canvas) {
        // Resolve the relative gravity to an absolute side
        int absGravity = gravity;
        // Maps START and END to a side, e.g. START with isRtl true gives RIGHT; any other gravity
        // passes through unchanged.
        switch (gravity) {
            case Gravity.START:
                absGravity = isRtl ? Gravity.RIGHT : Gravity.LEFT;
                break;

            case Gravity.END:
                absGravity = isRtl ? Gravity.LEFT : Gravity.RIGHT;
                break;

        }

        // Only LEFT and RIGHT draw anything; TOP, for example, leaves the canvas untouched.
        switch (absGravity) {
            case Gravity.LEFT:
                GraphicUtils.setRoundedRectPath(path,
                        getBounds(),
                        0, thickness, thickness, 0);
                canvas.drawPath(path, paint);
                break;

            case Gravity.RIGHT:
                GraphicUtils.setRoundedRectPath(path,
                        getBounds(),
                        thickness, 0, 0, thickness);
                canvas.drawPath(path, paint);
                break;
        }
    }


    public void setAlpha(int alpha) {
        // Replaces the alpha of the color given to the constructor.
        paint.setAlpha(alpha);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public boolean isStateful() {
        return true;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
