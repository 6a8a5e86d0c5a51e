/*
 * Drives SupportService directly with start intents carrying a "type" extra. Each test checks the
 * activity intent the service starts, the static flags it sets, or the packets that reach the
 * in-process EngineService. setUp puts the phone on mobile, resets EngineConnectionManager, binds
 * it to EngineService, makes the capture helper unbindable, starts a connection for 123456, clears
 * the packets and sessionId, and creates the service; tearDown destroys it. Some requests finish
 * on another thread and end on the main thread, so helpers poll the main looper.
 */
package com.raltetix.rs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltetix.rs.activity.edit.ChattingActivity;
import com.raltetix.rs.activity.edit.CloseActivity;
import com.raltetix.rs.activity.edit.ContactPermissionActivity;
import com.raltetix.rs.activity.edit.UserActionActivity;
import com.raltetix.rs.activity.edit.WifiPermissionActivity;
import com.raltetix.rs.activity.lock.ApplicationLockActivity;
import com.raltetix.rs.activity.lock.ScreenUnlockDialog;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rsperm.ICaptureService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;

import app.resources.ResourceIds;
import engine.EngineService;
import state.AppState;

/** Each request type reaches the running service as the engine sends it: an intent with "type". */
@RunWith(RobolectricTestRunner.class)
public class SupportServiceTest {
    private Application app;
    private ServiceController<SupportService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The mobile network is set before the service exists; networkChangesReachTheEngine relies
        // on it for its starting packet 3/-81.
        setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        // Clears the static manager and its connected flag, which are shared across tests.
        EngineConnectionManager.clearInstance();
        EngineConnectionManager.isConnected = false;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        // this phone has no privileged helper to capture the screen
        shadowOf(app).declareActionUnbindable(ICaptureService.DESCRIPTOR);
        EngineConnectionManager.getOrCreateInstance(app).bindEngine();
        // Delivers the engine connection before startConnect uses it.
        ShadowLooper.idleMainLooper();
        EngineConnectionManager.getOrCreateInstance(app).startConnect(app, "123456");
        EngineService.packets.clear();
        SupportService.sessionId = null;
        // Only create runs here; each test delivers its own onStartCommand through
        // withIntent(...).startCommand(0, 1).
        service = Robolectric.buildService(SupportService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** The phone's network, as the system names it. */
    private void setNetwork(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /**
     * Returns the next started activity right after the command, or null; this suits only requests
     * the service handles before startCommand returns.
     */
    private Intent send(String type) {
        Intent intent = new Intent(app, SupportService.class).putExtra("type", type);
        service.withIntent(intent).startCommand(0, 1);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Work the service hands to a thread ends on the main thread. */
    private Intent awaitStarted() throws InterruptedException {
        // Tries up to 300 times with 10 ms sleeps, about 3 seconds, idling the main looper each
        // time; returns null if nothing starts.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null)
                return started;
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Matches a substring of the packet list's text, for example "231/191 +0", within the same
     * 3-second bound.
     */
    private boolean awaitSent(String what) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (EngineService.packets.toString().contains(what))
                return true;
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void pagesOfTheSupporterOpen() {
        Intent browser = new Intent(app, SupportService.class).putExtra("type", "browser").putExtra("url", "example.com/help");
        service.withIntent(browser).startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/help", started.getDataString());
        // a single slash after the scheme is made two
        service.withIntent(browser.putExtra("url", "http:/example.com/help")).startCommand(0, 1);
        assertEquals("http://example.com/help", shadowOf(app).getNextStartedActivity().getDataString());

        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, send("camera").getAction());
        assertEquals(Intent.ACTION_DIAL, send("phonecall").getAction());
        assertTrue(send("home").hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Settings.ACTION_SETTINGS, send("mainsetting").getAction());
        Intent overlay = send("drawpermission");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());

        // manualReconnect goes home and clears reconnectTarget, which is set first so the clearing
        // shows.
        AppState.reconnectTarget = "room";
        assertTrue(send("manualReconnect").hasCategory(Intent.CATEGORY_HOME));
        assertNull(AppState.reconnectTarget);
    }

    @Test
    public void settingsPagesByNumber() {
        // settings:N picks a page by number: 0 wireless, 2 sound, 12 date.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, send("settings:0").getAction());
        assertEquals(Settings.ACTION_SOUND_SETTINGS, send("settings:2").getAction());
        assertEquals(Settings.ACTION_DATE_SETTINGS, send("settings:12").getAction());
        // A phone opens the call settings of com.android.phone.
        assertEquals("com.android.phone", send("settings:1").getComponent().getPackageName());

        // An unknown number opens nothing; a number that isn't one is an error.
        assertNull(send("settings:99"));
        try {
            // Parsing "x" throws NumberFormatException straight out of startCommand.
            send("settings:x");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void screensOfTheSessionOpen() {
        assertEquals(UserActionActivity.class.getName(), send("useraction").getComponent().getClassName());
        assertEquals(CloseActivity.class.getName(), send("close").getComponent().getClassName());
        assertEquals(ChattingActivity.class.getName(), send("chat").getComponent().getClassName());
        assertEquals(WifiPermissionActivity.class.getName(), send("wifipermission").getComponent().getClassName());
        assertEquals(ContactPermissionActivity.class.getName(), send("contactpermission").getComponent().getClassName());
        assertEquals(ApplicationLockActivity.class.getName(), send("userconfirm").getComponent().getClassName());

        // Reset first, so the assertion proves screenlock is what sets the flag.
        SupportService.unlockRequested = false;
        assertEquals(ScreenUnlockDialog.class.getName(), send("screenlock").getComponent().getClassName());
        assertTrue(SupportService.unlockRequested);
    }

    @Test
    public void lockedAppBringsTheLockPrompt() throws Exception {
        // Reset to 0; applock finishes on another thread, so awaitStarted polls for the prompt
        // before pendingAction is checked.
        ApplicationLockActivity.pendingAction = 0;
        service.withIntent(new Intent(app, SupportService.class).putExtra("type", "applock:com.example.mail")).startCommand(0, 1);
        Intent started = awaitStarted();
        assertEquals(ApplicationLockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ApplicationLockActivity.ACTION_SESSION, ApplicationLockActivity.pendingAction);
    }

    @Test
    public void screenLockAndUnlockReachTheEngine() throws Exception {
        // Starts unlocked, so the lock sends 231/191 and sets AppState.locked.
        AppState.locked = false;
        send(SupportService.LOCK_SCREEN_ACTION);
        assertTrue(awaitSent("231/191 +0"));
        assertTrue(AppState.locked);
        // The overlay of the session tells the customer.
        shadowOf(Looper.getMainLooper()).idle();
        TextView overlay = null;
        // Finds the session overlay among the window manager's views by its toast_overlay id.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews())
            if (view.getId() == ResourceIds.DrawableIds.toast_overlay)
                overlay = (TextView) view;
        assertEquals(app.getString(ResourceIds.StringIds.screenLockedNotice), overlay.getText().toString());

        send(SupportService.UNLOCK_SCREEN_ACTION);
        assertTrue(awaitSent("231/193 +0"));
        assertTrue(!AppState.locked);

        // Without a lock an unlock sends nothing.
        EngineService.packets.clear();
        send(SupportService.UNLOCK_SCREEN_ACTION);
        // Gives any late packet 100 ms to arrive before checking that none was sent.
        Thread.sleep(100);
        assertEquals(0, EngineService.packets.size());
    }

    @Test
    public void transferredFileOpens() throws Exception {
        // The file is written first; ftpfiledownload with its path must start ACTION_VIEW on data
        // ending in its name.
        File file = new File(app.getFilesDir(), "notes.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("hello");
        }
        Intent intent = new Intent(app, SupportService.class).putExtra("type", "ftpfiledownload")
                .putExtra("filefullname", file.getPath());
        service.withIntent(intent).startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().endsWith("notes.txt"));
    }

    @Test
    public void networkChangesReachTheEngine() throws Exception {
        // The session reports the network it starts on (mobile), then each change.
        send("home");
        // The starting network's packet is present right after the first start command, without
        // polling.
        assertTrue(EngineService.packets.toString().contains("3/-81"));
        setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        // A change reaches the service only through the broadcast, and its packet may come later,
        // so awaitSent polls.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(awaitSent("11/-81"));
    }
}
