package com.raltetix.rs.util;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import com.raltetix.rs.function.ReconnectTimer;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.net.web.GateInfo;

import reconnect.ReconnListener;

/**
 * State of the manual reconnect that the end screen offers in web mode. reconnState: 0 connected
 * again, 1 reconnecting, 2 nothing running, 3 failed, 5 cancelled. The connection it goes back to
 * is set by the gate client once the session options are sent (agent, room and the options'
 * query string).
 */
public class ConnManager {
    private static final String tag = "ConnManager";

    public static int reconnState = 2;
    public static boolean reconnRunning = false;
    public static long lastFailTime = 0L;
    public static boolean wantFinish = false;
    public static boolean manualCancelled = false;
    /** 0 until a manual reconnect has been asked for; the end screen then shows its states. */
    public static int manualReconnType = 0;

    public static String userId;
    public static String deviceId;
    public static String reconnUrl;
    /** Seconds a reconnect attempt may take; one that takes longer ends as a failure. */
    public static long reconnTimeout = 60L;

    public static ReconnListener.StateListener reconnListener;

    public static void setReconnListener(ReconnListener.StateListener listener) {
        reconnListener = listener;
    }

    /**
     * Asks the gate's ConnRetry page for the session again and, when it answers with a GUID,
     * reconnects the viewer. Runs on its own thread; the listener hears the result, a failure when
     * the attempt takes longer than reconnTimeout.
     */
    public static void procManualReconnect(final Context context) {
        if (reconnRunning) {
            return;
        }
        reconnRunning = true;
        manualReconnType = 1;
        reconnState = 1;
        if (lastFailTime == 0L) {
            lastFailTime = System.currentTimeMillis();
        }

        // the timer ends an attempt that hangs as a failure; whichever ends first reports
        final AtomicBoolean ended = new AtomicBoolean(false);
        final ReconnectTimer timer = new ReconnectTimer(reconnTimeout, new ReconnectTimer.ReconnectListener() {
            public void onStart() {
            }

            public void onTimeout() {
                endAttempt(ended, false);
            }

            public void onFinished() {
            }
        });
        timer.start();

        new Thread() {
            public void run() {
                boolean connected = false;
                try {
                    GateInfo gateInfo = GateInfo.getInstance();
                    String guid = gateInfo.requestManualConnect(deviceId, userId,
                            String.valueOf(lastFailTime / 1000L), gateInfo.getMobileNo(), false);
                    if (guid.length() > 0 && !manualCancelled && !ended.get()) {
                        gateInfo.reconnect(context);
                        connected = EngineConnectionManager.ready;
                    }
                } catch (Exception e) {
                    RemoteCallLogger.logException(tag, e);
                }
                timer.cancel();
                endAttempt(ended, connected);
            }
        }.start();
    }

    /** Reports an attempt's result once. */
    private static void endAttempt(AtomicBoolean ended, boolean connected) {
        if (!ended.compareAndSet(false, true)) {
            return;
        }
        int result;
        if (manualCancelled) {
            reconnState = 2;
            result = 2;
        } else if (connected) {
            reconnState = 0;
            lastFailTime = 0L;
            result = 0;
        } else {
            reconnState = 3;
            result = 1;
        }
        reconnRunning = false;
        RemoteCallLogger.info(tag, "procManualReconnect : " + reconnState);

        ReconnListener.StateListener listener = reconnListener;
        if (listener != null) {
            if (wantFinish) {
                listener.onExitRequested();
            } else {
                listener.onStateChanged(result);
            }
        }
    }
}
