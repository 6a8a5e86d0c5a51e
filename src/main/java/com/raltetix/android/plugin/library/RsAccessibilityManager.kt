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

    /**
     * Asks the service for the plug-in's versions on the update server at url (ending in "/");
     * the answer comes in onCheckUpdateResult.
     */
    fun checkUpdate(url: String) {
        service?.checkUpdate(url)
    }

    /**
     * Asks the service to download and install the plug-in from the update server at url; the
     * result, an AppInstallResult code, comes in onAppUpdateResult.
     */
    fun startUpdate(url: String) {
        service?.startUpdate(url)
    }

    companion object {
        /**
         * The plug-in package is installed and the accessibility service is switched on.
         */
        fun isPluginEnabled(context: Context): Boolean =
            PackageUtil.isAppInstalled(context, PLUGIN_PACKAGE_NAME) && context.isAccessibilityServiceEnabled()
    }
}
