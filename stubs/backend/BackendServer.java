/*
 * Stand-in for the app's backend (apps service): a small local HTTP server using only the JDK,
 * not the real service. It serves app definitions kept as JSON files in {dataDir}/apps/{id}.json,
 * the server time, and stores whatever the app POSTs or PUTs, answering later GETs from what it stored.
 * POST uploads answers a pre-signed upload URL for a form's file (the PUT to it is stored).
 * POST stripe/payment_intent creates a payment intent (id and client secret) for an order with an amount, in place of Stripe's.
 * .../integrations/salto2/addDevice and getMobileKey register a device and issue its door key, in place of the tenant host.
 * .../en/identityServer/getImpersonationDetails answers an impersonation login's handshake with a jwe issued here, in place of the tenant host.
 * GET pages/{name}?lat=&lng= serves the location page {dataDir}/pages/{name}.json for that location and saves the location.
 * GET files/{name} serves the asset file {dataDir}/files/{name} (images, fonts); "{host}" in a definition becomes this server's address.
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
    // The login service and account routes (AuthStandIn.java)
    private final AuthStandIn login = new AuthStandIn();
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
            int loginCode = login.handle(exchange, method, path);
            if (loginCode >= 0) {
                code = loginCode;
            } else if (method.equals("POST") && path.equals("/stripe/payment_intent")) {
                byte[] order = exchange.getRequestBody().readAllBytes();
                // Only the presence of the text "amount" is checked, and the answer holds just an
                // id and clientSecret. Stripe's own API also requires a currency and answers a
                // full PaymentIntent object, with the secret under client_secret.
                code = new String(order, StandardCharsets.UTF_8).contains("\"amount\"") ? send(exchange, 200, createPaymentIntent(order))
                        : send(exchange, 400, "{\"message\":\"The order has no amount.\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/integrations/salto2/addDevice") || path.endsWith("/integrations/salto2/getMobileKey")) {
                code = doorKeys(exchange, path);
            } else if (path.endsWith("/en/identityServer/getImpersonationDetails")) {
                code = impersonationDetails(exchange);
            } else if (method.equals("POST") && path.equals("/uploads")) {
                code = send(exchange, 200, presignUpload(exchange));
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
        if (path.equals("/devices/apps")) {
            return send(exchange, 200, listApps());
        }
        if (path.equals("/config")) {
            return configSecrets(exchange);
        }
        byte[] last = lastStored(path);
        if (last != null) {
            return send(exchange, 200, last);
        }
        if (path.startsWith("/pages/")) {
            return locationPage(exchange, path);
        }
        Path asset = dataDir.resolve("files").resolve(path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/files/") && Files.isRegularFile(asset)) {
            return send(exchange, 200, Files.readAllBytes(asset));
        }
        Matcher app = APP_PATH.matcher(path);
        if (app.matches()) {
            Path file = dataDir.resolve("apps").resolve(app.group(1) + ".json");
            if (Files.isRegularFile(file)) {
                return send(exchange, 200, Files.readString(file).replace("{host}", "http://" + exchange.getRequestHeaders().getFirst("Host"))
                        .getBytes(StandardCharsets.UTF_8));
            }
            return send(exchange, 404, error("no app " + app.group(1)));
        }
        return send(exchange, 404, error("not found"));
    }

    /** The apps in {dataDir}/apps: [{"id","name","testId"}], from each file's "appName" and "testAppId" if it has them. */
    private byte[] listApps() throws IOException {
        StringBuilder out = new StringBuilder("[");
        for (Path file : appFiles()) {
            String id = file.getFileName().toString().replaceFirst("\\.json$", ""), json = Files.readString(file);
            out.append(out.length() > 1 ? "," : "").append("{\"id\":\"").append(id).append("\",\"name\":\"").append(field(json, "appName", id))
                    .append("\",\"testId\":\"").append(field(json, "testAppId", id)).append("\"}");
        }
        return out.append("]").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * GET config?token=: the token must be the hex HMAC-SHA256, keyed "app_" + the app's id, of the current
     * minute since the epoch (or the one before); the answer is what was stored at config/{id}.
     */
    private int configSecrets(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String token = query == null ? "" : query.replaceFirst("^(.*&)?token=", "").replaceFirst("&.*$", "");
        long minute = System.currentTimeMillis() / 60000;
        for (Path file : appFiles()) {
            String id = file.getFileName().toString().replaceFirst("\\.json$", "");
            if (token.equals(hmacHex("app_" + id, minute)) || token.equals(hmacHex("app_" + id, minute - 1))) {
                byte[] secrets = lastStored("/config/" + id);
                return secrets != null ? send(exchange, 200, secrets) : send(exchange, 404, error("no secrets for " + id));
            }
        }
        return send(exchange, 401, error("bad token"));
    }

    /**
     * GET pages/{name}?lat=&lng=: the location page {dataDir}/pages/{name}.json, its "{lat}" and "{lng}" replaced by the
     * query's; the location is saved, and GET pages/{name}/location answers the last one saved.
     */
    private int locationPage(HttpExchange exchange, String path) throws IOException {
        Path file = dataDir.resolve("pages").resolve(path.substring("/pages/".length()) + ".json");
        if (!Files.isRegularFile(file)) {
            return send(exchange, 404, error("no page " + path));
        }
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        String lat = query.replaceFirst("^(.*&)?lat=([^&]*).*$|.*", "$2"), lng = query.replaceFirst("^(.*&)?lng=([^&]*).*$|.*", "$2");
        if (!lat.isEmpty() && !lng.isEmpty()) {
            store(path + "/location", ("{\"lat\":" + lat + ",\"lng\":" + lng + "}").getBytes(StandardCharsets.UTF_8));
        }
        return send(exchange, 200, Files.readString(file).replace("{lat}", lat).replace("{lng}", lng).getBytes(StandardCharsets.UTF_8));
    }

    private List<Path> appFiles() throws IOException {
        try (java.util.stream.Stream<Path> files = Files.list(dataDir.resolve("apps"))) {
            return files.filter(f -> f.toString().endsWith(".json")).sorted().toList();
        }
    }

    private static String field(String json, String name, String otherwise) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : otherwise;
    }

    private static String hmacHex(String key, long minute) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(String.valueOf(minute).getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized byte[] store(String path, byte[] body) {
        stored.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
        lastId++;
        return ("{\"id\":\"" + lastId + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * POST uploads ({"name"}): where to PUT the file, a URL signed for this upload (the PUT is stored like any
     * other, under its path), and the URL the form then sends, which answers with the stored file.
     */
    private synchronized byte[] presignUpload(HttpExchange exchange) throws IOException {
        String name = field(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "name", "file");
        // The signature query parameter is random and never checked: the later PUT to this URL is
        // stored by the general POST/PUT branch like any other body. A storage service that issues
        // pre-signed URLs refuses a PUT whose signature does not match or has expired.
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/uploads/" + (++lastId) + "/" + name;
        return ("{\"uploadUrl\":\"" + url + "?signature=" + java.util.UUID.randomUUID() + "\",\"fileUrl\":\"" + url + "\"}")
                .getBytes(StandardCharsets.UTF_8);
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

    // The tenant host's door-key routes (any host prefix): device id -> the key issued to it.
    private final Map<String, String> deviceKeys = new HashMap<>();

    /** addDevice registers a device (guid, public key) and answers its "Id"; getMobileKey issues that device's key ("MKey"). */
    private synchronized int doorKeys(HttpExchange exchange, String path) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            return send(exchange, 401, error("not signed in"));
        }
        if (path.endsWith("/addDevice")) {
            if (query.get("deviceGuid") == null || query.get("publicKey") == null) {
                return send(exchange, 400, error("deviceGuid and publicKey are required"));
            }
            String id = "device-" + (++lastId);
            deviceKeys.put(id, "mkey-" + id + "-" + java.util.UUID.randomUUID());
            return send(exchange, 200, ("{\"Id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String key = deviceKeys.get(query.get("deviceId"));
        if (key == null) {
            return send(exchange, 404, error("no device " + query.get("deviceId")));
        }
        return send(exchange, 200, ("{\"MKey\":\"" + key + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** getImpersonationDetails takes the member's "Authorization: Bearer <jwe>" and answers the handshake with a new jwe issued here. */
    private int impersonationDetails(HttpExchange exchange) throws IOException {
        String bearer = exchange.getRequestHeaders().getFirst("Authorization");
        if (bearer == null || !bearer.startsWith("Bearer ")) {
            return send(exchange, 401, error("not signed in"));
        }
        return send(exchange, 200, ("{\"jwe\":\"jwe-" + java.util.UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8));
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
