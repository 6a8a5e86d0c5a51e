package com.raltetix.android.plugin.assistant

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.context.isAccessibilityServiceEnabled
import com.raltetix.android.plugin.common.AssistantError
import com.raltetix.android.plugin.common.ErrorCode
import com.raltetix.android.plugin.common.RsAssistant2
import com.raltetix.android.plugin.common.RsAssistantCallback
import com.raltetix.android.plugin.library.AccessibilityBinder
import com.raltetix.android.plugin.library.PackageUtil

/**
 * The assistant service AccessibilityBinder binds to. It takes one client callback and tells it
 * whether RsAccessibilityService is available.
 */
class RsPluginService : Service() {

    private val binder = object : RsAssistant2.Stub() {
        override fun registerCallback(callback: RsAssistantCallback?) {
            callback ?: return
            // Without the plug-in package or the enabled accessibility service the client gets
            // the error and stays unregistered.
            val errorCode = when {
                !PackageUtil.isAppInstalled(this@RsPluginService, AccessibilityBinder.PLUGIN_PACKAGE_NAME) ->
                    ErrorCode.ERROR_BIND_PLUGIN_NOT_INSTALLED
                !isAccessibilityServiceEnabled() -> ErrorCode.ERROR_BIND_ACCESSIBILITY_NOT_ENABLED
                else -> null
            }
            if (errorCode != null) {
                callback.onError(AssistantError(Binder.getCallingUid(), errorCode))
                return
            }
            client = callback
            callback.onChangedAvailable(RsAccessibilityService.isConnected)
        }

        override fun release() {
            client = null
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onUnbind(intent: Intent?): Boolean {
        runCatching { client?.onUnbind() }
        client = null
        return super.onUnbind(intent)
    }

    companion object {
        @Volatile
        private var client: RsAssistantCallback? = null

        /**
         * Called by RsAccessibilityService when the system connects or unbinds it.
         */
        fun notifyAvailable(available: Boolean) {
            runCatching { client?.onChangedAvailable(available) }
        }
    }
}
