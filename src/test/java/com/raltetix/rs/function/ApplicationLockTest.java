/*
 * Checks ApplicationLock's watch over the foreground app with the engine bound and a session
 * started. With the app's own package in front it starts nothing; with a package whose name begins
 * with a locked entry, it starts SupportService with an applock type and sends the engine an
 * event. The foreground app is faked through the shadow ActivityManager's process list, and
 * results are read from the shadow's started-service queue and EngineService.packets.
 */
package com.raltetix.rs.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.service.SupportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import engine.EngineService;

import java.util.Collections;

/** A locked app coming to the front asks the session for the lock prompt and tells the engine. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationLockTest {

    private static void bringToFront(Application app, String pkg) {
        // The list holds this one foreground process, so the watcher can see no other app in
        // front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1000, new String[]{pkg});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /**
     * The lock checks on its own thread, so this polls the started-service queue up to 100 times
     * at 20 ms, about two seconds, and returns null if nothing came.
     */
    private static Intent awaitService(Application app) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null)
                return started;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void lockedAppInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineConnectionManager.clearInstance();
        EngineConnectionManager.isConnected = false;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        EngineConnectionManager.getOrCreateInstance(app).bindEngine();
        ShadowLooper.idleMainLooper();
        EngineConnectionManager.getOrCreateInstance(app).startConnect(app, "123456");
        EngineService.packets.clear();
        // Drains services started during the bind and connect, so the checks below see only what
        // the lock starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the engine's bind
        }
        ApplicationLock lock = new ApplicationLock(app);
        lock.setLockedApps(new String[]{"com.example.bank"});

        // The app itself in front is never locked.
        bringToFront(app, app.getPackageName());
        lock.start();
        // Gives the watcher 300 ms to run while the app itself is in front.
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedService());

        bringToFront(app, "com.example.bank.mobile");
        Intent started = awaitService(app);
        // Stopped before the assertions so the watcher thread isn't left running if one fails.
        lock.stop();
        assertEquals(SupportService.class.getName(), started.getComponent().getClassName());
        // The type carries the package actually in front, not the locked entry it matched.
        assertEquals("applock:com.example.bank.mobile", started.getStringExtra("type"));
        assertTrue(EngineService.packets.toString().contains("231/180"));
    }
}
