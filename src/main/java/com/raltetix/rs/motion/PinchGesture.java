package com.raltetix.rs.motion;

import android.content.Context;
import android.graphics.Point;

import com.raltetix.control.Controllable;
import com.raltetix.rs.util.DisplayUtil;

/**
 * Sizes pinch gestures from the shorter display side.
 */
public class PinchGesture {

    private static final int DIVISOR = 4;
    private PinchInHandler pinchInHandler;
    private PinchOutHandler pinchOutHandler;
    private Context context;

    public PinchGesture(Controllable controllable, Context context) {
        this.context = context;
        pinchInHandler = new PinchInHandler(controllable);
        pinchOutHandler = new PinchOutHandler(controllable);
    }

    private int computeDistance(GestureDispatcher.GestureScale gestureScale) {
        float scale = gestureScale.getScale();
        return (int) (getBaseSize() * scale);
    }

    /**
     * For a 1080x1920 display this is 1080 / 4 = 270.
     */
    private int getBaseSize() {
        Point displaySize = DisplayUtil.getDisplaySize(context);
        return Math.min(displaySize.x, displaySize.y) / DIVISOR;
    }

    /**
     * Every type other than PINCH_IN is treated as a pinch out.
     */
    public void performPinch(GestureDispatcher.GestureType gestureType, GestureDispatcher.GestureScale gestureScale, int x, int y) {
        
        // With a base of 270, MEDIUM gives a travel of (int)(270 * 0.5) = 135 steps.
        if (gestureType.equals(GestureDispatcher.GestureType.PINCH_IN)) {
            pinchInHandler.performPinchIn(x, y, getBaseSize(), computeDistance(gestureScale));
        } else {
            pinchOutHandler.performPinchOut(x, y, getBaseSize(), computeDistance(gestureScale));
        }
    }
}
