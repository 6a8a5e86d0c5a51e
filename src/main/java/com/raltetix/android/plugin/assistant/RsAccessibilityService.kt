package com.raltetix.android.plugin.assistant

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

/**
 * The accessibility service the user switches on in the system settings; RsPluginService reports
 * its connection to the bound client.
 */
class RsAccessibilityService : AccessibilityService() {

    override fun onServiceConnected() {
        super.onServiceConnected()
        isConnected = true
        RsPluginService.notifyAvailable(true)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        isConnected = false
        RsPluginService.notifyAvailable(false)
        return super.onUnbind(intent)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }

    companion object {
        @Volatile
        var isConnected = false
            private set
    }
}
