// A stand-in for a JFrog Platform Deployment (JPD): the real one is a whole host program (router,
// Artifactory, Access…) that is not rebuilt here. It answers MC's GETs with the files of one JPD folder.
// Start it (JDK only) as:  java stubs/java/org/jalrenor/stubs/JpdStandIn.java <folder> <port> <token>
// e.g. java stubs/java/org/jalrenor/stubs/JpdStandIn.java stubs/home 8046 mc-stand-in-token
package org.jalrenor.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A GET with header {@code Authorization: Bearer <token>} gets the bytes of {@code <folder>/<request path>}
 * (query left out; for a directory, its file {@code index}); a missing file gets a JSON 404, a wrong or
 * missing token a JSON 401.
 */
public final class JpdStandIn {

    private JpdStandIn() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java JpdStandIn.java <folder> <port> <token>");
            System.exit(2);
        }
        HttpServer server = start(Path.of(args[0]), Integer.parseInt(args[1]), args[2]);
        System.out.println("JPD stand-in serving " + args[0] + " on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /**
     * Serves the JPD folder on the loopback address; port 0 picks a free port. Stop it with {@code stop(0)}.
     */
    public static HttpServer start(Path folder, int port, String token) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, root, "Bearer " + token);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path root, String authorization) throws IOException {
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error(401, "Unauthorized"), "application/json");
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, error(405, "Method Not Allowed"), "application/json");
            return;
        }
        Path file = root.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
        if (Files.isDirectory(file)) {
            file = file.resolve("index");
        }
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, error(404, "Not Found"), "application/json");
            return;
        }
        String type = file.getFileName().toString().equals("baseUrl") ? "text/plain" : "application/json";
        send(exchange, 200, Files.readAllBytes(file), type);
    }

    private static byte[] error(int status, String message) {
        return ("{\"errors\":[{\"status\":" + status + ",\"message\":\"" + message + "\"}]}").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
