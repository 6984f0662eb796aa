/*
 * Builds an outline layer for a logo bitmap and later paints it onto another layer. The
 * constructor draws a round-capped stroke point wherever a pixel differs from its right or bottom
 * neighbour, with alpha taken from the brightness difference. It then removes the stroke in
 * proportion to the source's alpha, so only the rim outside the shape remains. applyStrokeToRaster
 * composites that rim and returns the pooled bitmap.
 */
package fenrelia.icongenerator.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.glidebitmappool.GlideBitmapPool;

public class EdgeDetectionMap {
    private static final String TAG = "EdgeDetector";
    private Bitmap strokeBitmap;
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EdgeDetectionMap(Bitmap src, float size, Shader strokeShader) {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setDither(true);

        strokeBitmap = GlideBitmapPool.getBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        strokePaint.setShader(strokeShader);

        Canvas c = new Canvas();
        c.setBitmap(strokeBitmap);

        // Width scales with the bitmap, e.g. a 500-pixel-wide bitmap and size 0.1 give 0.1 * 100 =
        // 10 pixels.
        strokePaint.setStrokeWidth(size * ((c.getWidth() / 5f)));

        getXYDiff(src, c, strokePaint);

        Paint xfermodePaint = new Paint();
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        c.drawBitmap(src, 0, 0, xfermodePaint);
    }

    public void applyStrokeToRaster(Bitmap logoLayer, int thisStrokeColor) {
        Canvas c = new Canvas(logoLayer);
        Paint explodingStrokePaint = new Paint();
        explodingStrokePaint.setAlpha(Color.alpha(thisStrokeColor));
        c.drawBitmap(strokeBitmap, 0, 0, explodingStrokePaint);
        // The bitmap goes back to the pool and the field is cleared, so this can run only once per
        // instance.
        GlideBitmapPool.putBitmap(strokeBitmap);
        strokeBitmap = null;
    }

    // Draws a point wherever a pixel differs from its right or bottom neighbour
    private void getXYDiff(Bitmap src, Canvas canvas, Paint paint) {
        int bw = src.getWidth();
        int bh = src.getHeight();


        int[] pixelsSrc = new int[bw * bh];
        src.getPixels(pixelsSrc, 0, bw, 0, 0, bw, bh);

        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {

                // Neighbours past the right or bottom edge count as 0, fully transparent, so a
                // non-transparent-black pixel on the border always produces a point.
                int index = y * bw + x, rightColor = 0, bottomColor = 0;
                int color = pixelsSrc[index];
                if (x + 1 < src.getWidth()) {
                    rightColor = pixelsSrc[index + 1];
                }
                if (y + 1 < src.getHeight()) {
                    bottomColor = pixelsSrc[index + bw];
                }
                if (color != bottomColor || color != rightColor) {
                    paint.setAlpha(getPerceptedDifference(color, rightColor, bottomColor));
                    // Each point is offset one pixel toward the bottom-right, between the pixel
                    // and the neighbours it was compared with.
                    canvas.drawPoint(x + 1, y + 1, paint);
                }
            }
        }
    }

    private static int getPerceptedDifference(int src, int rightColor, int bottomColor) {
        int diff = 0;

        // The weights 299/587/114 sum to 1000 and are multiplied by alpha, so a fully transparent
        // pixel scores 0 whatever its colour; e.g. opaque grey 128 against an opaque black bottom
        // and an equal right neighbour gives 128 * 1000 * 255 / 255000 = 128.
        int diffSrc = (Color.red(src) * 299 +
                Color.green(src) * 587 +
                Color.blue(src) * 114) * Color.alpha(src);

        int diffRight = (Color.red(rightColor) * 299 +
                Color.green(rightColor) * 587 +
                Color.blue(rightColor) * 114) * Color.alpha(rightColor);

        int diffBottom = (Color.red(bottomColor) * 299 +
                Color.green(bottomColor) * 587 +
                Color.blue(bottomColor) * 114) * Color.alpha(bottomColor);

        diff += Math.abs(diffSrc - diffBottom);
        diff += Math.abs(diffSrc - diffRight);

        // Dividing by 255000 gives 0 to 255 per neighbour; a fully different pair sums to 510,
        // which is capped at 255, the highest alpha.
        return Math.min(255, diff/255000);

    }
}
