/*
 * Normalizes two opposite corners into top-left and bottom-right, then strokes the outline of that
 * rectangle, shifted by the view offsets. Because the constructor sorts each axis, callers may
 * pass the corners in any order.
 */
package shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class RectShape implements Shape {
    private final static int START_INDEX = 0;
    private final static int END_INDEX = 1;
    private final Point[] points = new Point[2];  // the start and the end points
    /**
     * The default 0 is a fully transparent color int in Android, so the outline is invisible until
     * setColor is called.
     */
    private int color = 0; // default value for color
    private float strokeWidth;

    public RectShape(Point start, Point end) {
        // Set the topLeft point of the rectangle and bottomRight point of the rectangle
        int top = start.y <= end.y ? start.y : end.y;
        // Worked example: for start (30,5) and end (10,5), top is 5 and start.y equals it, so
        // end_top takes end.y, also 5. The result is a zero-height rectangle from x 10 to x 30.
        int end_top = start.y == top ? end.y : start.y;

        int left = start.x <= end.x ? start.x : end.x;
        int end_left = start.x == left ? end.x : start.x;

        points[START_INDEX] = new Point(left, top);
        points[END_INDEX] = new Point(end_left, end_top);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int viewLeft, int viewTop) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(points[START_INDEX].x - viewLeft,
                points[START_INDEX].y - viewTop,
                points[END_INDEX].x - viewLeft,
                points[END_INDEX].y - viewTop, paint);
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
