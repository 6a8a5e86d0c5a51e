/*
 * Holds rectangle edges as shorts together with a Paint; the int constructor narrows each edge by
 * casting, so values outside -32768..32767 wrap.
 */
package com.raltetix.rs.net.model;

import android.graphics.Paint;

public class PaintedRect {
    public short l;
    public short t;
    public short r;
    public short b;

    public Paint paint;

    public PaintedRect(short l, short t, short r, short b, Paint paint) {
        this.l = l;
        this.t = t;
        this.r = r;
        this.b = b;
        this.paint = paint;
    }

    public PaintedRect(int l, int t, int r, int b, Paint paint) {
        this((short) l, (short) t, (short) r, (short) b, paint);
    }

    /**
     * Rect 값의 보정 - left, top이 right, bottom보다 큰 것을 조정한다.
     */
    public PaintedRect normalized() {
        // Returns a new rectangle that shares the same Paint; for example, l=10 and r=2 give left
        // 2 and right 10, and top and bottom are ordered the same way.
        return new PaintedRect(
                l > r? r: l,
                t > b? b: t,
                l > r? l: r,
                t > b? t: b, paint);
    }
}
