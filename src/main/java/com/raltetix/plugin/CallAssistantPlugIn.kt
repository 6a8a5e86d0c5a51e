/*
 * Connects an accessibility plug-in to the remote-support engine. It binds the plug-in's manager
 * and checks for updates, starts collecting control-relay readiness, and forwards the plug-in's
 * connect and disconnect broadcasts to the engine's rcp channel. The binder callback's
 * onStateChange and the broadcast receiver send the same codes: event 202 with 31 when the plug-in
 * is available or connected, and 34 otherwise. The receiver is one instance held by this object,
 * so each register call must be paired with an unregister on the same context. Unregistering a
 * receiver that was never registered throws, and that exception is caught and recorded to
 * Crashlytics.
 */
package com.raltetix.plugin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.raltetix.android.plugin.common.AssistantError
import com.raltetix.android.plugin.library.RsAccessibilityManager
import com.raltetix.android.plugin.library.callback.AccessibilityBinderCallback
import com.raltetix.android.plugin.library.callback.AppInstallResult
import com.raltetix.rs.config.AppConfig
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager
import com.raltetix.rs.util.AppUtil
import com.raltetix.rsperm.ICaptureService
import control.ControlManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger

/**
 * 동화상담 플러그 인
 * Accessibility Service 및 Plugin Lib 를 활용하기 위한 Plug-in 처리
 */
object CallAssistantPlugIn {
    /**
     * Boolean extra read by the receiver. When it is missing it defaults to false, which sends 34.
     */
    const val EXTRA_ACCESSIBILITY_SERVICE_CONNECT = "extra_accessibility_service_connect"
    const val ACTION_ACCESSIBILITY_SERVICE_CONNECT =
        "com.raltetix.action.ACCESSIBILITY_SERVICE_CONNECT"

    fun isAccessibilityPluginEnabled(context: Context): Boolean {
        return RsAccessibilityManager.isPluginEnabled(context)
    }

    /**
     * Binds the plug-in's assistant service for a session: its state goes to the engine, and once
     * bound it asks the update server for the plug-in's versions and starts the update when the
     * store holds a newer one.
     */
    fun bindAccessibilityManager(context: Context): RsAccessibilityManager {
        // The URL is resolved once, before binding, so checkUpdate and startUpdate use the same
        // address even if the preference changes later.
        val url = getPluginUpdateUrl(context)
        val manager = RsAccessibilityManager()
        manager.setBinderCallback(object : AccessibilityBinderCallback {
            // The update check runs on every onConnected, so each reconnect checks again.
            override fun onConnected() = manager.checkUpdate(url)

            override fun onDisconnected() {}

            override fun onStateChange(available: Boolean) {
                EngineConnectionManager.getInstance().rcpChannel.sendEvent(202, if (available) 31 else 34)
            }

            override fun onCheckUpdateResult(result: Int, currentVersion: Int, storeVersion: Int) {
                Logger.log("plug-in update check $result: $currentVersion / $storeVersion")
                // Only a SUCCESS result with a strictly newer store version starts the update. For
                // example, current 5 and store 6 updates, while 6 and 6 does nothing.
                if (result == AppInstallResult.SUCCESS && storeVersion > currentVersion) {
                    manager.startUpdate(url)
                }
            }

            override fun onError(error: AssistantError) = Logger.log("plug-in error ${error.code}")

            override fun onKeyError(error: AssistantError) = Logger.log("plug-in key error ${error.code}")

            override fun onAppUpdateResult(result: Int) = Logger.log("plug-in update $result")
        }).bind()
        return manager
    }

    /**
     * The plug-in's update server: the `setting` preferences' `pluginAddress` (host:port), else
     * the gate's host, with the gate's scheme.
     */
    private fun getPluginUpdateUrl(context: Context): String {
        val address = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("pluginAddress", AppConfig.host)
        return AppUtil.getScheme() + address + "/"
    }

    // 엔진 부터 collect 받은 주제 중계 명령 수신을 위한 처리
    fun initControlManager(context: Context, rspermService: ICaptureService) {
        // Each call creates a new IO scope that nothing here cancels, so calling this twice runs
        // two collectors until their flows complete.
        CoroutineScope(Dispatchers.IO).launch {
            ControlManager.ready(
                context,
                rspermService
            ).collect { ready ->
                if (!ready) {
                    Logger.log("No Control")
                }
            }
        }
    }


    private val accessibilityServiceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // TextUtils.equals treats a null action as unequal, so intents without an action are
            // ignored.
            if (TextUtils.equals(
                    ACTION_ACCESSIBILITY_SERVICE_CONNECT,
                    intent.action
                )
            ) {
                if (intent.getBooleanExtra(EXTRA_ACCESSIBILITY_SERVICE_CONNECT, false)) {
                    EngineConnectionManager.getInstance().rcpChannel.sendEvent(
                        202,
                        31
                    )
                } else {
                    EngineConnectionManager.getInstance().rcpChannel.sendEvent(
                        202,
                        34
                    )
                }
            }
        }
    }

    fun registerAccessibilityServiceBroadcastReceiver(context: Context) {
        FirebaseCrashlytics.getInstance().log("registerAccessibilityServiceBroadcastReceiver")

        val filter = IntentFilter(ACTION_ACCESSIBILITY_SERVICE_CONNECT)
        // Below Android 13 the two-argument overload is used. From Android 13 on,
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(accessibilityServiceReceiver, filter)
        } else {
            context.registerReceiver(
                accessibilityServiceReceiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    fun unRegisterAccessibilityServiceBroadcastReceiver(context: Context) {
        FirebaseCrashlytics.getInstance().log("unRegisterAccessibilityServiceBroadcastReceiver")
        // Any Throwable is caught, including the one thrown when the receiver was not registered,
        // so calling this extra times does not crash.
        try {
            context.unregisterReceiver(accessibilityServiceReceiver)
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
