/*
 * Static helpers for views: hit testing and coordinate conversion, tag lookup among direct
 * children, background drawables, color effects applied through a layer paint, a press-scale
 * animation, saved-state wrapping and recursive tree walks. mapPointFromViewToParent and
 * mapPointFromParentToView share the static sTmpPoint and sTmpInvMatrix and return that same array
 * every time. A caller must therefore read or copy the result before the next mapping call.
 * setSuperState and getSuperState share one Bundle key and work as a pair. smartInvert,
 * setGrayScaleMode and generateBackgroundWithShadow each replace the view's layer type, so the
 * last call wins.
 */
package fenrelia.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class ViewUtils {

    private final static String TAG = "ViewUtils";

    /**
     * Returns true if the view contains the given point, in local coordinates.
     */
    public static boolean viewHitTestLocal(final View view, final int x, final int y) {
        // Translation is rounded by adding 0.5 and truncating. This rounds positive values to
        // nearest, but negative values move toward zero: 4.6 gives 5, while -4.6 gives -4.
        final int tx = (int) (view.getTranslationX() + 0.5f);
        final int ty = (int) (view.getTranslationY() + 0.5f);

        final int left = view.getLeft() + tx;
        final int right = view.getRight() + tx;
        final int top = view.getTop() + ty;
        final int bottom = view.getBottom() + ty;

        // All four edges are inclusive, so with left 10 and right 110 both x = 10 and x = 110 hit.
        return (x >= left && x <= right && y >= top && y <= bottom);
    }

    /**
     * Returns true if the view contains the given point in global coordinates
     */
    public static boolean viewHitTest(View v, int x, int y, Rect position) {
        // Screen bounds go into a newly allocated Rect. Rect.contains includes the left and top
        // edges but excludes right and bottom, unlike viewHitTestLocal.
        final Rect pos = computeViewPosition(v, null);

        return pos.contains(x, y);

    }

    public static View findViewByTag(ViewGroup viewGroup, Object o) {
        if (o != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                // Tags are compared by reference, so an equal but distinct object does not match.
                // Only direct children are searched, and the first match wins.
                if (viewGroup.getChildAt(i).getTag() == o) {
                    return viewGroup.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * An Integer argument binds to this overload and is compared with equals, so distinct boxes
     * holding the same value still match. An argument typed as Object goes to the
     * reference-comparing version instead.
     */
    public static View findViewByTag(ViewGroup viewGroup, Integer i) {
        if (i != null) {
            for (int j = 0; j < viewGroup.getChildCount(); j++) {
                if (i.equals(viewGroup.getChildAt(j).getTag())) {
                    return  viewGroup.getChildAt(j);
                }
            }
        }
        return null;
    }

    /**
     * @return a rectangle that represents Views position in screen coordinates
     */
    @SuppressLint("NewApi")
    public static Rect computeViewPosition(View v, Rect r) {

        int[] location = new int[2];
        // The size comes from getWidth and getHeight, which do not include scaling, so a scaled
        // view's rectangle keeps its unscaled size.
        v.getLocationOnScreen(location);

        // Passing a Rect reuses it instead of allocating one.
        if (r == null)
            r = new Rect();

        r.left = location[0];
        r.top = location[1];

        r.right = r.left + v.getWidth();
        r.bottom = r.top + v.getHeight();

        Log.d(TAG, "computeViewPosition: " + v + "position = " + r);

        return r;
    }

    public static void setMediumTypeface(TextView t) {
        if (tool.INSTANCE.getATLEAST_LOLLIPOP())
            t.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        else
            t.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }

    /**
     * Recursive method to disable android:clipChildren on the view and its parents
     */
    public static void disableClipOnParents(View view) {
        // A detached view returns unchanged, even when it is a ViewGroup.
        if (view.getParent() == null) {
            return;
        }

        // Only ViewGroups have clipChildren, so plain views are just passed through on the way up.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipChildren(false);
        }

        // The climb stops at the first parent that is not a View.
        if (view.getParent() instanceof View) {
            disableClipOnParents((View) view.getParent());
        }
    }


    public static float[] mapPointFromViewToParent(View v, float x, float y) {
        sTmpPoint[0] = x;
        sTmpPoint[1] = y;
        // The view's own matrix (translation, scale, rotation about the pivot) is applied before
        // left and top are added. With an identity matrix and left 20, for example, x 5 maps to
        // 25.
        v.getMatrix().mapPoints(sTmpPoint);
        sTmpPoint[0] += v.getLeft();
        sTmpPoint[1] += v.getTop();
        return sTmpPoint;
    }


    /**
     * @param x the X coordinate of the point being converted, in the same coordinate system as v's children
     * @param y the Y coordinate of the point being converted, in the same coordinate system as v's children
     */
    public static float[] mapPointFromParentToView(View v, float x, float y) {
        // Subtracting left and top first, then applying the inverted matrix, undoes
        // mapPointFromViewToParent's steps in reverse order.
        sTmpPoint[0] = x - v.getLeft();
        sTmpPoint[1] = y - v.getTop();
        v.getMatrix().invert(sTmpInvMatrix);
        sTmpInvMatrix.mapPoints(sTmpPoint);
        return sTmpPoint;
    }

    private static final float[] sTmpPoint = new float[2];
    private static final Matrix sTmpInvMatrix = new Matrix();


    public static Drawable getRoundedBackground(int pCornerRadius, int pColor) {
        GradientDrawable shape =  new GradientDrawable();

        shape.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes eight values, an x and a y radius per corner, so repeating one
        // value gives equal circular corners.
        shape.setCornerRadii(new float[] { pCornerRadius,pCornerRadius,pCornerRadius,pCornerRadius,pCornerRadius,pCornerRadius,pCornerRadius,pCornerRadius});
        shape.setColor(pColor);

        return shape;
    }

    public static boolean isRtl(Context context) {
        // Layout direction exists only from API 17, so earlier releases are reported as
        // left-to-right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = context.getResources().getConfiguration();
            return  config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } else {
            return false;
        }
    }


    public static void smartInvert(View view) {
        Paint paint = new Paint();

        // mini invertion matrix + greyscale
        ColorMatrix cm = new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0,
                });
        // The matrix above inverts each color channel (out = 255 - in). Saturation -1 is then
        // post-concatenated so that it runs after the inversion.
        ColorMatrix cm_sat = new ColorMatrix();
        cm_sat.setSaturation(-1);
        cm.postConcat(cm_sat);

        // adjust brightness
        float defaultLight = 100;
        // This resolves to the ViewUtils overload, which checks only that the value is non-zero.
        // Tracing one pixel: black inverts to 255, stays grey through the saturation step, then
        // 255*1.5+1 clamps to 255. White inverts to 0 and ends at 1.
        adjustLightness(cm, defaultLight);

        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // A hardware layer with this paint filters everything the view draws, children included.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }


    /**
     * Any non-zero value applies the same fixed matrix, RGB times 1.5 plus 1; postConcat makes it
     * run after whatever cm already does.
     */
    public static void adjustLightness(ColorMatrix cm, float value) {
        if (value == 0) {
            return;
        }

        float[] m = new float[] {
                1.5f, 0, 0, 0, 1,
                0, 1.5f, 0, 0, 1,
                0, 0, 1.5f, 0, 1,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1};

        cm.postConcat(new ColorMatrix(m));
    }

    public static String getViewIdName(View view) {
        String viewname = "no-id";

        if (view.getId() != View.NO_ID) {
            try {
                // Resource names have the form package:type/entry, so index 1 after splitting on
                // the slash is the entry. Any exception from the lookup leaves "no-id".
                viewname = view.getResources().getResourceName(view.getId()).split("/")[1];
            } catch (Exception e) {
            }
        }
        return viewname;
    }

    /**
     * Set grey scale mode on the view
     */
    public static void setGrayScaleMode(View v, boolean enabled) {
        // Disabling removes the layer entirely, which also drops any layer paint installed by
        // smartInvert or generateBackgroundWithShadow.
        if (enabled) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            Paint greyscalePaint = new Paint();
            greyscalePaint.setColorFilter(new ColorMatrixColorFilter(cm));
            v.setLayerType(View.LAYER_TYPE_HARDWARE,
                    greyscalePaint);
        }
        else
            v.setLayerType(View.LAYER_TYPE_NONE, null);

    }

    public static Drawable generateBackgroundWithShadow(
            @NonNull View view,
            @ColorInt int fillColor,
            int cornerRadius,
            @ColorRes int shadowColorId,
            int elevation,
            int shadowGravity) {

        int shadowColor = ContextCompat.getColor(view.getContext(), shadowColorId);
        float cornersRadius = (float)cornerRadius;
        float[] outerRadius = new float[]{cornersRadius, cornersRadius, cornersRadius, cornersRadius, cornersRadius, cornersRadius, cornersRadius, cornersRadius};

        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setShadowLayer(cornersRadius, 0.0F, 0.0F, 0);

        Rect shadowPadding = new Rect();
        shadowPadding.left = 0;
        shadowPadding.right = 0;
        switch(shadowGravity) {
            case Gravity.CENTER:
                shadowPadding.top = 0;
                shadowPadding.bottom = 0;
                break;
            case Gravity.TOP:
                shadowPadding.top = 0;
                shadowPadding.bottom = 0;
                break;
            default:
                shadowPadding.top = 0;
                shadowPadding.bottom = 0;
                break;
        }

        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setPadding(shadowPadding);
        drawable.getPaint().setColor(fillColor);
        // The blur radius is a third of the corner radius with no offset, so a corner radius of 12
        // gives a 4 px shadow.
        float shadowSize = cornerRadius / 3f;
        drawable.getPaint().setShadowLayer(shadowSize, 0, 0, shadowColor);
        // Shadow layers on shapes are not drawn by hardware rendering before API 28, so the view
        // gets a software layer. This changes the view passed in, not only the returned drawable.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, drawable.getPaint());
        drawable.setShape(new RoundRectShape(outerRadius, null, null));

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable});

        layerDrawable.setLayerInset(0, 0, 0, 0, 0);

        return layerDrawable;
    }

    /**
     * Serves both as the animation length and as the delay before release.
     */
    private static final int ANIMATION_DURATION = 150;

    public static void animateWhenPressed(final View view, boolean pressed) {
        if (pressed) {
            view.animate()
                    .scaleY(0.95f)
                    .scaleX(0.95f)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } else {
            // Release waits one full duration before growing back, so a quick tap still lets the
            // shrink finish first.
            view.postDelayed(new Runnable() {
                public void run() {
                    view.animate()
                            .scaleY(1f)
                            .scaleX(1f)
                            .setDuration(ANIMATION_DURATION)
                            .setInterpolator(new DecelerateInterpolator())
                            .start();
                }
            }, ANIMATION_DURATION);
        }
    }


    private static final String RUNTIME_STATE_SUPER_STATE = "super_state_key";

    public static void setSuperState(Bundle superSavedState, Parcelable parcelable) {
        // A second call on the same Bundle replaces the earlier value under the shared key.
        superSavedState.putParcelable(RUNTIME_STATE_SUPER_STATE, parcelable);
    }

    static public Parcelable getSuperState(Parcelable originalSavedState) {
        // A Bundle lacking the key yields null. Anything that is not a Bundle is taken to be the
        // super state itself and returned unchanged.
        if (originalSavedState instanceof Bundle) {
            Bundle bundle = (Bundle) originalSavedState;
            return bundle.getParcelable(RUNTIME_STATE_SUPER_STATE);
        } else {
            return originalSavedState;
        }
    }

    public static void tintImageView(ImageView mImageView, int accentColor) {
        // Before API 21 a color filter is used instead; this overload of setColorFilter applies
        // SRC_ATOP and stays on the view until cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mImageView.setImageTintList(ColorStateList.valueOf(accentColor));
        } else {
            mImageView.setColorFilter(accentColor);
        }
    }

    public static Long getViewCount(ViewGroup v) {
        long viewCount = 0;

        // The group passed in is not counted, only its descendants. For example, two children
        // where one is a group holding three views gives 5.
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i) instanceof ViewGroup) {
                // If counting a subtree throws, its descendants are left out, but the child itself
                // is still counted below.
                try {
                    viewCount+=getViewCount((ViewGroup)v.getChildAt(i));
                } catch (Exception ignored) {
                }
            }
            viewCount++;
        }

        return viewCount;
    }

    /**
     * Cleans up Drawable references and their call back that would otherwise
     * leak memory.
     */
    public static void unbindDrawables(View view) {
        // Clearing the callback stops the background from holding a reference back to its view.
        // Only backgrounds are handled, and the recursion reaches every descendant.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
