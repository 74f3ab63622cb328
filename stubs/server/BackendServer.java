// Replacement for the app's own HTTP backend, which can't be had here. It serves, on this machine
// only (127.0.0.1), the paths the app posts to through Retrofit (app.api.ApiService, the live APIs
// api.LiveApi, api.LiveListApi, liveroom.RoomInfoApi, and the square's api.SquareApi, api.NoticeApi,
// service.RegardApi), in the envelope and with the fields the app's callers read. All state is kept
// in memory and is lost when the server stops. No SMS,
// payment, payout, audit, OCR, liveness, WeChat or RTC provider is behind it: SMS codes are only
// kept (smsCode reads them back), orders stay unpaid until markOrderPaid, withdrawals stay pending,
// uploads are not reviewed, certification changes only through certify.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** Inner codes the app acts on (NetworkTransformer, NetworkObserver callers). */
    static final String SESSION_EXPIRED = "30001015";
    static final String BALANCE_SHORT = "30001037";
    static final String BAD_REQUEST = "400";
    static final long TOKEN_TTL_MS = 7L * 24 * 3600 * 1000;
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** A request as a route sees it: the JSON body or multipart parts, the query, and the caller. */
    static final class Call {
        final String path;
        final JsonObject body;
        final List<Part> parts;
        final Map<String, String> query;
        final String token;
        User user;

        Call(String path, JsonObject body, List<Part> parts, Map<String, String> query, String token) {
            this.path = path;
            this.body = body;
            this.parts = parts;
            this.query = query;
            this.token = token;
        }

        String str(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }

        String required(String name) throws ApiError {
            String value = str(name);
            if (value.isEmpty()) throw new ApiError(BAD_REQUEST, "缺少参数 " + name);
            return value;
        }

        int integer(String name, int fallback) throws ApiError {
            String value = str(name);
            if (value.isEmpty()) return fallback;
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_REQUEST, "参数 " + name + " 不是整数");
            }
        }

        long number(String name) throws ApiError {
            try {
                return Long.parseLong(required(name));
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_REQUEST, "参数 " + name + " 不是整数");
            }
        }

        Part part(String name) {
            for (Part p : parts) if (p.name.equals(name)) return p;
            return null;
        }
    }

    /** A business error: envelope code "402" with {code, msg} in data, as the app reads it. */
    static final class ApiError extends Exception {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Route {
        JsonElement handle(Call call) throws ApiError;
    }

    static final class Session {
        final long userId;
        final long expiresAt;

        Session(long userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    static final class StoredFile {
        final int id;
        final long owner;
        final String fileType;
        final String name;
        final String contentType;
        final byte[] data;

        StoredFile(int id, long owner, String fileType, String name, String contentType, byte[] data) {
            this.id = id;
            this.owner = owner;
            this.fileType = fileType;
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> openPaths = new HashSet<>();
    final SecureRandom random = new SecureRandom();

    // State. Every route runs under the server's lock, so plain collections do.
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> usersByPhone = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Integer, StoredFile> files = new HashMap<>();
    final AccountRoutes accounts;
    final WalletRoutes wallet;
    final NoticeRoutes notices;
    final EarningRoutes earnings;
    final SocialRoutes social;
    final GiftRoutes gifts;
    final LiveRoutes live;
    final SquareRoutes square;
    final CertifyRoutes certs;
    private long nextUserId = 100001;
    private int nextFileId = 1;

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        accounts = new AccountRoutes(this);
        wallet = new WalletRoutes(this);
        notices = new NoticeRoutes(this);
        earnings = new EarningRoutes(this);
        social = new SocialRoutes(this);
        gifts = new GiftRoutes(this);
        certs = new CertifyRoutes(this);
        live = new LiveRoutes(this);
        square = new SquareRoutes(this);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("Backend replacement serving at " + server.baseUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The Retrofit base URL, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---- hooks for tests (no client calls these) ----

    /** The SMS code last issued to this phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        return accounts.pendingCode(phone);
    }

    /** Stands in for the payment provider's notice: the order is paid and its diamonds credited. */
    public synchronized boolean markOrderPaid(String outTradeNo) {
        return wallet.markPaid(outTradeNo);
    }

    /** An operator's gold reward (as a live task's), cashable at once. */
    public synchronized void giveGold(long userId, int gold) {
        earnings.give(users.get(userId), gold);
    }

    /** Publishes an app release for the version check (app/SystemMessage/updateApp). */
    public synchronized void publishRelease(String version, boolean force, String downloadUrl, String notes) {
        notices.publish(version, force, downloadUrl, notes);
    }

    /** An operator's system message to one user (0 = every user). */
    public synchronized void postSystemMessage(long userId, String title, String text, String jumpLink) {
        notices.post(userId, title, text, jumpLink, null);
    }

    /** An operator's banner for one place ("message", "mine", "video", "live") and sex ("" = both). */
    public synchronized void addBanner(String type, String sex, String iconPath, String url) {
        notices.addBanner(type, sex, iconPath, url);
    }

    /** Stands in for the certification providers' verdict (real name with its ID, real person). */
    public synchronized void certify(long userId, String realName, String idCard, boolean realPerson) {
        User user = users.get(userId);
        user.isReal = 1;
        user.realName = realName;
        user.idCard = idCard;
        if (realPerson) user.isBody = 1;
    }

    /** Stands in for the IP location service: the city the profile's address reports. */
    public synchronized void locate(long userId, String city) {
        users.get(userId).address = city;
    }

    /** Stands in for the liveness provider: the token its SDK hands over after a passed face check of this user. */
    public synchronized String livenessToken(long userId) {
        return certs.issueLivenessToken(userId);
    }

    /** The feedback texts a user sent (app/user/userFeedback), oldest first. */
    public synchronized List<String> feedbackOf(long userId) {
        return social.feedbackOf(userId);
    }

    /** A phone unbound from an account, as accounts made through WeChat login have none. */
    public synchronized void unbindPhone(long userId) {
        usersByPhone.remove(users.get(userId).phone);
        users.get(userId).phone = "";
    }

    /** The profile details a user keeps on the backend (shown on the profile page), as an operator sets them. */
    public synchronized void setProfile(long userId, String deflation, String address, int height, int weight, String income,
                                        String emotionalState, String... tags) {
        User user = users.get(userId);
        user.deflation = deflation;
        user.address = address;
        user.height = height;
        user.weight = weight;
        user.income = income;
        user.emotionalState = emotionalState;
        user.tags = new ArrayList<>(Arrays.asList(tags));
        ImCloud.sync(user);
    }

    /** An operator's ban of a user until sealTime ("2999-01-01 00:00:00" for ever). */
    public synchronized void ban(long userId, String sealTime) {
        users.get(userId).sealTime = sealTime;
        ImCloud.sync(users.get(userId));
    }

    /** The same ban, told to the user as the "封号通知" system notice (违规ID, reason, unseal and start times). */
    public synchronized void ban(long userId, String sealTime, String reason) {
        ban(userId, sealTime);
        JsonObject expand = new JsonObject();
        expand.addProperty("sealId", String.valueOf(userId));
        expand.addProperty("sealReason", reason);
        expand.addProperty("sealTime", sealTime);
        expand.addProperty("startTime", formatDate(System.currentTimeMillis()));
        notices.post(userId, "封号通知", "您的账号因" + reason + "已被封禁", null, null, expand);
    }

    /** An operator's approval of a host application (app/live/applyBecomeHost). */
    public synchronized void approveHost(long userId) {
        users.get(userId).hostStatus = 2;
    }

    /** Time passing for a host's open live room: its start moved back by the given minutes. */
    public synchronized void backdateLive(long userId, int minutes) {
        live.backdate(users.get(userId), minutes * 60_000L);
    }

    /** Time passing for a user away from the app: the last request moved back by the given minutes. */
    public synchronized void backdateSeen(long userId, int minutes) {
        users.get(userId).lastSeen -= minutes * 60_000L;
    }

    /** An operator's freeze ("FREEZE") or deduction ("DEDUCT") of a user's diamonds, listed by account/acc/otherDiaInfo. */
    public synchronized void penalize(long userId, String type, int diamonds) {
        wallet.penalize(users.get(userId), type, diamonds);
    }

    /**
     * Makes an account one of the customer-service accounts app/user/randomSelectServer picks from; its name holds
     * "customerService", as the app tells such accounts apart.
     */
    public synchronized void addCustomerService(long userId) {
        users.get(userId).customerService = true;
        users.get(userId).userName = "customerService" + userId;
    }

    /** A team leader's invitation to a user, answered through app/invite/joinTeam. */
    public synchronized void inviteToTeam(long userId, String inviterName) {
        JsonObject expand = new JsonObject();
        expand.addProperty("userName", inviterName);
        expand.addProperty("status", 0);
        notices.post(userId, "团队邀请", inviterName + "邀请你加入TA的团队", "<inviter_url>", null, expand);
    }

    // ---- routing ----

    /** A path that needs a logged-in caller. */
    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A path open without a token (login and the start screen). */
    void open(String path, Route route) {
        routes.put(path, route);
        openPaths.add(path);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            if (path.equals("/cityjson") && "GET".equals(ex.getRequestMethod())) {
                // ApiService.getClientIp: the caller's address as this server sees it, read as "cip".
                JsonObject ip = new JsonObject();
                ip.addProperty("cip", ex.getRemoteAddress().getAddress().getHostAddress());
                send(ex, 200, "application/json;charset=UTF-8", ip.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/live/ranking") && "GET".equals(ex.getRequestMethod())) {
                String page;
                synchronized (this) {
                    page = live.rankingPage(query(ex.getRequestURI().getRawQuery()));
                }
                if (page == null) send(ex, 404, "text/plain", "no such room".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String key = path.substring(1);
            Route route = routes.get(key);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject reply;
            synchronized (this) {
                reply = dispatch(key, route, type, body, query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("Authorization"));
            }
            send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject dispatch(String path, Route route, String type, byte[] body,
                                Map<String, String> query, String token) {
        try {
            JsonObject json = new JsonObject();
            List<Part> parts = new ArrayList<>();
            if (type != null && type.startsWith("multipart/")) {
                parts = Part.parse(body, type);
            } else if (body.length > 0) {
                try {
                    JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (!parsed.isJsonObject()) throw new ApiError(BAD_REQUEST, "请求格式错误");
                    json = parsed.getAsJsonObject();
                } catch (JsonSyntaxException e) {
                    throw new ApiError(BAD_REQUEST, "请求格式错误");
                }
            }
            Call call = new Call(path, json, parts, query, token == null ? "" : token);
            if (!openPaths.contains(path)) call.user = authenticate(call.token);
            JsonElement out = route.handle(call);
            if (call.user != null) ImCloud.sync(call.user);
            return envelope("200", "success", out);
        } catch (ApiError e) {
            JsonObject data = new JsonObject();
            data.addProperty("code", e.code);
            data.addProperty("msg", e.getMessage());
            return envelope("402", e.getMessage(), data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope("500", "服务器内部错误：" + e, new JsonObject());
        }
    }

    /**
     * Envelope A (OutputBean): data is always a JSON object or array, never null. The live APIs'
     * envelope B (BaseResp, code an Int) reads the same body: Gson takes "200" for 200.
     */
    static JsonObject envelope(String code, String message, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.add("data", data == null || data.isJsonNull() ? new JsonObject() : data);
        return out;
    }

    private User authenticate(String token) throws ApiError {
        Session session = sessions.get(token);
        if (session != null && session.expiresAt < System.currentTimeMillis()) {
            sessions.remove(token);
            session = null;
        }
        User user = session == null ? null : users.get(session.userId);
        if (user == null) throw new ApiError(SESSION_EXPIRED, "登录已失效，请重新登录");
        if (System.currentTimeMillis() - user.lastSeen > AccountRoutes.ONLINE_MS) social.cameOnline(user);
        user.lastSeen = System.currentTimeMillis();
        return user;
    }

    // ---- shared state helpers ----

    User createUser(String phone) {
        User user = new User(nextUserId++, phone, inviteCode());
        users.put(user.id, user);
        usersByPhone.put(phone, user.id);
        return user;
    }

    private String inviteCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
            boolean taken = false;
            for (User u : users.values()) taken |= u.inviteCode.equals(sb.toString());
            if (!taken) return sb.toString();
        }
    }

    /** A new token for the user; the previous one stops working (one session per account). */
    String openSession(User user) {
        sessions.values().removeIf(s -> s.userId == user.id);
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        sessions.put(token.toString(), new Session(user.id, System.currentTimeMillis() + TOKEN_TTL_MS));
        if (System.currentTimeMillis() - user.lastSeen > AccountRoutes.ONLINE_MS) social.cameOnline(user);
        user.lastSeen = System.currentTimeMillis();
        return token.toString();
    }

    User user(String id) throws ApiError {
        try {
            User user = users.get(Long.parseLong(id.trim()));
            if (user != null && !user.cancelled) return user;
        } catch (NumberFormatException ignored) {
        }
        throw new ApiError(BAD_REQUEST, "用户不存在");
    }

    StoredFile storeFile(long owner, String fileType, Part part) {
        String name = part.filename == null || part.filename.isEmpty() ? "file" : part.filename;
        StoredFile file = new StoredFile(nextFileId++, owner, fileType, name,
                part.contentType == null ? "application/octet-stream" : part.contentType, part.data);
        files.put(file.id, file);
        return file;
    }

    String fileUrl(StoredFile file) {
        return baseUrl() + "files/" + file.id + "/" + file.name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** GET files/{id}/{name}, with the "Range: bytes=N-" the app's downloads send. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        StoredFile file;
        synchronized (this) {
            String[] segments = path.split("/");
            try {
                file = files.get(Integer.parseInt(segments[2]));
            } catch (RuntimeException e) {
                file = null;
            }
        }
        if (file == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int length = file.data.length;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, file.contentType, file.data);
            return;
        }
        String[] bounds = range.substring(6).split("-", -1);
        int start;
        int end;
        try {
            start = bounds[0].isEmpty() ? Math.max(0, length - Integer.parseInt(bounds[1])) : Integer.parseInt(bounds[0]);
            end = bounds[0].isEmpty() || bounds[1].isEmpty() ? length - 1 : Math.min(length - 1, Integer.parseInt(bounds[1]));
        } catch (NumberFormatException e) {
            start = length;
            end = -1;
        }
        if (start >= length || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        byte[] slice = new byte[end - start + 1];
        System.arraycopy(file.data, start, slice, 0, slice.length);
        send(ex, 206, file.contentType, slice);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    // ---- paging and dates, as the list screens send them ----

    static String formatDate(long millis) {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(millis));
    }

    /** A "time" or similar field as millis: a number, or "yyyy-MM-dd HH:mm:ss"; fallback if absent. */
    static long parseTime(String value, long fallback) {
        if (value == null || value.isEmpty()) return fallback;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            try {
                // The whole second the text names: what happened in it is not newer than the anchor.
                return new SimpleDateFormat(DATE_FORMAT).parse(value).getTime() + 999;
            } catch (ParseException pe) {
                return fallback;
            }
        }
    }

    /** Midnight (local time) of the day holding the given instant. */
    static long dayStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Monday midnight of the week holding the given instant. */
    static long weekStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(millis));
        int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -back);
        return c.getTimeInMillis();
    }

    /** The text of a multipart part, or "" when it is absent. */
    static String partText(Call call, String name) {
        Part part = call.part(name);
        return part == null ? "" : part.text();
    }

    /** One page of items (newest first) as {current, size, pages, total, listName:[...]}. */
    static JsonObject page(Call call, String listName, List<JsonObject> items) throws ApiError {
        int current = Math.max(1, call.integer("current", 1));
        int size = Math.max(1, call.integer("size", 10));
        JsonArray list = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(items.size(), current * size); i++) list.add(items.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("current", current);
        out.addProperty("size", size);
        out.addProperty("pages", (items.size() + size - 1) / size);
        out.addProperty("total", items.size());
        out.add(listName, list);
        return out;
    }

    static JsonObject msg(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("code", "200");
        out.addProperty("msg", text);
        return out;
    }
}
