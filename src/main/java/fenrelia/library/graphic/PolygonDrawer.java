package fenrelia.library.graphic;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Builds an 8-point rounded-rectangle path. Each corner is a cubic curve between two points that
 * sit one corner radius away from the corner.
 */
public class PolygonDrawer implements PathGenerator {
    /**
     * Control point distance that lets bezier curves approximate a circle.
     */
    final static float CIRCLE_CONTROL_POINT = (float) (1.0 - (Math.sqrt(2) - 1.0) * (4F / 3F));

    // Preset
    public static PolygonDrawer PRESET_CIRCLE = new PolygonDrawer(1F, CIRCLE_CONTROL_POINT, 1);
    /**
     * With ratio 0.5 the radius is 0.5 * 1024 / 2 = 256, a quarter of the edge.
     */
    public static PolygonDrawer PRESET_ROUNDED_SQUARE = new PolygonDrawer(0.5F, CIRCLE_CONTROL_POINT, 1);
    public static PolygonDrawer PRESET_SQUARE = new PolygonDrawer(1 / 6f, CIRCLE_CONTROL_POINT, 1);
    /**
     * A control distance of 0.15 pulls the control points close to the corner, which gives a
     * squarer curve than a circle.
     */
    public static PolygonDrawer PRESET_SQUIRCLE = new PolygonDrawer(1, 0.15F, 1);
    public static PolygonDrawer PRESET_RECT_H = new PolygonDrawer(1 / 6f, CIRCLE_CONTROL_POINT, 0.875f);
    /**
     * With distance 0 both control points lie on the corner, which gives the tightest possible
     * curve.
     */
    public static PolygonDrawer PRESET_RECTIRCLE = new PolygonDrawer(1, 0f, 0.875f);
    public static PolygonDrawer ALL[] = {
            PRESET_CIRCLE,
            PRESET_ROUNDED_SQUARE,
            PRESET_SQUARE,
            PRESET_SQUIRCLE,
            PRESET_RECT_H,
            PRESET_RECTIRCLE,
    };
    public static PolygonDrawer[] COMMON = {
            PRESET_CIRCLE,
            PRESET_SQUARE
    };
    private RectF externalEdges = new RectF(); //the external sqare where the 8 points are
    private PointF[] points = new PointF[8]; //8 points of polygon
    private PointF[] controlPoints = new PointF[8]; //8 control points of bezier curves
    private float mCornerRadius = 0;
    private float mCornerRadiusRatio = 0; //ratio corner radius/edge size
    private float mControlPointsDistance = 0; //where the controll points are located

    private float size = PathGenerator.SHAPE_SCALE;
    private float aspectRatio = 1;  // Height = size * aspectRatio

    private PolygonDrawer(float cornerRadiusRatio, float controlPointsDistance, float aspectRatio) {
        setControlPointsDistance(controlPointsDistance);
        this.mCornerRadiusRatio = cornerRadiusRatio;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Method to generate the path string.
     *
     * @return path string --> example "M 20, 20 L 80 , 80 ..."
     */
    public String generate() {
        // The radius is recomputed from the ratio on each call, so the full-size circle gets 1 *
        // 1024 / 2 = 512, capped at half the height. This replaces any value set through
        // setCornerRadius.
        mCornerRadius = Math.min(mCornerRadiusRatio * size / 2, size * aspectRatio / 2);
        //calculate the points (vertixes) of polygon
        calculatePoints(size);
        //write the string
        StringBuilder path = new StringBuilder();
        path.append("M ");
        path.append(points[0].x);
        path.append(",");
        path.append(points[0].y);
        path.append(" ");
        // Odd indices start a straight edge and even indices end a corner. The last pass, i = 7,
        // wraps to index 0 and closes the outline back at the start point.
        for (int i = 1; i < points.length; i += 2) {
            path.append("L ");
            path.append(points[i].x);
            path.append(",");
            path.append(points[i].y);
            path.append(" ");
            path.append("C ");
            path.append(controlPoints[i].x);
            path.append(",");
            path.append(controlPoints[i].y);
            path.append(" ");
            path.append(controlPoints[(i + 1) % 8].x);
            path.append(",");
            path.append(controlPoints[(i + 1) % 8].y);
            path.append(" ");
            path.append(points[(i + 1) % 8].x);
            path.append(",");
            path.append(points[(i + 1) % 8].y);
            path.append(" ");
        }
        path.append("Z");
        return path.toString();
    }

    /**
     * Calculates the 8 points of polygon and the control points of its bezier curves,
     * starting from the external rectangle and the corner radius.
     *
     * @param edgeNeededSize which size we want for one edge?
     */
    private void calculatePoints(float edgeNeededSize) {
        // Width always spans the full size while height is scaled and centred. With aspect 0.875
        // the height is 896, so the top is at 64 and the bottom at 960.
        float externalEdgesYOffset = edgeNeededSize * aspectRatio;

        externalEdges.set((edgeNeededSize - edgeNeededSize) / 2, (edgeNeededSize - externalEdgesYOffset) / 2, (edgeNeededSize + edgeNeededSize) / 2, (edgeNeededSize + externalEdgesYOffset) / 2);

        // External Square
        points[0] = new PointF(externalEdges.left, externalEdges.bottom - mCornerRadius);
        // Points come in pairs on each side of a corner, going clockwise from the bottom of the
        // left edge.
        points[1] = new PointF(externalEdges.left, externalEdges.top + mCornerRadius);
        points[2] = new PointF(externalEdges.left + mCornerRadius, externalEdges.top);
        points[3] = new PointF(externalEdges.right - mCornerRadius, externalEdges.top);
        points[4] = new PointF(externalEdges.right, externalEdges.top + mCornerRadius);
        points[5] = new PointF(externalEdges.right, externalEdges.bottom - mCornerRadius);
        points[6] = new PointF(externalEdges.right - mCornerRadius, externalEdges.bottom);
        points[7] = new PointF(externalEdges.left + mCornerRadius, externalEdges.bottom);

        //calculate control poits
        controlPoints[0] = new PointF(externalEdges.left, externalEdges.bottom - mCornerRadius * mControlPointsDistance);
        // Each control point lies on the same edge as its point, but only radius * distance from
        // the corner instead of the full radius.
        controlPoints[1] = new PointF(externalEdges.left, externalEdges.top + mCornerRadius * mControlPointsDistance);
        controlPoints[2] = new PointF(externalEdges.left + mCornerRadius * mControlPointsDistance, externalEdges.top);
        controlPoints[3] = new PointF(externalEdges.right - mCornerRadius * mControlPointsDistance, externalEdges.top);
        controlPoints[4] = new PointF(externalEdges.right, externalEdges.top + mCornerRadius * mControlPointsDistance);
        controlPoints[5] = new PointF(externalEdges.right, externalEdges.bottom - mCornerRadius * mControlPointsDistance);
        controlPoints[6] = new PointF(externalEdges.right - mCornerRadius * mControlPointsDistance, externalEdges.bottom);
        controlPoints[7] = new PointF(externalEdges.left + mCornerRadius * mControlPointsDistance, externalEdges.bottom);
    }


    /**
     * @param radius (in px) --> example 32
     */
    public void setCornerRadius(float radius) {
        this.mCornerRadius = radius;
    }

    /**
     * @param CP distance of each control point from its corner, relative to the corner radius.
     */
    public void setControlPointsDistance(float distance) {
        // This takes effect only on the next generate call.
        this.mControlPointsDistance = distance;
    }
}
