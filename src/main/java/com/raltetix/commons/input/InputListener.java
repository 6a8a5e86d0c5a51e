package com.raltetix.commons.input;

/**
 * Interface to listen for events from various input devices
 */
public interface InputListener {
    /**
     * Listener calls are made on background threads, not the dispatching thread.
     */
    void onTouch(final int type, final int x, final int y);

    void onKey(final int type, final int keyCode, final int scan);

    void onTouchDetailed(final int type, final int x, final int y, final int pressure, final int size);

    void onScroll(final int distanceX, final int distanceY, final int hScrollAmount);
}
