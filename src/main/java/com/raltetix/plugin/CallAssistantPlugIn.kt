package com.raltetix.plugin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.raltetix.android.plugin.library.RsAccessibilityManager
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager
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
    const val EXTRA_ACCESSIBILITY_SERVICE_CONNECT = "extra_accessibility_service_connect"
    const val ACTION_ACCESSIBILITY_SERVICE_CONNECT =
        "com.raltetix.action.ACCESSIBILITY_SERVICE_CONNECT"

    /**
     * Reports whether the accessibility plug-in is enabled on this device, as judged by
     * RsAccessibilityManager.
     */
    fun isAccessibilityPluginEnabled(context: Context): Boolean {
        return RsAccessibilityManager.isPluginEnabled(context)
    }

    // 엔진 부터 collect 받은 주제 중계 명령 수신을 위한 처리
    fun initControlManager(context: Context, rspermService: ICaptureService) {
        // Each call starts a new, unowned IO coroutine that keeps collecting until the flow ends,
        // so calling this twice gives two parallel collectors.
        CoroutineScope(Dispatchers.IO).launch {
            ControlManager.ready(
                context,
                rspermService
            ).collect { ready ->
                if (!ready) {
                    // A false readiness value is only logged; the collection keeps running and
                    // later values are still received.
                    Logger.log("No Control")
                }
            }
        }
    }


    /**
     * Held as a single instance so that unregister can remove exactly the receiver that register
     * added.
     */
    private val createAccessibilityServiceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(
                    ACTION_ACCESSIBILITY_SERVICE_CONNECT,
                    intent.action
                )
            ) {
                // A missing extra counts as false, so it takes the disconnect path.
                if (intent.getBooleanExtra(EXTRA_ACCESSIBILITY_SERVICE_CONNECT, false)) {
                    // The connect and disconnect outcomes share the first argument and differ only
                    // in the second, 31 or 34.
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
        // From Android 13 a receiver registered at runtime must declare whether it is exported;
        // older versions lack that overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(createAccessibilityServiceReceiver, filter)
        } else {
            // Not exported, so only broadcasts from inside this app reach the receiver.
            context.registerReceiver(
                createAccessibilityServiceReceiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    fun unRegisterAccessibilityServiceBroadcastReceiver(context: Context) {
        FirebaseCrashlytics.getInstance().log("unRegisterAccessibilityServiceBroadcastReceiver")
        // unregisterReceiver throws if the receiver is not registered; that case is recorded to
        // Crashlytics instead of crashing.
        try {
            context.unregisterReceiver(createAccessibilityServiceReceiver)
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
