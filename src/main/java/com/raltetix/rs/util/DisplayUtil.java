/*
 * Reads the largest window bounds the window manager reports and returns their width and height as
 * a Point in pixels.
 */
package com.raltetix.rs.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.WindowManager;

/**
 * Size of the whole display in pixels.
 */
public class DisplayUtil {
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getMaximumWindowMetrics needs API level 30 or later.
        Rect bounds = wm.getMaximumWindowMetrics().getBounds();
        return new Point(bounds.width(), bounds.height());
    }
}
