/*
 * Tests the sysinfo classes directly on the Robolectric application, without a session:
 * SystemInfo's framed reports and Wi-Fi buffer, ProcessMonitor's process items and liveness check,
 * and AppListManager's label lookup, details and launch. Each test first arranges the Android
 * shadows it needs and only then constructs the class under test. setUp clears the
 * EngineConnectionManager instance so each test starts without one. payload and contains read the
 * raw bytes of the packets these classes build.
 */
package com.raltetix.rs.sysinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.raltetix.rs.application.RCApplication;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
    private Application app;

    @Before
    public void setUp() {
        // The tests cast this application to RCApplication for its telephony monitor, so the
        // Robolectric application must be of that class.
        app = RuntimeEnvironment.getApplication();
        EngineConnectionManager.clearInstance();
    }

    /**
     * Checks the type byte, reads a little-endian length from bytes 1 to 4, requires it to cover
     * the rest of the packet, and decodes all but its last two bytes, one UTF-16LE code unit; a
     * 105-byte packet has length 100 and yields 49 characters.
     */
    private static String payload(byte[] packet, int type) {
        assertEquals(type, packet[0]);
        // Each byte is masked with 0xff before shifting so a byte above 0x7f does not sign-extend;
        // bytes 0x64, 0, 0, 0 give 100.
        int length = (packet[1] & 0xff) | (packet[2] & 0xff) << 8 | (packet[3] & 0xff) << 16 | (packet[4] & 0xff) << 24;
        assertEquals(packet.length - 5, length);
        return new String(packet, 5, length - 2, StandardCharsets.UTF_16LE);
    }

    private static boolean contains(byte[] packet, String text) {
        // Looks for the UTF-16LE encoding at every byte offset, odd ones included; an empty text
        // matches at offset 0.
        byte[] wanted = text.getBytes(StandardCharsets.UTF_16LE);
        for (int i = 0; i + wanted.length <= packet.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(packet, i, i + wanted.length), wanted)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reportCarriesModelOsBatteryStorageAndNetworkSections() {
        // Set before SystemInfo is built; the report carries this number in field 0 and again in
        // field 15.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
        SystemInfo info = new SystemInfo(app, ((RCApplication) app).getTelephonyMonitor());

        // The framed report is read as built, without the decompression that the session test
        // applies to what is sent.
        String report = payload(info.buildFramedReport(), 0);
        assertTrue(report, report.startsWith("0&/01012345678&/&&1&/"));
        // Fields 3 to 5 are compared with the getters' own values, so the check holds on any model
        // and OS level.
        assertTrue(report, report.contains("&&3&/" + info.getModel() + "&/&&4&/" + info.getOsReleaseText()
                + "&/&&5&/" + info.getOsVersion()));
        assertTrue(report, report.contains("&/&&6&/" + info.getBatteryLevelText() + "&/&&7&/"));
        // Field 8 is the external storage text, compared with the getter's output.
        assertTrue(report, report.contains("&&8&/" + info.getExternalStorageInfo()));
        // No signal report yet: the network section stays empty rather than failing the report.
        assertTrue(report, report.contains("&&9&/EMPTY&/&&10&/" + info.getWifiSignalPercent()));
        assertTrue(report, report.contains("&&15&/01012345678&/&&16&/"));
        // Without the phone-state permission the SIM serial is left empty.
        assertTrue(report, report.contains("&&12&/EMPTY&/&&"));

        // The settings report is framed with type 1.
        assertEquals(1, info.buildFramedSettings()[0]);
    }

    @Test
    public void wifiReportCarriesTheSignalOfTheConnectedNetwork() {
        // A connected Wi-Fi network, a connection to Office and a scan result for Office at -55
        // dBm on 2412 MHz are set up, with fine location granted, all before SystemInfo is
        // constructed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID("Office");
        shadowOf(wifi).setConnectionInfo(connection);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Office", "00:11:22:33:44:55", "", -55, 2412)));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        SystemInfo info = new SystemInfo(app, ((RCApplication) app).getTelephonyMonitor());
        String wifiInfo = info.getWifiInfoBuffer().toString();
        // The buffer is expected to include the scan's level of -55 in a 3||-55// entry.
        assertTrue(wifiInfo, wifiInfo.contains("3||-55//"));
    }

    @Test
    public void processListCarriesTheRunningProcesses() throws Exception {
        ActivityManager.RunningAppProcessInfo a = new ActivityManager.RunningAppProcessInfo("com.example.mail", 101, new String[] {"com.example.mail"});
        ActivityManager.RunningAppProcessInfo b = new ActivityManager.RunningAppProcessInfo("com.example.maps", 102, new String[] {"com.example.maps"});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(a, b));
        ProcessMonitor monitor = new ProcessMonitor(app);
        // Fills the monitor from ActivityManager; the items and the liveness checks below read
        // what this call stored.
        monitor.refreshProcesses();

        byte[][] items = monitor.getProcessItemsBytes();
        assertEquals(2, items.length);
        // Items keep the order given to setProcesses, and each item's bytes contain its process
        // name in UTF-16LE.
        assertTrue(contains(items[0], "com.example.mail") && contains(items[1], "com.example.maps"));
        assertTrue(monitor.isProcessLive("com.example.maps"));
        // A name absent from the refreshed list is not live.
        assertTrue(!monitor.isProcessLive("com.example.gone"));
    }

    @Test
    public void appListFindsDetailsAndStartsAnApp() throws Exception {
        // Installs a package labelled Notes with target SDK 33 and registers a launcher activity
        // for it, so runApp has an activity to start.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.example.notes";
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = "com.example.notes";
        packageInfo.applicationInfo.nonLocalizedLabel = "Notes";
        packageInfo.applicationInfo.targetSdkVersion = 33;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("com.example.notes", "com.example.notes.Main"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName("com.example.notes", "com.example.notes.Main"),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});

        AppListManager apps = new AppListManager(app);
        // The lookup goes from label to package name; an unknown label gives null.
        assertEquals("com.example.notes", apps.findPackageName("Notes"));
        assertNull(apps.findPackageName("Missing"));
        // two entries of one package are one in a set
        assertEquals(1, new HashSet<>(Arrays.asList(new PackageEntry(packageInfo.applicationInfo),
                new PackageEntry(app.getPackageManager().getApplicationInfo("com.example.notes", 0)))).size());
        // Details are also looked up by label and are expected to include the target SDK set
        // above.
        String details = apps.getAppDetails("Notes");
        assertTrue(details, details.contains("PackageName") && details.contains("com.example.notes") && details.contains("33"));

        apps.runApp("Notes");
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent may name the app by component or only by package; either form passes.
        assertEquals("com.example.notes", started.getComponent() != null ? started.getComponent().getPackageName() : started.getPackage());
    }
}
