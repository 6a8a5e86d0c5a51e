/*
 * Robolectric tests of the automatic connection screen against a GateServer that GateFixture
 * starts before each test and stops after it. The device's line number, made readable by granting
 * the phone permissions, is sent as mobile_no in the GATE100M request. The reply's options end up
 * in GateInfo's session URL, and the engine receives one connection. When the gate cannot be
 * reached, the screen shows the error, and its manual button opens ManualConnActivity.
 */
package com.raltetix.rs.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.raltetix.rs.net.web.GateFixture;
import com.raltetix.rs.net.web.GateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.EngineService;
import gate.GateServer;
import resources.R;

@RunWith(RobolectricTestRunner.class)
public class AutoConnActivityTest {

	private GateServer gate;

	@Before
	public void setUp() throws Exception {
		gate = GateFixture.start();
		Application app = RuntimeEnvironment.getApplication();
		// Without these permissions the activity could not read the line number set just below.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("090-1234-5678");
	}

	@After
	public void tearDown() {
		gate.stop();
	}

	@Test
	public void phoneNumberConnectsThroughTheGate() throws Exception {
		AutoConnActivity activity = Robolectric.buildActivity(AutoConnActivity.class).setup().get();
		TextView status = activity.findViewById(R.id.auto_conn_status);
		// The connection runs off the main thread, so the test polls the status text until it
		// reads connected.
		GateFixture.waitFor(() -> status.getText().toString().equals(activity.getString(R.string.conn_connected)));

		// Only the first GATE100M request is checked; its mobile_no must be the line number
		// exactly as set.
		assertEquals("090-1234-5678", gate.requestsTo("GATE100M").get(0).params.get("mobile_no"));
		// the reply's options, as RemoteCallOptions hands them on
		String options = GateInfo.getInstance().getSessionUrl();
		// The & on both sides means each value must be a whole parameter in the middle of the URL,
		// not a prefix of a longer one.
		assertTrue(options, options.contains("&roomID=R845678&"));
		assertTrue(options, options.contains("&viewerName=Supporter+845678&"));
		assertTrue(options, options.contains("&controlCode=1&"));
		// the engine stand-in is asked to connect; the options it connects with are GateInfo's
		assertEquals(1, EngineService.connections.size());
	}

	@Test
	public void unreachableGateShowsTheError() throws Exception {
		GateFixture.pointAt("127.0.0.1:1");
		AutoConnActivity activity = Robolectric.buildActivity(AutoConnActivity.class).setup().get();
		View manualButton = activity.findViewById(R.id.auto_conn_manual_button);
		// The manual button becomes visible only once the failure is shown, so the test waits on
		// it before reading the status.
		GateFixture.waitFor(() -> manualButton.getVisibility() == View.VISIBLE);

		TextView status = activity.findViewById(R.id.auto_conn_status);
		// The status must match the error text exactly, code included.
		assertEquals("Error 20020: The support server could not be reached.", status.getText().toString());
		manualButton.performClick();
		assertEquals(ManualConnActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
