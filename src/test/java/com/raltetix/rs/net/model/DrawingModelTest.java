/*
 * Checks that PaintedRect orders its corners and narrows coordinates, and where DrawTextInfo
 * places its text. The text checks record the translation passed to a callback instead of reading
 * pixels, and a second callback supplies what the test comments call the navigation bar.
 */
package com.raltetix.rs.net.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class DrawingModelTest {

    @Test
    public void paintedRectIsNormalized() {
        Paint paint = new Paint();
        // Left 10 and right 2 are swapped to 2 and 10; top 5 and bottom 8 are already in order.
        PaintedRect rect = new PaintedRect(10, 5, 2, 8, paint).normalized();
        assertEquals(2, rect.l);
        assertEquals(5, rect.t);
        assertEquals(10, rect.r);
        assertEquals(8, rect.b);
        assertSame(paint, rect.paint);
        // 40000 doesn't fit in 16 signed bits and becomes 40000 - 65536 = -25536.
        assertEquals(-25536, new PaintedRect(40000, 0, 0, 0, paint).l);
    }

    @Test
    public void textIsDrawnAfterItsFirstGlyph() {
        TextPaint paint = new TextPaint();
        paint.setTextSize(40);
        Rect glyph = new Rect();
        // The width of "W" at size 40, measured with the same paint, is the offset expected after
        // the first glyph.
        paint.getTextBounds("W", 0, 1, glyph);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        List<int[]> translations = new ArrayList<>();

        new DrawTextInfo(20, 30, 0, "Word", paint).drawTextAligned(canvas, 200,
                () -> 0, (x, y) -> { translations.add(new int[]{x, y}); return Unit.INSTANCE; });
        // past the canvas edge with no navigation bar, x stops at the canvas width
        new DrawTextInfo(250, 40, 0, "Word", paint).drawTextAligned(canvas, 200,
                () -> 0, (x, y) -> { translations.add(new int[]{x, y}); return Unit.INSTANCE; });
        // with a navigation bar it may pass the edge
        new DrawTextInfo(250, 50, 0, "Word", paint).drawTextAligned(canvas, 200,
                () -> 120, (x, y) -> { translations.add(new int[]{x, y}); return Unit.INSTANCE; });

        // x moves right by the glyph width, 20 + width; y stays at 30.
        assertEquals(20 + glyph.width(), translations.get(0)[0]);
        assertEquals(30, translations.get(0)[1]);
        // 250 plus the glyph width passes the 200-pixel canvas, so x is clamped to 200.
        assertEquals(200, translations.get(1)[0]);
        // With the supplier returning 120, x is not clamped and stays past the edge.
        assertEquals(250 + glyph.width(), translations.get(2)[0]);
        assertEquals(0, DrawTextInfo.createEmpty().getStartX());
    }
}
