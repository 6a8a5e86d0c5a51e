package com.raltetix.rs.motion;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.raltetix.control.Controllable;

import control.ControlManager;

/**
 * Drives two touch points toward each other, one step per pixel of distance.
 */
public class PinchInHandler {

    private static final int TOUCH_POINTS = 2;
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    PinchInHandler(Controllable controllable) {
    }

    /**
     * A start coordinate at or below zero is pulled back to the centre, which makes that pointer
     * stay still during the move.
     */
    private void computeBounds(int x, int y, int offsetFromCenter) {
        startX = x - offsetFromCenter;
        if (startX <= 0) startX = x;
        startY = y - offsetFromCenter;
        if (startY <= 0) startY = y;
        endX = x + offsetFromCenter;
        endY = y + offsetFromCenter;
    }

    protected void performPinchIn(int x, int y, int offsetFromCenter, int distance) {
        Controllable controllable = ControlManager.INSTANCE.getControllable();
        int timeInterval = 2;
        computeBounds(x, y, offsetFromCenter);

        controllable.injectMultiTouchEvent(MotionEvent.ACTION_DOWN, startX, startY, endX, endY);

        // Sends distance + 1 events 2 ms apart, the last one being ACTION_UP; a distance of 0
        // gives a DOWN then an UP.
        for (int i = 0; i <= distance; i++) {
            SystemClock.sleep(timeInterval);
            int eventType = (i == distance) ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;

            // When either start coordinate was pulled back to the centre, only the second pointer
            // moves.
            if (startX == x || startY == y) {
                controllable.injectMultiTouchEvent(eventType, startX, startY, endX - i, endY - i);
            } else {
                controllable.injectMultiTouchEvent(eventType, startX + i, startY + i, endX - i, endY - i);
            }
        }
    }
}
