/*
 * Pixels are held row-major, so (x, y) maps to index x + y * w, e.g. in a 100-wide bitmap (3, 2)
 * is index 203.
 */
package fenrelia.icongenerator.library;

import android.graphics.Bitmap;

/*
 * Holds a copy of a bitmap's pixels in an int array for fast access.
 */
class BitmapReader {
    private int[] pixels;
    private int w, h;

    BitmapReader(Bitmap b) {


        w = b.getWidth();
        h = b.getHeight();

        pixels = new int[w * h];

        b.getPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Wraps the given array directly, so setPixel writes into the caller's array.
     */
    public BitmapReader(int[] pixels, int w, int h) {
        this.pixels = pixels;
        this.w = w;
        this.h = h;
    }

    public int getPixel(int x, int y) {
        return pixels[x + y * w];
    }

    void setPixel(int x, int y, int color) {
        pixels[x + y * w] = color;
    }

    void writeBitmap(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
