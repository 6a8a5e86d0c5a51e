/*
 * Bound service that answers RsAssistant2 calls: it keeps one client callback in a process-wide
 * field, reports the accessibility service's availability to it, and runs update checks and
 * installs on a coroutine scope. Events to the stored client go through client?. and are dropped
 * while no client is registered, and each is wrapped in runCatching. onUnbind tells the client and
 * clears it, and onDestroy cancels the scope, which ends any update still running.
 */
package com.raltetix.android.plugin.assistant

import android.Manifest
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
import com.raltetix.android.plugin.library.api.RetrofitBuilder
import com.raltetix.android.plugin.library.callback.AppInstallResult
import com.raltetix.android.plugin.library.install.Installer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The assistant service AccessibilityBinder binds to. It takes one client callback, tells it
 * whether RsAccessibilityService is available, and checks for and installs plug-in updates from
 * the update server the client names.
 */
class RsPluginService : Service() {

    /**
     * Keeps the network and file work of checkUpdate and startUpdate off the binder thread that
     * delivered the call.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    private val binder = object : RsAssistant2.Stub() {
        override fun registerCallback(callback: RsAssistantCallback?) {
            // A null callback is ignored and gets no error.
            callback ?: return
            // Without the plug-in package or the enabled accessibility service the client gets
            // the error and stays unregistered.
            val errorCode = when {
                // Checked first, so when both checks fail the client gets
                // ERROR_BIND_PLUGIN_NOT_INSTALLED.
                !PackageUtil.isAppInstalled(this@RsPluginService, AccessibilityBinder.PLUGIN_PACKAGE_NAME) ->
                    ErrorCode.ERROR_BIND_PLUGIN_NOT_INSTALLED
                !isAccessibilityServiceEnabled() -> ErrorCode.ERROR_BIND_ACCESSIBILITY_NOT_ENABLED
                else -> null
            }
            if (errorCode != null) {
                callback.onError(AssistantError(Binder.getCallingUid(), errorCode))
                return
            }
            // A new registration replaces the earlier client without telling it.
            client = callback
            // Sends the present state at once, so the client need not wait for the next connect or
            // unbind.
            callback.onChangedAvailable(RsAccessibilityService.isConnected)
        }

        override fun release() {
            client = null
        }

        override fun checkUpdate(url: String?) {
            scope.launch {
                val currentVersion = PackageUtil.fetchAssistantVersion(this@RsPluginService)
                // A null url becomes "", and any failure to build the API or fetch gives null
                // metadata and so the failure code.
                val meta = runCatching { RetrofitBuilder.buildApi(url.orEmpty()).getUpdateInfo() }.getOrNull()
                val result = if (meta != null) AppInstallResult.SUCCESS else AppInstallResult.FAILURE_DOWNLOAD_METADATA_FAIL
                // storeVersion is 0 when no metadata came back, e.g.
                // (FAILURE_DOWNLOAD_METADATA_FAIL, current, 0).
                runCatching { client?.onCheckUpdateResult(result, currentVersion, meta?.versionCode ?: 0) }
            }
        }

        override fun startUpdate(url: String?) {
            scope.launch {
                // A started install reports later, through the installer's callback.
                val result = runCatching { update(url.orEmpty()) }.getOrElse { AppInstallResult.FAILURE_UNKNOWN }
                if (result != null) notifyUpdateResult(result)
            }
        }
    }

    /**
     * Returns the failure code, or null once the APK is handed to the installer.
     */
    private suspend fun update(url: String): Int? {
        // Stops before any download when REQUEST_INSTALL_PACKAGES is not in the list returned for
        // this package.
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES !in PackageUtil.getDeclaredPermissionList(this, packageName)) {
            return AppInstallResult.FAILURE_PERMISSION_NOT_DECLARED
        }
        val api = RetrofitBuilder.buildApi(url)
        val meta = runCatching { api.getUpdateInfo() }.getOrNull()
            ?: return AppInstallResult.FAILURE_DOWNLOAD_METADATA_FAIL
        // A fixed name in the cache, so each download overwrites the last.
        val apkFile = File(cacheDir, "plugin.apk")
        // The block's value is the copied byte count, never null, so only a thrown exception
        // reaches the failure return; both use calls close their stream either way.
        runCatching {
            api.download(meta.filePath).use { body ->
                apkFile.outputStream().use { body.byteStream().copyTo(it) }
            }
        }.getOrNull() ?: return AppInstallResult.FAILURE_DOWNLOAD_APK_FAIL
        Installer.install(this, apkFile) { notifyUpdateResult(it) }
        return null
    }

    private fun notifyUpdateResult(result: Int) {
        runCatching { client?.onAppUpdateResult(result) }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // The client hears of the unbind before it is cleared.
        runCatching { client?.onUnbind() }
        client = null
        return super.onUnbind(intent)
    }

    companion object {
        /**
         * Kept in the companion so RsAccessibilityService can notify without an instance; volatile
         * because binder threads, IO coroutines and the accessibility service read or write it.
         */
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
