/*
 * Binds to a plugin service class inside the host app's own package and relays its events to one
 * AccessibilityBinderCallback. A subclass first sets the callback with setBinderCallback, then
 * calls bindAssistant. Once the system connects, the connection wraps the binder as RsAssistant2,
 * registers a forwarding RsAssistantCallback stub, marks the instance bound and reports
 * onConnected. service and isBound are shared state written only by the connection and by release,
 * so they stay null and false until that callback arrives.
 */
package com.raltetix.android.plugin.library

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.raltetix.android.plugin.common.AssistantError
import com.raltetix.android.plugin.common.ErrorCode
import com.raltetix.android.plugin.common.RsAssistant2
import com.raltetix.android.plugin.common.RsAssistantCallback
import com.raltetix.android.plugin.library.callback.AccessibilityBinderCallback

@Suppress("unused")
abstract class AccessibilityBinder<T : AccessibilityBinder<T>> {

    protected var service: RsAssistant2? = null

    private var callback: AccessibilityBinderCallback? = null

    /**
     * Read once when the instance is created; if it is null then, bindAssistant throws for the
     * life of this object.
     */
    protected val context = RsAccessibilityProvider.getContext()

    /**
     * True only between onServiceConnected and release; a successful bindService return alone does
     * not set it.
     */
    var isBound = false
        private set

    /**
     * Requires setBinderCallback first. The returned Boolean is bindService's answer on whether
     * the request was accepted; the connection itself arrives later. An exception from bindService
     * is sent to onError with code -1, and the method returns false.
     */
    protected fun bindAssistant(): Boolean {
        if (callback == null) {
            throw IllegalArgumentException("You must set binder callback.")
        }

        if (context == null) {
            throw IllegalArgumentException("Context is not attach.")
        }

        try {
            return context.bindService(Intent().apply {
                setClassName(context.packageName, PLUGIN_NAME)
            }, connection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            callback?.onError(
                AssistantError(-1, ErrorCode.ERROR_BIND_UNKNOWN, e.message.orEmpty())
            )
        }

        return false
    }

    protected fun unbind() {
        // Does nothing until onServiceConnected has run; the remote release call is made while the
        // binder is still bound.
        if (!isBound) return
        try {
            service?.release()
            context?.unbindService(connection)
        } catch (e: Exception) {
            callback?.onError(
                AssistantError(-1, ErrorCode.ERROR_BIND_UNKNOWN, e.message.orEmpty())
            )
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            isBound = true
            // asInterface wraps the raw binder in the RsAssistant2 proxy; the registered stub
            // reads the callback field at event time, so a later setBinderCallback still takes
            // effect.
            service = RsAssistant2.Stub.asInterface(binder).apply {
                registerCallback(object : RsAssistantCallback.Stub() {
                    override fun onUnbind() {
                        // Qualified to reach the outer class's release rather than a member of the
                        // stub.
                        this@AccessibilityBinder.release()
                    }

                    override fun onChangedAvailable(available: Boolean) {
                        callback?.onStateChange(available)
                    }

                    override fun onCheckUpdateResult(result: Int, currentVersion: Int, storeVersion: Int) {
                        callback?.onCheckUpdateResult(result, currentVersion, storeVersion)
                    }

                    override fun onError(error: AssistantError) {
                        callback?.onError(error)
                    }

                    override fun onKeyError(error: AssistantError) {
                        callback?.onKeyError(error)
                    }

                    override fun onAppUpdateResult(result: Int) {
                        callback?.onAppUpdateResult(result)
                    }
                })
            }
            // Sent after service is assigned, so the callback can use it at once.
            callback?.onConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            release()
        }
    }

    /**
     * Shared end path for a remote onUnbind and a system disconnect; it does not call
     * unbindService.
     */
    private fun release() {
        service = null
        isBound = false
        callback?.onDisconnected()
    }

    /**
     * The unchecked cast to T holds when each subclass passes itself as T.
     */
    fun setBinderCallback(callback: AccessibilityBinderCallback) = this.apply {
        this.callback = callback
    } as T

    companion object {
        const val PLUGIN_PACKAGE_NAME = "jp.ne.docomo.rsp.gp"
        const val PLUGIN_NAME = "com.raltetix.android.plugin.assistant.RsPluginService"
        const val ACCESSIBILITY_SERVICE_NAME = "com.raltetix.android.plugin.assistant.RsAccessibilityService"
    }
}
