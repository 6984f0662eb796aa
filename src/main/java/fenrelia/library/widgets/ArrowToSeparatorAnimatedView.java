/*
 * Draws a three-point stroked path that morphs from a small chevron into a flat, wide, fainter
 * line as a status value rises from 0 to 1. setStatus stores the value and invalidates. onDraw
 * then recomputes width, stroke, curvature and alpha from it through calculateParams and rebuilds
 * the path around the view's horizontal center. The parent's left padding is read on attach, which
 * lets the expanded line reach beyond the view's own width.
 */
package fenrelia.library.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import fenrelia.library.utils.tool;

public class ArrowToSeparatorAnimatedView extends View {
    private static final String TAG = "SeparatorView";
    private static final int HORIZONTAL_SPACE = tool.INSTANCE.dpToDiscretePx(16);
    float START_CURVING_POINT = 0f;
    float START_STROKE_POINT = 0f;
    float START_WIDTH_POINT = 0f;
    float START_ALPHA_POINT = 0.2f;
    float STOP_CURVING_POINT = 0.2f;
    float STOP_STROKE_POINT = 0.5f;
    float Y_OFFSET = 0f;
    float STOP_WIDTH_POINT = 1f;
    float STOP_ALPHA_POINT = 0.5f;

    /**
     * Parent's left padding, counted on both sides, so the full-width line grows by twice this
     * amount.
     */
    int padding = 0;

    /**
     * Exponent on the width progress: with 2, status 0.5 covers 0.25 of the extra span, so growth
     * starts slowly.
     */
    float widthSpeed = 2f;
    float alphaSpeed = 1f;
    float ARROW_WIDTH = tool.INSTANCE.dpToPx(10.5f);
    float ARROW_HEIGHT = tool.INSTANCE.dpToPx(2.8f);

    float width;
    float stroke;
    float angle;
    float alpha;
    Path path;
    Paint paint;

    float density;

    /**
     * Stroke, curvature and alpha hold their final values past their stop points, and at or below
     * 0 every parameter takes its start value; width is not clamped above 1.
     */
    private float mStatus;

    public ArrowToSeparatorAnimatedView(Context context) {
        super(context);
        init();
    }

    public ArrowToSeparatorAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArrowToSeparatorAnimatedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(tool.INSTANCE.dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
        setStatus(0);

        density = Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateParams();
    }

    public void setStatus(float st) {
        mStatus = st;
        invalidate();
    }

    // Interpolates width, stroke, curvature and alpha from the current status
    private void calculateParams() {
        if (mStatus > START_WIDTH_POINT) {
            // At status 1 this reduces to getWidth() + 2 * padding - 2 * HORIZONTAL_SPACE; at 0.5
            // it has covered a quarter of the gap from ARROW_WIDTH to that size.
            width = ARROW_WIDTH + (getWidth() + padding * 2 - (ARROW_WIDTH + HORIZONTAL_SPACE * 2)) * (float) Math.pow((mStatus - START_WIDTH_POINT) / (1 - START_WIDTH_POINT), widthSpeed);
        } else {
            width = ARROW_WIDTH;
        }
        if (mStatus > STOP_STROKE_POINT) {
            stroke = 1f * density;

        } else if (mStatus > START_STROKE_POINT) {
            // Thins from 2 to 1 times density: status 0.25 gives (2 - 0.25 / 0.5) = 1.5 times
            // density.
            stroke = (2 - 1f*Math.min(STOP_ALPHA_POINT,mStatus) / STOP_ALPHA_POINT) * density;
        } else {
            stroke = 2f * density;
        }

        if (mStatus > STOP_CURVING_POINT) {
            angle = 0f;
        } else if (mStatus > START_CURVING_POINT) {
            // Flattens linearly: status 0.1 gives half of ARROW_HEIGHT, and 0.2 or above gives a
            // straight line.
            angle = ARROW_HEIGHT * (1 - mStatus / STOP_CURVING_POINT);
        } else {
            angle = ARROW_HEIGHT;
        }

        if (mStatus > STOP_ALPHA_POINT) {
            alpha = .12f;
        } else if (mStatus > START_ALPHA_POINT) {
            // Fades from 0.54 to 0.12 between status 0.2 and 0.5: status 0.35 gives 0.54 - 0.42 *
            // 0.5 = 0.33.
            alpha = .54f - .42f * (mStatus - START_ALPHA_POINT) / (STOP_ALPHA_POINT - START_ALPHA_POINT);

        } else {
            alpha = .54f;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        padding = ((View) getParent()).getPaddingLeft();
        // Redraws so the new padding is used.
        setStatus(mStatus);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        calculateParams();
        paint.setStrokeWidth(stroke);
        paint.setAlpha((int) (255 * alpha));
        path.reset();

        float centerY = getHeight() / 2f + Y_OFFSET;

        // The end points sit angle below the center and the middle point sits angle above it, so a
        // positive angle draws a chevron pointing up.
        path.moveTo(getWidth() / 2 - width / 2, centerY + angle);
        path.lineTo(getWidth() / 2, centerY - angle);
        path.lineTo(getWidth() / 2 + width / 2, centerY + angle);

        canvas.drawPath(path, paint);
    }
}
