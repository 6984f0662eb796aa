/*
 * Splits a bitmap into four quadrants and draws them as a centred 2-by-2 grid, optionally clipped
 * by a mask. The constructor computes the quadrant rectangles once, and each draw call scales
 * every quadrant into its own cell of a cellSize square, leaving a gap between cells.
 */
package fenrelia.icongenerator.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class FolderBitmap {
    Bitmap bitmap;
    Rect[] rects;
    boolean mask = false;

    public FolderBitmap(Bitmap bm) {
        rects = new Rect[4];
        bitmap = bm;
        // Rects run top-left, top-right, bottom-left, bottom-right; with an odd size the right and
        // bottom quadrants get the extra pixel, e.g. width 101 gives 0 to 50 and 50 to 101.
        rects[0] = new Rect(0, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        rects[1] = new Rect(bitmap.getWidth() / 2, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
        rects[2] = new Rect(0, bitmap.getHeight() / 2, bitmap.getWidth() / 2, bitmap.getHeight());
        rects[3] = new Rect(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Returns the array itself, so changing its rectangles changes what later draw calls copy.
     */
    public Rect[] getIconRect() {
        return rects;
    }

    public void draw(Canvas canvas, int cellSize, int gapSize) {
        Paint p = new Paint();
        p.setFilterBitmap(true);

        // Every coordinate comes from the canvas width, so the grid is centred vertically only on
        // a square canvas; e.g. width 200, cellSize 100, gap 5 gives columns and rows at 50 to 95
        // and 105 to 150, making 45-pixel cells with 10 pixels between them.
        Rect destination = new Rect(
                (canvas.getWidth() - cellSize) / 2,
                (canvas.getWidth() - cellSize) / 2,
                (canvas.getWidth() / 2) - gapSize,
                (canvas.getWidth() / 2) - gapSize
        );
        canvas.drawBitmap(bitmap, rects[0], destination, p);

        destination = new Rect(
                (canvas.getWidth() / 2) + gapSize,
                (canvas.getWidth() - cellSize) / 2,
                (canvas.getWidth() + cellSize) / 2,
                (canvas.getWidth() / 2) - gapSize
        );

        canvas.drawBitmap(bitmap, rects[1], destination, p);

        destination = new Rect(
                (canvas.getWidth() - cellSize) / 2,
                (canvas.getWidth() / 2) + gapSize,
                (canvas.getWidth() / 2) - gapSize,
                (canvas.getWidth() + cellSize) / 2
        );
        canvas.drawBitmap(bitmap, rects[2], destination, p);

        destination = new Rect(
                (canvas.getWidth() / 2) + gapSize,
                (canvas.getWidth() / 2) + gapSize,
                (canvas.getWidth() + cellSize) / 2,
                (canvas.getWidth() + cellSize) / 2
        );
        canvas.drawBitmap(bitmap, rects[3], destination, p);
    }

    /**
     * Uses the same four destination rectangles as draw(Canvas, int, int).
     */
    public void draw45degree(Canvas canvas, int cellSize, int gapSize) {
        Paint p = new Paint();
        p.setFilterBitmap(true);

        Rect destination = new Rect(
                (canvas.getWidth() - cellSize) / 2,
                (canvas.getWidth() - cellSize) / 2,
                (canvas.getWidth() / 2) - gapSize,
                (canvas.getWidth() / 2) - gapSize
        );
        canvas.drawBitmap(bitmap, rects[0], destination, p);

        destination = new Rect(
                (canvas.getWidth() / 2) + gapSize,
                (canvas.getWidth() - cellSize) / 2,
                (canvas.getWidth() + cellSize) / 2,
                (canvas.getWidth() / 2) - gapSize
        );

        canvas.drawBitmap(bitmap, rects[1], destination, p);

        destination = new Rect(
                (canvas.getWidth() - cellSize) / 2,
                (canvas.getWidth() / 2) + gapSize,
                (canvas.getWidth() / 2) - gapSize,
                (canvas.getWidth() + cellSize) / 2
        );
        canvas.drawBitmap(bitmap, rects[2], destination, p);

        destination = new Rect(
                (canvas.getWidth() / 2) + gapSize,
                (canvas.getWidth() / 2) + gapSize,
                (canvas.getWidth() + cellSize) / 2,
                (canvas.getWidth() + cellSize) / 2
        );
        canvas.drawBitmap(bitmap, rects[3], destination, p);
    }

    /**
     * Works in two offscreen bitmaps of the canvas size: the grid is rendered into one, the mask
     * is drawn unscaled at the origin into the other, and SRC_IN keeps the grid only where the
     * mask has alpha, scaled by that alpha.
     */
    public void draw(Canvas canvas, int cellSize, int gapSize, Bitmap maskBitmap) {
        Bitmap layerBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        // This inner draw reads the field bitmap; the local named bitmap declared below shadows it
        // only from that point on.
        draw(new Canvas(layerBitmap), cellSize, gapSize);

        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(bitmap);

        maskCanvas.drawBitmap(maskBitmap, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskCanvas.drawBitmap(layerBitmap, 0, 0, paint);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

}
