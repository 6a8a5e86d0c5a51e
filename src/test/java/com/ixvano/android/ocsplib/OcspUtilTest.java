/*
 * Runs OcspUtil's revocation checks end to end against TestPki's local CA, OCSP responder and
 * HTTPS servers: each test issues leaves whose AIA names a responder, then checks the chain with
 * or without the status cache, and one test drives SocketInputStream and HttpResponseParser over
 * raw sockets. Servers are stopped in finally blocks so their ports and threads go away even when
 * an assertion fails.
 */
package com.ixvano.android.ocsplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.security.NetworkSecurityPolicy;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.util.Collections;

import exceptions.OcspRequestException;
import exceptions.OcspResponseException;

@RunWith(RobolectricTestRunner.class)
public class OcspUtilTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every check sees an initialized library.
        OcspUtil.initialize(RuntimeEnvironment.getApplication());
    }

    private static int check(TestPki.Leaf leaf, boolean statusCacheFirst) throws Exception {
        // The leaf comes first and the CA second; "localhost" matches the leaf's DNS name, and
        // statusCacheFirst lets a stored status answer before the responder is asked.
        return OcspUtil.checkChainRevocation(new Certificate[]{leaf.cert, TestPki.CA}, "localhost", statusCacheFirst);
    }

    @Test
    public void checkChainRevocationAsksTheResponder() throws Exception {
        TestPki.Responder responder = new TestPki.Responder();
        try {
            assertEquals(OcspUtil.RESULT_GOOD, check(responder.issue(false), false));
            TestPki.Leaf revoked = responder.issue(true);
            // The responder treats a leaf as revoked by its serial when it was issued with true.
            assertEquals(OcspUtil.RESULT_REVOKED, check(revoked, false));
            // the chain may come in any order
            assertEquals(OcspUtil.RESULT_REVOKED, OcspUtil.checkChainRevocation(new Certificate[]{TestPki.CA, revoked.cert}, "localhost", false));
        } finally {
            responder.stop();
        }
    }

    @Test
    public void statusCacheAnswersWhenTheResponderIsStopped() throws Exception {
        TestPki.Responder responder = new TestPki.Responder();
        TestPki.Leaf good = responder.issue(false);
        TestPki.Leaf revoked = responder.issue(true);
        // These first checks ask the live responder and leave each status in the cache.
        assertEquals(OcspUtil.RESULT_GOOD, check(good, true));
        assertEquals(OcspUtil.RESULT_REVOKED, check(revoked, true));
        responder.stop();

        // The same answers with the responder down, so they come from the cache.
        assertEquals(OcspUtil.RESULT_GOOD, check(good, true));
        assertEquals(OcspUtil.RESULT_REVOKED, check(revoked, true));
        try {
            // Without statusCacheFirst the stopped responder is asked and the request fails.
            check(good, false);
            fail("asked the stopped responder");
        } catch (OcspRequestException expected) {
        }
    }

    @Test
    public void aSerialThatBeginsAnotherSerialHasItsOwnCacheEntry() throws Exception {
        TestPki.Responder responder = new TestPki.Responder();
        // A nanoTime serial keeps this pair unlikely to match a serial used earlier in the run.
        BigInteger serial = BigInteger.valueOf(System.nanoTime());
        try {
            // the longer serial's hex is the shorter one's followed by "a"
            assertEquals(OcspUtil.RESULT_REVOKED, check(responder.issue(true, TestPki.newKeys(), serial.shiftLeft(4).add(BigInteger.TEN), responder.url()), true));
            // The longer, revoked serial was cached first: shiftLeft(4) appends a hex 0 and adding
            // ten turns it into a, so 0x1f becomes 0x1fa; a lookup by prefix would give this good
            // leaf the revoked answer.
            assertEquals(OcspUtil.RESULT_GOOD, check(responder.issue(false, TestPki.newKeys(), serial, responder.url()), true));
        } finally {
            responder.stop();
        }
    }

    @Test
    public void onlyTheIssuerOrAResponderItIssuedMaySignTheAnswer() throws Exception {
        TestPki.Responder responder = new TestPki.Responder();
        KeyPair keys = TestPki.newKeys();
        try {
            // A responder certificate that the CA signed is accepted as signer of the answer.
            responder.signWith(keys, TestPki.ocspSigner(keys, TestPki.CA_KEYS.getPrivate()));
            assertEquals(OcspUtil.RESULT_GOOD, check(responder.issue(false), false));
            // the same responder certificate signed with its own key, not the CA's
            responder.signWith(keys, TestPki.ocspSigner(keys, keys.getPrivate()));
            // This check has to throw OcspResponseException, caught below; reaching fail means the
            // answer was taken.
            check(responder.issue(false), false);
            fail("took an answer signed by a certificate the CA did not issue");
        } catch (OcspResponseException expected) {
        } finally {
            responder.stop();
        }
    }

    @Test
    public void withoutCleartextTheRequestGoesOverItsOwnSocketAndFollowsARedirect() throws Exception {
        // that socket skips loopback addresses, so the first address is one of this machine's own
        InetAddress own = null;
        // Keeps the last non-loopback, non-link-local IPv4 address found across all interfaces.
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(network.getInetAddresses())) {
                own = address instanceof Inet4Address && !address.isLoopbackAddress() && !address.isLinkLocalAddress() ? address : own;
            }
        }
        TestPki.Responder responder = new TestPki.Responder();
        // An HTTP server on that address that answers every path with a 301 pointing at the
        // responder.
        HttpServer moved = HttpServer.create(new InetSocketAddress(own, 0), 0);
        moved.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location", responder.url());
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        moved.start();
        // With cleartext refused, the plain-HTTP request has to take OcspUtil's own-socket path;
        // the finally block turns cleartext back on for later tests.
        NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(false);
        try {
            String url = "http://" + own.getHostAddress() + ":" + moved.getAddress().getPort() + "/ocsp";
            // The leaf's AIA names the redirecting server, so REVOKED can only come from the
            // responder reached through the 301.
            assertEquals(OcspUtil.RESULT_REVOKED, check(responder.issue(true, TestPki.newKeys(), BigInteger.valueOf(System.nanoTime()), url), false));
        } finally {
            NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(true);
            moved.stop(0);
            responder.stop();
        }
    }

    /** A non-blocking channel from a local server that sends the parts, pausing after each, and closes. */
    private static SocketChannel served(byte[]... parts) throws Exception {
        // Backlog of one on loopback, on a port the system picks.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Closing the socket after the last part gives the reader end of stream.
            try (ServerSocket listening = server; Socket socket = listening.accept()) {
                for (byte[] part : parts) {
                    socket.getOutputStream().write(part);
                    // The pause makes each part arrive on its own, so reads see the data split as
                    // sent.
                    Thread.sleep(200);
                }
            } catch (Exception ignored) {
            }
        }).start();
        SocketChannel channel = SocketChannel.open(server.getLocalSocketAddress());
        channel.configureBlocking(false);
        return channel;
    }

    @Test
    public void responderRepliesAreReadAsSent() throws Exception {
        // 0xFF is a byte of data, not the end of the stream
        SocketInputStream in = new SocketInputStream(served(new byte[]{'A', (byte) 0xFF, 'B'}));
        assertEquals('A', in.read());
        assertEquals(0xFF, in.read());
        assertEquals('B', in.read());
        // The server closed after sending, so the fourth read reports end of stream.
        assertEquals(-1, in.read());
        // a CRLF split between two reads ends the line
        in = new SocketInputStream(served("A\r".getBytes(), "\nB\r\n".getBytes()));
        assertEquals("A", in.readLine());
        assertEquals("B", in.readLine());
        // a chunked body cut off inside a chunk is a failed read: no body
        HttpResponseParser parser = new HttpResponseParser(new SocketInputStream(
                served("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\nabc".getBytes())));
        // The chunk size 10 is hex, sixteen bytes, but only abc arrives before the close; the
        // status line is still parsed.
        assertEquals(200, parser.getStatusCode());
        // The body is an empty array rather than null.
        assertEquals(0, parser.getBody().length);
    }

    @Test
    public void checkUrlRevocationReadsTheServersChain() throws Exception {
        TestPki.Responder responder = new TestPki.Responder();
        HttpsServer good = TestPki.https(responder.issue(false));
        HttpsServer revoked = TestPki.https(responder.issue(true));
        try {
            // checkUrlRevocation takes the chain from the TLS handshake and checks it against the
            // responder the leaf names.
            assertEquals(OcspUtil.RESULT_GOOD, OcspUtil.checkUrlRevocation("https://127.0.0.1:" + good.getAddress().getPort() + "/", false));
            assertEquals(OcspUtil.RESULT_REVOKED, OcspUtil.checkUrlRevocation("https://127.0.0.1:" + revoked.getAddress().getPort() + "/", false));
        } finally {
            good.stop(0);
            revoked.stop(0);
            responder.stop();
        }
    }
}
