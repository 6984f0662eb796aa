/*
 * Stand-in for EasyLUT (hu.don.easylut), which no registry serves: which colour channel runs
 * along which axis of a LUT image.
 */
package hu.don.easylut.lutimage;

public class CoordinateToColor {
    public enum Type {
        /** Red along x inside a tile, green along y inside a tile, blue from tile to tile. */
        RGB_TO_XYZ
    }
}
