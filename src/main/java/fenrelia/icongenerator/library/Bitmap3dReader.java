package fenrelia.icongenerator.library;

import android.graphics.Bitmap;

/*
 * Reads a 3D grid stored in a 2D bitmap as a grid of square tiles, one tile per z slice.
 * All three dimensions share the same size.
 */
class Bitmap3dReader {
    private int xSize, ySize, zSize;
    private BitmapReader bitmapReader;

    Bitmap3dReader(Bitmap b, int xSize) {
        this.xSize = xSize;
        this.ySize = xSize;
        this.zSize = xSize;

        bitmapReader = new BitmapReader(b);
    }

    public int getPixel(int x, int y, int z) {
        // The tiles form a square grid, so zSize has to be a perfect square; with 16 the grid is
        // 4x4 and z=6 maps to column 2, row 1.
        int z2dFactor = (int) Math.sqrt(zSize); // Z factor: how many squares in the x direction
        int zOffsetX = xSize * (z % z2dFactor); // x offset of the z tile
        int zOffsetY = ySize * (z / z2dFactor); // y offset of the z tile

        // No bounds check here; x and y must be below xSize, or the read lands in the neighbouring
        // tile.
        return bitmapReader.getPixel(zOffsetX + x, zOffsetY + y); // Summing the x and y offsets to the x and y image/bitmap coordinates
    }

    public void setPixel(int x, int y, int z, int color) {

        int z2dFactor = (int) Math.sqrt(zSize); // Z factor: how many squares in the x direction
        int zOffsetX = xSize * (z % z2dFactor); // x offset of the z tile
        int zOffsetY = ySize * (z / z2dFactor); // y offset of the z tile

        bitmapReader.setPixel(zOffsetX + x, zOffsetY + y, color);
    }

    void writeBitmap(Bitmap bitmap) {
        bitmapReader.writeBitmap(bitmap);
    }

}
