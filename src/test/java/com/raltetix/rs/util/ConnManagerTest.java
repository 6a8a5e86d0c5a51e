/*
 * Tests ConnManager's manual reconnect against a GateServer. setUp saves the gate's address
 * without SSL, binds the app to an in-process EngineService through Robolectric's bind-service
 * mapping, resets ConnManager's static fields and installs a listener that records the outcome and
 * releases a latch. The single test runs three reconnects on that shared state: a closed room
 * ending in state 3, a cancel while the gate answers ending in state 2, and an exit request heard
 * as -1. tearDown stops the gate and ends the engine binding.
 */
package com.raltetix.rs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltetix.rs.firebase.AnalyticsLogger;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.net.web.GateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import engine.EngineService;
import gate.GateServer;
import reconnect.ReconnListener;

/** The manual reconnect asks the stand-in gate's ConnRetry page and reconnects the engine. */
@RunWith(RobolectricTestRunner.class)
public class ConnManagerTest {
    private Application app;
    private GateServer gate;
    private CountDownLatch done;
    /**
     * Written by the listener on another thread and read after the latch wait, which makes the
     * write visible.
     */
    private int result;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtil.context = app;
        AppUtil.mainContext = app;
        AnalyticsLogger.getInstance().start(app);
        gate = new GateServer();
        // commit writes synchronously, so loadSettings below reads the gate's address.
        app.getSharedPreferences("setting", 0).edit().putString("address", gate.address()).putBoolean("ssl", false).commit();
        GateInfo.getInstance().loadSettings();

        EngineConnectionManager.clearInstance();
        EngineService.connections.clear();
        // Maps the engine intent for this package to EngineService's binder; idleMainLooper then
        // delivers the connection that bindEngine asked for.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        EngineConnectionManager.getOrCreateInstance(app).bindEngine();
        ShadowLooper.idleMainLooper();

        // These fields are static, so values left by another test in the same process are reset
        // here.
        ConnManager.reconnState = 2;
        ConnManager.reconnRunning = false;
        ConnManager.manualReconnType = 0;
        ConnManager.manualCancelled = false;
        ConnManager.wantFinish = false;
        ConnManager.lastFailTime = 0L;
        ConnManager.deviceId = "R123456";
        ConnManager.userId = "agent123456";
        done = new CountDownLatch(1);
        // Both callbacks record a result and count the latch down; the latch is replaced before
        // each later reconnect since it cannot be reset.
        ConnManager.setReconnListener(new ReconnListener.StateListener() {
            @Override
            public void onExitRequested() {
                result = -1;
                done.countDown();
            }

            @Override
            public void onStateChanged(int reconnState) {
                result = reconnState;
                done.countDown();
            }
        });
    }

    @After
    public void tearDown() {
        gate.stop();
        // the engine session ends, so later tests start unbound
        EngineConnectionManager.getOrCreateInstance(app).closeBindService(true, true);
    }

    private void reconnect() {
        // Sets state 1 and type 1 before returning; the rest runs elsewhere and ends in one
        // listener call.
        ConnManager.procManualReconnect(app);
        assertEquals(1, ConnManager.reconnState);
        assertEquals(1, ConnManager.manualReconnType);
    }

    private void await() throws InterruptedException {
        // Bounded at 20 seconds; once the listener has fired, reconnRunning must be false.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertFalse(ConnManager.reconnRunning);
    }

    @Test
    public void closedRoomFailsAndCancelOrExitWin() throws Exception {
        // (an open room reconnects the engine: ReconnectTest, from a session's close screen)
        reconnect();
        // a second request while one runs is ignored
        ConnManager.procManualReconnect(app);
        await();
        assertEquals(1, result);
        assertEquals(3, ConnManager.reconnState);
        // One ConnRetry request shows the second call was ignored, and the closed room left no
        // engine connection.
        assertEquals(1, gate.requestsTo("ConnRetry").size());
        assertTrue(EngineService.connections.isEmpty());

        // cancelled while the gate answers: no engine session, state back to 2
        gate.openRoom("123456");
        setNetwork(false);
        done = new CountDownLatch(1);
        reconnect();
        // Polls, with no timeout, until this run's ConnRetry request reaches the gate; the cancel
        // is then set before the network comes back.
        while (gate.requestsTo("ConnRetry").size() < 2) {
            Thread.sleep(10);
        }
        ConnManager.manualCancelled = true;
        setNetwork(true);
        await();
        assertEquals(2, result);
        assertEquals(2, ConnManager.reconnState);

        // an exit asked for during the reconnect is what the listener hears
        ConnManager.manualCancelled = false;
        // An exit request with no cancel makes the listener hear onExitRequested, recorded as -1.
        ConnManager.wantFinish = true;
        done = new CountDownLatch(1);
        reconnect();
        await();
        assertEquals(-1, result);
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means there is no active connection.
        NetworkInfo info = connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
