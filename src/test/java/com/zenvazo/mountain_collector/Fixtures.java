package com.zenvazo.mountain_collector;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test data and the device's and servers' parts: GPX tracks, a document provider, web servers. */
final class Fixtures {
    static {
        System.setProperty("sun.net.httpserver.nodelay", "true");   // no delayed-ACK stall per small reply
    }

    /** From the Takao trailhead station to the summit of Mt. Takao (mountain 8), with times. */
    static final double[][] TAKAO = {{35.6322, 139.2697, 190}, {35.6290, 139.2600, 400}, {35.625, 139.243611, 599}};

    static String track(double[][] points, boolean withTime) {
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>");
        for (int i = 0; i < points.length; i++) {
            gpx.append("<trkpt lat=\"").append(points[i][0]).append("\" lon=\"").append(points[i][1]).append("\"><ele>")
                    .append(points[i][2]).append("</ele>");
            if (withTime) gpx.append(String.format("<time>2024-05-03T0%d:%02d:00Z</time>", 1 + i, 10 * i));
            gpx.append("</trkpt>");
        }
        return gpx.append("</trkseg></trk></gpx>").toString();
    }

    static File write(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Serves one body for every path on a free port of this machine; returns the server. */
    static HttpServer serve(int port, String type, byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static final java.util.Map<String, Integer> ROUTES = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Routes https requests for host to http on a port of this machine, as a hosts entry would;
     * this JVM makes no other https request.
     */
    static synchronized void route(String host, int port) {
        if (ROUTES.isEmpty()) {
            try {
                java.net.URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new java.net.URLStreamHandler() {
                    @Override
                    protected java.net.URLConnection openConnection(java.net.URL url) throws IOException {
                        Integer local = ROUTES.get(url.getHost());
                        if (local == null) throw new IOException("no route to " + url.getHost());
                        try {   // percent-encoded, as Android's HTTP stack sends a URL
                            return new java.net.URL(new java.net.URI("http", null, "127.0.0.1", local, url.getPath(), url.getQuery(), null)
                                    .toASCIIString()).openConnection();
                        } catch (java.net.URISyntaxException e) {
                            throw new IOException(e);
                        }
                    }
                });
            } catch (Error alreadySet) {
                // set by an earlier test class of this JVM
            }
        }
        ROUTES.put(host, port);
    }

    /** A picked document: content://docs/<path> reads the file at <path>. */
    static Uri document(File file) {
        Uri uri = Uri.parse("content://docs" + file.getPath());
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> {
                    try {
                        return new java.io.FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
        return uri;
    }

    /** A document picker's provider: it names each document by its last path segment. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "application/gpx+xml"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
