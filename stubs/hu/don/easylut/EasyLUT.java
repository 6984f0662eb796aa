/*
 * Stand-in for EasyLUT (hu.don.easylut), which no registry serves: the builders and filter the icon
 * engine calls. A square LUT image is a grid of tiles, one for each blue level; inside a tile red
 * runs along x and green along y. Each pixel is recoloured with the LUT's colour for its red,
 * green and blue, keeping its alpha.
 */
package hu.don.easylut;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import hu.don.easylut.filter.BitmapStrategy;
import hu.don.easylut.lutimage.CoordinateToColor;

public class EasyLUT {

    public static FromBitmap fromBitmap() {
        return new FromBitmap();
    }

    public static FromResourceId fromResourceId() {
        return new FromResourceId();
    }

    public abstract static class Builder<B extends Builder<B>> {
        /**
         * Stored but never read: Filter always uses this layout and writes in place, whatever is
         * chosen.
         */
        CoordinateToColor.Type axes = CoordinateToColor.Type.RGB_TO_XYZ;
        BitmapStrategy.Type strategy = BitmapStrategy.Type.APPLY_ON_ORIGINAL_BITMAP;

        @SuppressWarnings("unchecked")
        public B withColorAxes(CoordinateToColor.Type axes) {
            this.axes = axes;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B withStrategy(BitmapStrategy.Type strategy) {
            this.strategy = strategy;
            return (B) this;
        }

        abstract Bitmap lut();

        public Filter createFilter() {
            return new Filter(lut());
        }
    }

    public static class FromBitmap extends Builder<FromBitmap> {
        private Bitmap bitmap;

        public FromBitmap withBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        Bitmap lut() {
            return bitmap;
        }
    }

    public static class FromResourceId extends Builder<FromResourceId> {
        private Resources resources;
        private int id;

        public FromResourceId withResources(Resources resources) {
            this.resources = resources;
            return this;
        }

        public FromResourceId withLutBitmapId(int id) {
            this.id = id;
            return this;
        }

        Bitmap lut() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            return BitmapFactory.decodeResource(resources, id, options);
        }
    }

    public static class Filter {
        private final int[] lut;
        private final int lutWidth;
        /** Levels of each channel: the side of a tile. */
        private final int side;
        private final int tilesPerRow;

        Filter(Bitmap lutBitmap) {
            lutWidth = lutBitmap.getWidth();
            lut = new int[lutWidth * lutBitmap.getHeight()];
            lutBitmap.getPixels(lut, 0, lutWidth, 0, 0, lutWidth, lutBitmap.getHeight());
            side = (int) Math.round(Math.cbrt((double) lut.length));
            tilesPerRow = lutWidth / side;
        }

        /** Recolours the bitmap in place and returns it. */
        public Bitmap apply(Bitmap bitmap) {
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                int color = pixels[i];
                int r = level(Color.red(color)), g = level(Color.green(color)), b = level(Color.blue(color));
                int x = (b % tilesPerRow) * side + r;
                int y = (b / tilesPerRow) * side + g;
                pixels[i] = (lut[y * lutWidth + x] & 0x00FFFFFF) | (color & 0xFF000000);
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }

        private int level(int channel) {
            return (channel * (side - 1) + 127) / 255;
        }
    }
}
