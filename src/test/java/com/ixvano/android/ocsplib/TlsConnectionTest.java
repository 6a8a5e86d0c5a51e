package com.ixvano.android.ocsplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
public class TlsConnectionTest {

    @Before
    public void setUp() throws Exception {
        OcspUtil.initialize(RuntimeEnvironment.getApplication());
    }

    private static HttpsURLConnection open(HttpsServer server) throws IOException {
        return (HttpsURLConnection) new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/").openConnection();
    }

    private static SSLSession session(HttpsServer server) throws IOException {
        try (SSLSocket socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
                .createSocket("127.0.0.1", server.getAddress().getPort())) {
            socket.setSoTimeout(10000);
            socket.startHandshake();
            return socket.getSession();
        }
    }

    @Test
    public void connectFailsARevokedCertificate() throws Exception {
        TestPki.Responder responder = new TestPki.Responder();
        HttpsServer good = TestPki.https(responder.issue(false));
        HttpsServer revoked = TestPki.https(responder.issue(true));
        try {
            HttpsURLConnection connection = open(good);
            new TlsConnection(connection).connect();
            assertEquals(200, connection.getResponseCode());

            try {
                new TlsConnection(open(revoked)).connect();
                fail("connected to a revoked certificate");
            } catch (IOException expected) {
                assertTrue(ExceptionCauses.hasCauseMessage(expected, "Certificate is not valid."));
            }

            // The web and update clients connect with setOcspEnabled(false): the chain is still
            // checked, without the status cache first.
            TlsConnection tls = new TlsConnection(open(revoked));
            tls.setOcspEnabled(false);
            try {
                tls.connect();
                fail("connected to a revoked certificate");
            } catch (IOException expected) {
                assertTrue(ExceptionCauses.hasCauseMessage(expected, "Certificate is not valid."));
            }
        } finally {
            good.stop(0);
            revoked.stop(0);
            responder.stop();
        }
    }

    @Test
    public void pinningRefusesAChainWithoutThePinnedKey() throws Exception {
        OcspUtil.initializePinning(RuntimeEnvironment.getApplication(), resources.R.raw.pinning_list);
        TestPki.Responder responder = new TestPki.Responder();
        HttpsServer pinned = TestPki.https(responder.issue(false, TestPki.PINNED_KEYS));
        HttpsServer other = TestPki.https(responder.issue(false));
        try {
            HttpsURLConnection connection = open(pinned);
            new TlsConnection(connection).connect();
            HostnameVerifier verifier = connection.getHostnameVerifier();

            assertTrue(verifier.verify("localhost", session(pinned)));
            assertFalse(verifier.verify("localhost", session(other)));
            assertTrue(verifier.verify("127.0.0.1", session(other)));
        } finally {
            pinned.stop(0);
            other.stop(0);
            responder.stop();
        }
    }
}
