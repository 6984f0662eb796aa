/*
 * Draws background shapes on a Canvas with the caller's Paint. Rounded rectangles are centred in a
 * square of side size. They go through Path.addRoundRect when roundness is exactly 0.5, and
 * through RoundedRect's bezier outline otherwise. Polygons and circles are inscribed in a circle
 * centred in a square. The SHAPE_ constants double as side counts for drawPolygon, and -1 selects
 * a circle.
 */
package fenrelia.icongenerator.FXs;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Geometry
{
    public static final int SHAPE_SQUARE = 4;
    public static final int SHAPE_HEX = 6;
    public static final int SHAPE_CIRCLE = -1;
    public static void drawRoundRect(Canvas c, float cx, float cy, int size, float corner, float roundnessPercentage, Paint p)
    {
        // Only a roundness of exactly 0.5 uses the plain rounded rectangle; every other value,
        // including 0 and 1, goes to RoundedRect.
        if (roundnessPercentage != 0.5)
        {
            drawWeirdRoundRect(c, cx, cy, size, corner, roundnessPercentage, p);
            return;
        }
        Path path = new Path();

        // Here cx and cy act as the rectangle's width and height, not its centre. For size 100 and
        // cx 80, the rectangle spans x from 10 to 90.
        float startX = (size - cx) / 2;
        float startY = (size - cy) / 2;
        float endX = size - (size - cx) / 2;
        float endY = size - (size - cy) / 2;

        path.addRoundRect(new RectF(startX, startY, endX, endY),
                corner, corner, Path.Direction.CW);
        c.drawPath(path, p);
    }

    public static void drawWeirdRoundRect(Canvas c, float cx, float cy, float diameter,
                                          float corner, float roundnessPercentage, Paint p) {

        RoundedRect roundedRect = new RoundedRect();
        roundedRect.draw(c, cx, cy, diameter, corner, roundnessPercentage, p);
    }

    /**
     * Draw a regular polygon with @sides to be inscribed in a circle with @circleDiameter,
     * centered in a square area of side @size.
     * @param c
     * @param circleDiameter
     * @param size
     * @param sides
     * @param corner
     * @param p
     */
    public static void drawPolygon(Canvas c, float circleDiameter, float size, float sides, float corner, Paint p)
    {
        float center = size / 2;
        drawPolygon(c, center, center, circleDiameter/2, sides, corner, p);
    }

    /**
     * Side counts below 3, other than SHAPE_CIRCLE, draw nothing.
     */
    private static void drawPolygon(Canvas c, float cx, float cy, float circleRadius,
                                    float sides, float corner, Paint p) {
        if (sides == SHAPE_CIRCLE) {
            c.drawCircle(cx, cy, circleRadius, p);
            return;
        }
        if (sides < 3) {
            return;
        }

        // The CornerPathEffect is installed on the caller's Paint and stays there after the call,
        // so later draws with that Paint are also rounded.
        p.setPathEffect(new CornerPathEffect(corner));

        float ang = (float) (2 * Math.PI) / sides; // the angle width, in radians, of each polygon side.
        c.save();
        c.translate(cx, cy);
        // Rotating by half a side's angle plus 90 degrees moves the first vertex off the +x axis.
        // For a square this is 45 + 90 = 135 degrees, which leaves the edges axis-aligned.
        c.rotate(360.0f / sides / 2f + 90);
        Path path = new Path();
        // Vertex 0 is placed here. The loop adds vertices 1 to sides-1, and close() joins the last
        // one back to vertex 0.
        path.moveTo(circleRadius, 0);

        for (int i = 1; i < sides; i++) {
            float x = (float) Math.cos(ang * i) * circleRadius;
            float y = (float) Math.sin(ang * i) * circleRadius;
            path.lineTo(x, y);
        }
        path.close();
        c.drawPath(path, p);
        c.restore();
    }
}
