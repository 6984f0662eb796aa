/*
 * Draws a rectangle whose corners are cubic curves with adjustable sharpness. draw sets the box
 * and then eight tangent points where each corner's curve starts and ends. It then derives eight
 * control points from those and the roundness, and traces straight edges joined by the curves. The
 * three fields are scratch state that is overwritten on each call.
 */
package fenrelia.icongenerator.FXs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class RoundedRect
{
    private RectF externalEdges = new RectF();
    private PointF[] points = new PointF[8];
    private PointF[] controlPoints = new PointF[8];

    public void draw(Canvas c, float cx, float cy, float circleSize,float corner,
                     float roundnessPercentage, Paint p) {
        // As in Geometry.drawRoundRect, cx and cy are the width and height, centred in a square of
        // side circleSize: left is (S-cx)/2 and right is (S+cx)/2.
        externalEdges.set((circleSize - cx) / 2, (circleSize - cy) / 2, (circleSize + cx) / 2, (circleSize+cy) / 2);

        // The points go round the box: up the left edge, across the top, down the right edge, then
        // back along the bottom. Each odd point ends a straight edge, and the following even point
        // starts the next one.
        points[0] = new PointF(externalEdges.left, externalEdges.bottom - corner);
        points[1] = new PointF(externalEdges.left, externalEdges.top + corner);
        points[2] = new PointF(externalEdges.left + corner, externalEdges.top);
        points[3] = new PointF(externalEdges.right - corner, externalEdges.top);
        points[4] = new PointF(externalEdges.right, externalEdges.top + corner);
        points[5] = new PointF(externalEdges.right, externalEdges.bottom - corner);
        points[6] = new PointF(externalEdges.right - corner, externalEdges.bottom);
        points[7] = new PointF(externalEdges.left + corner, externalEdges.bottom);

        // Each control point slides along its edge from the box corner, at roundness 0, to its
        // tangent point, at roundness 1. For bottom 100, corner 20 and roundness 0.25, the y value
        // is 0.75*100 + 0.25*80 = 95.
        controlPoints[0] = new PointF(externalEdges.left,
                (1 - roundnessPercentage) * externalEdges.bottom
                        + roundnessPercentage * points[0].y);
        controlPoints[1] = new PointF(externalEdges.left,
                (1 - roundnessPercentage) * externalEdges.top
                        + roundnessPercentage * points[1].y);
        controlPoints[2] = new PointF((1 - roundnessPercentage) * externalEdges.left
                + roundnessPercentage * points[2].x, externalEdges.top);
        controlPoints[3] = new PointF((1 - roundnessPercentage) * externalEdges.right
                + roundnessPercentage * points[3].x, externalEdges.top);
        controlPoints[4] = new PointF(externalEdges.right,
                (1 - roundnessPercentage) * externalEdges.top
                        + roundnessPercentage * points[4].y);
        controlPoints[5] = new PointF(externalEdges.right,
                (1 - roundnessPercentage) * externalEdges.bottom
                        + roundnessPercentage * points[5].y);
        controlPoints[6] = new PointF((1 - roundnessPercentage) * externalEdges.right
                + roundnessPercentage * points[6].x, externalEdges.bottom);
        controlPoints[7] = new PointF((1 - roundnessPercentage) * externalEdges.left
                + roundnessPercentage * points[7].x, externalEdges.bottom);

        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        // Each odd i draws a line to point i, then a curve to point i+1 using control points i and
        // i+1. At i = 7 the %8 wraps back to point 0, which ends the outline where it started.
        for (int i = 1; i < points.length; i += 2) {
            path.lineTo(points[i].x, points[i].y);
            path.cubicTo(controlPoints[i].x, controlPoints[i].y, controlPoints[(i + 1) % 8].x,
                    controlPoints[(i + 1) % 8].y, points[(i + 1) % 8].x, points[(i + 1) % 8].y);
        }
        c.drawPath(path, p);

    }
}
