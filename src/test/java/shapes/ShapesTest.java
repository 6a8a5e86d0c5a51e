/*
 * Draws each shape once onto a bitmap and checks single pixels: red where its stroke should be,
 * transparent where it should not be. As the expected pixels show, the view offset (10,10) is
 * subtracted, so a shape point (x,y) lands at pixel (x-10,y-10).
 */
package shapes;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapesTest {
    /** Draws the shape in red, 3 px wide, with the view at (10,10), on a 200x100 bitmap. */
    private static Bitmap draw(Shape shape) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        shape.setColor(Color.RED);
        shape.setStrokeWidth(3);
        shape.draw(new Canvas(bitmap), new Paint(), 10, 10);
        return bitmap;
    }

    private static void assertPainted(Bitmap bitmap, int x, int y, boolean painted) {
        // An exact match: unpainted pixels keep the new bitmap's transparent zero, and painted
        // ones must be fully red.
        assertEquals("(" + x + "," + y + ")", painted ? Color.RED : Color.TRANSPARENT, bitmap.getPixel(x, y));
    }

    @Test
    public void lineDrawsBetweenItsPoints() {
        Bitmap bitmap = draw(new LineShape(new Point(20, 60), new Point(120, 60)));
        assertPainted(bitmap, 60, 50, true);
        assertPainted(bitmap, 130, 50, false);
    }

    @Test
    public void rectAndOvalOutlineTheBoxOfTwoCornersInAnyOrder() {
        // The corners are given bottom-right first. After the shift the box spans 20..80 each way,
        // so (20,50) and (50,80) lie on its sides, while (50,50) inside stays empty: an outline,
        // not a fill.
        Bitmap rect = draw(new RectShape(new Point(90, 90), new Point(30, 30)));
        assertPainted(rect, 20, 50, true);
        assertPainted(rect, 50, 80, true);
        assertPainted(rect, 50, 50, false);

        Bitmap oval = draw(new OvalShape(new Point(90, 30), new Point(30, 90)));
        assertPainted(oval, 50, 20, true);
        assertPainted(oval, 20, 50, true);
        assertPainted(oval, 50, 50, false);
        // (21,21) is in the corner of the bounding box but outside the ellipse the box bounds.
        assertPainted(oval, 21, 21, false);
    }

    @Test
    public void polylineStaysOpen() {
        Bitmap bitmap = draw(new PolylineShape(Arrays.asList(
                new Point(20, 20), new Point(120, 20), new Point(120, 100))));
        assertPainted(bitmap, 60, 10, true);
        // After the shift the points are (10,10), (110,10) and (110,90), so (60,50) lies on the
        // line from the last point back to the first.
        assertPainted(bitmap, 110, 50, true);
        // the closing edge back to the start is not drawn
        assertPainted(bitmap, 60, 50, false);
    }

    @Test
    public void arrowHasShaftAndFilledHead() {
        Bitmap bitmap = draw(new ArrowShape(new Point(20, 60), new Point(200, 60)));
        assertPainted(bitmap, 40, 50, true);    // shaft
        assertPainted(bitmap, 110, 50, true);   // inside the head
        assertPainted(bitmap, 110, 25, false);  // beside the head
    }
}
