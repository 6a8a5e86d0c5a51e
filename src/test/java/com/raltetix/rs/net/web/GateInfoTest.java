/*
 * Runs GateInfo, WebQueryClient, BootStrapper and ConnectionInfo against GateServer, whose address
 * GateFixture writes into the app's settings before it binds EngineService. The tests cover a
 * basic-info reply that sets AppState options and builds the session URL, refusals and unreachable
 * addresses mapped to ServerException codes, and the tag-text pages read when a room is loaded and
 * when connecting or reconnecting. GateInfo is a singleton, so GateFixture.pointAt is called again
 * wherever a fresh instance is needed.
 */
package com.raltetix.rs.net.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.raltetix.rs.util.ConnManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import errors.ServerException;
import gate.GateServer;
import state.AppState;

/** How the gate client reads the gate's replies: JSON pages, tag-text pages, and refusals. */
@RunWith(RobolectricTestRunner.class)
public class GateInfoTest {

	private GateServer gate;

	@Before
	public void setUp() throws Exception {
		// Starts a new gate per test and points the settings at it; tearDown stops it.
		gate = GateFixture.start();
	}

	@After
	public void tearDown() {
		gate.stop();
	}

	/**
	 * Returns the code of the ServerException the call throws; any other exception becomes an
	 * AssertionError, and a normal return fails, so "return 0" is never reached.
	 */
	private static int errorCode(ThrowingRunnable call) {
		try {
			call.run();
		} catch (ServerException e) {
			return e.getErrorCode();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("no ServerException");
		return 0;
	}

	/**
	 * Lets the lambdas throw checked exceptions, which Runnable does not allow.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	public void basicInfoReplyFillsOptionsAndFlags() throws Exception {
		gate.configFunction = 0x400L | 0x8000000000L;
		// The gate echoes these bits in its reply; the assertions below check the AppState flags
		// they turn on.
		gate.configOption = 0x40L | 0x80000L | 0x80000000L | 0x200000000L | 0x400000000L;
		GateInfo gateInfo = GateInfo.getInstance();
		gateInfo.requestBasicInfo(GateInfo.mobileType, "03-1234-5678");

		// This first request goes out gzipped; the async one below goes plain.
		assertTrue(gate.requestsTo("GATE100M").get(0).gzipped);
		assertTrue(AppState.serverRecordOption && AppState.rootingOption && AppState.fileTransferAgreeOption
				&& AppState.appLockOption && AppState.chattingOption && AppState.priorAgreeOption);
		String options = gateInfo.getSessionUrl();
		assertTrue(options, options.contains("&roomID=R845678&"));
		assertTrue(options, options.contains("&isUseApproval=1&"));
		assertTrue(options, options.contains("&serverRecord=1&fssl=1"));
		// "%26" in the reply's URLs stands for '&'
		assertTrue(options, options.contains("&endMsgPageURL="
				+ URLEncoder.encode("http://" + gate.address() + "/SupportApp/4/End?conn_no=845678&done=1", "UTF-8") + "&"));
		assertEquals("R845678", ConnManager.deviceId);
		// reconnUrl holds the whole session URL just built.
		assertEquals(options, ConnManager.reconnUrl);

		// the same reply sent plain to postForm, and a later lookup on the same instance sends nothing
		GateFixture.pointAt(gate.address());
		GateInfo.getInstance().requestBasicInfoAsync(GateInfo.mobileType, "03-1234-5678");
		assertFalse(gate.requestsTo("GATE100M").get(1).gzipped);
		// The rpcServerKey digits differ between requests, so they are stripped before comparing
		// the rest.
		assertEquals(options.replaceAll("rpcServerKey=\\d+", ""),
				GateInfo.getInstance().getSessionUrl().replaceAll("rpcServerKey=\\d+", ""));
		GateInfo.getInstance().requestBasicInfo(GateInfo.mobileType, "03-1234-5678");
		// The lookup on the instance that already has the reply sends nothing, so the count stays
		// 2.
		assertEquals(2, gate.requestsTo("GATE100M").size());
	}

	@Test
	public void refusalsAndFailuresMapToErrorCodes() throws Exception {
		GateInfo gateInfo = GateInfo.getInstance();
		// the gate's wrong-pin answer to an unknown connection number
		assertEquals(20001, errorCode(() -> gateInfo.requestBasicInfo(GateInfo.connNoType, "777")));
		gate.wrongNumberRetcode = "991";
		// A different wrong-number retcode still maps to 20001.
		assertEquals(20001, errorCode(() -> gateInfo.requestBasicInfo(GateInfo.connNoType, "777")));
		assertEquals(20001, errorCode(() -> gateInfo.connectWithConnNo("777")));
		// An unusable address fails in postForm with 20002.
		assertEquals(20002, errorCode(() -> new WebQueryClient().postForm("no address", "")));

		gateInfo.setMobileNo("090-0000-1111");
		gateInfo.requestConnNo();
		// requestConnNo returns the number the gate assigns to the mobile number set just before.
		assertEquals(GateServer.connNoFor("090-0000-1111"), gateInfo.getConnNo());

		GateFixture.pointAt("127.0.0.1:1");
		assertEquals(20002, errorCode(() -> GateInfo.getInstance().requestBaseUrl()));
		// The same failed gate yields a different code depending on the call: 20002 for the base
		// URL, 20004 for the number.
		assertEquals(20004, errorCode(() -> GateInfo.getInstance().requestConnNo()));
	}

	@Test
	public void bootStrapperAndConnectionInfoReadTagText() throws Exception {
		gate.openRoom("5551234");
		// The base URL is requested before the bootstrapper loads the room opened above.
		GateInfo.getInstance().requestBaseUrl();
		BootStrapper bootStrapper = new BootStrapper("5551234", 2);
		bootStrapper.load();
		assertEquals(bootStrapper.typeHelp, bootStrapper.connectInfo.productType);
		// applicationType is the 2 passed to the constructor.
		assertEquals(2, bootStrapper.connectInfo.applicationType);
		assertEquals("update", bootStrapper.generalSettings.workDir);
		assertTrue(bootStrapper.settingsInfo.agentLogFileRecord);
		assertFalse(bootStrapper.settingsInfo.hostLogFileRecord);
		// A room that was never opened gives 20010.
		assertEquals(20010, errorCode(() -> new BootStrapper("000", 2).load()));

		ConnectionInfo connectionInfo = new ConnectionInfo(bootStrapper);
		// connect fills the viewer IP, end-message URL and session key from the loaded
		// bootstrapper.
		connectionInfo.connect();
		assertEquals("127.0.0.1", connectionInfo.viewerIp);
		assertTrue(connectionInfo.endMsgUrl.endsWith("conn_no=5551234&page=Connect"));
		String sessionKey = connectionInfo.sessionKey;
		assertTrue(sessionKey, sessionKey.contains("&productCode=1&"));
		assertTrue(sessionKey, sessionKey.contains("&isAutoProxy=0&"));
		assertTrue(sessionKey, sessionKey.contains("&guideDlgType=1&guideDlgNotMin=1&controlMsgHide=1&"));
		assertEquals(sessionKey, ConnManager.reconnUrl);
		// connect also records the Connect page as AppState.connectUrl.
		assertTrue(AppState.connectUrl.endsWith("/SupportApp/4/Connect"));

		// a reconnect uses the stored room and clears it afterwards
		Context app = RuntimeEnvironment.getApplication();
		// Writes the reconnect.info values that reconnect reads: retry URL, room, agent and the
		// guid from the bootstrapper.
		app.getSharedPreferences("reconnect.info", Context.MODE_PRIVATE).edit()
				.putString("connurl", "http://" + gate.address() + "/SupportApp/4/ConnRetry")
				.putString("roomid", "R5551234").putString("agentid", "agent5551234")
				.putString("guid", bootStrapper.connectInfo.guid).commit();
		ConnectionInfo reconnect = new ConnectionInfo();
		reconnect.reconnect();
		assertTrue(reconnect.sessionKey, reconnect.sessionKey.contains("&roomID=R5551234&"));
		// A reconnect sends productCode 0 where a first connect sends 1.
		assertTrue(reconnect.sessionKey, reconnect.sessionKey.contains("&productCode=0&"));
		assertEquals("", app.getSharedPreferences("reconnect.info", Context.MODE_PRIVATE).getString("roomid", null));
		// After use the stored room is an empty string, so a second reconnect fails with 20011.
		assertEquals(20011, errorCode(() -> new ConnectionInfo().reconnect()));

		// the retry page gives the room's guid, and nothing for a room no supporter opened
		GateInfo gateInfo = GateInfo.getInstance();
		// The retry page returns the room's guid for the opened room and an empty string for one
		// no supporter opened.
		assertEquals(bootStrapper.connectInfo.guid,
				gateInfo.requestManualConnect("R5551234", "agent5551234", "0", "0312345678", false));
		assertEquals("", gateInfo.requestManualConnect("R000", "agent000", "0", "0312345678", true));
	}
}
