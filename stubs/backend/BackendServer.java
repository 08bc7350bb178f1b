/*
 * Stand-in for the app's backend (apps service): a small local HTTP server using only the JDK,
 * not the real service. It serves app definitions kept as JSON files in {dataDir}/apps/{id}.json,
 * the server time, and stores whatever the app POSTs or PUTs, answering later GETs from what it stored.
 * POST stripe/payment_intent creates a payment intent (id and client secret), in place of Stripe's.
 *
 * Run: java stubs/backend/BackendServer.java <port> [dataDir]   (dataDir defaults to stubs/backend)
 * In a test: HttpServer server = BackendServer.start(0, dataDir); server.getAddress().getPort()
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final Pattern APP_PATH = Pattern.compile("/devices/apps/([\\w-]+)");

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/backend/BackendServer.java <port> [dataDir]");
            System.exit(2);
        }
        Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs/backend");
        HttpServer server = start(Integer.parseInt(args[0]), dataDir);
        System.out.println("backend stand-in on port " + server.getAddress().getPort() + ", data " + dataDir.toAbsolutePath());
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new BackendServer(dataDir)::handle);
        server.start();
        return server;
    }

    private final Path dataDir;
    // Every body stored per path, in the order received; the last one answers GETs on that path.
    private final Map<String, List<byte[]>> stored = new HashMap<>();
    private int lastId = 0;

    private BackendServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int code;
        try {
            if (method.equals("POST") && path.equals("/stripe/payment_intent")) {
                code = send(exchange, 200, createPaymentIntent(exchange.getRequestBody().readAllBytes()));
            } else if (method.equals("POST") || method.equals("PUT")) {
                code = send(exchange, 200, store(path, exchange.getRequestBody().readAllBytes()));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                code = get(exchange, path);
            } else {
                code = send(exchange, 405, error("method not allowed"));
            }
        } catch (IOException | RuntimeException e) {
            code = send(exchange, 500, error(e.toString()));
        }
        System.out.println(method + " " + exchange.getRequestURI() + " -> " + code);
        exchange.close();
    }

    private int get(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/devices/time")) {
            long now = System.currentTimeMillis();
            return send(exchange, 200, ("{\"date\":\"" + Instant.ofEpochMilli(now) + "\",\"timestamp\":" + now / 1000
                    + ",\"timestampMilli\":" + now + "}").getBytes(StandardCharsets.UTF_8));
        }
        byte[] last = lastStored(path);
        if (last != null) {
            return send(exchange, 200, last);
        }
        Matcher app = APP_PATH.matcher(path);
        if (app.matches()) {
            Path file = dataDir.resolve("apps").resolve(app.group(1) + ".json");
            if (Files.isRegularFile(file)) {
                return send(exchange, 200, Files.readAllBytes(file));
            }
            return send(exchange, 404, error("no app " + app.group(1)));
        }
        return send(exchange, 404, error("not found"));
    }

    private synchronized byte[] store(String path, byte[] body) {
        stored.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
        lastId++;
        return ("{\"id\":\"" + lastId + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    /** A Stripe payment intent for the posted order: stored under stripe/payment_intent/{id}, answered with its client secret. */
    private synchronized byte[] createPaymentIntent(byte[] order) {
        String id = "pi_" + (++lastId);
        String secret = id + "_secret_" + java.util.UUID.randomUUID().toString().replace("-", "");
        byte[] intent = ("{\"id\":\"" + id + "\",\"clientSecret\":\"" + secret + "\"}").getBytes(StandardCharsets.UTF_8);
        stored.computeIfAbsent("/stripe/payment_intent", p -> new ArrayList<>()).add(order);
        stored.computeIfAbsent("/stripe/payment_intent/" + id, p -> new ArrayList<>()).add(intent);
        return intent;
    }

    private synchronized byte[] lastStored(String path) {
        List<byte[]> bodies = stored.get(path);
        return bodies == null ? null : bodies.get(bodies.size() - 1);
    }

    private static byte[] error(String message) {
        String quoted = message.replace("\\", "\\\\").replace("\"", "\\\"");
        return ("{\"error\":\"" + quoted + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static int send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        return code;
    }
}
