/*
 * Checks that once the supporter sends a lockapps list, bringing a listed package to the front
 * opens ApplicationLockActivity and sends 231/180 to the engine, while an unlisted package opens
 * nothing. setUp connects the Phone, links the viewer and waits for the support-started toast, so
 * the session is running before any command arrives.
 */
package com.raltetix.rs.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.raltetix.rs.activity.lock.ApplicationLockActivity;
import com.raltetix.rs.application.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import engine.EngineService;
import resources.R;

/** The supporter's list of apps to lock reaches the session's monitor, which locks a listed app in front. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLockTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.connect();
        EngineService.linkViewer(true);
        phone.waitFor(() -> ShadowToast.showedToast(phone.app.getString(R.string.support_started_message)));
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The phone's user switches to this app. */
    private void bringToFront(String pkg) {
        // One process for the package with pid 1000, marked foreground; setProcesses replaces the
        // list, so it is the only running app.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1000, new String[] {pkg});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(phone.app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void aLockedAppBroughtToTheFrontOpensTheLockPrompt() {
        EngineService.sendCommand(phone.app, "lockapps:com.example.bank,com.example.mail");
        phone.settle();
        // Clears the packets the command produced, so the final check sees only what the lock
        // sends.
        EngineService.packets.clear();

        bringToFront("com.example.news");
        phone.settle();
        // The news app is not on the list, so after settling the top screen must not be the lock
        // prompt.
        assertFalse(phone.top() instanceof ApplicationLockActivity);

        bringToFront("com.example.bank");
        phone.waitFor(() -> phone.top() instanceof ApplicationLockActivity);
        assertTrue(EngineService.packets.toString(), EngineService.packets.toString().contains("231/180"));
    }
}
