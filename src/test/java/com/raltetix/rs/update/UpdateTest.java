package com.raltetix.rs.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raltetix.rs.firebase.AnalyticsKeys;
import com.raltetix.rs.firebase.AnalyticsLogger;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import errors.ServerException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** Stand-in update server on 127.0.0.1: answers the update request with the file for the model, and serves it. */
    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<>();
    /**
     * 10000 bytes of 7 with PK at the front, so a download can be compared byte for byte.
     */
    private final byte[] apk = new byte[10000];

    @Before
    public void startServer() throws Exception {
        Arrays.fill(apk, (byte) 7);
        apk[0] = 'P';
        apk[1] = 'K';
        // Port 0 lets the system pick a free port, read back into base below; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/files/RSstart.apk", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // The declared length matches the body exactly, so the client reads the whole array.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.createContext("/update", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // Takes the model_code value wherever it sits in the form body; the value stays
            // URL-encoded, so gz+1 arrives as gz%2B1 and is echoed that way; without the parameter
            // the whole body is kept.
            String model = body.replaceAll(".*model_code=([^&]*).*", "$1");
            byte[] reply = (base + "/files/RSstart.apk?model=" + model).getBytes(StandardCharsets.UTF_8);
            // Compressed only when the client accepts gzip and the model starts with gz, so both
            // plain and gzip replies get exercised.
            if (exchange.getRequestHeaders().getFirst("Accept-Encoding").contains("gzip") && model.startsWith("gz")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(reply);
                }
                reply = zipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // Set after start() but before any request, and the update handler reads it to build its
        // reply.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void updateRequestReachesTheServerAndItsFileIsDownloaded() throws Exception {
        // what the application's start does (RCApplication is not in the build yet)
        AnalyticsLogger.getInstance().start(RuntimeEnvironment.getApplication());
        UpdateRequestSender sender = new UpdateRequestSender();
        String url = sender.requestPlain(base + "/update", "SM-S918N", "14");
        // Either order of the two form parameters is accepted.
        assertTrue(requests.contains("POST /update model_code=SM-S918N&os_version=14")
                || requests.contains("POST /update os_version=14&model_code=SM-S918N"));
        assertEquals(base + "/files/RSstart.apk?model=SM-S918N", url);
        // a gzip reply is unpacked
        assertEquals(base + "/files/RSstart.apk?model=gz%2B1", sender.requestPlain(base + "/update", "gz+1", "14"));

        File target = new File(Files.createTempDirectory("update").toFile(), "RSstart.apk");
        assertTrue(new FileDownloader().download(url, target.getPath(), 0));
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));

        // With the server gone, requestPlain must throw ServerException with code 20020 and log
        // rseWebConnectCheck with the called URL as the last event.
        server.stop(0);
        try {
            sender.requestPlain(base + "/update", "SM-S918N", "14");
            fail();
        } catch (ServerException e) {
            assertEquals(20020, e.getErrorCode());
        }
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(null).getLoggedEvents();
        FirebaseAnalytics.Event failure = events.get(events.size() - 1);
        assertEquals(AnalyticsKeys.rseWebConnectCheck, failure.name);
        assertEquals(base + "/update", failure.params.getString(AnalyticsKeys.rspCallUrl));
    }

    @Test
    public void fileIsDownloadedFromTheUpdateServer() throws Exception {
        File target = new File(Files.createTempDirectory("update").toFile(), "RSstart.apk");
        // Prefilled with 3 bytes, so the equality check proves the file was replaced, not appended
        // to.
        Files.write(target.toPath(), new byte[]{1, 2, 3});

        assertTrue(new FileDownloader().download(base + "/files/RSstart.apk", target.getPath(), 0));
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        assertTrue(requests.contains("GET /files/RSstart.apk"));

        // a missing file or an unreachable server gives false
        assertFalse(new FileDownloader().download(base + "/files/none.apk", target.getPath(), 0));
        // The 404 for an unknown path leaves the target truncated to 0 bytes rather than keeping
        // the earlier download.
        assertEquals(0, target.length());
        server.stop(0);
        // A stopped server refuses the connection, which also gives false.
        assertFalse(new FileDownloader().download(base + "/files/RSstart.apk", target.getPath(), 0));
    }
}
