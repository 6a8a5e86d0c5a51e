package com.raltetix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.accessibility.AccessibilityManager;

import com.raltetix.android.plugin.assistant.RsAccessibilityService;
import com.raltetix.android.plugin.assistant.RsPluginService;
import com.raltetix.android.plugin.library.AccessibilityBinder;
import com.raltetix.android.plugin.library.install.InstallerKt;
import com.raltetix.rs.application.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import engine.EngineService;
import pluginserver.PluginUpdateServer;

/**
 * A session on a phone with the accessibility plug-in installed and switched on: the session binds
 * its assistant service, the engine hears that it is available, and a newer plug-in on the update
 * server is downloaded and handed to the installer; the session's end unbinds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlugInSessionTest {

    @Test
    public void theSessionBindsThePlugInReportsItsStateAndUpdatesIt() throws Exception {
        Phone phone = new Phone();
        // the phone's part: plug-in version 3 installed, its accessibility service switched on and connected
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = AccessibilityBinder.PLUGIN_PACKAGE_NAME;
        plugin.versionCode = 3;
        shadowOf(phone.app.getPackageManager()).installPackage(plugin);
        AccessibilityManager accessibility = (AccessibilityManager) phone.app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(phone.app, RsAccessibilityService.class));
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(RsAccessibilityService.class).create().get(), "onServiceConnected");
        shadowOf(phone.app).setComponentNameAndServiceForBindService(new ComponentName(phone.app, RsPluginService.class),
                Robolectric.buildService(RsPluginService.class).create().get().onBind(new Intent()));
        // the store holds version 5
        File apk = File.createTempFile("plugin", ".apk");
        Files.write(apk.toPath(), new byte[4096]);
        PluginUpdateServer store = new PluginUpdateServer(apk, 5);
        phone.app.getSharedPreferences("setting", 0).edit()
                .putString("pluginAddress", store.getUrl().replace("http://", "").replace("/", "")).commit();

        phone.connect();
        EngineService.linkViewer(true);

        phone.waitFor(() -> EngineService.packets.toString().contains("202/31"));
        String download = PluginUpdateServer.MODULE_DIR + apk.getName();
        phone.waitFor(() -> store.getRequests().contains(download));
        assertEquals(PluginUpdateServer.MODULE_DIR + "update.json", store.getRequests().get(0));
        // the installer commits its session; the system reports to the installer's receiver
        phone.waitFor(() -> shadowOf(phone.app).getBroadcastIntents().stream()
                .anyMatch(intent -> InstallerKt.INSTALL_ACTION.equals(intent.getAction())));
        assertEquals(1, phone.app.getPackageManager().getPackageInstaller().getMySessions().size());

        // the session ends: the assistant service is unbound
        EngineService.sendCommand(phone.app, "close");
        phone.settle();
        assertTrue(shadowOf(phone.app).getUnboundServiceConnections().stream()
                .anyMatch(connection -> connection.getClass().getName().startsWith(AccessibilityBinder.class.getName())));
        store.close();
        phone.stop();
    }
}
