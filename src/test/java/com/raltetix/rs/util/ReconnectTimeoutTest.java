package com.raltetix.rs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.raltetix.rs.activity.edit.CloseActivity;
import com.raltetix.rs.application.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import engine.EngineService;
import resources.R;

/**
 * The close screen's Reconnect with the gate taking the request and not answering: the attempt
 * ends as a failure at its timeout, and the gate's late answer changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReconnectTimeoutTest {

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.close_title)).getText().toString();
    }

    @Test
    public void aReconnectTheGateDoesNotAnswerFailsAtTheTimeout() throws Exception {
        Phone phone = new Phone();
        phone.connect();
        EngineService.linkViewer(true);
        phone.settle();
        EngineService.sendCommand(phone.app, "close");
        phone.waitFor(() -> phone.top() instanceof CloseActivity);
        Activity close = phone.top();

        // 2 s here (60 in the app): shorter than the gate client's 8-s read timeout
        ConnManager.reconnTimeout = 2;
        phone.gate.silent = true;
        EngineService.connections.clear();
        long start = System.currentTimeMillis();
        phone.press("Reconnect");
        phone.waitFor(() -> title(close).equals(close.getString(R.string.reconnect_fail_message)));
        long took = System.currentTimeMillis() - start;
        assertTrue(String.valueOf(took), took >= 2000 && took < 8000);
        assertEquals(3, ConnManager.reconnState);

        // the gate answers the held request late: the ended attempt does not reconnect
        phone.gate.silent = false;
        phone.settle();
        assertTrue(EngineService.connections.isEmpty());
        assertEquals(close.getString(R.string.reconnect_fail_message), title(close));
        phone.stop();
    }
}
