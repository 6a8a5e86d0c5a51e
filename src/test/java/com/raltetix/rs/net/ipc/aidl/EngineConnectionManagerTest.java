/*
 * Exercises EngineConnectionManager against EngineService answering Robolectric's bind: binding
 * through RCApplication with its callback, and a session in which each sender on the manager and
 * on the data channel reaches the engine. setUp resets the static flags and the engine's recorded
 * packets and connections before each test, as all of them persist between tests.
 */
package com.raltetix.rs.net.ipc.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.raltetix.rs.application.RCApplication;
import com.raltetix.rs.net.channel.DataChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import engine.EngineService;

@RunWith(RobolectricTestRunner.class)
public class EngineConnectionManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EngineConnectionManager.clearInstance();
        EngineConnectionManager.isConnected = false;
        EngineConnectionManager.ready = false;
        EngineService.packets.clear();
        EngineService.connections.clear();
        // The host's part: the engine service answers the bind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
    }

    @Test
    public void bindEngineReachesTheEngineAndItsCallbackReports() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        ((RCApplication) app).bindEngine(new RCApplication.EngineCallback() {
            @Override
            public void onServiceRunning() {
            }

            @Override
            public void onServiceStarted() {
                started.countDown();
            }
        });
        // The callback may arrive on another thread; the latch waits up to ten seconds, then the
        // main looper runs the pending connect callback.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertTrue(EngineConnectionManager.isConnected);
        // The bound package is the app's own, since setUp registers the engine under this
        // package's intent.
        assertEquals(app.getPackageName(), EngineConnectionManager.getInstance().getBoundPackageName());
    }

    @Test
    public void sessionPacketsReachTheEngine() {
        EngineConnectionManager manager = EngineConnectionManager.getOrCreateInstance(app);
        // Nothing bound yet: sends fail and the session does not start.
        assertFalse(manager.rcpChannel.sendEvent(231, 1));
        // Before any bind, startConnect leaves ready false.
        manager.startConnect(app, "123456");
        assertFalse(EngineConnectionManager.ready);

        manager.bindEngine();
        ShadowLooper.idleMainLooper();
        manager.startConnect(app, "123456");
        // Only the second startConnect, made after binding, reaches the engine with its number.
        assertEquals("[123456]", EngineService.connections.toString());
        assertTrue(EngineConnectionManager.ready && EngineConnectionManager.sessionActive);

        manager.rcpChannel.sendEvent(231, 42);
        manager.processBridge.sendCommand(247, 11);
        manager.rcpChannel.sendPacket(0xE7, 41, new byte[] {1, 2, 3, 4}, 2);
        manager.sendControlCommand(11, -81);
        DataChannel.session.send(new byte[] {9, 9, 9}, 3);
        // sendNext asks for the id set here, which shows up below as "1/7".
        DataChannel.session.setLastSentId(7);
        DataChannel.session.sendNext();
        // Packets appear in call order; 0xE7 is written as 231, sendPacket sends only 2 of its 4
        // bytes, and sendControlCommand keeps the negative value.
        assertEquals("[231/42, 247/11, 231/41 +2, 11/-81, 1/3 +3, 1/7]", EngineService.packets.toString());

        // Stopping ends the session at the engine; the data channel sends nothing more.
        manager.stopConnection(true, false);
        // Stopping clears both the engine's connected flag and sessionActive.
        assertFalse(EngineService.connected || EngineConnectionManager.sessionActive);
        assertFalse(DataChannel.session.send(new byte[1], 1));
        manager.closeBindService(false, true);
        // Only closeBindService clears isConnected.
        assertFalse(EngineConnectionManager.isConnected);
    }
}
