/*
 * Runs a JDK HttpServer on a free local port that records each request's raw path and query and
 * replies 200 with a body chosen by path. Tests fill bodies, point the code under test at
 * url(path), then read requests or search them with find. Both collections are synchronized
 * because the handler adds to them on the server's thread while the test thread reads them.
 */
package com.drasano.emojipop;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A server on this machine for the tests: records each request and answers with the body set for its path. */
public class TestServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, byte[]> bodies = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // A request without a query is recorded with "?null" appended, because getRawQuery
            // returns null in that case.
            requests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            // The decoded path picks the body. A path with no body set gets an empty JSON array.
            byte[] body = bodies.getOrDefault(exchange.getRequestURI().getPath(), "[]".getBytes());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** The first request whose query holds the text, or null. */
    public String find(String text) {
        // Iterating a synchronized list needs its lock held. Without it, a request added during
        // the loop could make the iteration throw.
        synchronized (requests) {
            for (String request : requests) {
                if (request.contains(text)) {
                    return request;
                }
            }
        }
        return null;
    }
}
