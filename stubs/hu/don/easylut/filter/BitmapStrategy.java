/*
 * Stand-in for EasyLUT (hu.don.easylut), which no registry serves: where a filter writes its result.
 */
package hu.don.easylut.filter;

public class BitmapStrategy {
    public enum Type {
        /** The filtered pixels replace the pixels of the bitmap given, which must be mutable. */
        APPLY_ON_ORIGINAL_BITMAP
    }
}
