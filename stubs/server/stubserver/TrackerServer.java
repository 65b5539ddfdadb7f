// Replacement of the Xenotic tracker server and of the IP-geolocation service the app's splash
// screen asks (test code, not shipped with the app). A small HTTP server on loopback that answers
// the app's /api/... calls (see Api), GET /json/ (geolocation), GET /pay/<id> (its own payment
// page) and POST /crash_logger.php, from in-memory state seeded from stubs/server/seed.json
// (-Dtracker.seed=<file> names another). Run alone: see main.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.State.Device;
import stubserver.State.Payment;

public final class TrackerServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    private final Api api;
    private volatile String geoClientAddress;
    private Instant startedAt;

    private TrackerServer(int port, State state) throws IOException {
        this.state = state;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.api = new Api(state, this::baseUrl);
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "tracker-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    // ---- API for tests and the start command -----------------------------------------------

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed file's state. */
    public static TrackerServer start(int port) {
        Path seed = Path.of(System.getProperty("tracker.seed", "stubs/server/seed.json"));
        try {
            Instant now = Instant.now();
            TrackerServer s = new TrackerServer(port, State.load(seed, now));
            s.startedAt = now;
            s.http.start();
            System.err.println("[tracker] serving " + s.baseUrl() + " (seed " + seed.toAbsolutePath() + ")");
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException("tracker server: cannot start (seed " + seed.toAbsolutePath() + ")", e);
        }
    }

    /** The moment the seed's relative times ("minutesAgo", "startMinutesAgo"...) count from. */
    public Instant startedAt() {
        return startedAt;
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS "sent" to this phone (activation code, verification code, new password), or null. */
    public String lastSms(String phone) {
        synchronized (state) {
            return state.lastSms.get(State.phone(phone));
        }
    }

    /** Every command sent to this tracker, oldest first (queries such as "SPEED#" included). */
    public List<String> commands(int deviceId) {
        synchronized (state) {
            Device d = state.devices.get(deviceId);
            return d == null ? List.of() : List.copyOf(d.commands);
        }
    }

    /** What a bank would report: the payment is paid; a paid renewal extends its device. */
    public void markPaid(String id) {
        synchronized (state) {
            api.markPaid(id);
        }
    }

    /** The device's expiry as the API reports it ("yyyy-MM-dd HH:mm:ss", Iran time), or null. */
    public String expireDate(int deviceId) {
        synchronized (state) {
            Device d = state.devices.get(deviceId);
            return d == null ? null : State.ts(d.expireAt);
        }
    }

    /** The tracker reports a fix now (it is then online); returns the position id. */
    public int addPosition(int deviceId, double lat, double lng, int speed) {
        synchronized (state) {
            if (!state.devices.containsKey(deviceId)) throw new IllegalArgumentException("no device " + deviceId);
            return state.addPosition(deviceId, lat, lng, speed, Instant.now()).id;
        }
    }

    /** A tracker registered now to this phone's user, that has sent no position yet; returns its id. */
    public int addDevice(String phone, String name) {
        synchronized (state) {
            Device d = new Device();
            d.id = state.newDeviceId();
            d.userId = state.userByPhone(State.phone(phone)).id;
            d.name = name;
            d.model = "1";
            d.type = "car";
            d.imei = "35889905" + (9_000_000 + d.id);
            d.color = "ff1e88e5";
            d.createdAt = d.updatedAt = Instant.now();
            d.expireAt = d.createdAt.plus(Duration.ofDays(365));
            state.devices.put(d.id, d);
            return d.id;
        }
    }

    /** The tracker's connection to the server comes up or drops (no fix is recorded). */
    public void setConnected(int deviceId, boolean connected) {
        synchronized (state) {
            if (!state.devices.containsKey(deviceId)) throw new IllegalArgumentException("no device " + deviceId);
            state.devices.get(deviceId).connected = connected;
        }
    }

    /** The tracker raises an alarm now (alarmMode as the app knows them, e.g. "06" over speed); returns its id. */
    public int addAlarm(int deviceId, String alarmMode) {
        synchronized (state) {
            if (!state.devices.containsKey(deviceId)) throw new IllegalArgumentException("no device " + deviceId);
            return state.addAlarm(deviceId, alarmMode, Instant.now()).id;
        }
    }

    /** Support answers a ticket (the user's ticket list then flags it); returns the message id. */
    public int supportReply(int ticketId, String message) {
        synchronized (state) {
            State.TicketMsg t = state.tickets.get(ticketId);
            if (t == null) throw new IllegalArgumentException("no ticket " + ticketId);
            State.TicketMsg root = state.tickets.get(t.rootId);
            return state.addTicketMsg(root.id, root.userId, true, root.subject, message, root.priority, Instant.now()).id;
        }
    }

    /** The device's safe zones, oldest first: id, latitude, longitude, radius, fenceName, mode, alarmType, isActive. */
    public List<Map<String, Object>> fences(int deviceId) {
        synchronized (state) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (State.Fence f : state.fences.values())
                if (f.deviceId == deviceId) out.add(Api.fence(f));
            return out;
        }
    }

    /** Support deletes the device's safe zones (the app has no way to); returns how many there were. */
    public int deleteFences(int deviceId) {
        synchronized (state) {
            int before = state.fences.size();
            state.fences.values().removeIf(f -> f.deviceId == deviceId);
            return before - state.fences.size();
        }
    }

    /**
     * The messages of the latest ticket whose subject this is, oldest first: id, ticketId, message,
     * priority, isSupport, isRead; empty when there is none.
     */
    public List<Map<String, Object>> ticket(String subject) {
        synchronized (state) {
            int root = 0;
            for (State.TicketMsg t : state.tickets.values())
                if (t.rootId == t.id && t.subject.equals(subject)) root = t.id;
            List<Map<String, Object>> out = new ArrayList<>();
            for (State.TicketMsg t : state.tickets.values())
                if (root != 0 && t.rootId == root) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", t.id);
                    m.put("ticketId", t.rootId);
                    m.put("message", t.message);
                    m.put("priority", t.priority);
                    m.put("isSupport", t.fromSupport);
                    m.put("isRead", t.read);
                    out.add(m);
                }
            return out;
        }
    }

    /** Publishes a newer app version for the update check. */
    public void publishVersion(int versionCode, String versionName, String whatsNew, boolean force) {
        synchronized (state) {
            State.Version v = new State.Version();
            v.code = versionCode;
            v.name = versionName;
            v.url = "download/xenotic-" + versionName + ".apk";
            v.whatsNew = whatsNew;
            v.force = force;
            state.versions.add(v);
        }
    }

    /** Makes the geolocation lookup see this client address (null: the real one). */
    public void geoClientAddress(String ip) {
        geoClientAddress = ip;
    }

    /** The crash reports POSTed to /crash_logger.php, oldest first. */
    public List<Map<String, String>> crashReports() {
        synchronized (state) {
            return List.copyOf(state.crashReports);
        }
    }

    /**
     * mvn -q test-compile exec:java -Dexec.mainClass=stubserver.TrackerServer -Dexec.classpathScope=test [-Dexec.args=PORT]
     * or: java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar stubserver.TrackerServer [PORT]
     * (from the project root, where stubs/server/seed.json is). Port default 8080.
     */
    public static void main(String[] args) throws InterruptedException {
        TrackerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void exchange(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Api.Reply reply;
        try {
            Map<String, String> form = form(x);
            synchronized (state) {
                if (path.startsWith("/api/") && x.getRequestMethod().equals("POST")) reply = api.handle(path, form);
                else if (path.equals("/json") || path.startsWith("/json/")) reply = geo(x, path);
                else if (path.startsWith("/pay/") && x.getRequestMethod().equals("GET")) reply = payPage(path.substring(5));
                else if (path.equals("/crash_logger.php") && x.getRequestMethod().equals("POST")) reply = crash(form);
                else reply = Api.json(404, Map.of("error", "not_found", "message", x.getRequestMethod() + " " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Api.json(500, Map.of("error", "server_error", "message", String.valueOf(e)));
        }
        System.err.println("[tracker] " + x.getRequestMethod() + " " + path + " -> " + reply.status());
        byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", reply.type());
        if (reply.status() == 204 || body.length == 0) {
            x.sendResponseHeaders(reply.status(), -1);
        } else {
            x.sendResponseHeaders(reply.status(), body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        }
        x.close();
    }

    /** Query parameters plus an application/x-www-form-urlencoded body. */
    private static Map<String, String> form(HttpExchange x) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        parse(x.getRequestURI().getRawQuery(), m);
        try (InputStream in = x.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), m);
        }
        return m;
    }

    private static void parse(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- the geolocation service (ip-api.com style) ----------------------------------------

    /** GET /json/[ip]: {status:"success", country, countryCode, query} from the seed's address table. */
    private Api.Reply geo(HttpExchange x, String path) {
        String ip = path.length() > "/json/".length() ? path.substring("/json/".length()) : null;
        if (ip == null) ip = geoClientAddress;
        if (ip == null) ip = x.getRemoteAddress().getAddress().getHostAddress();
        Map<String, Object> m = new LinkedHashMap<>();
        long v = ip.matches("\\d{1,3}(\\.\\d{1,3}){3}") ? State.ipv4(ip) : -1;
        for (State.IpRange r : state.ipRanges)
            if (v >= r.start && v <= r.end) {
                m.put("status", "success");
                m.put("country", r.country);
                m.put("countryCode", r.countryCode);
                m.put("query", ip);
                return Api.json(200, m);
            }
        m.put("status", "fail");
        m.put("message", "no data for this address");
        m.put("query", ip);
        return Api.json(200, m);
    }

    // ---- the payment page ------------------------------------------------------------------

    /** The page the app's payment link opens: what is paid for, its state, the link back to the app. */
    private Api.Reply payPage(String id) {
        Payment p = state.payments.get(id);
        if (p == null) return new Api.Reply(404, "text/html; charset=utf-8", "<html><body><h1>Unknown payment</h1></body></html>");
        String what = p.kind.equals("renew")
                ? "Renewal of device " + p.deviceId + " (" + state.devices.get(p.deviceId).name + "), price " + p.priceId
                : "SIM recharge " + p.operator + " " + p.phone;
        String status = p.paid ? "1000" : "-1";
        String back = "xenotic://payment?status=" + status + "&authority=" + p.id;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Xenotic payment " + p.id + "</title></head><body>"
                + "<h1>Xenotic payment</h1><p id=\"what\">" + esc(what) + "</p>"
                + "<p>Amount: <span id=\"amount\">" + p.amount + "</span> &middot; bank " + esc(state.banks.get(p.bank)) + "</p>"
                + "<p>Status: <b id=\"status\">" + (p.paid ? "PAID" : "UNPAID") + "</b></p>"
                + "<p><a id=\"return\" href=\"" + esc(back) + "\">Return to Xenotic</a></p></body></html>";
        return new Api.Reply(200, "text/html; charset=utf-8", html);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- crash reports ---------------------------------------------------------------------

    private Api.Reply crash(Map<String, String> form) {
        Map<String, String> report = new LinkedHashMap<>(form);
        report.put("received_at", State.ts(Instant.now()));
        state.crashReports.add(report);
        System.err.println("[tracker] crash report: " + report);
        return Api.text(200, "ok");
    }
}
