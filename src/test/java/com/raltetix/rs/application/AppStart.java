package com.raltetix.rs.application;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import engine.EngineService;

/**
 * README's start command: Robolectric plays the phone. The application named in the manifest
 * (RCApplication) is created as Android creates it, then the launcher activity, or what
 * -Dstart.intent names: an activity class ("AgreeActivity" or a full name) or a SupportService type
 * ("service:close"). -Dstart.press="Start,OK" presses those buttons in turn, following each screen
 * that opens. Each screen's texts, buttons and their enabled state are printed and a PNG of it is
 * written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String PACKAGE = "com.raltetix.rs";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's part: a Wi-Fi network, and the engine service answering the app's bind.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        System.out.println("application: " + app.getClass().getName());

        String target = System.getProperty("start.intent", "").trim();
        Intent intent;
        if (target.startsWith("service:")) {
            Intent serviceIntent = new Intent().setClassName(PACKAGE, PACKAGE + ".service.SupportService")
                    .putExtra("type", target.substring("service:".length()));
            Class<? extends Service> serviceClass = Class.forName(serviceIntent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(serviceClass, serviceIntent).create().startCommand(0, 1);
            settle();
            intent = shadowOf(app).getNextStartedActivity();
            System.out.println("service type " + serviceIntent.getStringExtra("type") + " opened: " + intent);
            if (intent == null) {
                printEvents();
                return;
            }
        } else if (target.isEmpty()) {
            intent = launcherIntent(app);
        } else {
            String name = target.contains(".") ? target : findActivity(app, target);
            intent = new Intent(Intent.ACTION_MAIN).setClassName(PACKAGE, name);
        }

        Activity activity = show(intent);
        String presses = System.getProperty("start.press", "").trim();
        for (String label : presses.isEmpty() ? new String[0] : presses.split(",")) {
            View button = findByText(activity.getWindow().getDecorView(), label.trim());
            assertNotNull("no button " + label, button);
            System.out.println("press: " + label.trim());
            button.performClick();
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                print(activity);
                continue;
            }
            activity = show(next);
        }
        printEvents();
    }

    private static Intent launcherIntent(Application app) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        return main.setComponent(new ComponentName(PACKAGE, found.get(0).activityInfo.name));
    }

    private static String findActivity(Application app, String simpleName) throws Exception {
        for (android.content.pm.ActivityInfo info : app.getPackageManager()
                .getPackageInfo(PACKAGE, android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + simpleName)) {
                return info.name;
            }
        }
        throw new IllegalArgumentException("no activity " + simpleName + " in the manifest");
    }

    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        print(activity);
        return activity;
    }

    /** Lets the main looper run what background threads post, for up to two seconds. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity activity) throws Exception {
        System.out.println("== screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        printViews(root);
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        int width = 720;
        int height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void printViews(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean button = view.isClickable() || view instanceof android.widget.Button;
            String line = (button ? "button" : "text") + ": \"" + text.getText() + "\"";
            if (button) {
                line += view.isEnabled() ? " (enabled)" : " (disabled)";
            }
            if (view instanceof CompoundButton) {
                line += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
            }
            if (text.getText().length() > 0 || button) {
                System.out.println("  " + line);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i));
            }
        }
    }

    private static View findByText(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printEvents() {
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            System.out.println("analytics: " + event);
        }
    }
}
