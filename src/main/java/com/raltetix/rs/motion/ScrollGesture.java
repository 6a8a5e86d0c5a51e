package com.raltetix.rs.motion;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.raltetix.control.Controllable;
import com.raltetix.rs.util.DisplayUtil;

import control.ControlManager;

/**
 * Injects a single-finger drag; the finger moves opposite to the named scroll direction.
 */
public class ScrollGesture {
    private Context context;
    private Controllable controllable;
    private static final int HORIZONTAL_STEP = 10;
    private static final int VERTICAL_STEP = 30;
    private static final int MEDIUM_STEP_BONUS = 15;
    private static final int LARGE_STEP_BONUS = 50;

    ScrollGesture(Controllable controllable, Context context) {
        this.controllable = controllable;
        this.context = context;
    }

    /**
     * Half the shorter display side times the scale: 1080 wide gives (int)(540 * 0.9) = 486 for
     * LARGE.
     */
    private int computeRange(GestureDispatcher.GestureScale scale) {
        float scaleFactor = scale.getScale();
        Point displaySize = DisplayUtil.getDisplaySize(context);
        return (int) ((Math.min(displaySize.x, displaySize.y) / 2) * scaleFactor);
    }
    private int stepFor(GestureDispatcher.GestureType type) {
        return isHorizontal(type) ? HORIZONTAL_STEP : VERTICAL_STEP;
    }

    /**
     * DOWN and RIGHT are clamped at 0; UP and LEFT are not bounded by the display size.
     */
    private Point nextPoint(GestureDispatcher.GestureType type, Point current, int delta) {
        switch (type) {
            case SCROLL_UP:    
                return new Point(current.x, current.y + delta);
            case SCROLL_DOWN:  
                return new Point(current.x, Math.max(current.y - delta, 0));
            case SCROLL_RIGHT:  
                return new Point(Math.max(current.x - delta, 0), current.y);
            case SCROLL_LEFT:  
                return new Point(current.x + delta, current.y);
            default:
                throw new IllegalArgumentException("scrollType is not valid : " + type + " to getLastPoint");
        }
    }

    private void injectMove(GestureDispatcher.GestureType type, Point start, int delta) {
        Point next = nextPoint(type, start, delta);
        ControlManager.INSTANCE.getControllable().injectTouchEvent(MotionEvent.ACTION_MOVE, next.x, next.y);
    }

    private boolean isHorizontal(GestureDispatcher.GestureType type) {
        return type == GestureDispatcher.GestureType.SCROLL_LEFT ||
               type == GestureDispatcher.GestureType.SCROLL_RIGHT;
    }

    private void performScroll(GestureDispatcher.GestureType type, GestureDispatcher.GestureScale scale, Point point) {
        int range = computeRange(scale);
        int step  = stepFor(type);

        Controllable controllable = ControlManager.INSTANCE.getControllable();

        controllable.injectTouchEvent(MotionEvent.ACTION_DOWN, point.x, point.y);

        // Larger scales use bigger steps and shorter sleeps, so they sweep faster; LARGE does not
        // sleep at all.
        switch (scale) {
            case SMALL:
                // With a 486 range and a vertical step of 30 this sends moves at 0, 30, ... 480.
                for (int delta = 0; delta <= range; delta += step) {
                    SystemClock.sleep(7);
                    injectMove(type, point, delta);
                }
                break;

            case MEDIUM:
                for (int delta = 0; delta <= range; delta += (step + MEDIUM_STEP_BONUS)) {
                    SystemClock.sleep(5);
                    injectMove(type, point, delta);
                }
                break;

            case LARGE:
                for (int delta = 0; delta <= range; delta += (step + LARGE_STEP_BONUS)) {
                    injectMove(type, point, delta);
                }
                break;
        }

        // The UP is always placed at the full range even when the last step fell short of it.
        Point last = nextPoint(type, point, range);
        ControlManager.INSTANCE.getControllable()
            .injectTouchEvent(MotionEvent.ACTION_UP, last.x, last.y);
    }

    public void scroll(GestureDispatcher.GestureType scrollType, GestureDispatcher.GestureScale scaleSize, int x, int y) {
        performScroll(scrollType, scaleSize, new Point(x, y));
    }
}
