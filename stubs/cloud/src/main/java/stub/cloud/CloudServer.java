/*
 * Stand-in (small working replacement) for the ecosystem cloud's API v3, written from the driver's
 * calls, not from the vendor's code. It serves HTTPS + JSON on loopback only.
 *
 * Everything it serves comes from a JSON data file plus the state it keeps in memory (issued tokens,
 * datapoint values changed by parametrizations). Data file format:
 *
 *   {
 *     "apiVersion": "3.1.0",
 *     "account":  {"username": "...", "password": "...", "clientId": "...", "clientSecret": "..."},
 *     "devices":  [ {"id": "...", "displayName": "...", "serialNumber": "...", "projectName": "...",
 *                    "addressCity": "...", "addressCountry": "...",
 *                    "owner": {"entityId": "...", "displayName": "..."},
 *                    "dataprofile": {"entityId": "...", "displayName": "...", "ref": "/dataprofiles/..."},
 *                    "state": {"datapoints": {"<pointId>": {"value": <number|boolean|string>}, ...}}}, ... ],
 *     "profiles": [ {"ref": "/dataprofiles/...",
 *                    "datapoints": [ {"id": "<pointId>", "featureValues": {"<key>": "<string>", ...}}, ... ]}, ... ],
 *     "history":  {"<deviceId>": {"<pointId>": [ {"timestamp": "<ISO-8601 with offset or Z>",
 *                                                  "value": <number|boolean|string>}, ... ]}}
 *   }
 *
 * Endpoints: POST /oauth/token (password and refresh_token grants), and with a bearer token:
 * GET /api/v3/api-info, GET /api/v3/devices?offset=N, GET /api/v3/devices/{id},
 * GET /api/v3{profile ref}, POST /api/v3/devices/{id}/parametrizations,
 * GET /api/v3/devices/{id}/data/history/datapoints/{pointId}?offset=N&from=<ISO instant>.
 *
 * Usage: CloudServer <data.json> [--port N] [--page-size N] [--expires-in SECONDS]
 *                                [--keystore PATH] [--storepass PW]
 */
package stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public final class CloudServer {

    private static final String API = "/api/v3";
    private static final String DEVICES = API + "/devices";
    private static final String HISTORY = "/data/history/datapoints/";

    /** A reply computed under the lock: status and JSON body. */
    private record Reply(int status, String body) {
    }

    /** One history record with its parsed time, for filtering and sorting. */
    private record Sample(Instant time, JSONObject json) {
    }

    /** Thrown while routing to answer with an error JSON. */
    private static final class Failure extends Exception {
        final int status;
        final String error;

        Failure(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    private final String apiVersion;
    private final JSONObject account;
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, Map<String, List<Sample>>> history = new HashMap<>();
    private final int pageSize;
    private final long expiresIn;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> accessTokens = new HashMap<>(); // token -> expiry (epoch millis)
    private final Set<String> refreshTokens = new HashSet<>();

    private HttpsServer server;
    private ExecutorService executor;

    private CloudServer(JSONObject data, int pageSize, long expiresIn) {
        this.apiVersion = (String) data.get("apiVersion");
        this.account = (JSONObject) data.get("account");
        this.pageSize = pageSize;
        this.expiresIn = expiresIn;
        for (Object o : (JSONArray) data.get("devices")) {
            JSONObject device = (JSONObject) o;
            devices.put((String) device.get("id"), device);
        }
        for (Object o : (JSONArray) data.get("profiles")) {
            JSONObject profile = (JSONObject) o;
            profiles.put((String) profile.get("ref"), profile);
        }
        JSONObject hist = (JSONObject) data.getOrDefault("history", new JSONObject());
        for (Map.Entry<String, JSONObject> byDevice : (Set<Map.Entry<String, JSONObject>>) hist.entrySet()) {
            Map<String, List<Sample>> points = new HashMap<>();
            for (Map.Entry<String, JSONArray> byPoint : (Set<Map.Entry<String, JSONArray>>) byDevice.getValue().entrySet()) {
                List<Sample> samples = new ArrayList<>();
                for (Object r : byPoint.getValue()) {
                    JSONObject record = (JSONObject) r;
                    Instant time = OffsetDateTime.parse((String) record.get("timestamp")).toInstant();
                    samples.add(new Sample(time, record));
                }
                samples.sort(Comparator.comparing(Sample::time));
                points.put(byPoint.getKey(), samples);
            }
            history.put(byDevice.getKey(), points);
        }
    }

    /** Starts a server on 127.0.0.1:port serving the given data file. */
    public static CloudServer start(Path dataFile, int port, Path keystore, String storePassword,
                                    int pageSize, long expiresIn) throws Exception {
        JSONObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = (JSONObject) new JSONParser().parse(reader);
        }
        CloudServer cloud = new CloudServer(data, pageSize, expiresIn);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, storePassword.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storePassword.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        cloud.executor = Executors.newFixedThreadPool(4);
        // Bound to the loopback address, so only the same machine can reach it, unlike the real
        // cloud service, which is reached over the network.
        cloud.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        cloud.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        cloud.server.setExecutor(cloud.executor);
        cloud.server.createContext("/", cloud::handle);
        cloud.server.start();
        return cloud;
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Path dataFile = null;
        int port = 443;
        int pageSize = 2;
        long expiresIn = 3600;
        Path keystore = Path.of(System.getProperty("cloud.keystore", "stubs/cloud/target/cloud.p12"));
        String storePassword = "changeit";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--page-size" -> pageSize = Integer.parseInt(args[++i]);
                case "--expires-in" -> expiresIn = Long.parseLong(args[++i]);
                case "--keystore" -> keystore = Path.of(args[++i]);
                case "--storepass" -> storePassword = args[++i];
                default -> dataFile = Path.of(args[i]);
            }
        }
        if (dataFile == null) {
            System.err.println("usage: CloudServer <data.json> [--port N] [--page-size N] [--expires-in SECONDS]"
                    + " [--keystore PATH] [--storepass PW]");
            System.exit(2);
        }
        start(dataFile, port, keystore, storePassword, pageSize, expiresIn);
        System.out.println("cloud stand-in listening on https://localhost:" + port + "/ (data " + dataFile + ")");
    }

    // ---- request handling ----

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply reply;
            synchronized (this) {
                try {
                    reply = route(method, path, exchange.getRequestURI().getRawQuery(),
                            exchange.getRequestHeaders().getFirst("Authorization"), body);
                } catch (Failure f) {
                    reply = new Reply(f.status, error(f.error, f.getMessage()));
                }
            }
            byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status(), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            System.out.println(method + " " + path + " " + reply.status());
        }
    }

    private Reply route(String method, String path, String rawQuery, String authorization, String body)
            throws Failure {
        if (path.equals("/oauth/token") && method.equals("POST")) {
            return token(parseForm(body));
        }
        if (!path.equals(API) && !path.startsWith(API + "/")) {
            throw new Failure(404, "not_found", "no such endpoint: " + path);
        }
        checkBearer(authorization);
        Map<String, String> query = parseForm(rawQuery == null ? "" : rawQuery);

        if (method.equals("GET") && path.equals(API + "/api-info")) {
            JSONObject info = new JSONObject();
            info.put("version", apiVersion);
            return ok(info);
        }
        if (method.equals("GET") && path.equals(DEVICES)) {
            return ok(page(new ArrayList<>(devices.values()), offset(query)));
        }
        if (path.startsWith(DEVICES + "/")) {
            String rest = path.substring(DEVICES.length() + 1);
            int slash = rest.indexOf('/');
            String id = slash < 0 ? rest : rest.substring(0, slash);
            String sub = slash < 0 ? "" : rest.substring(slash);
            if (method.equals("GET") && sub.isEmpty()) {
                return ok(device(id));
            }
            if (method.equals("POST") && sub.equals("/parametrizations")) {
                return parametrize(device(id), body);
            }
            if (method.equals("GET") && sub.startsWith(HISTORY) && sub.length() > HISTORY.length()) {
                device(id);
                return history(id, sub.substring(HISTORY.length()), query);
            }
        }
        JSONObject profile = profiles.get(path.substring(API.length()));
        if (method.equals("GET") && profile != null) {
            return ok(profile);
        }
        throw new Failure(404, "not_found", "no such resource: " + method + " " + path);
    }

    private Reply token(Map<String, String> form) throws Failure {
        String grant = String.valueOf(form.get("grant_type"));
        if (!account.get("clientId").equals(form.get("client_id"))) {
            throw new Failure(401, "invalid_client", "unknown client_id");
        }
        switch (grant) {
            case "password" -> {
                if (!account.get("clientSecret").equals(form.get("client_secret"))) {
                    throw new Failure(401, "invalid_client", "wrong client_secret");
                }
                if (!account.get("username").equals(form.get("username"))
                        || !account.get("password").equals(form.get("password"))) {
                    throw new Failure(401, "invalid_grant", "wrong username or password");
                }
            }
            case "refresh_token" -> {
                if (!refreshTokens.remove(form.get("refresh_token"))) {
                    throw new Failure(401, "invalid_grant", "unknown or already used refresh token");
                }
            }
            default -> throw new Failure(401, "unsupported_grant_type", "grant_type " + grant + " not supported");
        }
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, System.currentTimeMillis() + expiresIn * 1000);
        refreshTokens.add(refresh);
        JSONObject json = new JSONObject();
        json.put("access_token", access);
        json.put("refresh_token", refresh);
        json.put("expires_in", expiresIn);
        json.put("token_type", "Bearer");
        return ok(json);
    }

    private void checkBearer(String authorization) throws Failure {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            throw new Failure(401, "unauthorized", "missing bearer token");
        }
        String token = authorization.substring("Bearer ".length()).trim();
        Long expiry = accessTokens.get(token);
        if (expiry == null) {
            throw new Failure(401, "unauthorized", "unknown access token");
        }
        if (System.currentTimeMillis() >= expiry) {
            accessTokens.remove(token);
            throw new Failure(401, "unauthorized", "access token expired");
        }
    }

    private JSONObject device(String id) throws Failure {
        JSONObject device = devices.get(id);
        if (device == null) {
            throw new Failure(404, "not_found", "unknown device " + id);
        }
        return device;
    }

    private Reply parametrize(JSONObject device, String body) throws Failure {
        Object datapoints;
        try {
            Object parsed = new JSONParser().parse(body);
            datapoints = parsed instanceof JSONObject json ? json.get("datapoints") : null;
        } catch (ParseException e) {
            throw new Failure(400, "invalid_request", "body is not JSON: " + e);
        }
        if (!(datapoints instanceof JSONObject values) || values.isEmpty()) {
            throw new Failure(400, "invalid_request", "body must be {\"datapoints\": {\"<pointId>\": <value>}}");
        }
        JSONObject state = (JSONObject) ((JSONObject) device.get("state")).get("datapoints");
        for (Map.Entry<String, Object> e : (Set<Map.Entry<String, Object>>) values.entrySet()) {
            if (!state.containsKey(e.getKey())) {
                throw new Failure(400, "invalid_request", "device has no datapoint " + e.getKey());
            }
            Object v = e.getValue();
            if (!(v instanceof Number || v instanceof Boolean || v instanceof String)) {
                throw new Failure(400, "invalid_request", "value of " + e.getKey() + " must be a number, boolean or string");
            }
        }
        for (Map.Entry<String, Object> e : (Set<Map.Entry<String, Object>>) values.entrySet()) {
            ((JSONObject) state.get(e.getKey())).put("value", e.getValue());
        }
        JSONObject json = new JSONObject();
        json.put("id", UUID.randomUUID().toString());
        return ok(json);
    }

    private Reply history(String deviceId, String pointId, Map<String, String> query) throws Failure {
        Instant from = null;
        if (query.get("from") != null) {
            // an unencoded offset like +01:00 arrives as a space after form decoding
            from = parseTime(query.get("from").trim().replace(' ', '+'));
        }
        List<Object> records = new ArrayList<>();
        for (Sample s : history.getOrDefault(deviceId, Map.of()).getOrDefault(pointId, List.of())) {
            if (from == null || s.time().isAfter(from)) {
                records.add(s.json());
            }
        }
        return ok(page(records, offset(query)));
    }

    // ---- helpers ----

    private JSONObject page(List<Object> all, int offset) {
        JSONArray data = new JSONArray();
        data.addAll(all.subList(Math.min(offset, all.size()), Math.min(offset + pageSize, all.size())));
        JSONObject paging = new JSONObject();
        paging.put("limit", (long) pageSize);
        paging.put("total", (long) all.size());
        paging.put("offset", (long) offset);
        JSONObject json = new JSONObject();
        json.put("data", data);
        json.put("paging", paging);
        return json;
    }

    private static int offset(Map<String, String> query) throws Failure {
        try {
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            if (offset < 0) {
                throw new NumberFormatException();
            }
            return offset;
        } catch (NumberFormatException e) {
            throw new Failure(400, "invalid_request", "offset must be a non-negative integer");
        }
    }

    private static Instant parseTime(String text) throws Failure {
        try {
            return OffsetDateTime.parse(text).toInstant();
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Failure(400, "invalid_request", "not an ISO-8601 time with offset: " + text);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static Reply ok(JSONObject json) {
        return new Reply(200, json.toJSONString());
    }

    private static String error(String error, String description) {
        JSONObject json = new JSONObject();
        json.put("error", error);
        json.put("error_description", description);
        return json.toJSONString();
    }
}
