// Stand-in for the payment backend that the SDK calls over REST.
// A small HTTP server on 127.0.0.1 that checks each request's X-ApiKey and X-Signature against
// the key pair it is given and answers from the request and its own state. The sign-in endpoints
// and their state are in Accounts, payments in Payments (records in Transactions), reader services
// in Updates; other services add their endpoints with route().
package com.cyvenia.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendStandIn {

    /** One request as an endpoint sees it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final JsonObject body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, String body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            this.body = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A string field of the JSON body, or null. */
        public String field(String name) {
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
        }
    }

    /** Answers one endpoint; the map is sent as the JSON body. */
    public interface Endpoint {
        Map<String, Object> answer(Request request);
    }

    private final HttpServer server;
    private final String apiKey;
    private final String secret;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Accounts accounts;
    private final Transactions transactions = new Transactions();
    private final Payments payments;
    private final Updates updates;
    private final History history;

    private BackendStandIn(String apiKey, String secret) throws IOException {
        this.apiKey = apiKey;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        route("GET", "/mintegrate/validate/v4", this::validate);
        accounts = new Accounts(this);
        payments = new Payments(this);
        updates = new Updates(this);
        history = new History(this);
    }

    /** Starts a stand-in on a free port of 127.0.0.1 that accepts the given key pair. */
    public static BackendStandIn start(String apiKey, String secret) throws IOException {
        BackendStandIn backend = new BackendStandIn(apiKey, secret);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address every service of this stand-in answers on, e.g. http://127.0.0.1:40123. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Accounts accounts() {
        return accounts;
    }

    /** The sales, refunds and voids taken, against their users. */
    public Transactions transactions() {
        return transactions;
    }

    /** Approval rules and the payment endpoints. */
    public Payments payments() {
        return payments;
    }

    /** Reader registration, update batches and their files, key injection. */
    public Updates updates() {
        return updates;
    }

    /** The receipts handed out and sent. */
    public History history() {
        return history;
    }

    /** Binds METHOD and path (without query) to an endpoint. */
    public void route(String method, String path, Endpoint endpoint) {
        routes.put(method + " " + path, endpoint);
    }

    /** The key of an answer that is sent as these raw bytes rather than as JSON. */
    public static final String RAW = "raw";

    /** A body with the given response code and error message, and room for more fields. */
    public static Map<String, Object> answer(String responseCode, String errorMessage) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("responseCode", responseCode);
        body.put("errorMessage", errorMessage);
        return body;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> body;
        int status = 200;
        try {
            Request request = new Request(exchange, read(exchange.getRequestBody()));
            Endpoint endpoint = routes.get(request.method + " " + request.path);
            if (endpoint == null) {
                status = 404;
                body = answer("404", "No such endpoint");
            } else if (!signed(request)) {
                body = answer("401", "Invalid API key or signature");
            } else {
                body = endpoint.answer(request);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = answer("500", String.valueOf(e));
        }
        boolean raw = body.get(RAW) instanceof byte[];
        byte[] bytes = raw ? (byte[]) body.get(RAW)
                : new Gson().newBuilder().serializeNulls().create().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", raw ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // X-Signature is the URL-encoded Base64 HMAC-SHA256, keyed with the secret, of path + X-Timestamp.
    private boolean signed(Request request) {
        String timestamp = request.header("X-Timestamp");
        String signature = request.header("X-Signature");
        if (!apiKey.equals(request.header("X-ApiKey")) || timestamp == null || signature == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((request.path + timestamp).getBytes(StandardCharsets.UTF_8));
            return URLEncoder.encode(Base64.getEncoder().encodeToString(digest), StandardCharsets.UTF_8).equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    // The access check: a signed request of a known SDK version for an operation gets the
    // addresses of every service, all of them this stand-in.
    private Map<String, Object> validate(Request request) {
        String version = request.query.get("versionNumber");
        if (version == null || !version.startsWith("2.")) {
            return answer("1028", "SDK version not supported");
        }
        if (request.query.get("bundleId") == null || request.query.get("sdkOperation") == null) {
            return answer("400", "bundleId and sdkOperation are required");
        }
        Map<String, Object> body = answer("200", null);
        for (String service : new String[]{"serverUrl", "authServicesUrl", "integratedServicesUrl", "rkiUrl", "tmsUrl"}) {
            body.put(service, baseUrl());
        }
        body.put("forgotPinBankUrl", null);
        return body;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
