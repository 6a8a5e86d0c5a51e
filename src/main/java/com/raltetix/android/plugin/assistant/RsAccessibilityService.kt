package com.raltetix.android.plugin.assistant

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

/**
 * The accessibility service the user switches on in the system settings; RsPluginService reports
 * its connection to the bound client, and the app's CallAssistantPlugIn receiver gets it as a
 * broadcast.
 */
class RsAccessibilityService : AccessibilityService() {

    override fun onServiceConnected() {
        super.onServiceConnected()
        isConnected = true
        RsPluginService.notifyAvailable(true)
        sendConnectBroadcast(true)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        isConnected = false
        RsPluginService.notifyAvailable(false)
        sendConnectBroadcast(false)
        return super.onUnbind(intent)
    }

    /**
     * The receiver is registered not exported, so the broadcast stays inside this app.
     */
    private fun sendConnectBroadcast(connected: Boolean) {
        sendBroadcast(Intent(ACTION_ACCESSIBILITY_SERVICE_CONNECT).setPackage(packageName)
            .putExtra(EXTRA_ACCESSIBILITY_SERVICE_CONNECT, connected))
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }

    companion object {
        // The action and extra CallAssistantPlugIn's receiver reads.
        const val ACTION_ACCESSIBILITY_SERVICE_CONNECT = "com.raltetix.action.ACCESSIBILITY_SERVICE_CONNECT"
        const val EXTRA_ACCESSIBILITY_SERVICE_CONNECT = "extra_accessibility_service_connect"

        @Volatile
        var isConnected = false
            private set
    }
}
