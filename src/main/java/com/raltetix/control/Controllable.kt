package com.raltetix.control

import android.content.Context

import com.raltetix.android.plugin.exception.AssistantException
import com.raltetix.control.callback.InitCallback
import com.raltetix.control.callback.PermissionCallback
import com.raltetix.control.callback.ShouldUpdateCallback
import com.raltetix.control.callback.UpdateCallback

/**
 * Callback operations have flow wrappers in ControlFlow.kt that turn each callback into a
 * one-value flow.
 */
abstract class Controllable {
	abstract val type: ControllableType

	/**
	 * Abstract method for use remote control function.
	 * after call this method, start remote control recv/apply thread
	 * */
	abstract fun initialize(context: Context, callback: InitCallback)

	/**
	 * Abstract method for use remote control function.
	 * before call this method, must be called initialize method
	 * release all bootstrap resources created
	 * */
	abstract fun release()

	/**
	 * Abstract method for use keyboard event
	 * @param action key action constant value like KeyEvent.ACTION_DOWN
	 * @param keyCode android key code constant value like KeyEvent.KEYCODE_0
	 * @return true:success, false:fail
	 */
	abstract fun injectKeyEvent(action: Int, keyCode: Int): Boolean

	/**
	 * Abstract method for use touch event
	 * @param action: android touch event type like MotionEvent.ACTION_DOWN
	 * @param x: x-coordinate
	 * @param y: y-coordinate
	 * @return true: success, false: fail
	 */
	abstract fun injectTouchEvent(
		action: Int,
		x: Int,
		y: Int
	): Boolean

	/**
	 * Defaults to false, so a subclass reports failure unless it overrides this.
	 */
	open fun injectMultiTouchEvent(
		action: Int,
		x: Int,
		y: Int,
		x2: Int,
		y2: Int
	): Boolean {
		return false
	}

	/**
	 * Reports false at once without contacting url, so callers see no update available unless a
	 * subclass overrides this.
	 */
	open fun shouldUpdate(url: String = "", shouldUpdateCallback: ShouldUpdateCallback) {
		shouldUpdateCallback.onUpdateStatus(false)
	}

	/**
	 * Does nothing and never invokes updateCallback; subclasses that support updates must call it
	 * themselves.
	 */
	open fun startUpdate(url: String, updateCallback: UpdateCallback) {

	}

	/**
	 * Check permission for use assistant
	 * @param context current activity context
	 * @param knoxKey knox id if enable knox
	 * @param permissionCallback resulting permission check callback
	 * */
	abstract fun requestPermission(
		context: Context,
		knoxKey: String,
		permissionCallback: PermissionCallback
	)

	abstract fun isControllable(): Boolean

	/**
	 * No-op by default; onError is never invoked unless a subclass overrides this.
	 */
	open fun observeError(onError: (t: AssistantException?) -> Unit) {
	}
}
