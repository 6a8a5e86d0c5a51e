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

    private volatile Boolean enabled = true;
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
     * performGesture cleared the flag when it posted the gesture, so requests made meanwhile are
     * dropped; the flag is set back only after the gesture's sleeps and injections finish.
     */
    private void dispatchGesture(GestureType gestureType, GestureScale scale, int x, int y) {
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
     * Requests arriving while a gesture waits to run or runs are dropped, not queued.
     */
    public synchronized void performGesture(GestureType gestureType, GestureScale scale, int x, int y) {
        if (enabled) {
            enabled = false;
            postToMainThread(gestureType, scale, x, y);
        }
    }
}
