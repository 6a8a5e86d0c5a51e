package com.raltetix.commons.input.monkey;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Builds the key and touch events to inject, the way the monkey tool does, on the display set by
 * the supporter (RemoteInputApi.TOUCH_SPECIAL).
 */
public final class InputEventBuilder {
    private static int displayId = 0;
    /**
     * Down time of the gesture in progress; every event of one gesture carries the same value.
     */
    private static long downTime = 0;

    private InputEventBuilder() {}

    public static void setDisplayId(int id) {
        displayId = id;
    }

    public static KeyEvent buildKey(int action, int keyCode, int flags, int metaState, int repeat) {
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, action, keyCode, repeat, metaState,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags, InputDevice.SOURCE_KEYBOARD);
        event.setDisplayId(displayId);
        return event;
    }

    public static MotionEvent buildTouch(int action, int x, int y) {
        return buildTouch(action, new int[]{x, y});
    }

    /**
     * @param points x, y of each pointer in turn, pointer ids 0, 1, ...
     */
    public static MotionEvent buildTouch(int action, int[] points) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i * 2];
            coords[i].y = points[i * 2 + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0,
                1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        event.setDisplayId(displayId);
        return event;
    }
}
