/*
 * Robolectric tests of the session end screen. They cover the elapsed-time text and Exit, a screen
 * opened while a manual reconnect is marked, and Reconnect in web mode. In web mode a retry with
 * no room reports failure, and Stop during a reply gives the cancel view, then the end view once
 * the network returns. setUp resets static state that outlives each test: app contexts, analytics,
 * the gate's address in the "setting" preferences, an in-process engine binding, and the reconnect
 * fields. The reconnect helper wraps ConnManager.reconnListener so a latch tells the test when the
 * screen has been told a result.
 */
package com.raltetix.rs.activity.edit;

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
import android.view.View;
import android.widget.TextView;

import com.raltetix.rs.firebase.AnalyticsLogger;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.net.web.GateInfo;
import com.raltetix.rs.service.SupportService;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.ConnManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import engine.EngineService;
import gate.GateServer;
import reconnect.ReconnListener;
import resources.R;
import state.AppState;

/** The end screen: elapsed time, Exit/Stop, and Reconnect through the stand-in gate in web mode. */
@RunWith(RobolectricTestRunner.class)
public class CloseActivityTest {
    private Application app;
    private GateServer gate;
    private CloseActivity activity;
    /**
     * The latch is replaced on each reconnect and released by the first listener call of either
     * kind.
     */
    private CountDownLatch told;

    @Before
    public void setUp() throws Exception {
        // The default zone is fixed first, so the time text does not depend on the machine; one
        // test later switches it on purpose.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        AppUtil.context = app;
        AppUtil.mainContext = app;
        AnalyticsLogger.getInstance().start(app);
        gate = new GateServer();
        // The address and ssl flag must be committed before loadSettings, which reads them into
        // GateInfo.
        app.getSharedPreferences("setting", 0).edit().putString("address", gate.address()).putBoolean("ssl", false).commit();
        GateInfo.getInstance().loadSettings();
        // Clearing the manager and the recorded connections keeps a binding from an earlier test
        // from leaking in.
        EngineConnectionManager.clearInstance();
        EngineService.connections.clear();
        // Robolectric answers a bindService for the engine action in this package with
        // EngineService's binder, so bindEngine connects in-process. Idling the looper delivers
        // the connection callback.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        EngineConnectionManager.getOrCreateInstance(app).bindEngine();
        ShadowLooper.idleMainLooper();

        // These reconnect fields are static, so each test starts from the same values whatever the
        // previous test left.
        ConnManager.reconnState = 2;
        ConnManager.reconnRunning = false;
        ConnManager.manualReconnType = 0;
        ConnManager.deviceId = "R123456";
        ConnManager.userId = "agent123456";
        EngineConnectionManager.userActionPending = false;
        AppState.webMode = false;
    }

    @After
    public void tearDown() {
        gate.stop();
        // the engine session ends, so later tests start unbound
        EngineConnectionManager.getOrCreateInstance(app).closeBindService(true, true);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void open() {
        // Each call builds a new activity and replaces the field, so text() reads the newest
        // screen.
        activity = Robolectric.buildActivity(CloseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void endScreenShowsElapsedTimeAndExitEndsTheSession() {
        SupportService.sessionId = "session";
        // Now is truncated to whole seconds, then 3725000 ms are subtracted. 3725 s is 62 min 5 s,
        // and the \d+ lets the seconds drift while the test runs.
        SupportService.startTime = System.currentTimeMillis() / 1000L * 1000L - 3725000L;
        open();
        // 1 h 2 min 5 s is 62 minutes
        assertTrue(text(R.id.close_message), text(R.id.close_message).matches("Elapsed time\n62\u5206\\d+\u79d2"));
        // a zone half an hour off UTC adds nothing to the minutes
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // getTimeText recomputes with the new default zone. A 5 h 30 min offset must not change a
        // duration.
        assertTrue(activity.getTimeText(), activity.getTimeText().matches("Elapsed time\n62\u5206\\d+\u79d2"));
        assertEquals(app.getString(R.string.session_end_message), text(R.id.close_title));
        // no Reconnect outside web mode
        assertFalse(activity.findViewById(R.id.reconnect_button).isShown());
        // closeVisible is set while the screen is shown and cleared by Exit.
        assertTrue(AppState.closeVisible);

        activity.findViewById(R.id.exit_button).performClick();
        assertFalse(AppState.closeVisible);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenOpenedDuringAManualReconnectCountsTheSessionsTime() throws Exception {
        SupportService.sessionId = "session";
        SupportService.startTime = System.currentTimeMillis() / 1000L * 1000L - 3725000L;
        // reconnState is set to 1 before opening, which makes the screen start a reconnect run of
        // its own.
        ConnManager.reconnState = 1;
        open();
        assertTrue(activity.getTimeText(), activity.getTimeText().matches("Elapsed time\n62\u5206\\d+\u79d2"));
        // The test waits for that run to end so it does not carry into the next test. The loop has
        // no time limit.
        while (ConnManager.reconnRunning) {
            Thread.sleep(10);
        }
    }

    /** Presses Reconnect; the screen shows it before the gate answers. */
    private void reconnect() throws Exception {
        activity.findViewById(R.id.reconnect_button).performClick();
        // the screen's listener, and a note when it has been told
        final ReconnListener.StateListener screen = ConnManager.reconnListener;
        told = new CountDownLatch(1);
        ConnManager.reconnListener = new ReconnListener.StateListener() {
            @Override
            public void onExitRequested() {
                screen.onExitRequested();
                told.countDown();
            }

            @Override
            public void onStateChanged(int reconnState) {
                screen.onStateChanged(reconnState);
                told.countDown();
            }
        };
        ShadowLooper.idleMainLooper();
    }

    private void awaitResult() throws Exception {
        // The test fails if neither a state change nor an exit request arrives within 20 s.
        assertTrue(told.await(20, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reconnectReportsFailureAndCancel() throws Exception {
        // Web mode shows Reconnect and the web end message.
        AppState.webMode = true;
        SupportService.sessionId = "session";
        open();
        assertEquals(app.getString(R.string.session_end_web_message), text(R.id.close_title));

        // no room at the gate: the failure view with Exit
        reconnect();
        awaitResult();
        assertEquals(app.getString(R.string.reconnect_fail_message), text(R.id.close_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit_button).getVisibility());
        // A single press sends exactly one ConnRetry request.
        assertEquals(1, gate.requestsTo("ConnRetry").size());

        // Stop while the gate answers: the cancel view, then the end view again
        ConnManager.reconnState = 2;
        ConnManager.manualReconnType = 0;
        open();
        // With a room open, the retry now gets a reply, and dropping the network keeps the app
        // waiting after it.
        gate.openRoom("123456");
        setNetwork(false);
        reconnect();
        assertEquals(app.getString(R.string.reconnecting_message), text(R.id.close_message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_button).getVisibility());
        // The first part sent one ConnRetry, so a count of 2 means this press's request has
        // reached the gate.
        while (gate.requestsTo("ConnRetry").size() < 2) {
            Thread.sleep(10);
        }
        // the reply reaches the app, which then waits for the network
        Thread.sleep(500);
        activity.findViewById(R.id.stop_button).performClick();
        ShadowLooper.idleMainLooper();
        // After Stop, the reconnect state reads 5 and the cancel text shows.
        assertEquals(5, ConnManager.reconnState);
        assertEquals(app.getString(R.string.reconnect_cancel_message), text(R.id.close_message));
        // Restoring the network lets the stopped reconnect report back, which releases the latch
        // and returns the screen to the end view.
        setNetwork(true);
        awaitResult();
        assertEquals(app.getString(R.string.session_end_web_message), text(R.id.close_title));
        // (the room open: ReconnectTest, from a session's close screen)
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected sets an active Wi-Fi NetworkInfo, and disconnected sets none at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
