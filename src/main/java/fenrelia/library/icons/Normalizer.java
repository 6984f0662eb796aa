package fenrelia.library.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Scales icons so that their visible content, whatever transparent margin they were drawn with,
 * takes the same share of the bitmap.
 */
public class Normalizer {
    /** Share of the side that the longer side of the content takes after normalization. */
    private static final float CONTENT_FRACTION = 0.9f;
    /** Alpha above which a pixel counts as content. */
    private static final int ALPHA_THRESHOLD = 40;

    private static final int SHAPE_SQUARE = 0;
    private static final int SHAPE_NEARLY_SQUARE = 1;
    private static final int SHAPE_OTHER = 2;

    public Bitmap normalize(Context context, Bitmap bitmap) {
        // The result is a square of the longer side: 100 by 80 gives 100.
        int size = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int[] margin = getMargin(bitmap);
        if (margin[0] == -1) {
            // With no content the caller gets a blank square, not the input.
            return result;
        }
        // The margins leave right and bottom exclusive, as Rect expects. Content ending at x 89 in
        // a bitmap 100 wide gives right 90.
        Rect content = new Rect(margin[0], margin[1], bitmap.getWidth() - margin[2], bitmap.getHeight() - margin[3]);
        // Content scales up or down to 90% of the side. 60 by 40 in 100 scales by 1.5 to 90 by 60,
        // at left 5 and top 20.
        float scale = size * CONTENT_FRACTION / Math.max(content.width(), content.height());
        int width = Math.round(content.width() * scale);
        int height = Math.round(content.height() * scale);
        int left = (size - width) / 2;
        int top = (size - height) / 2;
        new Canvas(result).drawBitmap(bitmap, content, new Rect(left, top, left + width, top + height),
                new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return result;
    }

    public Bitmap normalize(Context context, Drawable drawable, int size) {
        return normalize(context, ImageUtils.createIconBitmap(drawable, context, size));
    }

    /**
     * @return the transparent margins {left, top, right, bottom} around the content, in pixels;
     * all -1 when the bitmap has no content
     */
    public static int[] getMargin(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Starting past every edge lets the first content pixel set all four.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The unsigned shift gives alpha as 0..255; a signed one would be negative from
                // 128 up. Alpha 40 itself is not content.
                if ((pixels[y * width + x] >>> 24) > ALPHA_THRESHOLD) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right == -1) {
            return new int[]{-1, -1, -1, -1};
        }
        // Content from x 10 to 89 in a width of 100 gives a left and a right margin of 10 each.
        return new int[]{left, top, width - 1 - right, height - 1 - bottom};
    }

    /**
     * @return SHAPE_SQUARE when the content's sides differ by at most 5%, SHAPE_NEARLY_SQUARE by
     * at most 15%, else SHAPE_OTHER
     */
    public static int detectShape(int width, int height, int[] margin) {
        float contentWidth = width - margin[0] - margin[2];
        float contentHeight = height - margin[1] - margin[3];
        // Content of 100 by 90 gives 0.9, nearly square. Content of zero size gives NaN, which
        // fails both tests and returns SHAPE_OTHER.
        float ratio = Math.min(contentWidth, contentHeight) / Math.max(contentWidth, contentHeight);
        if (ratio >= 0.95f) return SHAPE_SQUARE;
        if (ratio >= 0.85f) return SHAPE_NEARLY_SQUARE;
        return SHAPE_OTHER;
    }

    /**
     * @return the colours of the content's edge at the middle of its left, top, right and bottom
     * sides
     */
    public static int[] getMarginColors(Bitmap bitmap, int[] margin) {
        // margin must describe content, since all -1 would read outside the bitmap and throw. The
        // edge pixel read may itself be transparent where the content is not rectangular.
        int right = bitmap.getWidth() - 1 - margin[2];
        int bottom = bitmap.getHeight() - 1 - margin[3];
        int centerX = (margin[0] + right) / 2;
        int centerY = (margin[1] + bottom) / 2;
        return new int[]{
                bitmap.getPixel(margin[0], centerY),
                bitmap.getPixel(centerX, margin[1]),
                bitmap.getPixel(right, centerY),
                bitmap.getPixel(centerX, bottom)
        };
    }
}
