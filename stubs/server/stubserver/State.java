// Part of the replacement of the Xenotic tracker server (test code, not shipped with the app):
// the server's in-memory state (users, devices, positions, alarms, fences, tickets, news,
// prices, payments, app versions, the geolocation table), seeded from stubs/server/seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

final class State {
    /** The server keeps Iran time: every "yyyy-MM-dd HH:mm:ss" it writes or reads is in this zone. */
    static final ZoneId ZONE = ZoneId.of("Asia/Tehran");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        int id;
        String firstName, lastName, email, phone, passwordHash, lang = "fa";
        boolean active;
        String activationCode;              // pending account activation
        String pendingPhone, pendingCode;   // pending phone change (editUser answered 201)
        Instant createdAt;
    }

    static final class Device {
        int id, userId;
        String name, model, type, imei, phone, plate, owner, ownerPhone, ownerCellPhone, color, ip, port;
        Instant expireAt, firstConnection, createdAt, updatedAt, lastEmergencyRenew;
        boolean connected;
        final List<String> commands = new ArrayList<>();            // every command sent to the tracker
        final Map<String, String> settings = new HashMap<>();       // setting -> last command that set it
        final Map<Integer, Boolean> alarmSettings = new HashMap<>(); // alarm type id -> notify
    }

    static final class Position {
        int id, deviceId, speed, heading;
        double lat, lng;
        Instant at;
    }

    static final class Alarm {
        int id, deviceId, speed, heading;
        double lat, lng;
        String mode;
        Instant at;
    }

    static final class Fence {
        int id, deviceId, radius, alarmType, active = 1;
        String latitude, longitude, name, mode;
    }

    /** One message of a support ticket; the first message of a thread is its root (rootId == id). */
    static final class TicketMsg {
        int id, rootId, userId, priority, statusId = 1;
        boolean fromSupport, read;
        String subject, message;
        Instant createdAt, updatedAt;
    }

    static final class News {
        int id;
        String subject, text;
        Instant at;
    }

    static final class Price {
        int id;
        String name, time, type, brand;
        long price, tax;
    }

    static final class Payment {
        String id, kind, operator, phone;
        int userId, bank;
        Integer deviceId, priceId;
        long amount;
        boolean paid;
        Instant createdAt, paidAt;
    }

    static final class Version {
        int code;
        String name, url, whatsNew;
        boolean force, test;
    }

    static final class IpRange {
        long start, end;
        String countryCode, country;
    }

    static final class Stock {
        String imei, model;
        int days;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Device> devices = new LinkedHashMap<>();
    final List<Position> positions = new ArrayList<>();   // ascending id, which is also time order per device
    final List<Alarm> alarms = new ArrayList<>();
    final Map<Integer, Fence> fences = new LinkedHashMap<>();
    final Map<Integer, TicketMsg> tickets = new LinkedHashMap<>();
    final List<News> news = new ArrayList<>();
    final Map<Integer, String> banks = new LinkedHashMap<>();
    final List<Price> prices = new ArrayList<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final List<Version> versions = new ArrayList<>();
    final List<IpRange> ipRanges = new ArrayList<>();
    final List<Stock> stock = new ArrayList<>();
    final Map<Integer, String[]> alarmTypes = new LinkedHashMap<>(); // id -> {fa, en}
    final Map<String, String> lastSms = new HashMap<>();
    final List<Map<String, String>> crashReports = new ArrayList<>();

    int playBackMonthCount = 3, playBackMaxWeek = 7, emergencyRenewDays = 7, freeSupportDays = 365;
    double[] defaultPosition = {32.4279, 53.6880};
    private int nextUser = 1, nextDevice = 1, nextPosition = 1, nextAlarm = 1, nextFence = 1, nextTicket = 1, nextNews = 1;
    private int nextPayment = 1;

    // ---- ids -------------------------------------------------------------------------------

    int newUserId() { return nextUser++; }
    int newDeviceId() { return nextDevice++; }
    int newFenceId() { return nextFence++; }
    int newTicketId() { return nextTicket++; }

    String newPaymentId() {
        // looks like an IPG authority: 36 characters, unique
        return String.format(Locale.ROOT, "A%035d", (long) nextPayment++ * 1_000_003L + RANDOM.nextInt(1_000_000));
    }

    String newToken(int userId) {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format(Locale.ROOT, "%02x", x));
        tokens.put(s.toString(), userId);
        return s.toString();
    }

    static String code(int digits) {
        StringBuilder s = new StringBuilder();
        s.append(1 + RANDOM.nextInt(9));
        while (s.length() < digits) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    // ---- lookups ---------------------------------------------------------------------------

    User userByPhone(String phone) {
        if (phone == null) return null;
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    Device deviceByImei(String imei) {
        for (Device d : devices.values()) if (d.imei.equals(imei)) return d;
        return null;
    }

    List<Device> devicesOf(int userId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) if (d.userId == userId) list.add(d);
        return list;
    }

    List<Position> positionsOf(int deviceId) {
        List<Position> list = new ArrayList<>();
        for (Position p : positions) if (p.deviceId == deviceId) list.add(p);
        return list;
    }

    Position lastPosition(int deviceId) {
        for (int i = positions.size() - 1; i >= 0; i--) if (positions.get(i).deviceId == deviceId) return positions.get(i);
        return null;
    }

    /** The recorded position of the device closest in time to t (null when it has none). */
    Position positionAt(int deviceId, Instant t) {
        Position best = null;
        for (Position p : positions)
            if (p.deviceId == deviceId && (best == null
                    || Duration.between(p.at, t).abs().compareTo(Duration.between(best.at, t).abs()) < 0)) best = p;
        return best;
    }

    /** Newest first. */
    List<Alarm> alarmsOf(int deviceId) {
        List<Alarm> list = new ArrayList<>();
        for (int i = alarms.size() - 1; i >= 0; i--) if (alarms.get(i).deviceId == deviceId) list.add(alarms.get(i));
        list.sort((a, b) -> b.at.compareTo(a.at) != 0 ? b.at.compareTo(a.at) : b.id - a.id);
        return list;
    }

    Price price(int id) {
        for (Price p : prices) if (p.id == id) return p;
        return null;
    }

    // ---- changes ---------------------------------------------------------------------------

    /** A fix reported by the tracker: it is now connected (and, the first time, starts its record). */
    Position addPosition(int deviceId, double lat, double lng, int speed, Instant at) {
        Position prev = lastPosition(deviceId);
        Position p = new Position();
        p.id = nextPosition++;
        p.deviceId = deviceId;
        p.lat = lat;
        p.lng = lng;
        p.speed = Math.max(0, speed);
        p.at = at;
        p.heading = prev == null ? 0 : bearing(prev.lat, prev.lng, lat, lng);
        positions.add(p);
        Device d = devices.get(deviceId);
        if (d != null) {
            d.connected = true;
            if (d.firstConnection == null) d.firstConnection = at;
        }
        return p;
    }

    Alarm addAlarm(int deviceId, String mode, Instant at) {
        Position p = positionAt(deviceId, at);
        Alarm a = new Alarm();
        a.id = nextAlarm++;
        a.deviceId = deviceId;
        a.mode = mode;
        a.at = at;
        a.lat = p == null ? defaultPosition[0] : p.lat;
        a.lng = p == null ? defaultPosition[1] : p.lng;
        a.speed = p == null ? 0 : p.speed;
        a.heading = p == null ? 0 : p.heading;
        alarms.add(a);
        return a;
    }

    TicketMsg addTicketMsg(int rootId, int userId, boolean fromSupport, String subject, String message, int priority, Instant at) {
        TicketMsg m = new TicketMsg();
        m.id = newTicketId();
        m.rootId = rootId == 0 ? m.id : rootId;
        m.userId = userId;
        m.fromSupport = fromSupport;
        m.subject = subject;
        m.message = message;
        m.priority = priority;
        m.read = !fromSupport;
        m.createdAt = m.updatedAt = at;
        tickets.put(m.id, m);
        TicketMsg root = tickets.get(m.rootId);
        if (root != m) {
            root.updatedAt = at;
            if (fromSupport) root.statusId = 2; // answered
            else root.statusId = 1;             // waiting for support
        }
        return m;
    }

    void sms(String phone, String text) {
        lastSms.put(phone, text);
        System.err.println("[tracker] SMS to " + phone + ": " + text);
    }

    // ---- helpers ---------------------------------------------------------------------------

    static String ts(Instant t) {
        return t == null ? null : LocalDateTime.ofInstant(t, ZONE).format(TS);
    }

    static boolean expired(Device d, Instant now) {
        return d.expireAt == null || !d.expireAt.isAfter(now);
    }

    static String hash(String password) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(("xenotic:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte b : h) s.append(String.format(Locale.ROOT, "%02x", b));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Phone numbers as the server keeps them: ASCII digits, Iranian national form (09...). */
    static String phone(String s) {
        if (s == null) return null;
        StringBuilder b = new StringBuilder();
        for (char c : s.trim().toCharArray()) {
            if (c >= '\u06f0' && c <= '\u06f9') b.append((char) ('0' + c - '\u06f0'));
            else if (c >= '\u0660' && c <= '\u0669') b.append((char) ('0' + c - '\u0660'));
            else if (c >= '0' && c <= '9' || c == '+') b.append(c);
        }
        String p = b.toString();
        if (p.startsWith("+98")) p = "0" + p.substring(3);
        else if (p.startsWith("0098")) p = "0" + p.substring(4);
        else if (p.length() == 10 && p.startsWith("9")) p = "0" + p;
        return p.isEmpty() ? null : p;
    }

    static int bearing(double lat1, double lng1, double lat2, double lng2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(f2), x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    static long ipv4(String ip) {
        String[] p = ip.split("\\.");
        if (p.length != 4) return -1;
        long v = 0;
        for (String s : p) {
            int n = Integer.parseInt(s);
            if (n < 0 || n > 255) return -1;
            v = v << 8 | n;
        }
        return v;
    }

    // ---- seed ------------------------------------------------------------------------------

    /** Reads the seed file; relative times in it ("minutesAgo", "expiresInDays"...) count from now. */
    static State load(Path file, Instant now) throws IOException {
        JsonObject j = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        State s = new State();
        s.playBackMonthCount = j.get("playBackMonthCount").getAsInt();
        s.playBackMaxWeek = j.get("playBackMaxWeek").getAsInt();
        s.emergencyRenewDays = j.get("emergencyRenewDays").getAsInt();
        s.freeSupportDays = j.get("freeSupportDays").getAsInt();
        JsonArray dp = j.getAsJsonArray("defaultPosition");
        s.defaultPosition = new double[]{dp.get(0).getAsDouble(), dp.get(1).getAsDouble()};
        LocalDate today = LocalDate.now(ZONE);

        for (JsonElement e : j.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.firstName = str(o, "firstName");
            u.lastName = str(o, "lastName");
            u.email = str(o, "email");
            u.phone = phone(str(o, "phone"));
            u.passwordHash = hash(str(o, "password"));
            u.lang = str(o, "lang");
            u.active = o.get("active").getAsBoolean();
            u.createdAt = now.minus(Duration.ofDays(o.get("createdDaysAgo").getAsInt()));
            if (!u.active) u.activationCode = code(6);
            s.users.put(u.id, u);
            s.nextUser = Math.max(s.nextUser, u.id + 1);
        }
        for (JsonElement e : j.getAsJsonArray("devices")) {
            JsonObject o = e.getAsJsonObject();
            Device d = new Device();
            d.id = o.get("id").getAsInt();
            d.userId = o.get("user").getAsInt();
            d.name = str(o, "name");
            d.model = str(o, "model");
            d.type = str(o, "type");
            d.imei = str(o, "imei");
            d.phone = str(o, "phone");
            d.plate = str(o, "plate");
            d.owner = str(o, "owner");
            d.ownerPhone = str(o, "ownerPhone");
            d.ownerCellPhone = str(o, "ownerCellPhone");
            d.color = str(o, "color");
            d.ip = str(o, "ip");
            d.port = str(o, "port");
            d.connected = o.get("connected").getAsBoolean();
            d.expireAt = today.plusDays(o.get("expiresInDays").getAsInt()).atTime(LocalTime.of(23, 59, 59)).atZone(ZONE).toInstant();
            d.createdAt = d.updatedAt = now.minus(Duration.ofDays(o.get("createdDaysAgo").getAsInt()));
            d.firstConnection = d.createdAt; // seeded trackers were installed when registered
            s.devices.put(d.id, d);
            s.nextDevice = Math.max(s.nextDevice, d.id + 1);
        }
        for (JsonElement e : j.getAsJsonArray("stock")) {
            JsonObject o = e.getAsJsonObject();
            Stock t = new Stock();
            t.imei = str(o, "imei");
            t.model = str(o, "model");
            t.days = o.get("days").getAsInt();
            s.stock.add(t);
        }
        // trips -> positions, in time order so that ids grow with time
        List<double[]> fixes = new ArrayList<>(); // {device, lat, lng, speed, epochSecond}
        for (JsonElement e : j.getAsJsonArray("trips")) {
            JsonObject o = e.getAsJsonObject();
            int device = o.get("device").getAsInt();
            Instant start = now.minus(Duration.ofMinutes(o.get("startMinutesAgo").getAsInt()));
            int step = o.get("intervalSeconds").getAsInt(), i = 0;
            for (JsonElement p : o.getAsJsonArray("points")) {
                JsonArray a = p.getAsJsonArray();
                fixes.add(new double[]{device, a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsInt(),
                        start.plusSeconds((long) step * i++).getEpochSecond()});
            }
        }
        fixes.sort((a, b) -> Double.compare(a[4], b[4]));
        for (double[] f : fixes) {
            Device d = s.devices.get((int) f[0]);
            boolean wasConnected = d.connected;
            s.addPosition((int) f[0], f[1], f[2], (int) f[3], Instant.ofEpochSecond((long) f[4]));
            d.connected = wasConnected; // the seed says which trackers are online now
        }
        for (JsonElement e : j.getAsJsonArray("alarms")) {
            JsonObject o = e.getAsJsonObject();
            s.addAlarm(o.get("device").getAsInt(), str(o, "mode"), now.minus(Duration.ofMinutes(o.get("minutesAgo").getAsInt())));
        }
        for (JsonElement e : j.getAsJsonArray("alarmTypes")) {
            JsonObject o = e.getAsJsonObject();
            s.alarmTypes.put(o.get("id").getAsInt(), new String[]{str(o, "fa"), str(o, "en")});
        }
        for (JsonElement e : j.getAsJsonArray("fences")) {
            JsonObject o = e.getAsJsonObject();
            Fence f = new Fence();
            f.id = s.newFenceId();
            f.deviceId = o.get("device").getAsInt();
            f.name = str(o, "name");
            f.latitude = str(o, "latitude");
            f.longitude = str(o, "longitude");
            f.radius = o.get("radius").getAsInt();
            f.mode = str(o, "mode");
            f.alarmType = o.get("alarmType").getAsInt();
            f.active = o.get("active").getAsInt();
            s.fences.put(f.id, f);
        }
        for (JsonElement e : j.getAsJsonArray("tickets")) {
            JsonObject o = e.getAsJsonObject();
            int user = o.get("user").getAsInt(), root = 0;
            for (JsonElement m : o.getAsJsonArray("messages")) {
                JsonObject mo = m.getAsJsonObject();
                TicketMsg t = s.addTicketMsg(root, user, mo.get("support").getAsBoolean(), str(o, "subject"), str(mo, "text"),
                        o.get("priority").getAsInt(), now.minus(Duration.ofMinutes(mo.get("minutesAgo").getAsInt())));
                if (root == 0) root = t.id;
            }
        }
        for (JsonElement e : j.getAsJsonArray("news")) {
            JsonObject o = e.getAsJsonObject();
            News n = new News();
            n.id = s.nextNews++;
            n.subject = str(o, "subject");
            n.text = str(o, "text");
            n.at = now.minus(Duration.ofDays(o.get("daysAgo").getAsInt()));
            s.news.add(n);
        }
        for (JsonElement e : j.getAsJsonArray("banks")) {
            JsonObject o = e.getAsJsonObject();
            s.banks.put(o.get("id").getAsInt(), str(o, "name"));
        }
        for (JsonElement e : j.getAsJsonArray("renewPrices")) {
            JsonObject o = e.getAsJsonObject();
            Price p = new Price();
            p.id = o.get("id").getAsInt();
            p.name = str(o, "name");
            p.time = str(o, "time");
            p.type = str(o, "type");
            p.brand = str(o, "brand");
            p.price = o.get("price").getAsLong();
            p.tax = o.get("tax").getAsLong();
            s.prices.add(p);
        }
        for (JsonElement e : j.getAsJsonArray("appVersions")) {
            JsonObject o = e.getAsJsonObject();
            Version v = new Version();
            v.code = o.get("code").getAsInt();
            v.name = str(o, "name");
            v.url = str(o, "url");
            v.whatsNew = str(o, "whatsNew");
            v.force = o.get("force").getAsBoolean();
            v.test = o.get("test").getAsBoolean();
            s.versions.add(v);
        }
        for (JsonElement e : j.getAsJsonArray("ipRanges")) {
            JsonObject o = e.getAsJsonObject();
            String[] cidr = str(o, "cidr").split("/");
            long base = ipv4(cidr[0]), size = 1L << (32 - Integer.parseInt(cidr[1]));
            IpRange r = new IpRange();
            r.start = base & ~(size - 1);
            r.end = r.start + size - 1;
            r.countryCode = str(o, "countryCode");
            r.country = str(o, "country");
            s.ipRanges.add(r);
        }
        return s;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
