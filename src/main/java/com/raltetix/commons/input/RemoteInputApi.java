/*
 * Declares remote event type codes and the dispatch calls that take them; KEY_DOWN and KEY_PRESS
 * share the value 100, so a receiver cannot tell them apart.
 */
package com.raltetix.commons.input;

/**
 * Remote controller specification to handle touch or key events
 */
public interface RemoteInputApi extends InputSource {
    int TOUCH_DOWN = 0;
    int TOUCH_UP = 1;
    int TOUCH_MOVE = 2;
    int TOUCH_SCROLL = 8;
    /**
     * Not a real touch; RemoteInputDispatcher treats it as a display selection.
     */
    int TOUCH_SPECIAL = 200;

    int KEY_DOWN = 100;
    int KEY_PRESS = 100;
    int KEY_UP = 101;

    void dispatchKey(int type, int keyCode, int scan);

    void dispatchTouch(int type, int displayId, int x, int y, int pressure, int size);

    void dispatchTouchSimple(int type, int displayId, int x, int y);
}
