package com.raltetix.android.plugin.library

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.accessibility.AccessibilityManager
import com.raltetix.android.plugin.assistant.RsAccessibilityService
import com.raltetix.android.plugin.assistant.RsPluginService
import com.raltetix.android.plugin.common.AssistantError
import com.raltetix.android.plugin.common.ErrorCode
import com.raltetix.android.plugin.exception.AccessibilityNotEnabledException
import com.raltetix.android.plugin.exception.AssistantException
import com.raltetix.android.plugin.exception.PluginNotInstalledException
import com.raltetix.android.plugin.library.callback.AccessibilityBinderCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RsAccessibilityManagerTest {

    /** Writes each callback as a line, errors as their code. */
    class RecordingCallback : AccessibilityBinderCallback {
        val events = mutableListOf<String>()
        override fun onConnected() { events.add("connected") }
        override fun onDisconnected() { events.add("disconnected") }
        override fun onStateChange(available: Boolean) { events.add("available $available") }
        override fun onCheckUpdateResult(result: Int, currentVersion: Int, storeVersion: Int) {
            events.add("check $result $currentVersion $storeVersion")
        }
        override fun onError(error: AssistantError) { events.add("error ${error.code}") }
        override fun onKeyError(error: AssistantError) { events.add("key error ${error.code}") }
        override fun onAppUpdateResult(result: Int) { events.add("update $result") }
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var pluginService: ServiceController<RsPluginService>

    /** The host's part: the system creates the provider and binds the service. */
    @Before
    fun setUp() {
        Robolectric.setupContentProvider(RsAccessibilityProvider::class.java)
        pluginService = Robolectric.buildService(RsPluginService::class.java).create()
        val binder = pluginService.get().onBind(Intent())
        shadowOf(RuntimeEnvironment.getApplication())
            .setComponentNameAndServiceForBindService(ComponentName(context, RsPluginService::class.java), binder)
    }

    private fun bind(): Pair<RsAccessibilityManager, RecordingCallback> {
        val callback = RecordingCallback()
        val manager = RsAccessibilityManager().setBinderCallback(callback)
        assertTrue(manager.bind())
        shadowOf(Looper.getMainLooper()).idle()
        return manager to callback
    }

    @Test
    fun bindingReportsConnectStateAndErrorsThroughTheCallback() {
        // No plug-in package: the service refuses the client.
        val (_, noPlugin) = bind()
        assertEquals(listOf("error ERROR_BIND_PLUGIN_NOT_INSTALLED", "connected"), noPlugin.events)
        assertFalse(RsAccessibilityManager.isPluginEnabled(context))

        // Plug-in installed, accessibility service switched off.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = AccessibilityBinder.PLUGIN_PACKAGE_NAME
        })
        val (_, disabled) = bind()
        assertEquals(listOf("error ERROR_BIND_ACCESSIBILITY_NOT_ENABLED", "connected"), disabled.events)
        assertFalse(RsAccessibilityManager.isPluginEnabled(context))

        // The user switches the service on in the settings.
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        shadowOf(accessibilityManager).setEnabled(true)
        shadowOf(accessibilityManager).setEnabledAccessibilityServiceList(listOf(AccessibilityServiceInfo().apply {
            componentName = ComponentName(context, RsAccessibilityService::class.java)
        }))
        assertTrue(RsAccessibilityManager.isPluginEnabled(context))
        val (manager, enabled) = bind()
        assertTrue(manager.isBound)
        assertEquals(listOf("available false", "connected"), enabled.events)

        // The system connects the accessibility service, then unbinds it.
        val accessibilityService = Robolectric.buildService(RsAccessibilityService::class.java).create()
        ReflectionHelpers.callInstanceMethod<Unit>(accessibilityService.get(), "onServiceConnected")
        accessibilityService.unbind()
        assertEquals(listOf("available false", "connected", "available true", "available false"), enabled.events)

        // The plug-in service going away disconnects the client.
        pluginService.unbind()
        assertFalse(manager.isBound)
        assertEquals("disconnected", enabled.events.last())
    }

    @Test
    fun errorCodesBecomeTheirExceptions() {
        assertTrue(AssistantException.create(errorCode = ErrorCode.ERROR_BIND_PLUGIN_NOT_INSTALLED) is PluginNotInstalledException)
        val notEnabled = AssistantException.fromError(AssistantError(7, ErrorCode.ERROR_BIND_ACCESSIBILITY_NOT_ENABLED))
        assertTrue(notEnabled is AccessibilityNotEnabledException)
        assertEquals(ErrorCode.ERROR_BIND_ACCESSIBILITY_NOT_ENABLED, notEnabled.getCode())
    }
}
