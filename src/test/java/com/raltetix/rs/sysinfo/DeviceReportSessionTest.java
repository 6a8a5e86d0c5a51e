/*
 * Drives a whole Phone session and checks what reaches the supporter once the viewer links. setUp
 * turns airplane mode on, installs two packages with matching running processes and connects. The
 * test then decodes the two compressed reports, reads the engine's process list, and sends
 * applist, appinfo, runapp and cpuchart commands in turn. Answers are found among the type-0
 * packets that EngineService records, counted from the session's start, so each step's index
 * depends on what the earlier steps wrote; tearDown stops the phone after the test.
 */
package com.raltetix.rs.sysinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.raltetix.rs.application.Phone;
import com.raltetix.rs.compress.Compressor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.EngineService;

/**
 * When the supporter links, the phone's device report and process list reach them, and their
 * requests for the app list and an app's details are answered on the channel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceReportSessionTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // Airplane mode is switched on before connect(), and the settings report below is expected
        // to start with field 0 as ON.
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        install("com.example.notes", "Notes");
        install("com.example.maps", "Maps");
        // Each process name matches an installed package's processName, and the process list read
        // later is expected to carry those packages' labels, Notes and Maps.
        shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.notes", 101, new String[] {"com.example.notes"}),
                new ActivityManager.RunningAppProcessInfo("com.example.maps", 102, new String[] {"com.example.maps"})));
        // Called last, after the settings, packages and processes are all in place.
        phone.connect();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Sets only the fields the session reads back: versionName shows up in each app-list row as
     * 1.0, and nonLocalizedLabel gives the label without any string resource.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(phone.app.getPackageManager()).installPackage(info);
    }

    /** What the phone wrote to the supporter through the channel's buffer writer (type 0). */
    private static List<byte[]> received() {
        // Rebuilt from the shared packet list on each call, so it holds everything written so far;
        // packets of any other type are skipped.
        List<byte[]> received = new ArrayList<>();
        for (EngineService.Packet packet : EngineService.packets)
            if (packet.type == 0)
                received.add(packet.data);
        return received;
    }

    private static String text(byte[] data, int offset) {
        // Decodes from offset to the end of the array, so a trailing \0 code unit stays in the
        // string, which is why the expected rows end in \0.
        return new String(data, offset, data.length - offset, StandardCharsets.UTF_16LE);
    }

    /** A compressed report: type byte, 4-byte length, UTF-16LE text. */
    private static String report(byte[] data, int type) {
        // Byte 0 of the decompressed frame is the type and bytes 1 to 4 a length that is skipped
        // unchecked; the text starts at byte 5.
        byte[] framed = new Compressor().decompress(data);
        assertEquals(type, framed[0]);
        return text(framed, 5);
    }

    @Test
    public void reportProcessesAndAppsReachTheSupporter() {
        EngineService.linkViewer(true);
        // The link is expected to yield exactly two packets: the device report of type 0 and the
        // settings report of type 1.
        phone.waitFor(() -> received().size() == 2);
        String a = report(received().get(0), 0);
        // Fields are joined by &&, each written as index&/value&/; field 0 holds the line-1 number
        // and field 1 must follow it directly.
        assertTrue(a, a.startsWith("0&/090-1234-5678&/&&1&/"));
        assertTrue(a, a.contains("&&3&/" + Build.MODEL + "&/&&4&/" + Build.VERSION.RELEASE));
        assertTrue(a, report(received().get(1), 1).startsWith("0&/ON&/&&1&/"));

        // the engine reads the process list with the apps' names
        phone.waitFor(() -> EngineService.processList() != null && EngineService.processList().length == 2);
        String processes = "";
        // Each item's body starts at byte 9, and its length is read from item[1] alone, the low
        // byte of the body length.
        for (byte[] item : EngineService.processList())
            // type byte, body length, icon length, body
            processes += new String(item, 9, item[1], StandardCharsets.UTF_16LE);
        assertTrue(processes, processes.contains("Maps&/") && processes.contains("Notes&/"));

        // Sent after both reports, so its answers land from index 2 on.
        EngineService.sendCommand(phone.app, "applist:1");
        phone.settle();
        List<String> apps = new ArrayList<>();
        // Each packet after the two reports is one app row, in no fixed order, hence the contains
        // checks.
        for (byte[] row : received().subList(2, received().size()))
            apps.add(text(row, 0));
        assertTrue(apps.toString(), apps.contains("Notes&/1.0&/ON&/1\0") && apps.contains("Maps&/1.0&/ON&/1\0"));

        EngineService.sendCommand(phone.app, "appinfo:Maps");
        phone.settle();
        // The appinfo answer is the last packet written, so answered also marks the index where
        // the next answer will land.
        int answered = received().size();
        String details = text(received().get(answered - 1), 0);
        assertTrue(details, details.contains("PackageName&/com.example.maps&&") && details.contains("TargetSDKVersion&/"));

        // an app that isn't installed is neither described nor started
        int others = phone.others.size();
        // Neither command may write a packet or start anything, so both counts must stay as
        // recorded before.
        EngineService.sendCommand(phone.app, "appinfo:Missing");
        EngineService.sendCommand(phone.app, "runapp:Missing");
        phone.settle();
        assertEquals(answered, received().size());
        assertEquals(others, phone.others.size());

        // the CPU chart: a 4-byte body length, then "memory&&disk&&cpu" percents
        EngineService.sendCommand(phone.app, "cpuchart");
        // Since the missing-app commands wrote nothing, the chart is the single new packet at
        // index answered.
        phone.waitFor(() -> received().size() == answered + 1);
        byte[] chart = received().get(answered);
        // Only the low byte of the length is compared: a 24-byte packet must show 20 there, the
        // text after the 4-byte header.
        assertEquals(chart.length - 4, chart[0] & 0xff);
        String percents = text(chart, 4);
        assertTrue(percents, percents.matches("\\d+&&\\d+&&\\d+\0"));
    }
}
