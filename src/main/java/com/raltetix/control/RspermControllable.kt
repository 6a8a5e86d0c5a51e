/*
 * Key and touch events are built by InputEventBuilder and handed to the service's
 * injectInputEvent, and every one passes through the private inject, which turns a thrown error
 * into a logged false. initialize stores whether the service's binder is alive. isControllable
 * checks that flag and the binder again, so a helper that dies later reads as not controllable.
 * The remote dispatcher's callbacks send touches to injectTouchEvent and keys to a builder call
 * that keeps their flags, meta state and repeat; scrolls are only logged.
 */
package com.raltetix.control

import android.content.Context
import android.view.InputEvent
import android.view.MotionEvent
import com.raltetix.commons.input.InputDispatcherBase
import com.raltetix.commons.input.monkey.InputEventBuilder
import com.raltetix.control.callback.InitCallback
import com.raltetix.control.callback.PermissionCallback
import com.raltetix.control.data.ControlResult
import com.raltetix.rsperm.ICaptureService
import logging.Logger

/**
 * Injects through the privileged helper, which holds the system right (INJECT_EVENTS) this app
 * lacks. It is also the callback of the remote input dispatcher, so keys keep their meta state and
 * repeat count.
 */
class RspermControllable(private val service: ICaptureService) : Controllable(), InputDispatcherBase.InputCallback {
    override val type = ControllableType.RSPERM

    private var initialized = false

    override fun initialize(context: Context, callback: InitCallback) {
        initialized = service.asBinder().isBinderAlive
        callback.onInitialized(ControlResult(initialized, if (initialized) "" else "rsperm service is not alive"))
    }

    override fun release() {
        // Only the flag is cleared, so isControllable stays false even with a live binder until
        // initialize runs again.
        initialized = false
    }

    override fun injectKeyEvent(action: Int, keyCode: Int): Boolean =
        inject(InputEventBuilder.buildKey(action, keyCode, 0, 0, 0))

    override fun injectTouchEvent(action: Int, x: Int, y: Int): Boolean =
        inject(InputEventBuilder.buildTouch(action, x, y))

    /**
     * DOWN and UP of the pair become the first finger's DOWN/UP with the second finger's
     * POINTER_DOWN/POINTER_UP inside them.
     */
    override fun injectMultiTouchEvent(action: Int, x: Int, y: Int, x2: Int, y2: Int): Boolean {
        // Pointer 0 is (x, y) and pointer 1 is (x2, y2), since InputEventBuilder gives ids in
        // array order.
        val both = intArrayOf(x, y, x2, y2)
        // A pointer action holds the index of the finger that changes in the bits above
        // ACTION_POINTER_INDEX_SHIFT; index 1 is the second finger, so ACTION_POINTER_DOWN (5) or
        // 256 gives 261.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        return when (action) {
            // The one-finger DOWN comes first and sets the gesture's shared down time; && skips
            // the second finger if that fails.
            MotionEvent.ACTION_DOWN ->
                inject(InputEventBuilder.buildTouch(action, x, y)) &&
                        inject(InputEventBuilder.buildTouch(MotionEvent.ACTION_POINTER_DOWN or second, both))
            // The reverse of DOWN: the second finger lifts while both are still listed, then the
            // first finger lifts alone.
            MotionEvent.ACTION_UP ->
                inject(InputEventBuilder.buildTouch(MotionEvent.ACTION_POINTER_UP or second, both)) &&
                        inject(InputEventBuilder.buildTouch(action, x, y))
            else -> inject(InputEventBuilder.buildTouch(action, both))
        }
    }

    override fun requestPermission(context: Context, knoxKey: String, permissionCallback: PermissionCallback) {
        // Nothing is requested here; the result only tells whether injection works right now.
        permissionCallback.onPermissionResult(ControlResult(isControllable()))
    }

    override fun isControllable(): Boolean = initialized && service.asBinder().isBinderAlive

    // RemoteInputApi's TOUCH_DOWN/UP/MOVE are MotionEvent's ACTION_DOWN/UP/MOVE.
    override fun onTouch(action: Int, x: Int, y: Int) {
        injectTouchEvent(action, x, y)
    }

    override fun onTouchDetailed(action: Int, x: Int, y: Int, pressure: Int, size: Int) {
        // Pressure and size are dropped, and InputEventBuilder sets both to 1.
        injectTouchEvent(action, x, y)
    }

    override fun onKeyDetailed(action: Int, keycode: Int, flags: Int, metastate: Int, repeat: Int) {
        inject(InputEventBuilder.buildKey(action, keycode, flags, metastate, repeat))
    }

    override fun onScroll(horizontal: Int, vertical: Int, amount: Int) {
        Logger.debug("scroll is not injected :: $horizontal, $vertical, $amount")
    }

    /**
     * Any Throwable from the binder call is logged and gives false; otherwise the service's own
     * boolean is returned.
     */
    private fun inject(event: InputEvent): Boolean =
        runCatching { service.injectInputEvent(event, INJECT_MODE_ASYNC) }
            .onFailure { Logger.error(it) }
            .getOrDefault(false)

    companion object {
        // Passed as the mode of every injectInputEvent call.
        private const val INJECT_MODE_ASYNC = 0
    }
}
