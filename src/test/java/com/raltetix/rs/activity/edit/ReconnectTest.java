/*
 * Drives a whole session through Phone: connect, link a viewer and settle. The engine's "close"
 * command must then bring up CloseActivity with the web-session message and a visible Reconnect
 * button. Pressing Reconnect must send a ConnRetry request to the gate for the same room and make
 * exactly one new engine connection. The test runs with Robolectric's native graphics mode.
 */
package com.raltetix.rs.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.raltetix.rs.application.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import engine.EngineService;
import gate.GateServer;
import resources.R;

/**
 * The supporter ends a session begun through the gate: the close screen offers Reconnect, which
 * asks the gate for the room again and connects the engine anew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReconnectTest {

    @Test
    public void theCloseScreenOfAGateSessionReconnects() throws Exception {
        Phone phone = new Phone();
        phone.connect();
        EngineService.linkViewer(true);
        phone.settle();

        EngineService.sendCommand(phone.app, "close");
        phone.waitFor(() -> phone.top() instanceof CloseActivity);
        CloseActivity close = (CloseActivity) phone.top();
        assertTrue(close.findViewById(R.id.reconnect_button).isShown());
        assertEquals(close.getString(R.string.session_end_web_message),
                ((TextView) close.findViewById(R.id.close_title)).getText().toString());

        // Cleared so that the only entry afterwards comes from the reconnect itself.
        EngineService.connections.clear();
        phone.press("Reconnect");
        phone.waitFor(close::isFinishing);
        Map<String, String> params = phone.gate.requestsTo("ConnRetry").get(0).params;
        // Both IDs come from the number GateServer assigns to this phone number, with "R" and
        // "agent" prefixes.
        String connNo = GateServer.connNoFor("090-1234-5678");
        assertEquals("R" + connNo, params.get("room_id"));
        assertEquals("agent" + connNo, params.get("encurid"));
        // Exactly one new connection, whose entry prints as null.
        assertEquals("[null]", EngineService.connections.toString());
        phone.stop();
    }
}
