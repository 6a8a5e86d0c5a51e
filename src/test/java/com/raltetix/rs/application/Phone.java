package com.raltetix.rs.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltetix.android.plugin.library.RsAccessibilityProvider;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rsperm.ICaptureService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import engine.EngineService;
import gate.GateServer;
import rsperm.RspermService;
import resources.R;
import updateserver.UpdateServer;

/**
 * The phone's part in a run from the app's own start, which Robolectric leaves to its caller: a
 * Wi-Fi network, the engine service and the privileged helper answering the app's binds, the gate
 * and update stand-ins that the app's `setting` preferences point at (the update server holding the
 * installed version), and the system's handling of what the app starts and stops. A started service
 * gets its start command (one instance a class, as Android keeps it) and a stopped one is destroyed;
 * a started activity of the app comes to the front, the one behind it is paused and stopped, and a
 * finished one is destroyed (the one below resumes).
 * Other apps' screens are only kept in {@link #others}. With {@link #allow} the phone's user allows
 * what the app asks for: the system's permission prompt, and drawing over other apps on the settings
 * screen the app opens for it, from which the user comes back.
 */
public class Phone {
    private static final String PACKAGE = "com.raltetix.rs";

    public final Application app = RuntimeEnvironment.getApplication();
    public final GateServer gate;
    public final UpdateServer update;
    /** The user allows the permissions the app asks for. */
    public boolean allow = false;
    private final List<Object> asked = new ArrayList<>();
    public final List<Intent> others = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId = 0;

    public Phone() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // as on a device, the public folders and the apps' folders lie in the external storage
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ICaptureService.DESCRIPTOR).setPackage(EngineConnectionManager.RSPERM_PACKAGE),
                new ComponentName(EngineConnectionManager.RSPERM_PACKAGE, RspermService.class.getName()),
                Robolectric.buildService(RspermService.class).create().get().onBind(null));
        // Android creates the manifest's content provider when the app starts
        Robolectric.setupContentProvider(RsAccessibilityProvider.class);
        gate = new GateServer();
        PackageInfo installed = app.getPackageManager().getPackageInfo(PACKAGE, 0);
        update = new UpdateServer(installed.getLongVersionCode(), installed.versionName);
        app.getSharedPreferences("setting", 0).edit().putString("address", gate.address()).putBoolean("ssl", false)
                .putString("update", update.address()).commit();
    }

    /**
     * The customer of this phone's number, who agreed to the terms on an earlier start, opens the app
     * and presses Start; returns once the connect screen says it is connected.
     */
    public void connect() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("090-1234-5678");
        app.getSharedPreferences("raltetix.remotecall.ntt", 0).edit().putBoolean("usedapplication", true).commit();
        launch();
        waitFor(() -> top().findViewById(R.id.intro_start_button).isEnabled());
        press("Start");
        TextView status = top().findViewById(R.id.auto_conn_status);
        waitFor(() -> status.getText().toString().equals(app.getString(R.string.conn_connected)));
    }

    /** The launcher's icon: the activity the manifest names for it. */
    public Activity launch() {
        return show(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(PACKAGE, app.getPackageManager().queryIntentActivities(
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE), 0)
                        .get(0).activityInfo.name));
    }

    public Activity show(Intent intent) {
        try {
            if (!screens.isEmpty()) {
                top(screens).pause().stop();
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            screens.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The screen in front. */
    public Activity top() {
        return screens.isEmpty() ? null : top(screens).get();
    }

    private static <T> T top(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Runs the main looper and hands on what the app started or stopped, for about a second. */
    public void settle() {
        for (int i = 0; i < 20; i++) {
            step();
            sleep(50);
        }
        step();
    }

    /** Settles until done holds, for up to 15 seconds. */
    public void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            step();
            sleep(20);
        }
    }

    /** The dialog in front, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Presses the button with this label (its text, or the description of an image button) in the
     * dialog in front, else on the screen in front. A button that is not enabled yet is pressed
     * after the user has read the screen to its end (scrolled it down); one still disabled then
     * takes no press.
     */
    public void press(String label) {
        Dialog dialog = dialog();
        View button = dialog == null ? null : find(dialog.getWindow().getDecorView(), label);
        if (button == null) {
            button = find(top().getWindow().getDecorView(), label);
        }
        if (button == null) {
            throw new AssertionError("no button " + label + " on " + top());
        }
        if (!button.isEnabled()) {
            readToTheEnd(top().getWindow().getDecorView());
            settle();
        }
        if (!button.isEnabled()) {
            throw new AssertionError("button " + label + " is disabled on " + top());
        }
        button.performClick();
        settle();
    }

    /** Whether a service of this class is created and not yet destroyed. */
    public boolean running(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    public void stop() {
        gate.stop();
        update.stop();
    }

    private static void readToTheEnd(View view) {
        if (view instanceof ScrollView && ((ScrollView) view).getChildCount() > 0) {
            view.scrollTo(0, ((ScrollView) view).getChildAt(0).getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                readToTheEnd(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The user answers the system's permission prompt over the screen in front with Allow, and on
     * the settings screen for drawing over other apps allows it and comes back.
     */
    private void allowAsked(Intent other) {
        if (screens.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> front = top(screens);
        if (other != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(other.getAction())) {
            ShadowSettings.setCanDrawOverlays(true);
            front.pause().stop().restart().start().resume();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(front.get()).getLastRequestedPermission();
        if (request != null && !asked.contains(request)) {
            asked.add(request);
            shadowOf(app).grantPermissions(request.requestedPermissions);
            front.pause();
            // every result 0, PERMISSION_GRANTED
            front.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            front.resume();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                others.add(intent);
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(classOf(name, Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(PACKAGE)) {
                show(intent);
            } else {
                others.add(intent);
                if (allow) {
                    allowAsked(intent);
                }
            }
        }
        if (allow) {
            allowAsked(null);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                boolean front = i == screens.size() - 1;
                screens.remove(i);
                (front ? screen.pause().stop() : screen).destroy();
                if (front && !screens.isEmpty()) {
                    top(screens).restart().start().resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> Class<? extends T> classOf(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static View find(View view, String label) {
        if (view instanceof TextView ? label.contentEquals(((TextView) view).getText())
                : view.getContentDescription() != null && label.contentEquals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
