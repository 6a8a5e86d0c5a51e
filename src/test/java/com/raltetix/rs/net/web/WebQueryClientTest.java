/*
 * Exercises WebQueryClient's requestQuery and postForm against a GateServer on the loopback
 * address. Each test gets a fresh gate and a base URL under /WebRelay/, and the gate keeps the
 * requests it got by path, including whether each body was gzipped. The failure test pins what
 * callers see: I/O failures surface as a RuntimeException with the message "ERROR_IO_EXCEPTION",
 * and an address with no scheme surfaces as a ServerException with code 20002. The redirect test
 * checks that both methods follow a 302 from http to https.
 */
package com.raltetix.rs.net.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ixvano.android.ocsplib.TestPki;
import com.raltetix.rs.firebase.AnalyticsLogger;
import com.raltetix.rs.util.AppUtil;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import errors.ServerException;
import gate.GateServer;

/** The gate client's two ways of posting a form, against the stand-in gate on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebQueryClientTest {

	private GateServer gate;
	private String base;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppUtil.context = app;
		AnalyticsLogger.getInstance().start(app);
		gate = new GateServer();
		base = "http://" + gate.address() + "/WebRelay/";
	}

	@After
	public void tearDown() {
		// setUp makes a new gate for each test, so the request lists read through requestsTo start
		// empty in every test.
		gate.stop();
	}

	@Test
	public void repliesAreReadGzippedOrPlain() throws Exception {
		// The true argument makes the client gzip its request, which the gate's record of this
		// first GATE0100 call confirms.
		String zipped = new WebQueryClient(true).requestQuery(base + "GATE0100", "mobile_no=09012345678");
		assertTrue(gate.requestsTo("GATE0100").get(0).gzipped);
		assertEquals("845678", new JSONObject(zipped).getString("conn_no"));

		// The no-argument client posts plainly; index 1 is this test's second request to the same
		// path.
		String plain = new WebQueryClient().postForm(base + "GATE0100", "mobile_no=09012345678");
		assertFalse(gate.requestsTo("GATE0100").get(1).gzipped);
		// postForm keeps a line end after each line
		assertEquals(zipped + "\n", plain);
	}

	@Test
	public void failuresBecomeTheMarkersGateInfoReads() throws Exception {
		// an unknown connection number: the gate answers 500
		WebQueryClient client = new WebQueryClient();
		try {
			// The gate knows no connection 777 and answers 500; the client keeps that status,
			// which is read after the exception.
			client.requestQuery(base + "GATE1001", "conn_no=777");
			fail();
		} catch (RuntimeException e) {
			assertEquals("ERROR_IO_EXCEPTION", e.getMessage());
		}
		assertEquals(500, client.getResponseCode());
		// nothing listens on port 1
		try {
			new WebQueryClient().postForm("http://127.0.0.1:1/WebRelay/GATE1010", "");
			fail();
		} catch (RuntimeException e) {
			assertEquals("ERROR_IO_EXCEPTION", e.getMessage());
		}
		try {
			// With no scheme the failure is a ServerException rather than the I/O marker.
			new WebQueryClient().postForm("no address", "");
			fail();
		} catch (ServerException e) {
			assertEquals(20002, e.getErrorCode());
		}
		// a host that does not resolve
		try {
			new WebQueryClient().requestQuery("http://gate.invalid/WebRelay/GATE1010", "");
			fail();
		} catch (RuntimeException e) {
			assertEquals("ERROR_IO_EXCEPTION", e.getMessage());
		}
		try {
			new WebQueryClient().postForm("http://gate.invalid/WebRelay/GATE1010", "");
			fail();
		} catch (RuntimeException e) {
			assertEquals("ERROR_IO_EXCEPTION", e.getMessage());
		}
	}

	@Test
	public void aRedirectToHttpsGivesTheRedirectedReply() throws Exception {
		// HttpURLConnection follows no redirect from http to https, so the client asks the new address itself
		TestPki.Responder responder = new TestPki.Responder();
		HttpsServer secure = TestPki.https(responder.issue(false));
		// Port 0 lets the system choose a free port; every path answers 302 with no body (length
		// -1) and a Location on the HTTPS server's root.
		HttpServer moved = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		moved.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Location", "https://127.0.0.1:" + secure.getAddress().getPort() + "/");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		moved.start();
		try {
			String url = "http://127.0.0.1:" + moved.getAddress().getPort() + "/WebRelay/GATE0100";
			// Both methods get the HTTPS server's "ok"; postForm adds its line end.
			assertEquals("ok", new WebQueryClient().requestQuery(url, "mobile_no=09012345678"));
			assertEquals("ok\n", new WebQueryClient().postForm(url, "mobile_no=09012345678"));
		} finally {
			// stop(0) closes each server at once, even when a test assertion fails.
			moved.stop(0);
			secure.stop(0);
			responder.stop();
		}
	}
}
