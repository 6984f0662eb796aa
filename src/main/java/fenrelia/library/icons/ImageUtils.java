package fenrelia.library.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import fenrelia.library.PathUtils;
import fenrelia.library.compat.AdaptiveIconCompat;
import fenrelia.library.graphic.PolygonDrawer;

public class ImageUtils {

    /** Draws the drawable over the whole of a new size by size bitmap. */
    public static Bitmap rasterize(Drawable drawable, int size) {
        // Stretches the drawable to fill the square; the aspect ratio is not kept.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Draws the drawable centered in a new size by size bitmap, keeping its aspect ratio.
     */
    public static Bitmap createIconBitmap(Drawable drawable, Context context, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int drawnWidth = size, drawnHeight = size;
        // Unless both intrinsic sides are known, the drawable fills the whole square.
        if (width > 0 && height > 0) {
            if (width > height) {
                // 200 by 100 in a side of 100 gives 100 by 50, placed at top 25.
                drawnHeight = size * height / width;
            } else {
                drawnWidth = size * width / height;
            }
        }
        int left = (size - drawnWidth) / 2;
        int top = (size - drawnHeight) / 2;
        // Changes the drawable's bounds, which stay after the call.
        drawable.setBounds(left, top, left + drawnWidth, top + drawnHeight);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The drawable's bitmap scaled to size by size, or the drawable drawn at that size. */
    public static Bitmap getBitmapFromDrawable(Drawable drawable, int size) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Scaled to a square, so a non-square bitmap is stretched.
            return Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), size, size, true);
        }
        return rasterize(drawable, size);
    }

    /** The adaptive icon's layers drawn into a circle of the given size. */
    public static Bitmap adaptiveIconToBitmap(Context context, int size, AdaptiveIconCompat icon) {
        // A new circle path is generated and parsed on each call.
        return new IconRasterizer(context, icon).rasterize(size, true, false,
                PathUtils.createPathFromPathData(PolygonDrawer.PRESET_CIRCLE.generate()), true, false);
    }
}
