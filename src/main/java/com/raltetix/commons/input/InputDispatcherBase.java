/*
 * Base for input dispatchers: a subclass passes each key through updateMetaState and
 * nextRepeatCount to get modifier bits and a repeat count, hands the event to the single
 * InputCallback, then calls a notify method to fan it out to the registered InputListeners. Meta
 * state and repeat count are static, so every dispatcher instance in the process shares and
 * changes the same values. Each notify call starts a new thread per listener, so listeners run
 * concurrently and in no fixed order relative to one another or to later events.
 */
package com.raltetix.commons.input;

import android.view.KeyEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base dispatcher that tracks key repeat and meta state and notifies registered listeners.
 * refer to android.view.KeyEvent
 */
public abstract class InputDispatcherBase implements InputSource {
    /**
     * Static modifier mask shared by all dispatchers; it keeps the left shift, alt and ctrl bits
     * set from their down event until their next non-down event.
     */
    private static int metaState = 0;
    /**
     * Starts at -1 so the first special-key down returns 0; any non-down special-key action puts
     * it back to -1.
     */
    private static int repeatCount = -1;
    /**
     * Sentinel for size meaning that no pressure and size were given; dispatchTouch compares size
     * against it to choose the simple touch form.
     */
    public static final short NO_EXTRA = Short.MIN_VALUE;

    public interface InputCallback {
        void onTouch(int action, int x, int y);

        void onTouchDetailed(int action, int x, int y, int pressure, int size);

        void onKeyDetailed(int action, int keycode, int flags, int metastate, int repeat);

        void onScroll(int horizontal, int vertical, int amount);
    }

    /**
     * Set once in the constructor and called directly by subclasses in this package before any
     * listener is notified.
     */
    InputCallback callback;

    public InputDispatcherBase(InputCallback callback) {
        this.callback = callback;
    }

    /**
     * System navigation keys: meta state is not reported for them, and only they get a repeat
     * count.
     */
    private boolean isSpecialKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_ENDCALL || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_POWER
                || keyCode == KeyEvent.KEYCODE_APP_SWITCH;
    }

    /**
     * Copy-on-write, so a notify loop walks a snapshot while listeners are added or cleared from
     * another thread.
     */
    private CopyOnWriteArrayList<InputListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void addListener(InputListener listener) {
        // Null and duplicate listeners (by equals) are skipped, so a listener gets each event once
        // per notify.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Special keys return 0 and leave the mask alone; left shift, alt and ctrl set their bits on
     * KEY_DOWN and clear them on any other action; every other key returns the current mask.
     * Example: shift down, then A down gives A the mask META_SHIFT_ON|META_SHIFT_LEFT_ON; after
     * shift up, A gets 0.
     */
    protected int updateMetaState(int action, int keyCode) {
        if (isSpecialKey(keyCode))
            return 0;

        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
            if (action == RemoteInputApi.KEY_DOWN)
                metaState |= KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
            else
                metaState &= ~(KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
        } else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT) {
            if (action == RemoteInputApi.KEY_DOWN)
                metaState |= KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON;
            else
                metaState &= ~(KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
        } else if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
            if (action == RemoteInputApi.KEY_DOWN)
                metaState |= KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;
            else
                metaState &= ~(KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        }

        return metaState;
    }

    /**
     * Only special keys count: from -1, three HOME downs return 0, 1, 2, and any other action
     * resets to -1 and returns 0. The counter is shared across special keys, so a BACK down after
     * one HOME down returns 1. Other keys always get 0 and leave the counter alone.
     */
    protected int nextRepeatCount(int action, int keyCode) {
        if (isSpecialKey(keyCode)) {
            if (action == RemoteInputApi.KEY_DOWN)
                return ++repeatCount;
            else
                repeatCount = -1;
        }

        return 0;
    }

    protected void notifyScroll(int distanceX, int distanceY, int hScrollAmount) {
        // One new thread per listener, so a slow listener holds up neither the others nor the
        // caller, but events may reach a listener out of order.
        for (final InputListener listener : listeners) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onScroll(distanceX, distanceY, hScrollAmount);
                }
            }).start();
        }
    }

    protected void notifyTouchDetailed(int type, int x, int y, int pressure, int size) {
        for (final InputListener listener : listeners) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onTouchDetailed(type, x, y, pressure, size);
                }
            }).start();
        }
    }

    /**
     * Listeners get only the action, key code and scan value, without the meta state or repeat
     * count that the callback receives.
     */
    protected void notifyKey(int type, int keyCode, int scan) {
        for (final InputListener listener : listeners) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onKey(type, keyCode, scan);
                }
            }).start();
        }
    }

    protected void notifyTouch(int type, int x, int y) {
        for (final InputListener listener : listeners) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onTouch(type, x, y);
                }
            }).start();
        }
    }
}
