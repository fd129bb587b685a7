// Stand-in for the remote detection backend (an HTTPS service not available here): a small HTTP
// server on 127.0.0.1 answering the /api/v1/ paths the plug-in calls. Probabilities come from the
// windows it receives (rule at the top of Scores); today's counts, dossiers and inter-server events
// come from what it stored; the preset comes from a file; the newest release is the highest plug-in
// version any request named. Dossier scope is not told apart: a GET names no server.
package standin.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.yaml.snakeyaml.Yaml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

public final class BackendStandIn {

    private static final String ROOT = "/api/v1/";
    private static final long DAY = 86_400_000L;
    /** A session heard from within this time counts as live for the duplicate-name warning. */
    private static final long LIVE_MILLIS = 120_000L;

    private final HttpServer server;
    private final ExecutorService workers;
    private final String key;
    private final Path preset;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    /** Stored alert, punish and suppress events, oldest first; guarded by this. */
    private final List<Map<String, Object>> events = new ArrayList<>();
    private String newestVersion = "";
    private LocalDate day = LocalDate.now();
    private long predictsToday;

    private static final class Session {
        final String id;
        final String serverName;
        final String origin;
        final boolean interServer;
        volatile long lastSeen;
        int cursor;

        Session(String id, String serverName, String origin, boolean interServer, long now, int cursor) {
            this.id = id;
            this.serverName = serverName;
            this.origin = origin;
            this.interServer = interServer;
            this.lastSeen = now;
            this.cursor = cursor;
        }
    }

    private record Reply(int status, String type, String text) {
    }

    private BackendStandIn(int port, String key, Path preset) throws IOException {
        this.key = key;
        this.preset = preset;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.workers = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(workers);
        server.createContext(ROOT, this::handle);
    }

    public static void main(String[] args) {
        int port = 0;
        String key = null;
        Path preset = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--key" -> key = args[i + 1];
                case "--preset" -> preset = Path.of(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (key == null) {
            System.err.println("usage: BackendStandIn --key KEY [--port N] [--preset FILE]");
            System.exit(2);
        }
        System.out.println("[backend] listening on http://127.0.0.1:" + start(port, key, preset).port());
    }

    public static BackendStandIn start(int port, String key, Path presetOrNull) {
        try {
            BackendStandIn standIn = new BackendStandIn(port, key, presetOrNull);
            standIn.server.start();
            return standIn;
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        workers.shutdownNow();
    }

    /** A fresh stand-in (no sessions, no events) started on this one's port with its key and preset;
     * its ids go on from this one's, so no session id repeats. */
    public BackendStandIn fresh() {
        BackendStandIn next = start(port(), key, preset);
        next.ids.set(ids.get());
        return next;
    }

    public String key() {
        return key;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Reply reply;
            try {
                String path = exchange.getRequestURI().getPath().substring(ROOT.length());
                Headers headers = exchange.getRequestHeaders();
                remember(headers.getFirst("X-MLSAC-Plugin-Version"));
                reply = exchange.getRequestMethod().equals("POST")
                        ? post(path, body(exchange), headers)
                        : get(path, query(exchange.getRequestURI().getRawQuery()), headers);
            } catch (IllegalArgumentException | ClassCastException bad) {
                reply = json(400, error("BAD_REQUEST"));
            }
            byte[] bytes = reply.text().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private Reply post(String path, Map<String, Object> body, Headers headers) {
        remember(text(body, "pluginVersion"));
        if (path.equals("init")) {
            return init(body);
        }
        if (!key.equals(headers.getFirst("X-API-Key"))) {
            return json(401, error("INVALID_API_KEY"));
        }
        if (path.equals("stats/today")) {
            return today();
        }
        if (path.equals("flare")) {
            double probability = Scores.flare(Base64.getDecoder().decode(text(body, "grid")), (int) number(body, "C"));
            return json(200, map("success", true, "probability", probability, "kind", text(body, "kind"),
                    "model", "flare"));
        }
        Session session = sessions.get(text(body, "sessionId"));
        if (session == null) {
            return json(409, map("reinit", true, "error", error("SESSION_UNKNOWN").get("error")));
        }
        session.lastSeen = System.currentTimeMillis();
        return switch (path) {
            case "heartbeat" -> json(200, warned(session, map("success", true)));
            case "online", "events/poll" -> json(200, warned(session,
                    map("success", true, "data", map("interserverEvents", pending(session)))));
            case "events" -> store(session, body);
            case "predict-stream" -> predict(body);
            default -> json(404, error("NOT_FOUND"));
        };
    }

    private Reply init(Map<String, Object> body) {
        if (!key.equals(text(body, "apiKey"))) {
            System.out.println("[backend] refused an init with a wrong API key");
            return json(401, error("INVALID_API_KEY"));
        }
        long now = System.currentTimeMillis();
        Session session;
        synchronized (this) {
            session = new Session("s" + ids.incrementAndGet(), text(body, "serverName"),
                    text(body, "serverIp") + ":" + text(body, "serverPort"),
                    Boolean.TRUE.equals(body.get("interServer")), now, events.size());
        }
        sessions.put(session.id, session);
        System.out.println("[backend] session " + session.id + " opened for server " + session.serverName);
        return json(200, warned(session, map("success", true, "sessionId", session.id)));
    }

    /** Adds the duplicate-name warning when another live server uses the same name. */
    private Map<String, Object> warned(Session session, Map<String, Object> reply) {
        long now = System.currentTimeMillis();
        boolean shared = sessions.values().stream().anyMatch(other -> now - other.lastSeen < LIVE_MILLIS
                && other.serverName.equalsIgnoreCase(session.serverName) && !other.origin.equals(session.origin));
        if (shared) {
            reply.put("warnings", map("duplicateServerName", map("active", true)));
        }
        return reply;
    }

    /** Events other inter-server servers stored since this session last asked. */
    private synchronized List<Object> pending(Session session) {
        List<Object> out = new ArrayList<>();
        for (; session.cursor < events.size(); session.cursor++) {
            Map<String, Object> event = events.get(session.cursor);
            if (session.interServer && Boolean.TRUE.equals(event.get("interServer"))
                    && !session.origin.equals(event.get("origin"))) {
                out.add(map("id", event.get("id"), "type", event.get("type"), "model", event.get("model"),
                        "action", event.get("action"), "serverName", event.get("serverName"),
                        "playerName", event.get("playerName"), "probability", event.get("probability"),
                        "buffer", event.get("buffer"), "violationLevel", event.get("violationLevel")));
            }
        }
        return out;
    }

    private Reply store(Session session, Map<String, Object> body) {
        String type = text(body, "type");
        if (!Set.of("alert", "punish", "suppress").contains(type)) {
            return json(400, error("UNKNOWN_EVENT_TYPE"));
        }
        Map<String, Object> event = new LinkedHashMap<>(body);
        event.put("id", "e" + ids.incrementAndGet());
        event.put("t", (double) System.currentTimeMillis());
        event.put("origin", session.origin);
        event.put("interServer", session.interServer);
        synchronized (this) {
            events.add(event);
        }
        System.out.println("[backend] stored " + type + " event for " + text(body, "playerName")
                + " from " + session.serverName);
        return json(200, warned(session, map("success", true)));
    }

    private Reply predict(Map<String, Object> body) {
        synchronized (this) {
            rollDay();
            predictsToday++;
        }
        Map<String, Double> scores = Scores.predict(Base64.getDecoder().decode(text(body, "playerData")));
        if (scores == null) {
            return json(400, error("UNREADABLE_WINDOW"));
        }
        StringBuilder lines = new StringBuilder();
        scores.forEach((model, probability) ->
                lines.append(Json.write(map("model", model, "probability", probability))).append('\n'));
        return new Reply(200, "application/x-ndjson", lines.append("{\"type\":\"done\"}\n").toString());
    }

    private synchronized Reply today() {
        rollDay();
        long detections = events.stream()
                .filter(e -> e.get("type").equals("alert") && dateOf(e).equals(day)).count();
        return json(200, map("success", true, "date", day.toString(), "requests", map("used", predictsToday),
                "detections", detections));
    }

    private void rollDay() {
        if (!LocalDate.now().equals(day)) {
            day = LocalDate.now();
            predictsToday = 0;
        }
    }

    private Reply get(String path, Map<String, String> query, Headers headers) {
        if (path.equals("plugin/update")) {
            String version = query.getOrDefault("version", "");
            remember(version);
            String newest;
            synchronized (this) {
                newest = newestVersion;
            }
            return json(200, map("success", true, "data",
                    map("updateAvailable", compare(newest, version) > 0, "version", newest)));
        }
        if (!key.equals(headers.getFirst("X-API-Key"))) {
            return json(401, error("INVALID_API_KEY"));
        }
        if (path.equals("plugin/config")) {
            return json(200, map("success", true, "data", presetData(query.get("preset"))));
        }
        if (!path.startsWith("plugin/dossier/")) {
            return json(404, error("NOT_FOUND"));
        }
        String kind = path.substring("plugin/dossier/".length());
        String player = query.getOrDefault("player", "");
        if (!kind.equals("kicks") && player.isBlank()) {
            return json(400, error("INVALID_PLAYER"));
        }
        List<Map<String, Object>> all;
        synchronized (this) {
            all = new ArrayList<>(events);
        }
        Map<String, Object> data = switch (kind) {
            case "profile" -> profile(player, all, Integer.parseInt(query.getOrDefault("latest", "5")));
            case "kicks" -> kicks(all, query);
            case "history" -> history(player, all, query);
            default -> null;
        };
        return data == null ? json(404, error("NOT_FOUND")) : json(200, map("success", true, "data", data));
    }

    private Map<String, Object> presetData(String wanted) {
        if (preset == null) {
            return map("reason", "NO_PRESET");
        }
        String name = preset.getFileName().toString().replaceFirst("\\.[^.]*$", "");
        if (wanted != null && !wanted.isEmpty() && !wanted.equals(name)) {
            return map("reason", "PRESET_NOT_FOUND");
        }
        try {
            byte[] bytes = Files.readAllBytes(preset);
            Object config = new Yaml().load(new String(bytes, StandardCharsets.UTF_8));
            if (!(config instanceof Map)) {
                return map("reason", "PRESET_INVALID");
            }
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)).substring(0, 32);
            return map("preset", name, "hash", hash, "config", config);
        } catch (IOException | RuntimeException | NoSuchAlgorithmException unreadable) {
            return map("reason", "PRESET_INVALID");
        }
    }

    private static Map<String, Object> profile(String player, List<Map<String, Object>> all, int latest) {
        List<Map<String, Object>> mine = newestFirst(all, e -> player.equalsIgnoreCase(text(e, "playerName")));
        List<Map<String, Object>> alerts = newestFirst(mine, e -> e.get("type").equals("alert"));
        List<Map<String, Object>> punishments = newestFirst(mine, e -> e.get("type").equals("punish"));
        List<Map<String, Object>> suppressions = newestFirst(mine, e -> e.get("type").equals("suppress"));
        long now = System.currentTimeMillis();
        Map<String, Map<String, Object>> models = new TreeMap<>();
        double max = 0;
        double sum = 0;
        for (Map<String, Object> alert : alerts) {
            double p = number(alert, "probability");
            max = Math.max(max, p);
            sum += p;
            Map<String, Object> model = models.computeIfAbsent(text(alert, "model"), m -> map("model", m, "count", 0, "max", 0.0));
            model.put("count", ((Number) model.get("count")).intValue() + 1);
            model.put("max", Math.max((double) model.get("max"), p));
        }
        Map<String, Object> detections = map("total", alerts.size(),
                "day", alerts.stream().filter(e -> number(e, "t") > now - DAY).count(),
                "week", alerts.stream().filter(e -> number(e, "t") > now - 7 * DAY).count(),
                "max", max, "avg", alerts.isEmpty() ? 0 : sum / alerts.size(), "models", new ArrayList<>(models.values()));
        Map<String, Object> punished = map("total", punishments.size(),
                "kicks", punishments.stream().filter(e -> "kick".equals(e.get("action"))).count(),
                "bans", punishments.stream().filter(e -> "ban".equals(e.get("action"))).count());
        Map<String, Object> data = map("player", mine.isEmpty() ? player : text(mine.get(0), "playerName"),
                "known", !mine.isEmpty(), "detections", detections, "punishments", punished,
                "suppressions", map("total", suppressions.size(), "latest", entries(suppressions, latest)),
                "latest", entries(alerts, latest));
        if (!mine.isEmpty()) {
            data.put("firstSeen", mine.get(mine.size() - 1).get("t"));
            data.put("lastSeen", mine.get(0).get("t"));
        }
        if (!alerts.isEmpty()) {
            detections.put("lastAt", alerts.get(0).get("t"));
        }
        if (!punishments.isEmpty()) {
            punished.put("last", entry(punishments.get(0)));
        }
        return data;
    }

    private static Map<String, Object> kicks(List<Map<String, Object>> all, Map<String, String> query) {
        long since = System.currentTimeMillis() - Long.parseLong(query.getOrDefault("days", "7")) * DAY;
        boolean bans = "1".equals(query.get("bans"));
        List<Map<String, Object>> rows = newestFirst(all, e -> e.get("type").equals("punish") && number(e, "t") >= since
                && ("kick".equals(e.get("action")) || bans && "ban".equals(e.get("action"))));
        List<Object> entries = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            String player = text(row, "playerName");
            entries.add(map("player", player, "t", row.get("t"), "action", row.get("action"), "model", row.get("model"),
                    "p", row.get("probability"),
                    "kicks", rows.stream().filter(e -> player.equals(text(e, "playerName")) && "kick".equals(e.get("action"))).count(),
                    "bans", rows.stream().filter(e -> player.equals(text(e, "playerName")) && "ban".equals(e.get("action"))).count()));
        }
        return page(map(), entries, query);
    }

    private static Map<String, Object> history(String player, List<Map<String, Object>> all, Map<String, String> query) {
        Set<String> kinds = Set.of(query.getOrDefault("kinds", "punish").split(","));
        List<Map<String, Object>> rows = newestFirst(all, e -> player.equalsIgnoreCase(text(e, "playerName"))
                && kinds.contains(kindOf(e)));
        return page(map("player", player), entries(rows, rows.size()), query);
    }

    private static Map<String, Object> page(Map<String, Object> data, List<Object> entries, Map<String, String> query) {
        int size = Math.clamp(Integer.parseInt(query.getOrDefault("size", "45")), 1, 45);
        int page = Math.max(0, Integer.parseInt(query.getOrDefault("page", "0")));
        int from = Math.min(entries.size(), page * size);
        int to = Math.min(entries.size(), from + size);
        data.putAll(map("page", page, "pages", (entries.size() + size - 1) / size, "total", entries.size(),
                "hasMore", to < entries.size(), "entries", entries.subList(from, to)));
        return data;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> events, Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> out = new ArrayList<>(events.stream().filter(keep).toList());
        out.sort((a, b) -> Double.compare(number(b, "t"), number(a, "t")));
        return out;
    }

    private static List<Object> entries(List<Map<String, Object>> events, int count) {
        return new ArrayList<>(events.stream().limit(Math.max(0, count)).map(BackendStandIn::entry).toList());
    }

    private static Map<String, Object> entry(Map<String, Object> event) {
        return map("t", event.get("t"), "action", event.get("action"), "model", event.get("model"),
                "p", event.get("probability"), "trigger", event.get("trigger"),
                "level", event.get(event.get("type").equals("suppress") ? "level" : "violationLevel"),
                "buffer", event.get("buffer"), "actions", event.get("actions"), "kind", kindOf(event));
    }

    private static String kindOf(Map<String, Object> event) {
        return switch ((String) event.get("type")) {
            case "alert" -> "detection";
            case "suppress" -> "suppression";
            default -> "punish";
        };
    }

    private static LocalDate dateOf(Map<String, Object> event) {
        return LocalDate.ofInstant(Instant.ofEpochMilli((long) number(event, "t")), ZoneId.systemDefault());
    }

    /** Keeps the highest plug-in version seen, the stand-in's newest release. */
    private synchronized void remember(String version) {
        if (version != null && !version.isBlank() && compare(version, newestVersion) > 0) {
            newestVersion = version;
        }
    }

    /** Compares versions by their runs of digits, e.g. 1.10.0 > 1.9.3. */
    private static int compare(String a, String b) {
        String[] x = a.replaceAll("^\\D+", "").split("\\D+");
        String[] y = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) {
                return Long.compare(u, v);
            }
        }
        return 0;
    }

    private static String text(Map<String, Object> map, String name) {
        Object value = map.get(name);
        return value == null ? "" : value instanceof Double d && d == Math.rint(d) ? Long.toString(d.longValue()) : value.toString();
    }

    private static double number(Map<String, Object> map, String name) {
        return map.get(name) instanceof Number n ? n.doubleValue() : 0;
    }

    private static Map<String, Object> error(String code) {
        return map("success", false, "error", map("code", code));
    }

    /** An insertion-ordered, mutable map of name-value pairs; null values are left out. */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                out.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return out;
    }

    private static Reply json(int status, Map<String, Object> body) {
        return new Reply(status, "application/json", Json.write(body));
    }
}
