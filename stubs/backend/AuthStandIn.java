/*
 * Stand-in for the app's login service and the backend's account routes (part of the backend stand-in,
 * not the real service). It signs its tokens (RS256) with a key pair made at start and checks them later:
 *   GET  /oauth/authorize            approves the user at once: redirects to redirect_uri?code=..&state=..
 *   POST /oauth/token                code (or refresh_token) -> access_token (JWT), refresh_token, expires_in
 *   GET  /.well-known/jwks.json      the public key
 *   POST /devices/apps/{id}/idtoken  X-App-Authorization: access token -> {idToken, email, userId, scopes}
 *   POST /devices/apps/me/delete_account   Authorization: Bearer access token; the user's tokens stop working
 *   POST /devices/apps/auth/{collection}/token  {"refreshToken"} -> {accessToken, expireAt}
 * A token not signed here, expired, or of a deleted user is refused with 401.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AuthStandIn {
    // The one user the login approves: id, email, scopes (roles)
    private static final String USER_ID = "u-1", EMAIL = "member@example.com", SCOPES = "member";
    private static final long LIFETIME_SECONDS = 3600;

    private final KeyPair keys;
    private final String keyId = UUID.randomUUID().toString();
    private final Map<String, String> codes = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Set<String> deleted = new HashSet<>();

    AuthStandIn() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers [exchange] if it is a login route, returning the status sent; -1 when it is not one. */
    synchronized int handle(HttpExchange exchange, String method, String path) throws IOException {
        String issuer = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        // This route approves at once for the one fixed user and redirects to whatever
        // redirect_uri was sent, checking neither client_id nor that URI. An OAuth 2.0
        // authorization server first signs the user in and redirects only to a URI registered for
        // the client.
        if (method.equals("GET") && path.equals("/oauth/authorize")) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String code = UUID.randomUUID().toString();
            codes.put(code, USER_ID);
            String location = query.get("redirect_uri") + "?code=" + code + "&state=" + query.getOrDefault("state", "");
            exchange.getResponseHeaders().set("Location", location);
            return send(exchange, 302, "");
        }
        if (method.equals("GET") && path.equals("/.well-known/jwks.json")) {
            RSAPublicKey key = (RSAPublicKey) keys.getPublic();
            return send(exchange, 200, "{\"keys\":[{\"kty\":\"RSA\",\"use\":\"sig\",\"alg\":\"RS256\",\"kid\":\"" + keyId
                    + "\",\"n\":\"" + b64(unsigned(key.getModulus().toByteArray())) + "\",\"e\":\"" + b64(unsigned(key.getPublicExponent().toByteArray())) + "\"}]}");
        }
        boolean route = path.equals("/oauth/token") || path.matches("/devices/apps/([\\w-]+/idtoken|me/delete_account|auth/[\\w-]+/token)");
        if (!method.equals("POST") || !route) return -1;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/oauth/token")) {
            Map<String, String> params = form(body);
            // A code is looked up by its value alone. An OAuth 2.0 token endpoint also checks that
            // the code was issued to the same client and, when one was given, with the same
            // redirect_uri.
            String user = "refresh_token".equals(params.get("grant_type")) ? refreshTokens.get(params.get("refresh_token")) : codes.remove(params.get("code"));
            if (user == null || deleted.contains(user)) return send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The code was refused\"}");
            String refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, user);
            return send(exchange, 200, "{\"access_token\":\"" + token(issuer, user, "access") + "\",\"token_type\":\"Bearer\",\"expires_in\":"
                    + LIFETIME_SECONDS + ",\"refresh_token\":\"" + refresh + "\"}");
        }
        if (path.matches("/devices/apps/[\\w-]+/idtoken")) {
            String user = verify(exchange.getRequestHeaders().getFirst("X-App-Authorization"), issuer);
            if (user == null) return send(exchange, 401, "{\"error\":\"The token was refused\"}");
            return send(exchange, 200, "{\"idToken\":\"" + token(issuer, user, "id") + "\",\"email\":\"" + EMAIL + "\",\"userId\":\"" + user
                    + "\",\"scopes\":[\"" + SCOPES.replace(" ", "\",\"") + "\"]}");
        }
        if (path.equals("/devices/apps/me/delete_account")) {
            String bearer = exchange.getRequestHeaders().getFirst("Authorization");
            String user = verify(bearer == null ? null : bearer.replaceFirst("^Bearer ", ""), issuer);
            if (user == null) return send(exchange, 401, "{\"error\":\"The token was refused\"}");
            deleted.add(user);
            return send(exchange, 200, "{\"deleted\":\"" + user + "\"}");
        }
        if (path.matches("/devices/apps/auth/[\\w-]+/token")) {
            Matcher refresh = Pattern.compile("\"refreshToken\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
            String user = refresh.find() ? refreshTokens.get(refresh.group(1)) : null;
            if (user == null || deleted.contains(user)) return send(exchange, 401, "{\"error\":\"The refresh token was refused\"}");
            long expireAt = System.currentTimeMillis() + LIFETIME_SECONDS * 1000;
            return send(exchange, 200, "{\"accessToken\":\"" + token(issuer, user, "access") + "\",\"expireAt\":" + expireAt + "}");
        }
        return -1;
    }

    /** A JWT for [user] of kind [use] ("access" or "id"), signed with the stand-in's key. */
    private String token(String issuer, String user, String use) {
        long now = System.currentTimeMillis() / 1000;
        String header = "{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"" + keyId + "\"}";
        String claims = "{\"iss\":\"" + issuer + "\",\"sub\":\"" + user + "\",\"aud\":\"previewer\",\"email\":\"" + EMAIL
                + "\",\"scope\":\"" + SCOPES + "\",\"use\":\"" + use + "\",\"jti\":\"" + UUID.randomUUID() + "\",\"iat\":" + now
                + ",\"exp\":" + (now + LIFETIME_SECONDS) + "}";
        String content = b64(header.getBytes(StandardCharsets.UTF_8)) + "." + b64(claims.getBytes(StandardCharsets.UTF_8));
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(content.getBytes(StandardCharsets.US_ASCII));
            return content + "." + b64(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user of an access token signed here for [issuer], unexpired and of a user not deleted; else null. */
    private String verify(String jwt, String issuer) {
        if (jwt == null) return null;
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) return null;
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(keys.getPublic());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!signature.verify(Base64.getUrlDecoder().decode(parts[2]))) return null;
        } catch (Exception e) {
            return null;
        }
        String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        String user = claim(claims, "sub");
        long exp = Long.parseLong(claim(claims, "exp"));
        boolean valid = issuer.equals(claim(claims, "iss")) && "access".equals(claim(claims, "use"))
                && exp > System.currentTimeMillis() / 1000 && !deleted.contains(user);
        return valid ? user : null;
    }

    private static String claim(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static byte[] unsigned(byte[] bytes) {
        return bytes.length > 1 && bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static int send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return code;
    }
}
