/*
 * Keeps a caller-supplied list of points and strokes them as one open path, with each point
 * shifted by the view offsets. The color and stroke width come from the setters and are written
 * into the passed Paint on every draw, so that Paint keeps those settings after the call returns.
 */
package shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

public class PolylineShape implements Shape {
    /**
     * The list is held by reference, so points added to it or removed from it later show up in the
     * next draw.
     */
    private final List<Point> points;
    private int color = 0;
    private float strokeWidth;

    public PolylineShape(List<Point> points) {
        this.points = points;
    }

    private float[] offsetPoints(int viewLeft, int viewTop) {
        float[] pointsOffset = new float[points.size()*2];
        for (int i = 0; i < points.size(); i++) {
            pointsOffset[2*i] = points.get(i).x - viewLeft;
            pointsOffset[2*i+1] = points.get(i).y - viewTop;
        }

        return pointsOffset;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int viewLeft, int viewTop) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // At least one point is required. With an empty list, points.get(0) in the moveTo call
        // throws IndexOutOfBoundsException before anything is drawn.
        Path path = new Path();
        // Move to the first point
        path.moveTo(points.get(0).x - viewLeft, points.get(0).y - viewTop);
        for (Point point : points) {
            path.lineTo(point.x - viewLeft, point.y - viewTop);
        }
        canvas.drawPath(path, paint);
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
