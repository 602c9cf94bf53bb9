// Stand-in for the game's SDK server, push server and Facebook Graph: a small local HTTP server for the start and the tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Local HTTP server speaking the wire protocol of the SDK server (/landing.php, /conversion), the push server (/push/...),
 *  the Facebook Graph (/graph/...) and a few web pages. Started once by {@link #get()}, never stopped. */
public final class StandInServer {
    private static final Set<String> LOGIN_INTERFACES = Set.of("1", "3", "4", "5", "14", "15");
    private static final String[] PAGES = {"news", "agreement", "charge", "install", "faq", "share", "invite"};
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static StandInServer instance;

    private final String base;
    private final String settingsText;
    private JSONObject settingsOverride;

    // Recorded requests and server state; all guarded by "this".
    private final Map<String, List<Map<String, String>>> posts = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();          // platform + "|" + third-party uid -> game uid
    private final Map<String, String> tokens = new HashMap<>();            // sdk token -> game uid
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>(); // push token -> register form
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final List<Map<String, String>> receipts = new ArrayList<>();
    private final List<Map<String, String>> finishes = new ArrayList<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private int nextUid, nextToken, nextAccountId, nextTransNo;
    private volatile boolean down;

    /** Starts the server on first call (127.0.0.1, free port) and sets the system properties sdk.api.url and graph.url. */
    public static synchronized StandInServer get() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty("sdk.api.url", instance.landingUrl());
            System.setProperty("graph.url", instance.base + "/graph");
        }
        return instance;
    }

    private StandInServer() throws IOException {
        settingsText = loadSettings();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        resetCounters();
        // The dispatcher thread inherits the daemon flag of the thread calling start(): start from a daemon thread
        // so the server never keeps the JVM alive.
        Thread starter = new Thread(server::start, "stand-in-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String loadSettings() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("settings.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Path file = Path.of("stubs", "standin", "settings.json");
        if (Files.isRegularFile(file)) return Files.readString(file, StandardCharsets.UTF_8);
        throw new IOException("settings.json found neither on the class path nor at " + file.toAbsolutePath());
    }

    public String baseUrl() { return base; }

    public String landingUrl() { return base + "/landing.php"; }

    public String pushUrl() { return base + "/push"; }

    /** Every form POSTed to path (GET /graph requests included, with their path under "path"), in arrival order. */
    public synchronized List<Map<String, String>> posts(String path) { return copy(posts.get(path)); }

    public synchronized List<Map<String, String>> receipts() { return copy(receipts); }

    public synchronized List<Map<String, String>> finishes() { return copy(finishes); }

    public synchronized List<Map<String, String>> logs() { return copy(logs); }

    public synchronized List<Map<String, String>> messages() { return copy(messages); }

    /** Registered push devices: push token -> the register form. */
    public synchronized Map<String, Map<String, String>> devices() {
        Map<String, Map<String, String>> out = new LinkedHashMap<>();
        devices.forEach((k, v) -> out.put(k, Collections.unmodifiableMap(new LinkedHashMap<>(v))));
        return Collections.unmodifiableMap(out);
    }

    public synchronized int counter(String mid) { return counters.getOrDefault(mid, 0); }

    /** The game uid of the account made for (platform, third-party uid), or null if it never logged in. */
    public synchronized String gameUid(String platform, String uid) { return accounts.get(platform + "|" + uid); }

    /** While down, every request gets a 503 with no body and nothing is recorded: the app sees no reply. */
    public void setDown(boolean down) { this.down = down; }

    /** Clears recorded requests and all state except the settings (and a settings override); the server is up. */
    public synchronized void reset() {
        down = false;
        posts.clear();
        accounts.clear();
        tokens.clear();
        devices.clear();
        messages.clear();
        counters.clear();
        receipts.clear();
        finishes.clear();
        logs.clear();
        resetCounters();
    }

    private void resetCounters() {
        nextUid = 100001;
        nextToken = 1;
        nextAccountId = 1;
        nextTransNo = 1;
    }

    /** The settings sent by interface "7", with "{base}" replaced by the base url; a fresh copy each call. */
    public synchronized JSONObject settings() {
        try {
            return new JSONObject(settingsOverride != null ? settingsOverride.toString()
                    : settingsText.replace("{base}", base));
        } catch (JSONException e) {
            throw new IllegalStateException("bad settings.json", e);
        }
    }

    /** Replaces the settings sent (a copy is kept); null goes back to the settings file. */
    public synchronized void setSettingsOverride(JSONObject override) {
        try {
            settingsOverride = override == null ? null : new JSONObject(override.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- HTTP ----

    private record Reply(int status, String type, String body) {}

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if (post) params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Reply reply;
            try {
                reply = down ? new Reply(503, JSON_TYPE, "") : dispatch(ex.getRequestURI().getPath(), post, params);
            } catch (JSONException | RuntimeException e) {
                reply = new Reply(200, JSON_TYPE, "{\"status\":\"-1\",\"msg\":\"bad request\"}");
            }
            byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private synchronized Reply dispatch(String path, boolean post, Map<String, String> params) throws JSONException {
        if (path.equals("/graph") || path.startsWith("/graph/")) {
            String graphPath = path.substring("/graph".length());
            Map<String, String> rec = new LinkedHashMap<>();
            rec.put("path", graphPath);
            rec.putAll(params);
            record("/graph", rec);
            return new Reply(200, JSON_TYPE, graph(graphPath, params));
        }
        if (post) record(path, params);
        if (path.equals("/landing.php")) return new Reply(200, JSON_TYPE, landing(params));
        if (path.equals("/conversion")) return new Reply(200, JSON_TYPE, ok().put("data", new JSONArray()).toString());
        if (path.startsWith("/push/")) return new Reply(200, JSON_TYPE, push(path.substring("/push/".length()), params));
        String page = path.replaceAll("^/+|/+$", "");
        if (List.of(PAGES).contains(page)) {
            return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + page + "</title></head><body><h1>" + page + "</h1><p>Stand-in " + page + " page.</p></body></html>");
        }
        return new Reply(404, JSON_TYPE, json("status", "-1", "msg", "not found: " + path).toString());
    }

    private String landing(Map<String, String> f) throws JSONException {
        if (f.containsKey("interface")) return sdkInterface(f.get("interface"), f).toString();
        String action = f.getOrDefault("action", "");
        switch (action) {
            case "getTransNo":
                return json("status", "1", "msg", "ok", "transNo", String.format("GPA.%04d", nextTransNo++)).toString();
            case "finish":
                finishes.add(f);
                return ok().toString();
            case "log":
                logs.add(f);
                return ok().toString();
            default:
                return json("status", "-1", "msg", "unknown action").toString();
        }
    }

    private JSONObject sdkInterface(String iface, Map<String, String> f) throws JSONException {
        String uid = f.getOrDefault("uid", ""), token = f.getOrDefault("token", "");
        if (LOGIN_INTERFACES.contains(iface)) {
            if (token.isEmpty()) return json("status", "-1", "msg", "token missing");
            String platform = f.getOrDefault("platform", "");
            String gameUid = accounts.get(platform + "|" + uid);
            if (gameUid == null) {
                gameUid = String.valueOf(nextUid++);
                accounts.put(platform + "|" + uid, gameUid);
            }
            String sdkToken = "sdk" + (nextToken++) + "-" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(sdkToken, gameUid);
            return json("status", "1", "msg", "login ok", "uid", gameUid, "token", sdkToken);
        }
        switch (iface) {
            case "6":
                if (!uid.equals(tokens.get(token))) return json("status", "-2", "msg", "token invalid");
                JSONArray asInfo = settings().optJSONArray("asInfo");
                return json("status", "1", "msg", "token valid", "asInfo", (asInfo == null ? new JSONArray() : asInfo).toString());
            case "7":
                return ok().put("settings", settings());
            case "2":
                return ok().put("id", String.format("g%06d", nextAccountId++));
            case "8":
                if (!uid.equals(tokens.get(token))) return json("status", "-2", "msg", "token invalid");
                return json("status", "1", "msg", "password changed");
            case "9":
                receipts.add(f);
                return ok();
            case "10":
            case "11":
                return ok();
            case "16": {
                JSONArray fbIds = new JSONArray(f.getOrDefault("fbIds", "[]"));
                JSONArray data = new JSONArray();
                for (int i = 0; i < fbIds.length(); i++) {
                    String fbId = fbIds.getString(i);
                    String gameUid = accounts.get("103|" + fbId);
                    if (gameUid != null) data.put(json("uid", gameUid, "gameacc", fbId));
                }
                return ok().put("data", data);
            }
            default:
                return json("status", "-1", "msg", "unknown interface");
        }
    }

    private String push(String op, Map<String, String> f) throws JSONException {
        if (f.getOrDefault("app_id", "").isEmpty()) return json("status", "-1", "msg", "app_id missing").toString();
        String token = f.getOrDefault("token", "");
        switch (op) {
            case "register":
                if (token.isEmpty()) return json("status", "-1", "msg", "token missing").toString();
                devices.put(token, f);
                return ok().toString();
            case "unregister":
                return json("status", devices.remove(token) != null ? "1" : "-1").toString();
            case "send":
                messages.add(f);
                return json("status", "1").toString();
            case "counter": {
                int count = counters.merge(f.getOrDefault("mid", ""), 1, Integer::sum);
                return json("status", "1").put("count", count).toString();
            }
            default:
                return json("status", "-1", "msg", "unknown push call").toString();
        }
    }

    private String graph(String graphPath, Map<String, String> q) throws JSONException {
        // Any non-empty access_token passes, and a missing one gets status 200; the Graph API
        // checks the token and answers a failure with an HTTP error status and an error object
        // carrying a code and type.
        if (q.getOrDefault("access_token", "").isEmpty()) return new JSONObject().put("error", json("message", "no token")).toString();
        JSONObject graph = settings().optJSONObject("graph");
        String key = switch (graphPath.replaceAll("/+$", "")) {
            case "/me/friends" -> "friends";
            case "/me/invitable_friends" -> "invitable";
            default -> null;
        };
        if (key == null) return new JSONObject().put("error", json("message", "unknown graph path " + graphPath)).toString();
        JSONArray data = graph == null ? null : graph.optJSONArray(key);
        // The whole list comes in one reply, without the paging object the Graph API adds to edge
        // results.
        return new JSONObject().put("data", data == null ? new JSONArray() : data).toString();
    }

    // ---- helpers ----

    private void record(String path, Map<String, String> form) {
        posts.computeIfAbsent(path, k -> new ArrayList<>()).add(form);
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        if (list != null) for (Map<String, String> m : list) out.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
        return Collections.unmodifiableList(out);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static JSONObject json(String... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok() throws JSONException { return json("status", "1", "msg", "ok"); }
}
