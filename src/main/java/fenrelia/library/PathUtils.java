package fenrelia.library;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

public class PathUtils {

    /** Parses SVG path data, as {@link fenrelia.library.graphic.PathGenerator}s write it. */
    public static Path createPathFromPathData(String pathData) {
        // The data uses SVG path commands, for example "M0,0 L10,0 Z".
        return PathParser.createPathFromPathData(pathData);
    }
}
