package fenrelia.library.utils;

import android.graphics.ColorMatrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class GraphicUtils
{

    /**
     * Adds a uniform offset to the R, G and B channels after the existing transform; alpha is
     * untouched. The value is clamped to [-100, 100] first, so 250 acts as 100.
     */
    public static void adjustLightness(ColorMatrix cm, float value) {
        value = cleanValue(value, 100);
        // A clamped value of zero would be an identity matrix, so the concat is skipped.
        if (value == 0) {
            return;
        }

        float[] m = new float[] {
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1};

        cm.postConcat(new ColorMatrix(m));
    }


    /**
     * Clamps p_val into [-p_limit, p_limit]; e.g. (150, 100) gives 100 and (-150, 100) gives -100.
     */
    static float cleanValue(float value, float limit) {
        return Math.min(limit, Math.max(-limit, value));
    }

    /**
     * Magic number for bezier control points approximating a quarter circle.
     */
    public static final float CIRCLE_FACTOR = 0.552f;

    /**
     * Corners are drawn with control points at 0.448 (1 - 0.552) of the radius from the corner.
     * @param p output param
     * @param rect input
     * @param TL radius in px, top left corner
     * @param TR radius in px, top right
     * @param BR radius in px, bottom right
     * @param BL radius in px, bottom left
     */
    public static void setRoundedRectPath(Path p, Rect rect, float TL, float TR, float BR, float BL) {
        // Starts from an empty path and traces clockwise from the top-left corner. Each radius
        // should be at most half the matching side, or the straight edges run backwards and
        // overlap.
        p.reset();
        p.moveTo(rect.left, rect.top+TL);
        p.cubicTo(rect.left, rect.top+(0.448f*TL),
                rect.left+(0.448f*TL), rect.top,
                rect.left+TL, rect.top);
        p.lineTo(rect.right-TR, rect.top);
        p.cubicTo(rect.right-(0.448f*TR), rect.top,
                rect.right,rect.top+(0.448f*TR),
                rect.right, rect.top+TR);
        p.lineTo(rect.right, rect.bottom-BR);
        p.cubicTo(rect.right, rect.bottom-(0.448f*BR),
                rect.right-(0.448f*BR),rect.bottom,
                rect.right-BR, rect.bottom);
        p.lineTo(rect.left+BL, rect.bottom);
        p.cubicTo(rect.left+(0.448f*BL), rect.bottom,
                rect.left,rect.bottom-(0.448f*BL),
                rect.left, rect.bottom-BL);
        p.lineTo(rect.left, rect.top+TL);

    }

    /**
     * Same outline as the Rect overload, using float bounds.
     */
    public static void setRoundedRectPath(Path p, RectF rect, float TL, float TR, float BR, float BL) {
        p.reset();
        p.moveTo(rect.left, rect.top+TL);
        p.cubicTo(rect.left, rect.top+(0.448f*TL),
                rect.left+(0.448f*TL), rect.top,
                rect.left+TL, rect.top);
        p.lineTo(rect.right-TR, rect.top);
        p.cubicTo(rect.right-(0.448f*TR), rect.top,
                rect.right,rect.top+(0.448f*TR),
                rect.right, rect.top+TR);
        p.lineTo(rect.right, rect.bottom-BR);
        p.cubicTo(rect.right, rect.bottom-(0.448f*BR),
                rect.right-(0.448f*BR),rect.bottom,
                rect.right-BR, rect.bottom);
        p.lineTo(rect.left+BL, rect.bottom);
        p.cubicTo(rect.left+(0.448f*BL), rect.bottom,
                rect.left,rect.bottom-(0.448f*BL),
                rect.left, rect.bottom-BL);
        // Closes back to the start point with a line rather than close().
        p.lineTo(rect.left, rect.top+TL);

    }
}
