package com.raltetix.rs.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** Stand-in update server on 127.0.0.1: serves the update file. */
    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<>();
    private final byte[] apk = new byte[10000];

    @Before
    public void startServer() throws Exception {
        Arrays.fill(apk, (byte) 7);
        apk[0] = 'P';
        apk[1] = 'K';
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/files/RSstart.apk", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fileIsDownloadedFromTheUpdateServer() throws Exception {
        File target = new File(Files.createTempDirectory("update").toFile(), "RSstart.apk");
        Files.write(target.toPath(), new byte[]{1, 2, 3});

        assertTrue(new FileDownloader().download(base + "/files/RSstart.apk", target.getPath(), 0));
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        assertTrue(requests.contains("GET /files/RSstart.apk"));

        // a missing file or an unreachable server gives false
        assertFalse(new FileDownloader().download(base + "/files/none.apk", target.getPath(), 0));
        assertEquals(0, target.length());
        server.stop(0);
        assertFalse(new FileDownloader().download(base + "/files/RSstart.apk", target.getPath(), 0));
    }
}
