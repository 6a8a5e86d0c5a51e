package shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A shape that can be drawn onto a canvas.
 */
public interface Shape {

    /**
     * Draws the shape, shifting its points by the given offsets.
     *
     * @param canvas {@code Canvas}
     * @param paint  {@code Paint}
     */
    void draw(Canvas canvas, Paint paint, int viewLeft, int viewTop);

    /**
     * @param strokeWidth the width of the line to draw
     */
    void setStrokeWidth(float strokeWidth);

    /**
     * @param color the color to draw with
     */
    void setColor(int color);

}
