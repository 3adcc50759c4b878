// Stand-in for the lock server: an in-memory HTTP server serving every path of ApiService and AccountApiService.
package lockserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The lock server on 127.0.0.1 with a free port, seeded from {@code /lockserver/seed.json}:
 * accounts, sessions (bearer tokens), locks with owners, shares and time-limited permissions,
 * unlock material per lock kind, telemetry, offline keys and device registrations.
 * Every request it received is kept for inspection ({@link #requests()}).
 */
public class LockServer {

    static final String NOKE = "Noke";
    static final String AIRBOLT = "AirBolt";
    static final String SMART_ARMOR = "Smart Armor";
    static final String ASTUTE_ACCESS = "Astute Access";

    /** One received request: method, path with query and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    /** An answer: HTTP status and JSON text (null for none). */
    private static final class Reply {
        final int status;
        final String json;

        Reply(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> locks = new LinkedHashMap<>();
    private final List<JsonObject> shares = new ArrayList<>();
    private final List<JsonObject> permissions = new ArrayList<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<String> resetEmails = new ArrayList<>();
    private final List<JsonObject> offlineKeys = new ArrayList<>();
    private final List<JsonObject> telemetry = new ArrayList<>();
    private final List<JsonObject> offlineTelemetry = new ArrayList<>();
    /** Replies a test asks for instead, by path ending: HTTP status with no body; 0 drops the connection unanswered. */
    public final Map<String, Integer> failing = new java.util.concurrent.ConcurrentHashMap<>();

    private LockServer(JsonObject seed) throws IOException {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("email").getAsString().toLowerCase(), u);
        }
        for (JsonElement e : seed.getAsJsonArray("locks")) {
            JsonObject l = e.getAsJsonObject();
            locks.put(l.get("lockId").getAsString(), l);
        }
        for (JsonElement e : seed.getAsJsonArray("shares")) {
            shares.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("upcoming")) {
            permissions.add(e.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server seeded from the given class-path resource (same format as seed.json). */
    public static LockServer start(String seedResource) {
        try (InputStream in = LockServer.class.getResourceAsStream(seedResource)) {
            if (in == null) {
                throw new IllegalArgumentException("no seed resource " + seedResource);
            }
            JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new LockServer(seed);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL, "http://127.0.0.1:PORT/", for AppConfig's API and auth URLs. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---- inspection -------------------------------------------------------------------------

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The stored account (email, password, name, phone, code), or null. */
    public synchronized JsonObject user(String email) {
        JsonObject u = users.get(email.toLowerCase());
        return u == null ? null : u.deepCopy();
    }

    /** E-mails of accepted password resets, in order. */
    public synchronized List<String> resetEmails() {
        return new ArrayList<>(resetEmails);
    }

    /** Stored offline keys: appGuid, publicKey, verificationToken, deviceName, user. */
    public synchronized List<JsonObject> offlineKeys() {
        return copies(offlineKeys);
    }

    /** Telemetry events (type, event, time, lockId, value, user, location), oldest first. */
    public synchronized List<JsonObject> telemetry() {
        return copies(telemetry);
    }

    /** Uploaded offline telemetry records as received, with the uploading user. */
    public synchronized List<JsonObject> offlineTelemetry() {
        return copies(offlineTelemetry);
    }

    /** Opens a session for a known user, as a login does, and returns its token. */
    public synchronized String token(String email) {
        JsonObject u = users.get(email.toLowerCase());
        if (u == null) {
            throw new IllegalArgumentException("unknown user " + email);
        }
        return newSession(u);
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
    }

    // ---- Noke unlock command ------------------------------------------------------------------

    /**
     * The Noke unlock command for a session: hex of the command byte followed by the hex of
     * AES/ECB/NoPadding(key, the first 16 session bytes, zero-padded to 16).
     */
    public static String nokeCommand(String keyHex, String sessionHex, int command) {
        try {
            byte[] block = Arrays.copyOf(hexToBytes(sessionHex), 16);
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexToBytes(keyHex), "AES"));
            return toHex(new byte[]{(byte) command}) + toHex(aes.doFinal(block));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = readBody(ex.getRequestBody());
            String rawQuery = ex.getRequestURI().getRawQuery();
            String path = ex.getRequestURI().getPath();
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
            }
            synchronized (this) {
                requests.add(new Request(ex.getRequestMethod(), path + (rawQuery != null ? "?" + rawQuery : ""), body));
                reply = route(ex.getRequestMethod(), path, query(rawQuery), headers, body);
            }
            for (Map.Entry<String, Integer> f : failing.entrySet()) {
                if (path.endsWith(f.getKey())) {
                    if (f.getValue() == 0) {
                        throw new IOException("dropped"); // the server closes the connection
                    }
                    reply = new Reply(f.getValue(), null);
                }
            }
        } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException
                | ClassCastException | DateTimeException | JsonParseException e) {
            reply = error(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, "Server error: " + e);
        }
        if (reply.json == null) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            byte[] out = reply.json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private Reply route(String method, String path, Map<String, String> q, Map<String, String> h, String body) {
        String[] s = path.replaceAll("^/+", "").split("/");
        boolean post = method.equals("POST");
        boolean get = method.equals("GET");
        int n = s.length;

        // AccountApiService: accounts
        if (post && n == 2 && s[1].equals("login")) return login(json(body));
        if (post && n == 3 && s[1].equals("login") && s[2].equals("code")) return loginWithCode(json(body));
        if (post && n == 2 && s[0].equals("password") && s[1].equals("reset")) return resetPassword(json(body));
        if (post && n == 1 && s[0].equals("register")) return register(json(body));

        // ApiService: everything else needs a session
        boolean known = (get && n == 2 && s[0].equals("locks") && (s[1].equals("owned") || s[1].equals("shared")))
                || (get && n == 2 && s[0].equals("permissions") && s[1].equals("upcoming"))
                || (get && n == 3 && s[0].equals("locks") && s[1].equals("offline"))
                || (get && n == 1 && s[0].equals("telemetry"))
                || (post && s[0].equals("locks") && (n == 3 || n == 4))
                || (post && n == 2 && s[0].equals("telemetry") && s[1].equals("offline"))
                || (post && n == 2 && s[0].equals("devices") && s[1].equals("fcm"))
                || (post && n == 3 && s[1].equals("offline") && s[2].equals("key"));
        if (!known) {
            return error(404, "No such endpoint: " + method + " " + path);
        }
        JsonObject user = sessionUser(h.get("authorization"));
        if (user == null) {
            return error(401, "Unauthorized: missing or unknown token");
        }
        String email = user.get("email").getAsString();

        if (get && s[0].equals("locks") && n == 2 && s[1].equals("owned")) return ownedLocks(email);
        if (get && s[0].equals("locks") && n == 2) return sharedLocks(email);
        if (get && s[0].equals("permissions")) return upcoming(email);
        if (get && s[0].equals("locks")) return offlineLocks(email, s[2]);
        if (get) return getTelemetry(email, q.get("start"), q.get("end"));
        if (s[0].equals("telemetry")) return offlineTelemetry(email, body);
        if (s[0].equals("devices")) return registerDevice();
        if (!s[0].equals("locks")) return registerOfflineKey(email, json(body));

        if (n == 3 && s[1].equals("noke") && s[2].equals("unlock")) return nokeUnlock(email, json(body), 0xa2);
        if (n == 4 && s[1].equals("noke") && s[2].equals("unlock") && s[3].equals("alt")) return nokeUnlock(email, json(body), 0xb2);
        if (n == 3 && s[2].equals("unlock") && s[1].equals("airbolt")) return unlock(email, json(body), AIRBOLT);
        if (n == 3 && s[2].equals("unlock") && s[1].equals("smartarmor")) return unlock(email, json(body), SMART_ARMOR);
        if (n == 3 && s[2].equals("unlock") && s[1].equals("astuteaccess")) return unlock(email, json(body), ASTUTE_ACCESS);
        String location = h.get("x-astute-location");
        if (n == 3 && s[2].equals("locked")) return report(email, s[1], "Locked", null, location);
        if (n == 3 && s[2].equals("unlocked")) return report(email, s[1], "Unlocked", q.get("battery"), location);
        if (n == 4 && s[3].equals("unlocked") && s[1].equals("airbolt")) return report(email, s[2], "Unlocked", q.get("battery"), location);
        if (n == 4 && s[3].equals("unlocked") && s[1].equals("astuteaccess")) return report(email, s[2], "Unlocked", q.get("battery"), location);
        return error(404, "No such endpoint: " + method + " " + path);
    }

    // ---- accounts ---------------------------------------------------------------------------

    private Reply login(JsonObject req) {
        JsonObject u = users.get(str(req, "username").toLowerCase());
        if (u == null || !u.get("password").getAsString().equals(str(req, "password"))) {
            return error(401, "Invalid e-mail or password");
        }
        return loginReply(u);
    }

    private Reply loginWithCode(JsonObject req) {
        String code = str(req, "code");
        for (JsonObject u : users.values()) {
            if (!code.isEmpty() && code.equals(str(u, "code"))) {
                return loginReply(u);
            }
        }
        return error(401, "Invalid code");
    }

    private Reply loginReply(JsonObject u) {
        JsonObject profile = new JsonObject();
        profile.addProperty("displayName", str(u, "name"));
        profile.addProperty("email", str(u, "email"));
        JsonObject out = new JsonObject();
        out.addProperty("token", newSession(u));
        out.add("user", profile);
        return new Reply(200, out.toString());
    }

    private String newSession(JsonObject u) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, str(u, "email").toLowerCase());
        return token;
    }

    private JsonObject sessionUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String email = sessions.get(authorization.substring("Bearer ".length()).trim());
        return email == null ? null : users.get(email);
    }

    private Reply resetPassword(JsonObject req) {
        String email = str(req, "email").toLowerCase();
        if (!users.containsKey(email)) {
            return error(404, "No account with this e-mail");
        }
        resetEmails.add(email);
        return string(200, "Password reset e-mail sent to " + email);
    }

    private Reply register(JsonObject req) {
        String email = str(req, "email").toLowerCase();
        String password = str(req, "password");
        if (email.isEmpty() || !email.contains("@") || password.isEmpty()) {
            return error(400, "E-mail and password are required");
        }
        if (users.containsKey(email)) {
            return error(409, "An account with this e-mail already exists");
        }
        JsonObject u = new JsonObject();
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("name", str(req, "name"));
        u.addProperty("phone", str(req, "phone"));
        u.addProperty("code", "");
        users.put(email, u);
        return string(200, "Account created for " + email);
    }

    // ---- locks and permissions --------------------------------------------------------------

    private Reply ownedLocks(String email) {
        JsonArray out = new JsonArray();
        for (JsonObject l : locks.values()) {
            if (isOwner(email, l)) {
                out.add(lockInfo(l));
            }
        }
        return new Reply(200, out.toString());
    }

    /** Locks shared with the user, one group per owner. */
    private Reply sharedLocks(String email) {
        Map<String, JsonArray> byOwner = new LinkedHashMap<>();
        for (JsonObject sh : shares) {
            JsonObject l = locks.get(str(sh, "lockId"));
            if (l != null && str(sh, "user").equalsIgnoreCase(email)) {
                byOwner.computeIfAbsent(str(l, "owner"), k -> new JsonArray()).add(lockInfo(l));
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byOwner.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("owner", e.getKey());
            group.add("locks", e.getValue());
            out.add(group);
        }
        return new Reply(200, out.toString());
    }

    /** Permissions of the user that have not ended yet: shares (indefinite) and time-limited ones. */
    private Reply upcoming(String email) {
        JsonArray out = new JsonArray();
        Instant now = Instant.now();
        for (JsonObject sh : shares) {
            JsonObject l = locks.get(str(sh, "lockId"));
            if (l != null && str(sh, "user").equalsIgnoreCase(email)) {
                out.add(permission(l, "Indefinite", "Indefinite"));
            }
        }
        for (JsonObject p : permissions) {
            JsonObject l = locks.get(str(p, "lockId"));
            if (l != null && str(p, "user").equalsIgnoreCase(email) && now.isBefore(Instant.parse(str(p, "endDate")))) {
                out.add(permission(l, str(p, "startDate"), str(p, "endDate")));
            }
        }
        return new Reply(200, out.toString());
    }

    private static JsonObject permission(JsonObject lock, String startDate, String endDate) {
        JsonObject pm = new JsonObject();
        pm.add("lockInfo", lockInfo(lock));
        pm.addProperty("startDate", startDate);
        pm.addProperty("endDate", endDate);
        pm.addProperty("permissionType", "Guest");
        return pm;
    }

    private Reply offlineLocks(String email, String appGuid) {
        boolean registered = false;
        for (JsonObject k : offlineKeys) {
            registered |= str(k, "appGuid").equals(appGuid) && str(k, "user").equals(email);
        }
        if (!registered) {
            return error(404, "No offline key registered for this device");
        }
        JsonArray list = new JsonArray();
        for (JsonObject l : locks.values()) {
            if (mayOpen(email, l)) {
                JsonObject d = new JsonObject();
                d.addProperty("lockId", str(l, "lockId"));
                d.addProperty("macAddress", str(l, "macAddress"));
                d.addProperty("battery", str(l, "batteryLevel"));
                list.add(d);
            }
        }
        JsonObject out = new JsonObject();
        out.add("locks", list);
        return new Reply(200, out.toString());
    }

    private static JsonObject lockInfo(JsonObject l) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"lockId", "macAddress", "nickname", "serialNumber", "manufacturer", "model", "batteryLevel"}) {
            o.addProperty(k, str(l, k));
        }
        return o;
    }

    private static boolean isOwner(String email, JsonObject lock) {
        return str(lock, "owner").equalsIgnoreCase(email);
    }

    private boolean isShared(String email, JsonObject lock) {
        for (JsonObject sh : shares) {
            if (str(sh, "lockId").equals(str(lock, "lockId")) && str(sh, "user").equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    /** Owner, shared with the user, or a permission whose period holds now. */
    private boolean mayOpen(String email, JsonObject lock) {
        if (isOwner(email, lock) || isShared(email, lock)) {
            return true;
        }
        Instant now = Instant.now();
        for (JsonObject p : permissions) {
            if (str(p, "lockId").equals(str(lock, "lockId")) && str(p, "user").equalsIgnoreCase(email)
                    && !now.isBefore(Instant.parse(str(p, "startDate"))) && now.isBefore(Instant.parse(str(p, "endDate")))) {
                return true;
            }
        }
        return false;
    }

    // ---- unlock material --------------------------------------------------------------------

    private Reply nokeUnlock(String email, JsonObject req, int command) {
        JsonObject lock = locks.get(str(req, "lockId"));
        Reply refused = refuse(email, lock, NOKE);
        if (refused != null) {
            return refused;
        }
        if (command == 0xb2 && !isOwner(email, lock)) {
            return error(403, "Only the owner may remove the shackle");
        }
        String session = str(req, "session");
        if (session.isEmpty()) {
            return error(400, "The lock's session is missing");
        }
        return string(200, nokeCommand(str(lock, "key"), session, command));
    }

    private Reply unlock(String email, JsonObject req, String manufacturer) {
        JsonObject lock = locks.get(str(req, "lockId"));
        Reply refused = refuse(email, lock, manufacturer);
        if (refused != null) {
            return refused;
        }
        JsonObject material = new JsonObject();
        switch (manufacturer) {
            case AIRBOLT:
                return string(200, str(lock, "key"));
            case SMART_ARMOR:
                material.addProperty("AESKey", str(lock, "key"));
                material.addProperty("IV", str(lock, "iv"));
                break;
            default:
                material.addProperty("AESKey", str(lock, "key"));
                material.addProperty("EKey", str(lock, "eKey"));
        }
        return string(200, material.toString());
    }

    private Reply refuse(String email, JsonObject lock, String manufacturer) {
        if (lock == null) {
            return error(404, "Unknown lock");
        }
        if (!str(lock, "manufacturer").equals(manufacturer)) {
            return error(400, "Not a " + manufacturer + " lock");
        }
        if (!mayOpen(email, lock)) {
            return error(403, "You have no permission to open this lock");
        }
        return null;
    }

    // ---- telemetry --------------------------------------------------------------------------

    /** An unlocked report gives a Battery event (value = battery) and an Unlocked event. */
    private Reply report(String email, String lockId, String event, String battery, String location) {
        JsonObject lock = locks.get(lockId);
        if (lock == null) {
            return error(404, "Unknown lock");
        }
        if (!mayOpen(email, lock)) {
            return error(403, "You have no permission to open this lock");
        }
        String time = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        String place = location == null ? "" : location;
        if (battery != null) {
            Integer.parseInt(battery);
            lock.addProperty("batteryLevel", battery + ".00");
            telemetry.add(event("Battery", time, lockId, battery, email, place));
        }
        // For lock events the value tells whether a place is known ("lat,lon") or not ("").
        telemetry.add(event(event, time, lockId, place, email, place));
        return new Reply(200, null);
    }

    private static JsonObject event(String event, String time, String lockId, String value, String user, String location) {
        JsonObject e = new JsonObject();
        e.addProperty("type", "Locks");
        e.addProperty("event", event);
        e.addProperty("time", time);
        e.addProperty("lockId", lockId);
        e.addProperty("value", value);
        e.addProperty("user", user);
        e.addProperty("location", location);
        return e;
    }

    /** Events on the user's locks (owned or shared) or made by the user, newest first. */
    private Reply getTelemetry(String email, String start, String end) {
        Instant from = start == null ? Instant.MIN : Instant.parse(start);
        Instant to = end == null ? Instant.MAX : Instant.parse(end);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : telemetry) {
            Instant t = Instant.parse(str(e, "time"));
            JsonObject lock = locks.get(str(e, "lockId"));
            boolean mine = str(e, "user").equalsIgnoreCase(email)
                    || (lock != null && (isOwner(email, lock) || isShared(email, lock)));
            if (mine && !t.isBefore(from) && !t.isAfter(to)) {
                found.add(e);
            }
        }
        Collections.reverse(found);
        return new Reply(200, GSON.toJson(found));
    }

    private Reply offlineTelemetry(String email, String body) {
        JsonArray records = new JsonParser().parse(body).getAsJsonArray();
        for (JsonElement r : records) {
            JsonObject rec = r.getAsJsonObject().deepCopy();
            rec.addProperty("uploadedBy", email);
            offlineTelemetry.add(rec);
        }
        return new Reply(200, null);
    }

    // ---- devices ----------------------------------------------------------------------------

    /** A device registration gives the phone its GUID. */
    private Reply registerDevice() {
        return string(200, UUID.randomUUID().toString());
    }

    private Reply registerOfflineKey(String email, JsonObject req) {
        if (str(req, "appGuid").isEmpty() || str(req, "publicKey").isEmpty()) {
            return error(400, "appGuid and publicKey are required");
        }
        JsonObject k = new JsonObject();
        for (String f : new String[]{"appGuid", "publicKey", "verificationToken", "deviceName"}) {
            k.addProperty(f, str(req, f));
        }
        k.addProperty("user", email);
        offlineKeys.add(k);
        return string(200, "true");
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static JsonObject json(String body) {
        if (body == null || body.isEmpty()) {
            throw new IllegalArgumentException("a JSON body is required");
        }
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A reply whose body is a JSON-encoded string (the client reads Call<String> with Gson). */
    private static Reply string(int status, String text) {
        return new Reply(status, GSON.toJson(text));
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return new Reply(status, o.toString());
    }
}
