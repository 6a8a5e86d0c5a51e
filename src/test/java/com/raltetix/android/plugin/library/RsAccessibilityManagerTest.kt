package com.raltetix.android.plugin.library

import android.Manifest
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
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
import com.raltetix.android.plugin.library.callback.AppInstallResult
import com.raltetix.android.plugin.library.install.InstallStatusReceiver
import com.raltetix.android.plugin.library.install.InstallerKt
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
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
import pluginserver.PluginUpdateServer

@RunWith(RobolectricTestRunner::class)
class RsAccessibilityManagerTest {

    /** Writes each callback as a line, errors as their code. */
    class RecordingCallback : AccessibilityBinderCallback {
        val events: MutableList<String> = CopyOnWriteArrayList()

        /** Waits for the service's worker thread to report. */
        fun await(count: Int): List<String> {
            val end = System.currentTimeMillis() + 10_000
            while (events.size < count && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return events
        }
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

    /** The host's part: Android creates the manifest's provider at start and binds the service. */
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
        // The app's receiver hears of it too.
        assertEquals(listOf(true, false), shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .filter { it.action == RsAccessibilityService.ACTION_ACCESSIBILITY_SERVICE_CONNECT }
            .map { it.getBooleanExtra(RsAccessibilityService.EXTRA_ACCESSIBILITY_SERVICE_CONNECT, false) })

        // The plug-in service going away disconnects the client.
        pluginService.unbind()
        assertFalse(manager.isBound)
        assertEquals("disconnected", enabled.events.last())
    }

    @Test
    fun updateComesFromTheUpdateServerAndTheInstallerReportsTheSession() {
        val apk = File.createTempFile("plugin", ".apk").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        PluginUpdateServer(apk, 5).use { server ->
            shadowOf(context.packageManager).installPackage(PackageInfo().apply {
                packageName = AccessibilityBinder.PLUGIN_PACKAGE_NAME
                @Suppress("DEPRECATION")
                versionCode = 3
            })
            val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            shadowOf(accessibilityManager).setEnabled(true)
            shadowOf(accessibilityManager).setEnabledAccessibilityServiceList(listOf(AccessibilityServiceInfo().apply {
                componentName = ComponentName(context, RsAccessibilityService::class.java)
            }))
            val (manager, callback) = bind()
            callback.events.clear()

            // (a newer version found and handed to the installer: PlugInSessionTest, from a session)
            manager.checkUpdate(server.url + "missing/")
            assertEquals("check ${AppInstallResult.FAILURE_DOWNLOAD_METADATA_FAIL} 3 0", callback.await(1)[0])

            manager.startUpdate(server.url + "missing/")
            assertEquals("update ${AppInstallResult.FAILURE_DOWNLOAD_METADATA_FAIL}", callback.await(2)[1])

            // The system's report of the session reaches the manifest's InstallStatusReceiver.
            manager.startUpdate(server.url)
            // Robolectric's commit sends the status intent without the system's extras.
            val end = System.currentTimeMillis() + 10_000
            while (shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.none { it.action == InstallerKt.INSTALL_ACTION }
                && System.currentTimeMillis() < end) Thread.sleep(20)
            val sessionId = context.packageManager.packageInstaller.mySessions.single().sessionId
            PendingIntent.getBroadcast(context, 356545,
                Intent(context, InstallStatusReceiver::class.java).setAction(InstallerKt.INSTALL_ACTION),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_NO_CREATE)
                .send(context, 0, Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                    .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
            assertEquals("update ${AppInstallResult.SUCCESS}", callback.await(3)[2])

            // An app built without REQUEST_INSTALL_PACKAGES may not install.
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
                .requestedPermissions = arrayOf(Manifest.permission.INTERNET)
            manager.startUpdate(server.url)
            assertEquals("update ${AppInstallResult.FAILURE_PERMISSION_NOT_DECLARED}", callback.await(4)[3])
        }
        apk.delete()
    }

    @Test
    fun errorCodesBecomeTheirExceptions() {
        assertTrue(AssistantException.create(errorCode = ErrorCode.ERROR_BIND_PLUGIN_NOT_INSTALLED) is PluginNotInstalledException)
        val notEnabled = AssistantException.fromError(AssistantError(7, ErrorCode.ERROR_BIND_ACCESSIBILITY_NOT_ENABLED))
        assertTrue(notEnabled is AccessibilityNotEnabledException)
        assertEquals(ErrorCode.ERROR_BIND_ACCESSIBILITY_NOT_ENABLED, notEnabled.getCode())
    }
}
