/*
 * Tests the wifi and contact permission screens and the user action screen against an
 * EngineService bound in-process. setUp resets EngineConnectionManager's shared state, routes
 * binds for ENGINE_ACTION to a fresh EngineService binder, binds, and runs the main looper so the
 * connection completes. It then clears the recorded packets, so each test sees only what the
 * screen sends. Each answer must produce one exact packet, checked through the list's string form.
 * A permission that is already held sends nothing, and while a permission is not held, a new
 * screen shows a dialog instead of asking again.
 */
package com.raltetix.rs.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ResourceIds;
import engine.EngineService;

/** The permission screens ask the customer and tell the engine the answer. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    /**
     * One-element result arrays, matching the single permission each screen requests.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singleton and the static isConnected flag both outlive a test, so they are reset
        // before binding again.
        EngineConnectionManager.clearInstance();
        EngineConnectionManager.isConnected = false;
        // Robolectric hands this binder to any bindService call whose intent matches this one, so
        // bindEngine reaches EngineService without a running service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        EngineConnectionManager.getOrCreateInstance(app).bindEngine();
        // The bind callback is delivered on the main looper; idling runs it so the manager is
        // connected before any screen sends a packet.
        ShadowLooper.idleMainLooper();
        // Packets sent while binding would otherwise break the exact-list checks.
        EngineService.packets.clear();
    }

    private static void pressDialogButton(int id) {
        // Reads the most recently shown dialog, so it must be called after the screen that shows
        // it has been set up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
    }

    @Test
    public void wifiPermissionGranted() {
        WifiPermissionActivity activity = Robolectric.buildActivity(WifiPermissionActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests itself, so the result is delivered by
        // hand.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GRANTED);
        assertEquals("[247/11]", EngineService.packets.toString());
        assertTrue(activity.isFinishing());

        // Held already: the screen closes and tells nothing.
        EngineService.packets.clear();
        // With the permission granted beforehand, the new screen must finish during setup and send
        // no packet.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(Robolectric.buildActivity(WifiPermissionActivity.class).setup().get().isFinishing());
        assertTrue(EngineService.packets.isEmpty());
    }

    @Test
    public void wifiPermissionRefused() {
        WifiPermissionActivity activity = Robolectric.buildActivity(WifiPermissionActivity.class).setup().get();
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, DENIED);
        // The refusal brings up a dialog titled with the wifi notice.
        TextView title = ShadowDialog.getLatestDialog().findViewById(ResourceIds.DrawableIds.dialog_title);
        assertEquals(app.getString(ResourceIds.StringIds.wifi_permission_notice), title.getText().toString());
        pressDialogButton(ResourceIds.DrawableIds.negative_button);
        assertEquals("[247/12]", EngineService.packets.toString());
        assertTrue(activity.isFinishing());

        // Asked again after a refusal: the dialog offers the app's settings page.
        activity = Robolectric.buildActivity(WifiPermissionActivity.class).setup().get();
        // Delivering a result above did not grant the permission, so this screen shows its dialog
        // during setup, and the positive button opens the app's details settings page.
        pressDialogButton(ResourceIds.DrawableIds.positive_button);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void contactPermission() {
        ContactPermissionActivity activity = Robolectric.buildActivity(ContactPermissionActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, GRANTED);
        assertEquals("[247/30]", EngineService.packets.toString());

        EngineService.packets.clear();
        // The grant above was only delivered, not recorded, so this screen shows its dialog at
        // once; the negative button sends the refusal and closes the screen.
        activity = Robolectric.buildActivity(ContactPermissionActivity.class).setup().get();
        pressDialogButton(ResourceIds.DrawableIds.negative_button);
        assertEquals("[247/31]", EngineService.packets.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userActionConfirmed() {
        // The flag is set first so the test can see the button clear it.
        EngineConnectionManager.userActionPending = true;
        UserActionActivity activity = Robolectric.buildActivity(UserActionActivity.class).setup().get();
        activity.findViewById(ResourceIds.DrawableIds.user_action_button).performClick();
        assertFalse(EngineConnectionManager.userActionPending);
        // The button sends the customer to the home screen and closes the activity.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
