/*
 * Text view drawn as a filled rounded-rectangle button with an optional icon, an elevation shadow
 * and a press animation. Constructors read the styled attributes into fields. init then builds the
 * background through generate and, when shadow is on, sets an outline and elevation. onDraw paints
 * the icon beneath the text inside the padding, and setPressed scales the view down to 95 percent
 * and back when animate is set.
 */
package fenrelia.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import fenrelia.library.R;
import fenrelia.library.utils.tool;

public class RoundedButton extends AppCompatTextView {
    Drawable drawable;
    int backgroundTintColor;
    Drawable shapeDrawable;
    Drawable shadowDrawable;
    Boolean shadow = true;
    Boolean animate = false;
    int shadowRadius = tool.INSTANCE.dpToDiscretePx(8);
    int shadowOffset = tool.INSTANCE.dpToDiscretePx(8);
    int curvature = tool.INSTANCE.dpToDiscretePx(24);

    int ANIMATION_IN_DURATION = 50;
    float REDUCTION_FACTOR = .95f;


    public RoundedButton(Context context) {
        super(context);
        init();
    }

    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.RoundedButton,
                0, 0);

        try {
            backgroundTintColor = t.getColor(R.styleable.RoundedButton_backgroundTinta, 0);
            drawable = t.getDrawable(R.styleable.RoundedButton_ic_src);
            shadow = t.getBoolean(R.styleable.RoundedButton_shadow, true);
            animate = t.getBoolean(R.styleable.RoundedButton_animate, false);
        } finally {
            t.recycle();
        }
        init();
    }

    public RoundedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.RoundedButton,
                0, 0);

        try {
            // This constructor reads only the tint and shadow attributes, so icon and animate keep
            // their field defaults.
            backgroundTintColor = t.getColor(R.styleable.RoundedButton_backgroundTinta, 0);
            shadow = t.getBoolean(R.styleable.RoundedButton_shadow, true);
        } finally {
            t.recycle();
        }
        init();
    }

    /**
     * Darkens each color channel to 90 percent and truncates: 200 becomes 180 and 255 becomes 229,
     * while alpha is kept.
     */
    int getPressedColor(int color) {

        int r = (int) Math.min((Color.red(color) * 0.9f),255);
        int g = (int) Math.min((Color.green(color) * 0.9f),255);
        int b = (int) Math.min((Color.blue(color) * 0.9f),255);
        return Color.argb(Color.alpha(color), r, g, b);
    }



    public StateListDrawable generateSelector(int color) {
        StateListDrawable selector = new StateListDrawable();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
            selector.setExitFadeDuration(150);
        }
        int pressedColor = getPressedColor(color);
        // The pressed state is added before the empty state set, which matches every state, so a
        // press picks the darker drawable first.
        selector.addState(new int[]{android.R.attr.state_pressed}, generate(pressedColor));
        selector.addState(new int[]{}, generate(color));
        return selector;
    }


    public Drawable generate(int color) {
        // The eight radii give the x and y radius of each corner; null inset and inner radii make
        // a solid fill.
        RoundRectShape rectShape = new RoundRectShape(new float[]{curvature, curvature, curvature, curvature, curvature, curvature, curvature, curvature}, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);

        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        // Each call replaces the shapeDrawable field, so after generateSelector it holds the
        // normal-state drawable.
        this.shapeDrawable = new InsetDrawable(shapeDrawable, 0, 0, 0, 0);

        return this.shapeDrawable;
    }

    void init() {

        // When no attribute sets it, the tint is 0, which is fully transparent.
        this.setBackgroundDrawable(generate(backgroundTintColor));

        // Setup shadow
        if (shadow && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The outline comes from the background drawable, so the elevation shadow follows its
            // rounded shape.
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            setElevation(tool.INSTANCE.dpToPx(4));
        }
    }

    public void setBackgroundTintColor(int newColor) {
        // Only the background is replaced; the backgroundTintColor field keeps its earlier value.
        this.setBackgroundDrawable(generate(newColor));
    }

    public boolean hasImage() {
        return drawable != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable != null) {
            // Bounds are set on each draw from the current size and padding, so the icon stretches
            // to fill the content area; drawing it before super puts the text on top.
            drawable.setBounds(
                    getPaddingLeft(),
                    getPaddingTop(),
                    getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            drawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (animate) {
            if (pressed) {
                animate().scaleY(REDUCTION_FACTOR).scaleX(REDUCTION_FACTOR).setDuration(ANIMATION_IN_DURATION).setInterpolator(new DecelerateInterpolator()).start();
            } else {
                // On release it waits one press-in duration, 50 ms, so the shrink can finish, then
                // scales back over 150 ms.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animate().scaleY(1f)
                                .scaleX(1f)
                                .setDuration(ANIMATION_IN_DURATION * 3)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();
                    }
                }, ANIMATION_IN_DURATION);
            }
        }
        // Called whether or not animate is set, so the pressed drawable state still changes.
        super.setPressed(pressed);
    }
}
