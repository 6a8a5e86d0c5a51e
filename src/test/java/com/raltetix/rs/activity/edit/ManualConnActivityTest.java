/*
 * Runs the manual connection screen against a local GateServer, started before each test and
 * stopped after. The number is typed on the on-screen keys. For a valid number, the gate must
 * receive GATE1001 carrying the number and exactly one GATE1003, and the screen must finish and
 * start AutoConnActivity. That screen must then reach the connected status after a GATE100M
 * request, leaving the session URL, the connection number and one engine connection in shared
 * singletons. An unknown number must leave the screen open with the gate's error text and no
 * stored connection number.
 */
package com.raltetix.rs.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raltetix.rs.net.web.GateFixture;
import com.raltetix.rs.net.web.GateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import engine.EngineService;
import gate.GateServer;
import resources.R;

@RunWith(RobolectricTestRunner.class)
public class ManualConnActivityTest {

	private GateServer gate;

	@Before
	public void setUp() throws Exception {
		gate = GateFixture.start();
	}

	@After
	public void tearDown() {
		gate.stop();
	}

	/** Types the number on the on-screen keys (laid out 1-9, then backspace, 0, done) and presses done. */
	private static void typeAndConfirm(ManualConnActivity activity, String number) {
		ViewGroup keys = activity.findViewById(R.id.manual_conn_keyboard);
		for (char digit : number.toCharArray()) {
			// '1' to '9' map to children 0 to 8 by digit - '1' (for example, '6' gives 5), while
			// '0' maps to child 10 because child 9 is backspace.
			keys.getChildAt(digit == '0' ? 10 : digit - '1').performClick();
		}
		// Child 11 is done, which submits the number.
		keys.getChildAt(11).performClick();
	}

	@Test
	public void typedNumberConnectsThroughTheGate() throws Exception {
		// Only a room the gate has opened is accepted; "999" in the other test is never opened.
		gate.openRoom("123456");
		ManualConnActivity activity = Robolectric.buildActivity(ManualConnActivity.class).setup().get();
		typeAndConfirm(activity, "123456");
		assertEquals("123456", ((EditText) activity.findViewById(R.id.manual_conn_number)).getText().toString());
		// Waits until the activity is finishing before reading the gate's recorded requests.
		GateFixture.waitFor(activity::isFinishing);

		assertEquals("123456", gate.requestsTo("GATE1001").get(0).params.get("conn_no"));
		assertEquals(1, gate.requestsTo("GATE1003").size());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AutoConnActivity.class.getName(), next.getComponent().getClassName());

		AutoConnActivity connect = Robolectric.buildActivity(AutoConnActivity.class, next).setup().get();
		TextView status = connect.findViewById(R.id.auto_conn_status);
		GateFixture.waitFor(() -> status.getText().toString().equals(connect.getString(R.string.conn_connected)));
		assertEquals("123456", gate.requestsTo("GATE100M").get(0).params.get("conn_no"));
		String options = GateInfo.getInstance().getSessionUrl();
		// The room ID is the number with an R prefix, so "123456" must appear as "R123456" between
		// the URL's parameters.
		assertTrue(options, options.contains("&roomID=R123456&"));
		assertEquals("123456", GateInfo.getInstance().getConnNo());
		assertEquals(1, EngineService.connections.size());
	}

	@Test
	public void wrongNumberShowsTheGatesError() throws Exception {
		ManualConnActivity activity = Robolectric.buildActivity(ManualConnActivity.class).setup().get();
		typeAndConfirm(activity, "999");
		View done = ((ViewGroup) activity.findViewById(R.id.manual_conn_keyboard)).getChildAt(11);
		// The done key coming back on is taken as the sign that the gate's answer has been
		// handled.
		GateFixture.waitFor(done::isEnabled);

		TextView message = activity.findViewById(R.id.manual_conn_message);
		assertEquals("Error 20001: The connection number is not valid.", message.getText().toString());
		assertEquals(null, GateInfo.getInstance().getConnNo());
	}
}
