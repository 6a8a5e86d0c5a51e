/*
 * Stores a line segment's two endpoints and strokes it onto a canvas using the color and width set
 * beforehand. Drawing subtracts the view offsets from each endpoint, which turns the stored
 * coordinates into ones relative to the view's top-left corner.
 */
package shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class LineShape implements Shape {
    private final static int START_INDEX = 0;
    private final static int END_INDEX = 1;
    private final Point[] points = new Point[2]; // the start and the end of the line
    private float strokeWidth;
    private int color = 0;

    public LineShape(Point start, Point end) {
        // The caller's Point objects are kept by reference rather than copied, so later changes to
        // them move the line.
        points[START_INDEX] = start;
        points[END_INDEX] = end;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int viewLeft, int viewTop) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(points[START_INDEX].x - viewLeft, points[START_INDEX].y - viewTop, points[END_INDEX].x - viewLeft, points[END_INDEX].y - viewTop, paint);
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
