package com.raltetix.android.plugin.library

import android.content.Context
import app.context.isAccessibilityServiceEnabled

/**
 * Binds this app to the assistant service (RsPluginService); connection, state and errors come
 * back through the callback set with setBinderCallback.
 */
class RsAccessibilityManager : AccessibilityBinder<RsAccessibilityManager>() {

    /**
     * Starts binding; false when the binding could not start.
     */
    fun bind(): Boolean = bindAssistant()

    /**
     * Releases the service and unbinds; does nothing when not bound.
     */
    fun unbindAssistant() = unbind()

    companion object {
        /**
         * The plug-in package is installed and the accessibility service is switched on.
         */
        fun isPluginEnabled(context: Context): Boolean =
            PackageUtil.isAppInstalled(context, PLUGIN_PACKAGE_NAME) && context.isAccessibilityServiceEnabled()
    }
}
