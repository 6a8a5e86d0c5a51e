package com.raltetix.rs.motion;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.raltetix.control.Controllable;

import control.ControlManager;

/**
 * Drives two touch points apart, starting them steps pixels in from the base offset.
 */
public class PinchOutHandler {
    
    private static final int TOUCH_POINTS = 2;
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    PinchOutHandler(Controllable controllable) {
    }

    /**
     * With offset 270 and steps 135 the points start 135 px from the centre, so after the loop
     * they reach the full offset.
     */
    private void computeBounds(int x, int y, int offsetFromCenter, int steps) {
        startX = x - offsetFromCenter + steps;
        if (startX <= 0) startX = x;
        startY = y - offsetFromCenter + steps;
        if (startY <= 0) startY = y;
        endX = x + offsetFromCenter - steps;
        endY = y + offsetFromCenter - steps;
    }

    protected void performPinchOut(int x, int y, int offsetFromCenter, int steps) {
        Controllable controllable = ControlManager.INSTANCE.getControllable();
        int timeInterval = 2;
        computeBounds(x, y, offsetFromCenter, steps);

        controllable.injectMultiTouchEvent(MotionEvent.ACTION_DOWN, startX, startY, endX, endY);

        // Sends steps + 1 events 2 ms apart, ending with ACTION_UP.
        for (int i = 0; i <= steps; i++) {
            SystemClock.sleep(timeInterval);
            int eventType = (i == steps) ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;

            // If a start coordinate was pulled back to the centre, the first pointer stays put and
            // only the second moves out.
            if (startX == x || startY == y) {
                controllable.injectMultiTouchEvent(eventType, startX, startY, endX + i, endY + i);
            } else {
                controllable.injectMultiTouchEvent(eventType, startX - i, startY - i, endX + i, endY + i);
            }
        }
    }
}
