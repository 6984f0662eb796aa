/*
 * Frame layout that clips itself and its children to a shape chosen by a style attribute and a
 * corner radius. From API 21, an outline provider installed on attach does the clipping through
 * clipToOutline. Below that level, draw and dispatchDraw clip the canvas to a rounded rectangle on
 * each pass, whatever the style. setRadius stores the radius and triggers a new outline and a
 * redraw.
 */
package fenrelia.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import fenrelia.library.R;

public class RoundedFrameLayout extends FrameLayout {
    /**
     * Radius in pixels; it stays 0, giving square corners, unless the rx attribute or setRadius
     * sets it.
     */
    private float cornerRadius;

    /**
     * Reused on every pre-API-21 draw pass to avoid allocating.
     */
    RectF lollipopRectF = new RectF();
    Path clipPath = new Path();

    private static final int STYLE_NONE = 0;

    private static final int STYLE_CIRCLE = 1;

    private static final int STYLE_ROUNDED = 2;

    private static final int STYLE_BOTTOMSHEET = 3;

    /**
     * Style constants match the integer values of the shape attribute.
     */
    private int style = STYLE_ROUNDED;

    public RoundedFrameLayout(Context context) {
        // Every constructor routes to the three-argument one, which reads the attributes; a null
        // attribute set leaves the defaults.
        this(context, null);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);

    }

    private void initAttrs(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundedFrameLayout);
        style = a.getInt(R.styleable.RoundedFrameLayout_shape, style);
        cornerRadius = a.getDimension(R.styleable.RoundedFrameLayout_rx, cornerRadius);
        a.recycle();

        setRadius(cornerRadius);
    }

    public void setRadius(float radius) {
        cornerRadius = radius;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes the view ask its outline provider again, which reads cornerRadius at that
            // time.
            invalidateOutline();
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(final View view, final Outline outline) {
                    if (style==STYLE_ROUNDED) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                                cornerRadius);
                    } else if (style==STYLE_BOTTOMSHEET) {
                        // Extends the rect cornerRadius + 1 pixels below the view, so the bottom
                        // corners fall outside the bounds and only the top ones show as rounded;
                        // with height 400 and radius 24, the rect ends at 425.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight()+((int)(cornerRadius+1)), cornerRadius);

                    } else if (style==STYLE_CIRCLE) {
                        // An oval that fills the bounds, which is a circle only when width equals
                        // height.
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    } else {
                        // Any other style, including none, clips to the plain bounds.
                        outline.setRect(0, 0, view.getWidth(), view.getHeight());
                    }
                }
            };
            // The provider is set only at attach time; setRadius refreshes the outline.
            setClipToOutline(true);
            setOutlineProvider(viewOutlineProvider);
        }
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        // Rounds the view's own bounds, so a partial redraw keeps the corners where they are.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            lollipopRectF.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(lollipopRectF,
                    cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(final Canvas canvas) {
        // draw also paints the view's own background, so clipping here rounds it as well;
        // dispatchDraw alone covers only the children.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            lollipopRectF.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(lollipopRectF,
                    cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }
}
