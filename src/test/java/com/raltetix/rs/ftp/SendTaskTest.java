/*
 * Checks SendTask against a bound engine with a session started: the buffer goes out once and the
 * next block is asked for, while with the connection marked down the buffer still goes out but
 * nothing is asked for and the data channel closes. Results are read from EngineService.packets,
 * whose string form lists type/value and "+n" for an n-byte payload.
 */
package com.raltetix.rs.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.raltetix.rs.net.channel.ChannelState;
import com.raltetix.rs.net.channel.DataChannel;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import engine.EngineService;

@RunWith(RobolectricTestRunner.class)
public class SendTaskTest {

    @Test
    public void bufferGoesToTheEngineOnceAndTheNextIsAskedFor() {
        Application app = RuntimeEnvironment.getApplication();
        // Drops any manager left by an earlier test, so binding starts from nothing.
        EngineConnectionManager.clearInstance();
        EngineService.packets.clear();
        // The host's part: the engine service answers the bind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        EngineConnectionManager manager = EngineConnectionManager.getOrCreateInstance(app);
        manager.bindEngine();
        // The bind result is delivered on the main looper, so it must be idled before startConnect
        // can find the engine.
        ShadowLooper.idleMainLooper();
        manager.startConnect(app, "123456");

        // Four bytes given with length 3: only the first three go out, as the "+3" below shows.
        SendTask task = new SendTask(new byte[] {5, 6, 7, 8}, 21, 3);
        task.run();
        task.run();
        // Two runs produce exactly one data packet and one request carrying id 21; the second run
        // adds nothing.
        assertEquals("[1/3 +3, 1/21]", EngineService.packets.toString());
        assertEquals(21, ChannelState.lastSentId);

        // the connection dropped: the buffer goes out, then the data channel closes
        EngineService.packets.clear();
        // With isConnected false the data still goes, but no "1/22" request follows and lastSentId
        // stays at 21.
        EngineConnectionManager.isConnected = false;
        new SendTask(new byte[] {1, 2}, 22, 2).run();
        assertEquals("[1/2 +2]", EngineService.packets.toString());
        assertEquals(21, ChannelState.lastSentId);
        assertFalse(DataChannel.session.send(new byte[1], 1));

        // Ends the session and unbinds, so the static manager holds no live connection afterwards.
        manager.stopConnection(true, false);
        manager.closeBindService(false, true);
    }
}
