/*
 * Turns a Drawable into a square icon Bitmap, optionally masked by a Path with a blurred drop
 * shadow. The constructor wraps platform adaptive icons in AdaptiveIconCompat. Each rasterize call
 * stores its options, then preDraw paints the icon content into a full-size bitmap and wraps it in
 * a shader paint. rasterize then fills the transformed shape with that paint over a shifted shadow
 * copy of the shape. Icons that are not adaptive and not forced into a shape skip masking and are
 * only normalized or converted.
 */
package fenrelia.library.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import fenrelia.library.PathUtils;
import fenrelia.library.compat.AdaptiveIconCompat;
import fenrelia.library.graphic.PathGenerator;
import fenrelia.library.graphic.PolygonDrawer;
import fenrelia.library.utils.tool;

public class IconRasterizer {
    private static final float BLUR_RADIUS = tool.INSTANCE.dpToPx(2);
    private float SHADOW_OFFSET = tool.INSTANCE.dpToPx(1);
    /**
     * The margin left around the shape so that the shadow's blur and downward shift stay inside
     * the bitmap.
     */
    private float SHAPE_OFFSET = BLUR_RADIUS + SHADOW_OFFSET;

    private Drawable mOriginalDrawable;
    private Context mContext;
    private Path shape;
    private boolean normalize = true;
    private boolean forceAdaptive = true;
    private boolean isAdaptiveIcon = false;
    private boolean useDominantColor = false;
    private Paint fgShaderPaint;
    private Paint shadowPaint;

    public IconRasterizer(Context c, Drawable original) {
        this.mContext = c;

        // isAdaptiveIcon follows the wrapped type. It is true for a platform adaptive icon on
        // Android O or later, or for an original that is already an AdaptiveIconCompat.
        if (tool.INSTANCE.atLeast(Build.VERSION_CODES.O) && original instanceof AdaptiveIconDrawable) {
            mOriginalDrawable = new AdaptiveIconCompat(((AdaptiveIconDrawable) original));
        } else {
            mOriginalDrawable = original;
        }
        if (mOriginalDrawable instanceof AdaptiveIconCompat) {
            isAdaptiveIcon = true;
        }
    }


    private void preDraw(boolean allowDominantColor, int size) {
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(tool.INSTANCE.changeColorAlpha(0.2f, Color.BLACK));
        shadowPaint.setMaskFilter(new BlurMaskFilter(Math.min(25f, BLUR_RADIUS), BlurMaskFilter.Blur.NORMAL));

        final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);

        if (mOriginalDrawable instanceof AdaptiveIconCompat) {
            final float extraInsetFraction = ((AdaptiveIconCompat) mOriginalDrawable).getExtraInsetFraction();
            Drawable bgDr = ((AdaptiveIconCompat) mOriginalDrawable).getBackground();
            if (bgDr == null) bgDr = new ColorDrawable(Color.WHITE);
            // Both layers extend past the bitmap edges by insetX, which is the extra inset minus
            // the shadow offset and blur radius. With size 100, a fraction of 0.25 and offsets
            // totalling 9 px, insetX is 16 and the bounds run from -16 to 116.
            int insetX = (int) (size * extraInsetFraction - (SHADOW_OFFSET + BLUR_RADIUS));
            bgDr.setBounds(-insetX, -insetX, size + insetX, size + insetX);
            bgDr.draw(c);

            Drawable fgDr = ((AdaptiveIconCompat) mOriginalDrawable).getForeground();
            if (fgDr != null) {
                fgDr.setBounds(-insetX, -insetX, size + insetX, size + insetX);
                fgDr.draw(c);
            }
            fgShaderPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            fgShaderPaint.setShader(new BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));


        } else if (forceAdaptive) {
            // Handles a non-adaptive icon that is forced into a shape. The background is the
            // icon's dominant color when that is allowed and suitable. Otherwise it is white, or
            // the fixed dark fill when the icon's own dominant color is white.
            useDominantColor = allowDominantColor && shouldUseDominantColor(mOriginalDrawable);
            if (useDominantColor) {
                final int dominantColor = Palette
                        .from(ImageUtils.rasterize(mOriginalDrawable, tool.INSTANCE.dpToDiscretePx(48)))
                        .generate().getDominantColor(Color.WHITE);
                c.drawColor(dominantColor);

            } else {
                if (Palette.from(ImageUtils.rasterize(mOriginalDrawable, tool.INSTANCE.dpToDiscretePx(48))).generate().getDominantColor(Color.WHITE) == Color.WHITE)
                    c.drawColor(0xFF1C1C1C);
                else
                    c.drawColor(Color.WHITE);
            }

            if (mOriginalDrawable != null) {
                // An eighth of the size on each side: size 192 gives a margin of 24 and bounds
                // from 24 to 168.
                final int margin = (int) (size * 0.125f);
                mOriginalDrawable.setBounds(margin, margin, size - margin, size - margin);
                mOriginalDrawable.draw(c);
            }

        }

        // Replaces the paint made in the adaptive branch, so the final paint has only
        // anti-aliasing. When the icon is neither adaptive nor forced, the shader wraps a blank
        // bitmap that rasterize does not use.
        fgShaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fgShaderPaint.setShader(new BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

    }

    private boolean shouldUseDominantColor(Drawable mOriginalDrawable) {
        Bitmap temp = ImageUtils.getBitmapFromDrawable(mOriginalDrawable, 100);

        if (temp != null && temp.getWidth() > 0 && temp.getHeight() > 0) {

            // Any side where the normalizer found no margin (-1) rules out a dominant-color fill.
            int[] margin = Normalizer.getMargin(temp);
            int shape = Normalizer.detectShape(temp.getWidth(), temp.getHeight(), margin);

            for (int m : margin) {
                if (m == -1)
                    return false;
            }

            int[] topColors = Normalizer.getMarginColors(temp, margin);
            float[] c1, c2;
            c1 = new float[3];
            c2 = new float[3];
            int colorDifference = 0;

            // the running total is truncated at each step
            for (int j = 0; j < topColors.length - 1; ++j) {
                ColorUtils.colorToHSL(topColors[j], c1);
                ColorUtils.colorToHSL(topColors[j + 1], c2);
                // Adds each neighbouring pair's hue gap in degrees plus its saturation gap times
                // 100. For example, hues 10 apart and saturations 0.3 apart add 40.
                colorDifference = (int) (colorDifference + (Math.abs(c1[0] - c2[0]) + Math.abs(c1[1] - c2[1]) * 100));
            }

            // shape types 0 and 1 are the round-like shapes reported by the normalizer
            return (shape == 0 || shape == 1) && colorDifference < 120;
        }
        return false;
    }

    public void setShape(Path shape) {
        this.shape = shape;
    }

    public Bitmap rasterize(int size, IconAppearanceInfo info, boolean normalize, boolean allowAdaptive, boolean mightUseDominantColor) {
        // Maps the appearance settings onto the full call. The adaptive preference enables the
        // stored shape and, together with allowAdaptive, forces shaping. Normalization applies
        // only to the default icon pack.
        return rasterize(
                size,
                info.isAdaptivePreferred(),
                info.isDefaultIconPack(mContext) && normalize,
                info.getPath(),
                info.isAdaptivePreferred() && allowAdaptive,
                mightUseDominantColor
        );
    }

    public Bitmap rasterize(int size, boolean useShape, boolean normalize, Path shape, boolean forceAdaptive, boolean useDominantColor) {
        this.normalize = normalize;
        this.forceAdaptive = forceAdaptive;
        this.shape = shape;
        this.useDominantColor = useDominantColor;

        // preDraw must run first, because it builds the shadow and shader paints drawn below and
        // reads the forceAdaptive field just set.
        preDraw(useDominantColor, size);

        if (isAdaptiveIcon || forceAdaptive) {
            final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(result);

            // Without the stored shape, a shape is picked from the drawable and normalization is
            // switched on, so the result is normalized exactly when useShape is false.
            if (!useShape) {
                shape = getRandomShape(mOriginalDrawable);
                normalize = true;
            }

            Matrix m = new Matrix();
            m.setScale(getEffectiveSize(size), getEffectiveSize(size), 0, 0);
            m.postTranslate(SHAPE_OFFSET, SHAPE_OFFSET);
            // transform changes the given Path in place, so passing the same Path to a second call
            // would scale it again.
            shape.transform(m);

            // The shadow is the same shape drawn SHADOW_OFFSET lower; the canvas is shifted back
            // before the icon fill.
            c.translate(0, SHADOW_OFFSET);
            c.drawPath(shape, shadowPaint);
            c.translate(0, -SHADOW_OFFSET);

            c.drawPath(shape, fgShaderPaint);
            return normalize && !useShape ? IconUtils.normalize(mContext, result) : result;
        } else
            return normalize ? IconUtils.normalize(mContext, mOriginalDrawable, size) : ImageUtils.createIconBitmap(mOriginalDrawable, mContext, size);
    }

    private Path getRandomShape(Drawable mOriginalDrawable) {
        // Integer division truncates toward zero, and floorMod keeps the index non-negative. For
        // example, a hash of -25 gives -2, which maps to index 3 with five presets. The choice
        // depends only on the drawable's hashCode.
        final int i = mOriginalDrawable.hashCode() / 12;
        return PathUtils.createPathFromPathData(PolygonDrawer.COMMON[Math.floorMod(i, PolygonDrawer.COMMON.length)].generate());
    }

    private float getEffectiveSize(int size) {
        // The scale factor that fits a path spanning SHAPE_SCALE units into the bitmap, minus
        // SHAPE_OFFSET on each side.
        return (size - (SHAPE_OFFSET * 2)) / PathGenerator.SHAPE_SCALE;
    }
}
