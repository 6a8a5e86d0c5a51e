package com.raltetix.rs.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import engine.EngineService;
import gate.GateServer;

/**
 * README's start command: Robolectric plays the phone ({@link Phone}: Wi-Fi, the engine and helper
 * binds, the gate and update stand-ins), with a line number whose room the supporter has opened on
 * the gate. The application named in the manifest (RCApplication) is created as Android creates it,
 * then the launcher activity, or what -Dstart.intent names: an activity class ("AgreeActivity" or a
 * full name) or a SupportService type ("service:close"). -Dstart.press="Start,OK" presses those
 * buttons in turn, in the dialog in front or on the screen, and the phone's user allows the
 * permissions the app asks for. Each screen and dialog's texts, buttons and their enabled state are
 * printed and a PNG of the screen is written to target/screens/. -Dstart.supporter="link,chat" then
 * acts as the supporter once the session is connected: "link"/"unlink" the viewer, "touch:A:X:Y" a
 * touch (action 0 press, 1 move, 2 release), "say:TEXT" a chat message, anything else a command
 * (SupportService type).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String PACKAGE = "com.raltetix.rs";
    private static final String LINE_NUMBER = "090-1234-5678";

    Phone phone;

    @Test
    public void start() throws Exception {
        phone = new Phone();
        phone.allow = true;
        shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(LINE_NUMBER);
        phone.gate.openRoom(GateServer.connNoFor(LINE_NUMBER));
        System.out.println("application: " + phone.app.getClass().getName());
        try {
            String target = System.getProperty("start.intent", "").trim();
            if (target.startsWith("service:")) {
                EngineService.sendCommand(phone.app, target.substring("service:".length()));
            } else if (target.isEmpty()) {
                phone.launch();
            } else {
                String name = target.contains(".") ? target : findActivity(target);
                phone.show(new Intent(Intent.ACTION_MAIN).setClassName(PACKAGE, name));
            }
            phone.settle();
            print();
            for (String label : list("start.press")) {
                System.out.println("press: " + label);
                phone.press(label);
                print();
            }
            for (String act : list("start.supporter")) {
                phone.waitFor(() -> EngineService.connected);
                System.out.println("supporter: " + act);
                String[] touch = act.split(":");
                if (act.equals("link") || act.equals("unlink")) {
                    EngineService.linkViewer(act.equals("link"));
                } else if (touch[0].equals("say")) {
                    EngineService.sendChat(phone.app, act.substring(4));
                } else if (touch[0].equals("touch")) {
                    EngineService.sendTouch(Integer.parseInt(touch[1]), Integer.parseInt(touch[2]), Integer.parseInt(touch[3]));
                } else {
                    EngineService.sendCommand(phone.app, act);
                }
                phone.settle();
                print();
            }
            for (Intent other : phone.others) {
                System.out.println("other app: " + other);
            }
            for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
                System.out.println("analytics: " + event);
            }
        } finally {
            phone.stop();
        }
    }

    private static String[] list(String property) {
        String value = System.getProperty(property, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }

    private String findActivity(String simpleName) throws Exception {
        for (android.content.pm.ActivityInfo info : phone.app.getPackageManager()
                .getPackageInfo(PACKAGE, android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + simpleName)) {
                return info.name;
            }
        }
        throw new IllegalArgumentException("no activity " + simpleName + " in the manifest");
    }

    private void print() throws Exception {
        Activity activity = phone.top();
        if (activity == null) {
            System.out.println("== no screen of the app in front");
            return;
        }
        System.out.println("== screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        printViews(root);
        Dialog dialog = phone.dialog();
        if (dialog != null) {
            System.out.println("== dialog:");
            printViews(dialog.getWindow().getDecorView());
        }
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
        } else if (view.isClickable() && view.getContentDescription() != null) {
            System.out.println("  button: \"" + view.getContentDescription() + "\""
                    + (view.isEnabled() ? " (enabled)" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i));
            }
        }
    }
}
