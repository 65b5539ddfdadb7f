// Part of the replacement of the Xenotic tracker server (test code): the app's /api/... endpoints
// (webservice/IRestService), each answered from the request and the server's state, with the
// status codes and JSON shapes the app's callers read.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.State.Alarm;
import stubserver.State.Device;
import stubserver.State.Fence;
import stubserver.State.News;
import stubserver.State.Payment;
import stubserver.State.Position;
import stubserver.State.Price;
import stubserver.State.TicketMsg;
import stubserver.State.User;

/**
 * Every endpoint path maps to a handler that reads the form through Req and reads or writes the
 * shared State directly. handle looks the path up, authenticates it unless the path is in open,
 * and runs the handler. Any Fail thrown on the way becomes the HTTP reply. Handlers return either
 * JSON built from insertion-ordered maps or a short plain-text body.
 */
final class Api {
    /**
     * serializeNulls keeps keys whose value is null, such as "url" in an up-to-date reply or
     * "deviceIp" for a disconnected device, instead of dropping them. With HTML escaping off,
     * characters like '<', '>' and '=' stay literal in JSON strings.
     */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // error codes of webservice/ErrorHandler
    static final String CELLPHONE_EXISTS = "E_76pwFHsn79", PASSWORD_INCORRECT = "E_EgwlRVSSM6", TOKEN_INVALID = "E_vAvZCzU68X",
            DEVICE_EXISTS = "E_VUURx2kBlQ", EDIT_DEVICE_ERROR = "E_j4bfpEKNxp", DEVICE_NOT_FOUND = "E_9hdvyHnkhH",
            CANT_SAVE_DEVICE = "E_LX8hzPUJX2", NOT_ACTIVE = "E_qmMUL8vAsl", TICKET_NO_CONTENT = "E_kKcH20HWDf",
            USER_HAS_NO_DEVICE = "E_V8IZLdMktR", NO_CONTENT = "E_z6s6zZLIP", DEVICE_NO_CONTENT = "E_z6s6zZLlP0",
            ALARM_NOT_FOUND = "E_pm2trbK7Yp", DEVICE_OFFLINE = "E_PXUYq9C4Sn", CANT_SAVE_DEVICE_INFO = "E_em9jnMvPMa",
            NO_REPLAY = "E_J6mW2rEHpQ", PHONE_NOT_EXISTS = "E_fF5KfQQpwu",
            ALREADY_ACTIVE = "E_aB7MjHvvDp", CANT_SAVE_USER = "E_sx9z9UGbIf", WRONG_CODE = "E_Krrkip8Od6";

    /**
     * Alarms per page in alarmPage: page n covers indices n*10 through n*10+9 of a device's alarm
     * list, so page 2 is indices 20 to 29.
     */
    static final int ALARM_PAGE = 10;
    /** The plain-text success body the app compares with its string resource ok_res. */
    static final String OK_RES = "ok";
    /** The plain-text success body the safe-zone screens compare with the literal "OK". */
    static final String OK_FENCE = "OK";

    /**
     * A finished HTTP answer: status code, Content-Type header value and body text, produced only
     * by json and text.
     */
    record Reply(int status, String type, String body) {
    }

    /**
     * Thrown from any handler or check to abort the request with a ready reply, which handle
     * returns unchanged. The four-argument super call turns off suppression and stack-trace
     * capture, so a Fail carries only its reply. The field is transient because Reply does not
     * implement Serializable.
     */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Reply reply;

        /**
         * Standard error shape {"error": code, "message": message}; the LinkedHashMap keeps that
         * key order in the JSON.
         */
        Fail(int status, String code, String message) {
            super(message, null, false, false);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("error", code);
            m.put("message", message);
            reply = json(status, m);
        }

        /**
         * For replies whose body is not the error/message shape, such as the
         * {"status":"-1","message":...} bodies of bank and emergencyRenew.
         */
        Fail(int status, Object body) {
            super(null, null, false, false);
            reply = json(status, body);
        }
    }

    /**
     * Form fields of one request. user is filled by handle after a successful token check and
     * stays null on the open paths, so handlers reached through open must not read it.
     */
    static final class Req {
        final Map<String, String> f;
        User user;

        Req(Map<String, String> form) {
            f = form;
        }

        String str(String k) {
            return f.get(k);
        }

        /**
         * Absent or blank (spaces only) gives a 400 with the caller's code; otherwise the value
         * comes back trimmed, so " abc " becomes "abc".
         */
        String required(String k, String code) {
            String v = f.get(k);
            if (v == null || v.isBlank()) throw new Fail(400, code, k + " is required");
            return v.trim();
        }

        /**
         * Absent or blank gives null, leaving each caller to choose a default or to reject. Text
         * that is not an integer always fails with NO_CONTENT, whichever field it is: " 7 " gives
         * 7, while "7.0" or "x" gives a 400.
         */
        Integer integer(String k) {
            String v = f.get(k);
            if (v == null || v.isBlank()) return null;
            try {
                return Integer.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, NO_CONTENT, k + " must be a number");
            }
        }

        /**
         * Same parsing as integer, but absence also fails, with the caller's code. A malformed
         * number still fails with NO_CONTENT.
         */
        int requiredInt(String k, String code) {
            Integer v = integer(k);
            if (v == null) throw new Fail(400, code, k + " is required");
            return v;
        }

        /**
         * Only the exact texts "true" and "1" are true. Any other non-blank value, "TRUE" or "yes"
         * included, is false rather than null.
         */
        Boolean bool(String k) {
            String v = f.get(k);
            if (v == null || v.isBlank()) return null;
            return v.equals("true") || v.equals("1");
        }
    }

    private final State s;
    private final Supplier<String> baseUrl;
    private final Map<String, Function<Req, Reply>> routes = new HashMap<>();
    /**
     * Paths served without a token. Logout is not listed, so it needs a valid token like every
     * other path.
     */
    private final Set<String> open = Set.of("/api/login", "/api/register", "/api/activation", "/api/activate",
            "/api/reSendActivation", "/api/reSendActivationProfile", "/api/forgetPassword");

    Api(State state, Supplier<String> baseUrl) {
        this.s = state;
        this.baseUrl = baseUrl;
        // account
        routes.put("/api/login", this::login);
        routes.put("/api/register", this::register);
        routes.put("/api/activation", this::activation);
        // "/api/activate" and "/api/reSendActivation" share one handler and behave identically.
        routes.put("/api/activate", this::resendActivation);
        routes.put("/api/reSendActivation", this::resendActivation);
        routes.put("/api/forgetPassword", this::forgetPassword);
        routes.put("/api/reSendActivationProfile", this::resendActivationProfile);
        routes.put("/api/logout", this::logout);
        routes.put("/api/editUser", this::editUser);
        routes.put("/api/changeLang", this::changeLang);
        routes.put("/api/update", this::update);
        // devices and their records
        routes.put("/api/userDevices", this::userDevices);
        routes.put("/api/userAddDevice", this::addDevice);
        routes.put("/api/userEditDevice", this::editDevice);
        routes.put("/api/userDeviceTracks", this::deviceTracks);
        routes.put("/api/devicePlayBack", this::playBack);
        routes.put("/api/getDeviceAlarms", this::deviceAlarms);
        routes.put("/api/getAlarmDetail", this::alarmDetail);
        routes.put("/api/getAlarmSetting", this::getAlarmSetting);
        routes.put("/api/setAlarmSetting", this::setAlarmSetting);
        routes.put("/api/deviceFences", this::fences);
        // Both fence routes share saveFence. The flag picks between a new fence on an owned device
        // and an existing fence of the user.
        routes.put("/api/deviceAddFence", r -> saveFence(r, true));
        routes.put("/api/deviceEditFence", r -> saveFence(r, false));
        routes.put("/api/deviceStatusFence", this::fenceStatus);
        // support and news
        routes.put("/api/newTicket", this::newTicket);
        routes.put("/api/replyTicket", this::replyTicket);
        routes.put("/api/getTicketList", this::ticketList);
        routes.put("/api/getTicketDetail", this::ticketDetail);
        routes.put("/api/ticketIsRead", this::ticketIsRead);
        routes.put("/api/getNews", this::news);
        routes.put("/api/getNewsDetail", this::newsDetail);
        // payments
        routes.put("/api/getRenewsBank", this::banks);
        routes.put("/api/getRenewPrices", this::renewPrices);
        routes.put("/api/deviceRenew", this::deviceRenew);
        routes.put("/api/rechargeDevice", this::recharge);
        routes.put("/api/emergencyRenew", this::emergencyRenew);
        // commands to the tracker and their read-backs
        routes.put("/api/remoteControl", this::remoteControl);
        // The read-back routes send the bare "KEY#" query. send answers it from the value stored
        // by the last matching set command.
        routes.put("/api/getOilStatus", r -> send(r, "RELAY#"));
        routes.put("/api/sosNumber", this::sosNumber);
        routes.put("/api/getSosNumbers", r -> send(r, "SOS#"));
        routes.put("/api/centerNumber", this::centerNumber);
        routes.put("/api/getCenterNumber", r -> send(r, "CENTER#"));
        // The argument supplier runs only when active is true. Turning an alarm off therefore
        // needs none of time, speed or mode; turning it on fails with 400 if any is missing.
        routes.put("/api/overSpeedAlarm", r -> onOff(r, "SPEED", () -> r.requiredInt("time", NO_CONTENT) + ","
                + r.requiredInt("speed", NO_CONTENT) + "," + r.requiredInt("mode", NO_CONTENT)));
        routes.put("/api/getOverSpeed", r -> send(r, "SPEED#"));
        routes.put("/api/vibrationAlarm", r -> onOff(r, "SENALM", () -> "" + r.requiredInt("mode", NO_CONTENT)));
        routes.put("/api/getVibration", r -> send(r, "SENALM#"));
        routes.put("/api/movingAlarm", r -> onOff(r, "MOVING", () -> r.requiredInt("radius", NO_CONTENT) + ","
                + r.requiredInt("mode", NO_CONTENT)));
        routes.put("/api/getDisplacement", r -> send(r, "MOVING#"));
        routes.put("/api/powerOffAlarm", r -> onOff(r, "POWERALM", () -> r.requiredInt("mode", NO_CONTENT) + ","
                + r.requiredInt("time1", NO_CONTENT) + "," + r.requiredInt("time2", NO_CONTENT)));
        routes.put("/api/getPowerOff", r -> send(r, "POWERALM#"));
        routes.put("/api/lowBatteryAlarm", r -> onOff(r, "BATALM", () -> "" + r.requiredInt("mode", NO_CONTENT)));
        routes.put("/api/getBatteryLow", r -> send(r, "BATALM#"));
        routes.put("/api/changeGmt", this::changeGmt);
        // The command text goes to send verbatim, apart from trimming. Its key decides whether it
        // is stored, queried or only acknowledged.
        routes.put("/api/manualCommand", r -> send(r, r.required("command", NO_CONTENT)));
        // matches() in deviceProtocol requires the whole command to fit one alternative. "\\d" is
        // a single digit, so "CAR,ON,5#" is accepted and "CAR,ON,10#" is not.
        routes.put("/api/x3Control", r -> deviceProtocol(r, true, Pattern.compile(
                "CAR,ON,\\d#|CAR,OFF#|CAR#|ARMCAR#|DISARMCAR#|SEARCHCAR#|SILENTCAR#|TRUNKCAR#|RSV1CAR#")));
        routes.put("/api/accAlarm", r -> deviceProtocol(r, false, Pattern.compile("ACCALM,ON,\\d,\\d{1,2}#|ACCALM,OFF#|ACCALM#")));
        routes.put("/api/doorAlarm", r -> deviceProtocol(r, true, Pattern.compile("DOORALM,ON,\\d#|DOORALM,OFF#|DOORALM#")));
    }

    /**
     * An unknown path gets its 404 before any token check, so even a request without a token sees
     * not_found. A token check that fails stops the request before the handler runs. Only Fail is
     * turned into a reply; any other RuntimeException leaves this method.
     */
    Reply handle(String path, Map<String, String> form) {
        Function<Req, Reply> route = routes.get(path);
        if (route == null) return json(404, Map.of("error", "not_found", "message", "no such endpoint: " + path));
        Req r = new Req(form);
        try {
            if (!open.contains(path)) r.user = auth(r);
            return route.apply(r);
        } catch (Fail f) {
            return f.reply;
        }
    }

    // ---- replies ---------------------------------------------------------------------------

    static Reply json(int status, Object body) {
        // The body is always serialized through GSON, so a null value inside a map stays as an
        // explicit JSON null.
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body);
    }

    /**
     * Builds an insertion-ordered map from alternating key and value arguments. It expects an even
     * count with a String at each even index; obj("a", 1, "b", null) gives {"a":1,"b":null} in
     * that order.
     */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- views -----------------------------------------------------------------------------

    private Map<String, Object> userInfo(User u) {
        // The app reads the phone under the key "cellPhone", which is taken from the user's phone
        // field.
        return obj("id", u.id, "firstName", u.firstName, "lastName", u.lastName, "email", u.email, "cellPhone", u.phone, "lang", u.lang);
    }

    /**
     * Each call issues a fresh token through s.newToken; tokens issued earlier are not touched
     * here.
     */
    private Map<String, Object> loginReply(User u) {
        return obj("token", s.newToken(u.id), "playBackMonthCount", s.playBackMonthCount, "playBackMaxWeek", s.playBackMaxWeek,
                "userInfo", userInfo(u));
    }

    /** ACC/ignition flags first (the app needs two digits there; none are recorded: "00", shown as off), then heading. */
    private static String course(int heading) {
        // Heading 45 gives "00045" and heading 7 gives "00007". The format pads to at least three
        // digits and does not truncate, so a heading of 1000 would give "001000".
        return String.format(Locale.ROOT, "00%03d", heading);
    }

    /**
     * Locale.ROOT forces '.' as the decimal separator whatever the default locale, and coordinates
     * always carry six decimals. created_at and updated_at are both the position's own time.
     */
    private static Map<String, Object> location(Position p) {
        String t = State.ts(p.at);
        return obj("id", p.id, "latitude", String.format(Locale.ROOT, "%.6f", p.lat), "longitude", String.format(Locale.ROOT, "%.6f", p.lng),
                "speed", String.valueOf(p.speed), "course", course(p.heading), "gpsInformation", "",
                "created_at", t, "updated_at", t);
    }

    /**
     * staticTime is filled only while the latest position has speed 0. It measures from the time
     * of the last position with speed > 0, in positionsOf order, or from the first position if
     * none moved, until now.
     */
    private Map<String, Object> device(Device d) {
        Instant now = Instant.now();
        Position last = s.lastPosition(d.id);
        String staticTime = "";
        if (last != null && last.speed == 0) {
            Instant since = null;
            for (Position p : s.positionsOf(d.id)) if (p.speed > 0) since = p.at;
            if (since == null) since = s.positionsOf(d.id).get(0).at;
            long min = Duration.between(since, now).toMinutes();
            // Minutes are shown as H:MM with hours unbounded: 135 minutes gives "2:15" and 1500
            // minutes gives "25:00".
            staticTime = String.format(Locale.ROOT, "%d:%02d", min / 60, min % 60);
        }
        // IP and port are nulled while the device is disconnected. inFreeSupport holds while
        // firstConnection plus freeSupportDays is still after now, and is false before a first
        // connection. speed is "0" when there is no position.
        return obj("id", d.id, "userId", d.userId, "deviceName", d.name, "deviceModel", d.model, "deviceType", d.type,
                "deviceImei", d.imei, "devicePhone", d.phone, "carPelak", d.plate, "carOwner", d.owner,
                "carOwnerPhone", d.ownerPhone, "carOwnerCellPhone", d.ownerCellPhone, "color", d.color,
                "expireDate", State.ts(d.expireAt), "deviceIp", d.connected ? d.ip : null, "devicePort", d.connected ? d.port : null,
                "isConnected", d.connected ? 1 : 0, "created_at", State.ts(d.createdAt), "updated_at", State.ts(d.updatedAt),
                "staticTime", staticTime, "lastLocation", last == null ? null : location(last),
                "isExpire", State.expired(d, now), "first_connection", State.ts(d.firstConnection),
                "inFreeSupport", d.firstConnection != null && d.firstConnection.plus(Duration.ofDays(s.freeSupportDays)).isAfter(now),
                "speed", last == null ? "0" : String.valueOf(last.speed));
    }

    /**
     * id and speed are sent as strings. serialNumber is the id as at least four upper-case hex
     * digits, so id 255 gives "00FF". language is the device owner's current language.
     */
    private Map<String, Object> alarm(Alarm a) {
        Device d = s.devices.get(a.deviceId);
        User u = s.users.get(d.userId);
        String t = State.ts(a.at);
        return obj("id", String.valueOf(a.id), "deviceId", a.deviceId, "latitude", String.format(Locale.ROOT, "%.6f", a.lat),
                "longitude", String.format(Locale.ROOT, "%.6f", a.lng), "speed", String.valueOf(a.speed),
                "course", course(a.heading), "alarmMode", a.mode, "language", u.lang, "date", t,
                "serialNumber", String.format(Locale.ROOT, "%04X", a.id), "created_at", t, "updated_at", t);
    }

    static Map<String, Object> fence(Fence f) {
        return obj("id", f.id, "latitude", f.latitude, "longitude", f.longitude, "radius", f.radius, "fenceName", f.name,
                "mode", f.mode, "alarmType", f.alarmType, "isActive", f.active);
    }

    /**
     * A thread's root is the message whose id equals its rootId. replyFromAdmin is 1 only on a
     * root with at least one unread support message in its thread, and replyId is null only on the
     * root. statusId always comes from the root. The support side appears as sender or receipt 0.
     */
    private Map<String, Object> ticket(TicketMsg m) {
        TicketMsg root = s.tickets.get(m.rootId);
        boolean unreadAnswer = false;
        if (root == m)
            for (TicketMsg x : s.tickets.values()) if (x.rootId == m.id && x.fromSupport && !x.read) unreadAnswer = true;
        return obj("id", m.id, "ticketId", String.valueOf(m.rootId), "replyId", root == m ? null : String.valueOf(m.rootId),
                "sender", m.fromSupport ? 0 : m.userId, "receipt", m.fromSupport ? m.userId : 0, "isSupport", m.fromSupport ? 1 : 0,
                "statusId", root.statusId, "subject", m.subject, "message", m.message, "priority", String.valueOf(m.priority),
                "replyFromAdmin", unreadAnswer ? 1 : 0, "isDelete", 0, "isEdit", "0", "isRead", m.read ? 1 : 0,
                "created_at", State.ts(m.createdAt), "updated_at", State.ts(m.updatedAt));
    }

    private static Map<String, Object> news(News n) {
        return obj("id", n.id, "subject", n.subject, "newsText", n.text, "created_at", State.ts(n.at));
    }

    // ---- checks ----------------------------------------------------------------------------

    private User auth(Req r) {
        String token = r.str("token");
        Integer id = token == null ? null : s.tokens.get(token);
        if (id == null) throw new Fail(401, TOKEN_INVALID, "invalid or missing token");
        return s.users.get(id);
    }

    /**
     * A missing, non-numeric-free, unknown or other user's deviceId all give the same 404, so the
     * reply does not reveal whether a device exists. A malformed number fails earlier with 400
     * from integer.
     */
    private Device own(Req r) {
        Integer id = r.integer("deviceId");
        Device d = id == null ? null : s.devices.get(id);
        if (d == null || d.userId != r.user.id) throw new Fail(404, DEVICE_NOT_FOUND, "no such device of this user");
        return d;
    }

    /**
     * Wraps own where the tracker must answer. A disconnected device fails with 400 before
     * anything is recorded for it.
     */
    private Device online(Device d) {
        if (!d.connected) throw new Fail(400, DEVICE_OFFLINE, "the device is offline");
        return d;
    }

    /** A phone or password the app sends GtcTracker-encrypted; null when it does not decrypt. */
    private static String secret(Req r, String k) {
        // Used for the phone and password fields of login, register, the activation resends, the
        // profile resend and remoteControl. forgetPassword, editUser and recharge read their
        // phones unencrypted.
        return GtcCipher.decrypt(r.str(k));
    }

    // ---- account ---------------------------------------------------------------------------

    private Reply login(Req r) {
        // The checks run in order: unknown phone 404, wrong or undecryptable password 401, and
        // only then inactive 403. An inactive account is reported only to someone who knows its
        // password.
        User u = s.userByPhone(State.phone(secret(r, "phone")));
        if (u == null) throw new Fail(404, PHONE_NOT_EXISTS, "no user with this phone");
        String password = secret(r, "password");
        if (password == null || !State.hash(password).equals(u.passwordHash))
            throw new Fail(401, PASSWORD_INCORRECT, "wrong password");
        if (!u.active) throw new Fail(403, NOT_ACTIVE, "account not activated");
        return json(200, loginReply(u));
    }

    private Reply register(Req r) {
        String phone = State.phone(secret(r, "phone")), password = secret(r, "password");
        // A mobile number here is "09" followed by nine digits, eleven characters in all. A null
        // from State.phone fails the same way.
        if (phone == null || !phone.matches("09\\d{9}")) throw new Fail(400, PHONE_NOT_EXISTS, "phone missing or not a mobile number");
        if (password == null || password.length() < 6) throw new Fail(400, CANT_SAVE_USER, "password missing or shorter than 6");
        String first = r.required("firstName", CANT_SAVE_USER), last = r.required("lastName", CANT_SAVE_USER);
        // An inactive user with this phone is reused: its id stays and its names, e-mail, password
        // and language are overwritten. Only an already active account is refused.
        User u = s.userByPhone(phone);
        if (u != null && u.active) throw new Fail(406, CELLPHONE_EXISTS, "phone already registered");
        if (u == null) {
            u = new User();
            u.id = s.newUserId();
            u.phone = phone;
            u.createdAt = Instant.now();
            s.users.put(u.id, u);
        }
        u.firstName = first;
        u.lastName = last;
        u.email = r.str("email");
        u.passwordHash = State.hash(password);
        if (r.str("lang") != null) u.lang = r.str("lang");
        u.activationCode = State.code(6);
        s.sms(u.phone, "Xenotic activation code: " + u.activationCode);
        // Registration returns plain "ok" and no token; the token comes from activation once the
        // SMS code is entered.
        return text(200, OK_RES);
    }

    /**
     * With a known token, only that token's user can match the code; otherwise the code is matched
     * against every user, and the last match in iteration order wins. Clearing activationCode
     * makes each code usable once. Success logs the user in with a new token.
     */
    private Reply activation(Req r) {
        String code = r.required("activationCode", WRONG_CODE);
        Integer byToken = r.str("token") == null ? null : s.tokens.get(r.str("token"));
        User found = null;
        for (User u : s.users.values())
            if (code.equals(u.activationCode) && (byToken == null || byToken == u.id)) found = u;
        if (found == null) throw new Fail(404, WRONG_CODE, "wrong activation code");
        found.active = true;
        found.activationCode = null;
        return json(200, loginReply(found));
    }

    /** api/activate and api/reSendActivation: a new activation code for an encrypted phone. */
    private Reply resendActivation(Req r) {
        User u = s.userByPhone(State.phone(secret(r, "phone")));
        if (u == null) throw new Fail(404, PHONE_NOT_EXISTS, "no user with this phone");
        // A new code replaces the previous one, so only the latest code SMSed can activate.
        if (u.active) throw new Fail(406, ALREADY_ACTIVE, "account already activated");
        u.activationCode = State.code(6);
        s.sms(u.phone, "Xenotic activation code: " + u.activationCode);
        return text(200, OK_RES);
    }

    /** The app sends this phone as typed, not encrypted. A new password goes out by SMS. */
    private Reply forgetPassword(Req r) {
        User u = s.userByPhone(State.phone(r.str("phone")));
        if (u == null) throw new Fail(404, PHONE_NOT_EXISTS, "no user with this phone");
        if (!u.active) throw new Fail(403, NOT_ACTIVE, "account not activated");
        // An 8-character State.code becomes the password at once, so the old password stops
        // working before the SMS is read.
        String password = State.code(8);
        u.passwordHash = State.hash(password);
        s.sms(u.phone, "Xenotic new password: " + password);
        return text(200, OK_RES);
    }

    private Reply resendActivationProfile(Req r) {
        User u = s.userByPhone(State.phone(secret(r, "oldPhone")));
        String newPhone = State.phone(secret(r, "newPhone"));
        // Allowed only while editUser has a pending change to exactly this new phone. The new code
        // replaces the pending one, so the earlier code is rejected afterwards.
        if (u == null || newPhone == null || !newPhone.equals(u.pendingPhone))
            throw new Fail(404, PHONE_NOT_EXISTS, "no phone change pending for these numbers");
        u.pendingCode = State.code(6);
        s.sms(newPhone, "Xenotic verification code: " + u.pendingCode);
        return text(200, OK_RES);
    }

    private Reply logout(Req r) {
        // Only the token sent is removed; other tokens of the same user stay valid.
        s.tokens.remove(r.str("token"));
        return text(200, OK_RES);
    }

    /** Name, e-mail and password (all plain text here) are saved; a new phone needs a code first (201). */
    private Reply editUser(Req r) {
        User u = r.user;
        String first = r.required("firstName", CANT_SAVE_USER), last = r.required("lastName", CANT_SAVE_USER);
        String phone = State.phone(r.required("phone", PHONE_NOT_EXISTS));
        if (!phone.matches("09\\d{9}")) throw new Fail(400, PHONE_NOT_EXISTS, "not a mobile number");
        String password = r.str("password"), email = r.str("email"), code = r.str("activeCode");
        // An empty password means "keep the current one"; a non-empty one needs at least 6
        // characters.
        if (password != null && !password.isEmpty() && password.length() < 6)
            throw new Fail(400, CANT_SAVE_USER, "password shorter than 6");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Fail(400, CANT_SAVE_USER, "not an e-mail address");
        if (!phone.equals(u.phone)) {
            User other = s.userByPhone(phone);
            if (other != null) throw new Fail(406, CELLPHONE_EXISTS, "phone already registered");
            if (code == null || code.isEmpty()) {
                u.pendingPhone = phone;
                u.pendingCode = State.code(6);
                s.sms(phone, "Xenotic verification code: " + u.pendingCode);
                return text(201, "code sent to " + phone);
            }
            if (!phone.equals(u.pendingPhone) || !code.equals(u.pendingCode))
                throw new Fail(406, WRONG_CODE, "wrong verification code");
            u.phone = phone;
            u.pendingPhone = u.pendingCode = null;
        }
        u.firstName = first;
        u.lastName = last;
        // e-mail is overwritten even when the field is absent, so a request without it clears the
        // stored address.
        u.email = email;
        if (password != null && !password.isEmpty()) u.passwordHash = State.hash(password);
        return text(200, OK_RES);
    }

    private Reply changeLang(Req r) {
        String lang = r.required("lang", NO_CONTENT);
        // Only these four codes are accepted. Other handlers compare lang only with "en".
        if (!Set.of("en", "fa", "ar", "zh").contains(lang)) throw new Fail(400, NO_CONTENT, "unknown language " + lang);
        r.user.lang = lang;
        return text(200, OK_RES);
    }

    /** status "100" = a newer version exists (its url, whatsNew, isForce); "200" = up to date. */
    private Reply update(Req r) {
        int current = r.requiredInt("currentVersionCode", NO_CONTENT);
        boolean test = Boolean.TRUE.equals(r.bool("isTest"));
        State.Version latest = null;
        for (State.Version v : s.versions)
            if ((test || !v.test) && (latest == null || v.code > latest.code)) latest = v;
        if (latest == null || latest.code <= current)
            return json(200, obj("status", "200", "url", null, "whatsNew", "", "isForce", false));
        String url = latest.url.matches("https?://.*") ? latest.url : baseUrl.get() + latest.url;
        return json(200, obj("status", "100", "url", url, "whatsNew", latest.whatsNew, "isForce", latest.force));
    }

    // ---- devices ---------------------------------------------------------------------------

    private Reply userDevices(Req r) {
        List<Object> list = new ArrayList<>();
        for (Device d : s.devicesOf(r.user.id)) list.add(device(d));
        // A user without devices gets a 404 with USER_HAS_NO_DEVICE, not an empty array.
        if (list.isEmpty()) throw new Fail(404, USER_HAS_NO_DEVICE, "this user has no device");
        return json(200, list);
    }

    /**
     * Checks run in order: 15-digit IMEI, name, IMEI not registered to anyone (406), IMEI present
     * in stock (404). The model and the first expiry, creation time plus the stock entry's days,
     * come from the last stock entry with that IMEI.
     */
    private Reply addDevice(Req r) {
        String imei = r.required("deviceImei", CANT_SAVE_DEVICE);
        if (!imei.matches("\\d{15}")) throw new Fail(400, CANT_SAVE_DEVICE, "an IMEI has 15 digits");
        String name = r.required("deviceName", CANT_SAVE_DEVICE);
        if (s.deviceByImei(imei) != null) throw new Fail(406, DEVICE_EXISTS, "device already registered");
        State.Stock stock = null;
        for (State.Stock t : s.stock) if (t.imei.equals(imei)) stock = t;
        if (stock == null) throw new Fail(404, DEVICE_NOT_FOUND, "no tracker with this IMEI was sold");
        Device d = new Device();
        d.id = s.newDeviceId();
        d.userId = r.user.id;
        d.imei = imei;
        d.model = stock.model;
        d.name = name;
        d.createdAt = d.updatedAt = Instant.now();
        d.expireAt = d.createdAt.plus(Duration.ofDays(stock.days));
        // The type defaults to "car" only when the field is absent; an empty string is stored as
        // is.
        d.type = r.str("deviceType") == null ? "car" : r.str("deviceType");
        fillDevice(d, r);
        s.devices.put(d.id, d);
        return json(200, device(d));
    }

    private Reply editDevice(Req r) {
        Device d = own(r);
        // A deviceName that is present but blank is refused, and an absent one leaves the name
        // unchanged. Type and the fillDevice fields are likewise changed only when present.
        if (r.str("deviceName") != null && r.str("deviceName").isBlank()) throw new Fail(400, EDIT_DEVICE_ERROR, "deviceName is empty");
        if (r.str("deviceName") != null) d.name = r.str("deviceName").trim();
        if (r.str("deviceType") != null) d.type = r.str("deviceType");
        fillDevice(d, r);
        d.updatedAt = Instant.now();
        return json(200, device(d));
    }

    /**
     * Null means "absent, keep". Any present value, an empty string included, overwrites the field
     * untrimmed.
     */
    private static void fillDevice(Device d, Req r) {
        if (r.str("deviceColor") != null) d.color = r.str("deviceColor");
        if (r.str("devicePlate") != null) d.plate = r.str("devicePlate");
        if (r.str("deviceOwner") != null) d.owner = r.str("deviceOwner");
        if (r.str("deviceOwnerPhone") != null) d.ownerPhone = r.str("deviceOwnerPhone");
        if (r.str("deviceOwnerCellPhone") != null) d.ownerCellPhone = r.str("deviceOwnerCellPhone");
        if (r.str("devicePhone") != null) d.phone = r.str("devicePhone");
    }

    /**
     * data = [{deviceId, lastLocationId}]: per device asked, up to count positions after that id,
     * oldest first (an empty list when it has nothing new: the app keeps that device's last id).
     */
    private Reply deviceTracks(Req r) {
        String data = r.required("data", NO_CONTENT);
        Integer count = r.integer("count");
        // A missing, zero or negative count becomes 50 positions per device.
        int max = count == null || count <= 0 ? 50 : count;
        Map<Device, Integer> asked = new LinkedHashMap<>();
        try {
            // Unknown and other users' devices are skipped silently. An element without deviceId,
            // or one that is not an object, throws inside the try and turns the whole request into
            // a 400. A device listed twice keeps its first slot but takes the later
            // lastLocationId.
            for (JsonElement e : JsonParser.parseString(data).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Device d = s.devices.get(o.get("deviceId").getAsInt());
                JsonElement last = o.get("lastLocationId");
                if (d != null && d.userId == r.user.id) asked.put(d, last == null || last.isJsonNull() ? 0 : last.getAsInt());
            }
        } catch (RuntimeException e) {
            throw new Fail(400, NO_CONTENT, "data must be a JSON array of {deviceId, lastLocationId}");
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Device, Integer> a : asked.entrySet()) {
            List<Object> locs = new ArrayList<>();
            // The first max positions in positionsOf order with an id above the given one are
            // taken. With lastLocationId 40, count 2 and ids 38, 41, 45, 50, the reply holds 41
            // and 45.
            for (Position p : s.positionsOf(a.getKey().id)) if (p.id > a.getValue() && locs.size() < max) locs.add(location(p));
            out.add(obj("deviceId", a.getKey().id, "location", locs));
        }
        return json(200, out);
    }

    /** startDate/endDate "y-m-d H:m:s", Persian calendar (as the app builds them), Iran time. */
    private Reply playBack(Req r) {
        Device d = own(r);
        LocalDateTime from = Jalali.parse(r.str("startDate")), to = Jalali.parse(r.str("endDate"));
        if (from == null || to == null) throw new Fail(400, NO_CONTENT, "startDate and endDate must be y-m-d H:m:s");
        if (to.isBefore(from)) throw new Fail(400, NO_CONTENT, "endDate is before startDate");
        // Both bounds are inclusive, and the dates are read as Iran local time through State.ZONE.
        Instant a = from.atZone(State.ZONE).toInstant(), b = to.atZone(State.ZONE).toInstant();
        int after = 0;
        try {
            // An unparsable lastLocationId is ignored and treated as 0, unlike count or offset,
            // which fail through Req.integer.
            if (r.str("lastLocationId") != null) after = Integer.parseInt(r.str("lastLocationId").trim());
        } catch (NumberFormatException ignored) {
        }
        List<Object> out = new ArrayList<>();
        for (Position p : s.positionsOf(d.id))
            if (p.id > after && !p.at.isBefore(a) && !p.at.isAfter(b)) {
                Map<String, Object> m = obj("id", p.id, "latitude", String.format(Locale.ROOT, "%.6f", p.lat), "longitude", String.format(Locale.ROOT, "%.6f", p.lng),
                        "speed", String.valueOf(p.speed),
                        "persianDate", Jalali.format(LocalDateTime.ofInstant(p.at, State.ZONE)), "created_at", State.ts(p.at));
                out.add(m);
            }
        // An empty window gives 404 NO_REPLAY instead of an empty array.
        if (out.isEmpty()) throw new Fail(404, NO_REPLAY, "no recorded path between these dates");
        return json(200, out);
    }

    /** devices = JSON array of ids (latest page of each, in that order) or deviceId + offset (page number). */
    private Reply deviceAlarms(Req r) {
        List<Object> out = new ArrayList<>();
        // With "devices", each owned device in the list gets its first page in list order; unknown
        // and foreign ids are skipped. Without it, a single owned deviceId is paged by offset,
        // negative offsets becoming 0. The reply is always an array.
        if (r.str("devices") != null) {
            List<Device> asked = new ArrayList<>();
            try {
                for (JsonElement e : JsonParser.parseString(r.str("devices")).getAsJsonArray()) {
                    Device d = s.devices.get(e.getAsInt());
                    if (d != null && d.userId == r.user.id) asked.add(d);
                }
            } catch (RuntimeException e) {
                throw new Fail(400, NO_CONTENT, "devices must be a JSON array of device ids");
            }
            for (Device d : asked) out.add(alarmPage(d, 0));
        } else {
            Integer page = r.integer("offset");
            out.add(alarmPage(own(r), page == null ? 0 : Math.max(0, page)));
        }
        return json(200, out);
    }

    private Map<String, Object> alarmPage(Device d, int page) {
        List<Alarm> all = s.alarmsOf(d.id);
        List<Object> list = new ArrayList<>();
        // With 23 alarms, page 2 gives indices 20 to 22, three items, and page 3 gives an empty
        // list. total is always the full count.
        for (int i = page * ALARM_PAGE; i < Math.min(all.size(), (page + 1) * ALARM_PAGE); i++) list.add(alarm(all.get(i)));
        return obj("deviceId", d.id, "total", all.size(), "alarm", list);
    }

    private Reply alarmDetail(Req r) {
        String id = r.required("alarmId", ALARM_NOT_FOUND);
        // Ids are compared as text after trimming, so "007" does not find alarm 7. Alarms of other
        // users' devices are passed over and end in the same 404.
        for (Alarm a : s.alarms)
            if (String.valueOf(a.id).equals(id.trim()) && s.devices.get(a.deviceId).userId == r.user.id) return json(200, alarm(a));
        throw new Fail(404, ALARM_NOT_FOUND, "no such alarm");
    }

    private Reply getAlarmSetting(Req r) {
        Device d = own(r);
        List<Object> out = new ArrayList<>();
        // The first title is used for every language except exactly "en", so "ar" and "zh" also
        // get index 0.
        boolean fa = !"en".equals(r.user.lang);
        for (Map.Entry<Integer, String[]> t : s.alarmTypes.entrySet())
            out.add(obj("id", t.getKey(), "title", t.getValue()[fa ? 0 : 1], "status", d.alarmSettings.getOrDefault(t.getKey(), true) ? 1 : 0));
        return json(200, out);
    }

    private Reply setAlarmSetting(Req r) {
        Device d = own(r);
        int id = r.requiredInt("alarmId", NO_CONTENT);
        // A blank or absent setting is refused. Any other value that is not "true" or "1" turns
        // the alarm off.
        Boolean on = r.bool("setting");
        if (!s.alarmTypes.containsKey(id) || on == null) throw new Fail(400, NO_CONTENT, "unknown alarm type or setting missing");
        d.alarmSettings.put(id, on);
        return text(200, OK_RES);
    }

    // ---- safe zones ------------------------------------------------------------------------

    private Reply fences(Req r) {
        List<Object> out = new ArrayList<>();
        // Every device of the user gets an entry, with an empty "fence" list when it has no safe
        // zones.
        for (Device d : s.devicesOf(r.user.id)) {
            List<Object> list = new ArrayList<>();
            for (Fence f : s.fences.values()) if (f.deviceId == d.id) list.add(fence(f));
            out.add(obj("deviceId", d.id, "fence", list));
        }
        return json(200, out);
    }

    private Fence ownFence(Req r) {
        Integer id = r.integer("fenceId");
        Fence f = id == null ? null : s.fences.get(id);
        // A missing, unknown or foreign fence gives 400 NO_CONTENT here, not the 404 that own uses
        // for devices.
        if (f == null || s.devices.get(f.deviceId).userId != r.user.id) throw new Fail(400, NO_CONTENT, "no such safe zone");
        return f;
    }

    private Reply saveFence(Req r, boolean add) {
        // On add, own runs first, so an unowned deviceId fails before any field check. On edit,
        // the fence keeps its device and deviceId is ignored.
        Fence f = add ? new Fence() : ownFence(r);
        if (add) f.deviceId = own(r).id;
        String lat = r.required("latitude", CANT_SAVE_DEVICE_INFO), lng = r.required("longitude", CANT_SAVE_DEVICE_INFO);
        String mode = r.required("mode", CANT_SAVE_DEVICE_INFO), name = r.required("fenceName", CANT_SAVE_DEVICE_INFO);
        int radius = r.requiredInt("radius", CANT_SAVE_DEVICE_INFO), type = r.requiredInt("alarmType", CANT_SAVE_DEVICE_INFO);
        // Every check runs before any field is written, so a rejected edit leaves the fence
        // unchanged. Coordinates are checked as numbers but stored as the trimmed text received.
        // alarmType is not range-checked.
        try {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
            if (Math.abs(la) > 90 || Math.abs(lo) > 180) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new Fail(400, CANT_SAVE_DEVICE_INFO, "latitude/longitude are not coordinates");
        }
        if (!mode.equals("IN") && !mode.equals("OUT")) throw new Fail(400, CANT_SAVE_DEVICE_INFO, "mode must be IN or OUT");
        if (radius <= 0) throw new Fail(400, CANT_SAVE_DEVICE_INFO, "radius must be positive");
        f.latitude = lat;
        f.longitude = lng;
        f.mode = mode;
        f.name = name;
        f.radius = radius;
        f.alarmType = type;
        // An id is taken only once validation has passed, so a rejected add uses up no fence id.
        if (add) {
            f.id = s.newFenceId();
            s.fences.put(f.id, f);
        }
        return text(200, OK_FENCE);
    }

    private Reply fenceStatus(Req r) {
        Fence f = ownFence(r);
        Integer active = r.integer("isActive");
        if (active == null) throw new Fail(400, NO_CONTENT, "isActive is required");
        // 0 deactivates; any other integer, 2 or -1 included, stores 1.
        f.active = active == 0 ? 0 : 1;
        return text(200, OK_FENCE);
    }

    // ---- support and news ------------------------------------------------------------------

    private Reply newTicket(Req r) {
        String subject = r.required("subject", TICKET_NO_CONTENT), message = r.required("message", TICKET_NO_CONTENT);
        Integer priority = r.integer("priority");
        // An absent priority, or one outside 1 to 3, becomes 3. Root id 0 is what this call passes
        // for a new thread.
        int p = priority == null || priority < 1 || priority > 3 ? 3 : priority;
        return json(200, obj("ticket", ticket(s.addTicketMsg(0, r.user.id, false, subject, message, p, Instant.now()))));
    }

    /**
     * The id of any message of the user's is accepted, and the thread's root is returned, so
     * giving the id of a reply still targets the whole thread.
     */
    private TicketMsg ownTicket(Req r, String key) {
        Integer id = r.integer(key);
        TicketMsg m = id == null ? null : s.tickets.get(id);
        if (m == null || m.userId != r.user.id) throw new Fail(400, TICKET_NO_CONTENT, "no such ticket");
        return s.tickets.get(m.rootId);
    }

    private Reply replyTicket(Req r) {
        TicketMsg root = ownTicket(r, "ticketId");
        String message = r.required("message", TICKET_NO_CONTENT);
        // A reply copies its subject and priority from the root; no subject or priority field is
        // read.
        return json(200, obj("ticket", ticket(s.addTicketMsg(root.id, r.user.id, false, root.subject, message, root.priority, Instant.now()))));
    }

    /** Every message of the user's tickets (the app keeps those with replyId null), latest activity first. */
    private Reply ticketList(Req r) {
        List<TicketMsg> mine = new ArrayList<>();
        for (TicketMsg m : s.tickets.values()) if (m.userId == r.user.id) mine.add(m);
        // Threads are ordered by their root's updatedAt, newest first, then messages by ascending
        // id. A thread whose root was updated later sorts ahead of one created later.
        mine.sort((a, b) -> {
            int c = s.tickets.get(b.rootId).updatedAt.compareTo(s.tickets.get(a.rootId).updatedAt);
            return c != 0 ? c : a.id - b.id;
        });
        List<Object> out = new ArrayList<>();
        for (TicketMsg m : mine) out.add(ticket(m));
        return json(200, obj("tickets", out));
    }

    private Reply ticketDetail(Req r) {
        // This endpoint reads "ticket_id", while reply and mark-read read "ticketId".
        TicketMsg root = ownTicket(r, "ticket_id");
        List<Object> out = new ArrayList<>();
        for (TicketMsg m : s.tickets.values()) if (m.rootId == root.id) out.add(ticket(m));
        return json(200, obj("tickets", out));
    }

    private Reply ticketIsRead(Req r) {
        TicketMsg root = ownTicket(r, "ticketId");
        // Marks every message of the thread read, the user's own included, which also clears
        // replyFromAdmin on the root.
        for (TicketMsg m : s.tickets.values()) if (m.rootId == root.id) m.read = true;
        return text(200, OK_RES);
    }

    private Reply news(Req r) {
        Integer after = r.integer("lastNewsId");
        List<Object> out = new ArrayList<>();
        // Without lastNewsId, every news item is listed; with it, only items whose id is higher.
        for (News n : s.news) if (after == null || n.id > after) out.add(news(n));
        return json(200, obj("news", out));
    }

    private Reply newsDetail(Req r) {
        Integer id = r.integer("newsId");
        for (News n : s.news) if (id != null && n.id == id) return json(200, obj("news", news(n)));
        // A missing or non-matching newsId both give this 404.
        throw new Fail(404, "E_xqwtxyzJ2u", "no such news");
    }

    // ---- payments --------------------------------------------------------------------------

    private Reply banks(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, String> b : s.banks.entrySet()) out.add(obj("id", b.getKey(), "name", b.getValue()));
        return json(200, out);
    }

    /** The device model's prices; tax is the VAT percentage the app shows (the seed holds its amount). */
    private Reply renewPrices(Req r) {
        Device d = own(r);
        List<Object> out = new ArrayList<>();
        for (Price p : s.prices)
            if (p.brand.equals(d.model))
                out.add(obj("id", p.id, "userId", r.user.id, "name", p.name, "time", p.time, "price", p.price, "tax", p.tax * 100 / p.price,
                        "payPrice", p.price + p.tax, "type", p.type, "brand_id", p.brand, "is_deleted", "0"));
        if (out.isEmpty()) throw new Fail(404, NO_CONTENT, "no renewal price for this device model");
        return json(200, out);
    }

    /**
     * Unlike most failures, this is a 403 with the payment-style {status, message} body, and it
     * also covers a missing bank.
     */
    private void bank(Integer bank) {
        if (bank == null || !s.banks.containsKey(bank))
            throw new Fail(403, obj("status", "-1", "message", "bank gateway " + bank + " is not available"));
    }

    /**
     * Stores the payment unpaid and replies with its page under baseUrl; it stays unpaid until
     * markPaid is called with this id.
     */
    private Reply pay(Payment p) {
        p.id = s.newPaymentId();
        p.createdAt = Instant.now();
        s.payments.put(p.id, p);
        return json(200, obj("url", baseUrl.get() + "pay/" + p.id));
    }

    /** time = the id of a renewal price of this device's model. */
    private Reply deviceRenew(Req r) {
        Device d = own(r);
        // The "time" field carries a price id, and that price must belong to this device's model.
        // This route reads the bank from "bankId", recharge from "bank".
        Price price = s.price(r.requiredInt("time", NO_CONTENT));
        if (price == null || !price.brand.equals(d.model)) throw new Fail(400, NO_CONTENT, "no such renewal price for this device");
        Integer bank = r.integer("bankId");
        bank(bank);
        Payment p = new Payment();
        p.kind = "renew";
        p.userId = r.user.id;
        p.deviceId = d.id;
        p.priceId = price.id;
        p.amount = price.price + price.tax;
        p.bank = bank;
        return pay(p);
    }

    private Reply recharge(Req r) {
        int price = r.requiredInt("price", NO_CONTENT);
        // Top-ups are not tied to a device. The phone goes through State.phone, and the result
        // must be an 11-digit mobile number starting "09".
        String operator = r.required("operator", NO_CONTENT), phone = State.phone(r.required("phone", NO_CONTENT));
        if (price <= 0) throw new Fail(400, NO_CONTENT, "price must be positive");
        if (!Set.of("MTN", "MCI", "RTL").contains(operator)) throw new Fail(400, NO_CONTENT, "operator must be MTN, MCI or RTL");
        if (phone == null || !phone.matches("09\\d{9}")) throw new Fail(400, NO_CONTENT, "not a mobile number");
        Integer bank = r.integer("bank");
        bank(bank);
        Payment p = new Payment();
        p.kind = "recharge";
        p.userId = r.user.id;
        p.amount = price;
        p.operator = operator;
        p.phone = phone;
        p.bank = bank;
        return pay(p);
    }

    /** Marks a payment paid (only TrackerServer.markPaid calls this); a paid renewal extends the device. */
    void markPaid(String id) {
        Payment p = s.payments.get(id);
        if (p == null) throw new IllegalArgumentException("no payment " + id);
        // A second call for the same payment returns without changing anything, so a renewal is
        // never applied twice.
        if (p.paid) return;
        p.paid = true;
        p.paidAt = Instant.now();
        if (p.kind.equals("renew")) {
            Device d = s.devices.get(p.deviceId);
            // An expiry still in the future is extended from itself; a past or missing one is
            // extended from the payment time. With "1_month", an expiry 10 days ahead moves one
            // month later, while an expired device runs to one month after paidAt.
            Instant base = d.expireAt == null || d.expireAt.isBefore(p.paidAt) ? p.paidAt : d.expireAt;
            // Accepts "3_months" as well as "3_month", but only these four units; any other text
            // throws IllegalStateException from this method.
            Matcher m = Pattern.compile("(\\d+)_(year|month|week|day)s?").matcher(s.price(p.priceId).time);
            if (!m.matches()) throw new IllegalStateException("bad price time " + s.price(p.priceId).time);
            int n = Integer.parseInt(m.group(1));
            ChronoUnit unit = switch (m.group(2)) {
                case "year" -> ChronoUnit.YEARS;
                case "month" -> ChronoUnit.MONTHS;
                case "week" -> ChronoUnit.WEEKS;
                default -> ChronoUnit.DAYS;
            };
            // Adding in State.ZONE makes month and year steps follow the calendar there, so 31
            // January plus one month ends on the last day of February.
            d.expireAt = base.atZone(State.ZONE).plus(n, unit).toInstant();
            d.updatedAt = p.paidAt;
        }
    }

    /** Once a year per device, for an expired device only: a few days of service (403 = already used this year). */
    private Reply emergencyRenew(Req r) {
        Device d = own(r);
        Instant now = Instant.now();
        // The yearly limit is checked before expiry: a second try within 365 days gives 403 even
        // for an expired device. A device not yet expired gives 400, and its last-use time is not
        // recorded.
        if (d.lastEmergencyRenew != null && d.lastEmergencyRenew.plus(Duration.ofDays(365)).isAfter(now))
            throw new Fail(403, obj("status", "-1", "message", "emergency renewal is allowed once a year; last on " + State.ts(d.lastEmergencyRenew)));
        if (!State.expired(d, now)) throw new Fail(400, NO_CONTENT, "the device has not expired");
        d.lastEmergencyRenew = now;
        d.expireAt = now.plus(Duration.ofDays(s.emergencyRenewDays));
        d.updatedAt = now;
        return json(200, device(d));
    }

    // ---- commands to the tracker -----------------------------------------------------------

    /** Settings a tracker keeps; "KEY#" asks for one, and the answer is the last "KEY,..." sent. */
    static final Set<String> SETTINGS = Set.of("RELAY", "SPEED", "SENALM", "MOVING", "POWERALM", "BATALM", "GMT", "CAR",
            "ACCALM", "DOORALM");

    /**
     * Sends a command to the (simulated) tracker: records it and returns the tracker's answer as
     * {message}. "KEY,..." sets KEY (the device keeps it), "KEY#" asks for it, other commands act
     * and are acknowledged.
     */
    private Reply send(Req r, String command) {
        Device d = online(own(r));
        // The key is the text before the first ',' or '#', upper-cased: "sos,a,0912#" gives "SOS".
        // Every command that reaches this line, queries included, is recorded and logged, while an
        // offline device fails before it.
        String cmd = command.trim(), key = cmd.replaceAll("[,#].*", "").trim().toUpperCase(Locale.ROOT);
        d.commands.add(cmd);
        System.err.println("[tracker] command to device " + d.id + " (" + d.imei + "): " + cmd);
        boolean query = cmd.equalsIgnoreCase(key + "#");
        // The trailing '#' is removed and split keeps empty trailing parts, so "SOS,A,0912,,#"
        // gives SOS, A, 0912, "", "". Slot 1 is set there, and slots 2 and 3 are left as they
        // were.
        String[] part = cmd.replaceAll("#$", "").split(",", -1);
        String answer;
        if (query && key.equals("SOS")) {
            answer = "SOS1:" + d.settings.getOrDefault("SOS1", "") + " SOS2:" + d.settings.getOrDefault("SOS2", "")
                    + " SOS3:" + d.settings.getOrDefault("SOS3", "");
        } else if (query && key.equals("CENTER")) {
            answer = "CENTER:" + d.settings.getOrDefault("CENTER", "");
        } else if (query && key.equals("WHERE")) {
            Position p = s.lastPosition(d.id);
            answer = p == null ? "No GPS fix" : String.format(Locale.ROOT, "Lat:%.6f,Lon:%.6f,Speed:%d,Time:%s", p.lat, p.lng, p.speed, State.ts(p.at));
        } else if (query && SETTINGS.contains(key)) {
            answer = d.settings.containsKey(key) ? d.settings.get(key) : key + ": not set";
        } else {
            if (key.equals("SOS") && part.length > 2 && part[1].equalsIgnoreCase("A")) {
                // At most three slots are written, from parts 2 to 4; blank parts leave their slot
                // untouched.
                for (int i = 2; i < part.length && i < 5; i++) if (!part[i].isBlank()) d.settings.put("SOS" + (i - 1), part[i].trim());
            } else if (key.equals("SOS") && part.length > 2 && part[1].equalsIgnoreCase("D")) {
                // Removal takes slot numbers, so "SOS,D,1,3#" clears SOS1 and SOS3.
                for (int i = 2; i < part.length; i++) d.settings.remove("SOS" + part[i].trim());
            } else if (key.equals("CENTER") && part.length > 2 && part[1].equalsIgnoreCase("A")) {
                d.settings.put("CENTER", part[2].trim());
            } else if (key.equals("CENTER") && part.length > 1 && part[1].equalsIgnoreCase("D")) {
                d.settings.remove("CENTER");
            } else if (SETTINGS.contains(key) && part.length > 1) {
                d.settings.put(key, cmd);
            }
            answer = "OK! " + cmd;
        }
        return json(200, obj("message", answer));
    }

    /** active=true -> "KEY,ON,<args>#", false -> "KEY,OFF#". */
    private Reply onOff(Req r, String key, Supplier<String> args) {
        // Absent or blank active is refused; any value other than "true" or "1" sends the OFF
        // form.
        Boolean active = r.bool("active");
        if (active == null) throw new Fail(400, NO_CONTENT, "active is required");
        return send(r, active ? key + ",ON," + args.get() + "#" : key + ",OFF#");
    }

    /** Engine (fuel) cut: needs the account password, GtcTracker-encrypted. */
    private Reply remoteControl(Req r) {
        // Checks run in order: the disable flag, then device online, then the account password
        // (403 if wrong). "RELAY,1#" cuts and "RELAY,0#" restores.
        Boolean disable = r.bool("disable");
        if (disable == null) throw new Fail(400, NO_CONTENT, "disable is required");
        online(own(r));
        String password = secret(r, "password");
        if (password == null || !State.hash(password).equals(r.user.passwordHash))
            throw new Fail(403, PASSWORD_INCORRECT, "wrong password");
        return send(r, disable ? "RELAY,1#" : "RELAY,0#");
    }

    /** phoneNumbers = {"number1","number2","number3"} (blank = unchanged) or delete = {"number1":true,...}. */
    private Reply sosNumber(Req r) {
        online(own(r));
        String numbers = r.str("phoneNumbers"), delete = r.str("delete");
        try {
            // phoneNumbers wins when both fields are present. Absent keys become empty slots, and
            // all three empty is refused.
            if (numbers != null && !numbers.isBlank()) {
                JsonObject o = JsonParser.parseString(numbers).getAsJsonObject();
                String[] n = new String[3];
                for (int i = 0; i < 3; i++) {
                    JsonElement e = o.get("number" + (i + 1));
                    n[i] = e == null || e.isJsonNull() ? "" : e.getAsString().trim();
                }
                if (String.join("", n).isEmpty()) throw new Fail(400, NO_CONTENT, "no number given");
                return send(r, "SOS,A," + n[0] + "," + n[1] + "," + n[2] + "#");
            }
            if (delete != null && !delete.isBlank()) {
                JsonObject o = JsonParser.parseString(delete).getAsJsonObject();
                List<String> slots = new ArrayList<>();
                for (int i = 1; i <= 3; i++)
                    if (o.has("number" + i) && o.get("number" + i).getAsBoolean()) slots.add(String.valueOf(i));
                if (slots.isEmpty()) throw new Fail(400, NO_CONTENT, "no number to delete");
                return send(r, "SOS,D," + String.join(",", slots) + "#");
            }
        } catch (Fail f) {
            // Fail is itself a RuntimeException, so it is rethrown here to keep its own message
            // rather than the generic JSON error below.
            throw f;
        } catch (RuntimeException e) {
            throw new Fail(400, NO_CONTENT, "phoneNumbers/delete must be JSON objects");
        }
        throw new Fail(400, NO_CONTENT, "phoneNumbers or delete is required");
    }

    private Reply centerNumber(Req r) {
        // delete=true skips any number check. The online check for both branches happens inside
        // send.
        if (Boolean.TRUE.equals(r.bool("delete"))) return send(r, "CENTER,D#");
        String phone = State.phone(r.required("phoneNumber", NO_CONTENT));
        if (phone == null) throw new Fail(400, NO_CONTENT, "phoneNumber is not a phone number");
        return send(r, "CENTER,A," + phone + "#");
    }

    /** check=true asks the device; otherwise gZone E/W, gHour 0..12, gMinute 0/15/30/45. */
    private Reply changeGmt(Req r) {
        if (Boolean.TRUE.equals(r.bool("check"))) return send(r, "GMT#");
        String zone = r.required("gZone", NO_CONTENT);
        int hour = r.requiredInt("gHour", NO_CONTENT);
        Integer minute = r.integer("gMinute");
        int min = minute == null ? 0 : minute;
        // The zone must be E or W, the hour 0 to 12, and the minute 0, 15, 30 or 45; a missing
        // minute counts as 0. gMinute 20 fails and 30 passes.
        if (!zone.equals("E") && !zone.equals("W") || hour < 0 || hour > 12 || min % 15 != 0 || min < 0 || min > 45)
            throw new Fail(400, NO_CONTENT, "time zone out of range");
        return send(r, "GMT," + zone + "," + hour + "," + min + "#");
    }

    /** x3Control / accAlarm / doorAlarm: the app sends the device's own command text. */
    private Reply deviceProtocol(Req r, boolean x3Only, Pattern allowed) {
        Device d = own(r);
        String command = r.required("command", NO_CONTENT).trim();
        // The model check runs before the pattern check. It applies to x3Control and doorAlarm but
        // not accAlarm, and the online check comes after both, inside send.
        if (x3Only && !"2".equals(d.model)) throw new Fail(400, DEVICE_NO_CONTENT, "only the X3 (model 2) answers this command");
        // The whole command must match: "ACCALM,ON,1,30#" passes, while "ACCALM,ON,1,300#" or
        // lower-case text is refused.
        if (!allowed.matcher(command).matches()) throw new Fail(400, NO_CONTENT, "unknown command " + command);
        return send(r, command);
    }
}
