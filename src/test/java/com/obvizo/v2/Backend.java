package com.obvizo.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvizo.v2.data.Settings;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Serves the stand-in backend's files (stubs/backend) on 127.0.0.1, on a port of its own, with
 * their URLs pointed at it.
 */
public final class Backend {
    private static String base;

    /** Adds a section on this server to Settings, and gives the server's base URL. */
    public static synchronized String serveSection(String sectionId) throws Exception {
        // The server starts once per JVM, and later calls only add sections.
        if (base == null) {
            // Port 0 lets the system choose a free port.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", exchange -> {
                // The request path is resolved under stubs/backend.
                byte[] body = Files.readAllBytes(Path.of("stubs/backend", exchange.getRequestURI().getPath()));
                // Text files have the fixed host in their URLs rewritten to this server's. PNG
                // bytes are sent unchanged.
                if (!exchange.getRequestURI().getPath().endsWith(".png")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("http://127.0.0.1:8765", base).getBytes(StandardCharsets.UTF_8);
                }
                // The length is the rewritten body's, so it is set after the replace.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        Settings.load("{\"adUrl\": \"" + base + "/ad.html\", \"sections\": [{\"id\": \"" + sectionId
                + "\", \"kmlUrl\": \"" + base + "/section.kml\", \"geojsonUrl\": \"" + base + "/section.geojson\"}]}");
        return base;
    }

    /** Runs the main looper until done, for ten seconds at most. */
    public static void awaitMain(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets background fetches post their results before the looper runs them.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
