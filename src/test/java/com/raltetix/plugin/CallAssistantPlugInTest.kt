package com.raltetix.plugin

import android.content.ComponentName
import android.content.Intent
import com.raltetix.android.plugin.assistant.RsAccessibilityService
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager
import engine.EngineService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CallAssistantPlugInTest {

    @Test
    fun theAccessibilityServiceConnectingReachesTheEngine() {
        val app = RuntimeEnvironment.getApplication()
        EngineConnectionManager.clearInstance()
        EngineService.packets.clear()
        // The host's part: the engine service answers the bind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.packageName),
            ComponentName(app, EngineService::class.java), EngineService().onBind(null))
        EngineConnectionManager.getOrCreateInstance(app).bindEngine()
        ShadowLooper.idleMainLooper()
        CallAssistantPlugIn.registerAccessibilityServiceBroadcastReceiver(app)

        // The system connects the accessibility service, then unbinds it.
        val service = Robolectric.buildService(RsAccessibilityService::class.java).create()
        ReflectionHelpers.callInstanceMethod<Unit>(service.get(), "onServiceConnected")
        ShadowLooper.idleMainLooper()
        service.unbind()
        ShadowLooper.idleMainLooper()
        assertEquals("[202/31, 202/34]", EngineService.packets.toString())

        CallAssistantPlugIn.unRegisterAccessibilityServiceBroadcastReceiver(app)
        // A second unregister is recorded, not thrown.
        CallAssistantPlugIn.unRegisterAccessibilityServiceBroadcastReceiver(app)
    }
}
