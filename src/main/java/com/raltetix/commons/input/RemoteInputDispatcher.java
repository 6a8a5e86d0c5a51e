/*
 * Turns remote event codes into callback and listener calls: key types become KeyEvent actions
 * with computed meta state and repeat count, touch types pick the simple or detailed form by
 * whether size holds the NO_EXTRA sentinel, scroll forwards its values, and TOUCH_SPECIAL only
 * sets a display id in InputEventBuilder. Unknown types are logged and dropped. The callback runs
 * on the caller's thread before the listeners are started on their own threads.
 */
package com.raltetix.commons.input;

import android.util.Log;
import android.view.KeyEvent;

import com.raltetix.commons.input.monkey.InputEventBuilder;

/**
 * Delivers received key and touch events to the callback and to registered listeners.
 * <p>
 * Implements the specification of {@link RemoteInputApi}.
 */
public class RemoteInputDispatcher extends InputDispatcherBase implements RemoteInputApi {

    public RemoteInputDispatcher(InputCallback callback) {
        super(callback);
    }

    @Override
    public void dispatchKey(int type, int keyCode, int scan) {
        switch (type) {
            case KEY_DOWN:
                // scan fills the callback's flags parameter; Java evaluates arguments left to
                // right, so the meta mask is updated before the repeat count.
                callback.onKeyDetailed(KeyEvent.ACTION_DOWN, keyCode, scan, updateMetaState(type, keyCode), nextRepeatCount(type, keyCode));
                notifyKey(KeyEvent.ACTION_DOWN, keyCode, scan);
                break;
            case KEY_UP:
                // On KEY_UP the helpers clear the released modifier's bits and reset a special
                // key's repeat count, so the up event reports the mask after release and a repeat
                // count of 0.
                callback.onKeyDetailed(KeyEvent.ACTION_UP, keyCode, scan, updateMetaState(type, keyCode), nextRepeatCount(type, keyCode));
                notifyKey(KeyEvent.ACTION_UP, keyCode, scan);
                break;
            default:
                Log.d("RemoteCall", "Invalid key action: " + type);
        }
    }

    @Override
    public void dispatchTouch(int type, int displayId, int x, int y, int pressure, int size) {
        switch (type) {
            case TOUCH_DOWN:
                // Only size is checked for the sentinel; with NO_EXTRA, pressure is dropped even
                // if it holds a value. dispatchTouchSimple always takes this branch.
                if (size == InputDispatcherBase.NO_EXTRA) {
                    callback.onTouch(TOUCH_DOWN, x, y);
                    notifyTouch(TOUCH_DOWN, x, y);
                } else {
                    callback.onTouchDetailed(TOUCH_DOWN, x, y, pressure, size);
                    notifyTouchDetailed(TOUCH_DOWN, x, y, pressure, size);
                }
                break;
            case TOUCH_UP:
                if (size == InputDispatcherBase.NO_EXTRA) {
                    callback.onTouch(TOUCH_UP, x, y);
                    notifyTouch(TOUCH_UP, x, y);
                } else {
                    callback.onTouchDetailed(TOUCH_UP, x, y, pressure, size);
                    notifyTouchDetailed(TOUCH_UP, x, y, pressure, size);
                }
                break;
            case TOUCH_MOVE:
                if (size == InputDispatcherBase.NO_EXTRA) {
                    callback.onTouch(TOUCH_MOVE, x, y);
                    notifyTouch(TOUCH_MOVE, x, y);
                } else {
                    callback.onTouchDetailed(TOUCH_MOVE, x, y, pressure, size);
                    notifyTouchDetailed(TOUCH_MOVE, x, y, pressure, size);
                }
                break;
            case TOUCH_SCROLL:
                // For scroll, x and y are passed as distances and displayId is passed as the
                // scroll amount.
                callback.onScroll(x, y, displayId);
                notifyScroll(x, y, displayId);
                break;

            case TOUCH_SPECIAL:
                // Sets the display id through a static method, and nothing reaches the callback or
                // listeners; x, y, pressure and size are ignored.
                InputEventBuilder.setDisplayId(displayId);
                break;

            default:
                Log.d("RemoteCall", "Invalid touch action: " + type);
        }
    }

    @Override
    public void dispatchTouchSimple(int type, int displayId, int x, int y) {
        // Passing NO_EXTRA for pressure and size makes down, up and move take the simple onTouch
        // path.
        dispatchTouch(type, displayId, x, y, InputDispatcherBase.NO_EXTRA, InputDispatcherBase.NO_EXTRA);
    }
}
