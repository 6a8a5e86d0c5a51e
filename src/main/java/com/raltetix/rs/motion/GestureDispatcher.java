package com.raltetix.rs.motion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.raltetix.control.Controllable;

/**
 * Turns a gesture type and scale into injected touch events, running each gesture on the main
 * thread.
 */
public class GestureDispatcher {

    private Boolean enabled = true;
    private PinchGesture pinchGesture;
    private ScrollGesture scrollGesture;

    public enum GestureScale {
        SMALL(0.3f),
        MEDIUM(0.5f),
        LARGE(0.9f);

        private float scale;

        GestureScale(float scale) {
            this.scale = scale;
        }

        float getScale() {
            return scale;
        }
    }
    
    public enum GestureType {
        PINCH_IN, PINCH_OUT, 
        SCROLL_UP, SCROLL_DOWN, SCROLL_LEFT, SCROLL_RIGHT
    }

    public GestureDispatcher(Controllable controllable, Context context) {
        pinchGesture = new PinchGesture(controllable, context);
        scrollGesture = new ScrollGesture(controllable, context);
    }

    /**
     * Clears the flag for the length of the gesture so that performGesture drops requests made
     * meanwhile; the flag is set back only after the gesture's sleeps and injections finish.
     */
    private void dispatchGesture(GestureType gestureType, GestureScale scale, int x, int y) {
        enabled = false;

        switch (gestureType) {
            case SCROLL_UP:
            case SCROLL_DOWN:
            case SCROLL_RIGHT:
            case SCROLL_LEFT:
                scrollGesture.scroll(gestureType, scale, x, y);
                break;
            case PINCH_IN:
            case PINCH_OUT:
                pinchGesture.performPinch(gestureType, scale, x, y);
                break;
        }

        enabled = true;
    }

    private void postToMainThread(GestureType gestureType, GestureScale scale, int x, int y) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> dispatchGesture(gestureType, scale, x, y));
    }

    /**
     * Requests arriving while a gesture is running are dropped, not queued.
     */
    public void performGesture(GestureType gestureType, GestureScale scale, int x, int y) {
        if (enabled) {
            postToMainThread(gestureType, scale, x, y);
        }
    }
}
