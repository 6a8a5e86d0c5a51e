/*
 * Checks that NetworkStateMonitor reports the phone's network to the engine. Both tests bind
 * EngineConnectionManager to an in-process engine through Robolectric's bind shadow, set the
 * active NetworkInfo, build a monitor and send system broadcasts. They then idle the main looper
 * and poll with sleeps until the engine has recorded enough packets. The first test expects one
 * packet for the starting network and one for each real change. The second uses an engine whose
 * send holds the -1 packet from the Wi-Fi drop, and checks that a change arriving meanwhile still
 * follows it.
 */
package com.raltetix.rs.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.net.ipc.aidl.IEngineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import engine.EngineService;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateMonitorTest {

    /** The phone's network, as the system names it. */
    private static void setNetwork(Application app, int type, String name) {
        // NetworkInfo has no public setter for its type name, so the name is written into the
        // private mTypeName field by reflection.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        // ConnectivityManager now returns this as the active network until the next call replaces
        // it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    @Test
    public void networkChangesReachTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A bind for the engine action in this package now returns EngineService's binder, so
        // bindEngine connects within the test process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        EngineConnectionManager manager = EngineConnectionManager.getOrCreateInstance(app);
        manager.bindEngine();
        // Runs the service-connected callback that the bind queued on the main looper.
        ShadowLooper.idleMainLooper();
        // Drops any packets sent while binding, so the list holds only what the monitor sends.
        EngineService.packets.clear();

        // The network the session starts on (mobile), then each change; the same network again
        // sends nothing.
        setNetwork(app, ConnectivityManager.TYPE_MOBILE, "MOBILE");
        // The monitor is built while the network is mobile, which gives the first expected packet,
        // 3/-81.
        new NetworkStateMonitor(app, null, manager);
        setNetwork(app, ConnectivityManager.TYPE_WIFI, "WIFI");
        // Both broadcasts carry the same Wi-Fi network: the first adds 11/-81, and the second must
        // add nothing, so the list stays at two entries.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            // Polls up to 100 times 20 ms for two packets; the extra 100 ms lets a surplus packet
            // arrive before the assertion.
            for (int wait = 0; wait < 100 && EngineService.packets.size() < 2; wait++)
                Thread.sleep(20);
            Thread.sleep(100);
        }
        assertEquals("[3/-81, 11/-81]", EngineService.packets.toString());
    }

    @Test
    public void aChangeWhileTheWifiDropIsSentStillReachesTheEngine() throws Exception {
        // An engine that holds the Wi-Fi drop's -1 until the phone is on mobile.
        List<String> sent = new CopyOnWriteArrayList<>();
        // The engine's send for type -1 waits on this latch for up to 5 seconds, and the latch is
        // released only after the mobile broadcast.
        CountDownLatch onMobile = new CountDownLatch(1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new IEngineService.Stub() {
                    public int connect(String connNo) { return 0; }
                    public void disconnect() { }
                    public boolean send(int type, int code, byte[] data) {
                        sent.add(type + "/" + code);
                        try {
                            if (type == -1)
                                onMobile.await(5, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                        }
                        return true;
                    }
                });
        // Drops the manager from the earlier setup, so getOrCreateInstance builds one bound to
        // this holding engine.
        EngineConnectionManager.clearInstance();
        EngineConnectionManager manager = EngineConnectionManager.getOrCreateInstance(app);
        manager.bindEngine();
        ShadowLooper.idleMainLooper();

        setNetwork(app, ConnectivityManager.TYPE_WIFI, "WIFI");
        new NetworkStateMonitor(app, null, manager);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        ShadowLooper.idleMainLooper();
        // Waits for 11/-81 from the Wi-Fi start and for -1/-81, whose send is now held.
        for (int wait = 0; wait < 100 && sent.size() < 2; wait++)
            Thread.sleep(20);
        setNetwork(app, ConnectivityManager.TYPE_MOBILE, "MOBILE");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // The 3/-81 for mobile must reach the engine once the held send returns, after -1/-81.
        onMobile.countDown();
        for (int wait = 0; wait < 100 && sent.size() < 3; wait++)
            Thread.sleep(20);
        assertEquals("[11/-81, -1/-81, 3/-81]", sent.toString());
    }
}
