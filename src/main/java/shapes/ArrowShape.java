package shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

/**
 * An arrow made of a stroked shaft and a filled triangular head, with every point worked out once
 * in the constructor.
 */
public class ArrowShape implements Shape {
    private final static float ARROW_HEAD_ANGLE = 60;
    private final static int INDEX_START = 0;
    private final static int INDEX_HEAD_LEFT = 1;
    private final static int INDEX_HEAD_RIGHT = 2;
    private final static int INDEX_HEAD_TIP = 3;
    private final static int INDEX_END = 4;
    /**
     * How far back from the end point the head's base sits, measured along the line.
     */
    private final static float ARROW_HEAD_LENGTH = 120; // the length of the arrow head
    // line start, centre of the head's base, the two base corners, line end
    private final Point[] points = new Point[5];
    private final static float ARROW_HEAD_WIDTH = 6;
    private float strokeWidth;
    private int color = 0;

    public ArrowShape(Point head, Point tail) {
        computeArrowPoints(head, tail);
    }

    /**
     * Example: head (0,0) and tail (200,0) give a lineAngle of 0, a base centre of (80,0),
     * left_side 0 and right_side 30, which puts the base corners at (80,30) and (80,-30).
     */
    private void computeArrowPoints(Point head, Point tail) {
        // compute the angle of the line
        double lineAngle = Math.atan2(tail.y - head.y, tail.x - head.x);

        // centre of the arrow head's base, ARROW_HEAD_LENGTH back from the end point
        double x2 = tail.x - Math.cos(lineAngle) * ARROW_HEAD_LENGTH;
        double y2 = tail.y - Math.sin(lineAngle) * ARROW_HEAD_LENGTH;
        // half of the base, perpendicular to the line
        double left_side = Math.sin(lineAngle) * ARROW_HEAD_ANGLE / 2.0;
        double right_side = Math.cos(lineAngle) * ARROW_HEAD_ANGLE / 2.0;

        points[INDEX_START] = new Point(head.x, head.y);
        // The base centre is cut to whole pixels; the two corners are rounded to the nearest one.
        points[INDEX_HEAD_LEFT] = new Point((int) x2, (int) y2);
        points[INDEX_HEAD_RIGHT] = new Point((int) Math.round(x2 - left_side), (int) Math.round(y2 + right_side));
        points[INDEX_HEAD_TIP] = new Point((int) Math.round(x2 + left_side), (int) Math.round(y2 - right_side));
        points[INDEX_END] = new Point(tail.x, tail.y);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int viewLeft, int viewTop) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The shaft stops at the base of the head, so it does not run under the filled triangle.
        canvas.drawLine(points[INDEX_START].x - viewLeft,
                points[INDEX_START].y - viewTop,
                points[INDEX_HEAD_LEFT].x - viewLeft,
                points[INDEX_HEAD_LEFT].y - viewTop, paint);

        // now draw the filled arrow head
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(points[INDEX_END].x - viewLeft, points[INDEX_END].y - viewTop);
        path.lineTo(points[INDEX_HEAD_RIGHT].x - viewLeft, points[INDEX_HEAD_RIGHT].y - viewTop);
        path.lineTo(points[INDEX_HEAD_TIP].x - viewLeft, points[INDEX_HEAD_TIP].y - viewTop);
        canvas.drawPath(path, paint);
        // close runs after drawPath; the FILL style closes the triangle on its own.
        path.close();
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }
}
