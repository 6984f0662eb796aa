package fenrelia.library.graphic;

/**
 * Produces a path string in a square of SHAPE_SCALE units, so callers scale it to their own size.
 */
public interface PathGenerator {
    // All the icon are designed to be drawn in a 1024x1024 path
    int SHAPE_SCALE = 1024;

    String generate();
}
