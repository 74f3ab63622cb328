// Part of the replacement for the app's own HTTP backend (see BackendServer): live rooms, served in
// envelope B (BaseResp; data carries code 0 on success, the error code otherwise). Hosts apply
// (approval through BackendServer.approveHost), start and close rooms; viewers join, take mic seats
// (billed per minute begun at the host's voice price), send gifts and fill the host's wish gifts.
// Host tasks pay gold rewards; follows are the square's (SquareRoutes). No RTC or chat-room service
// is behind this server: room tokens and chat-room ids are placeholders of this local replacement.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer.ApiError;
import server.BackendServer.Call;

/**
 * Keeps live hosting state in this object's own collections: rooms, wishes, income and mic-time
 * rows, claimed task keys and the day each user was last reminded. Each handler takes the caller
 * and body from Call, checks certification, relations and ranges, updates those collections, and
 * answers through ok or withCode, which add code 0. Ending a room through end bills every seated
 * user in leaveSeat before setting its end time, and starting a new room ends the host's open one
 * first. Task and statistics figures are recomputed on each call from rooms, income and micTime
 * over day and week windows. Gifts are charged through GiftRoutes.charge, so the daily gift limit
 * also applies in rooms.
 */
final class LiveRoutes {
    static final String NOT_REAL_PERSON = "30001057";
    static final String NOT_REAL_NAME = "30001056";
    static final String GRADE_TOO_LOW = "30001016";
    /** The wealth grade a man needs before he may apply to host. */
    static final int MEN_HOST_GRADE = 3;
    static final String[] LIVE_TYPES = {"聊天", "唱歌", "交友", "情感", "才艺"};
    private static final String[][] TYPE_COLORS = {
            {"#FF8FA8", "#FF5C85"}, {"#B38CFF", "#8C5CFF"}, {"#FFB36B", "#FF8A3D"}, {"#6BC8FF", "#3DA5FF"}, {"#7FE0B0", "#3DC98A"}};
    static final int SEATS = 8;
    static final int HOT_FROM = 10;
    static final int EFFECT_GRADE = 5;
    static final int MAX_WISHES = 3;
    static final int LIVE_PAGE = 20;
    /** The largest wish target: the set-up's top preset (its keypad takes up to three digits). */
    static final int MAX_WISH_COUNT = 1000;
    // Host tasks (minutes, days, gold).
    static final int ONCE_MINUTES = 10;
    static final int SERIES_MINUTES = 60;
    static final int SUM_MINUTES = 120;
    static final int VALID_DAY_MINUTES = 60;
    static final int WEEK_DAYS = 5;
    static final int WEEK_GOLD = 10000;
    static final int REWARD_TIME = 100;
    static final int REWARD_DAYS = 500;
    static final int REWARD_GOLD = 1000;
    static final long DAY_MS = 86_400_000L;

    private static final class Room {
        final String channel;
        final int roomId;
        final User host;
        long start = System.currentTimeMillis();
        long end;
        String city = "";
        String intro = "";
        String types = "";
        String cover = "";
        final Set<Long> audience = new LinkedHashSet<>();
        /** Seated user id -> seated since. */
        final Map<Long, Long> seats = new LinkedHashMap<>();
        /** Sender id -> diamonds given in gifts in this room. */
        final Map<Long, Integer> givers = new HashMap<>();
        int gold;

        Room(String channel, int roomId, User host) {
            this.channel = channel;
            this.roomId = roomId;
            this.host = host;
        }

        boolean live() {
            return end == 0;
        }
    }

    private static final class Wish {
        final int id;
        final long host;
        final Object[] gift;
        int count;
        int finished;

        Wish(int id, long host, Object[] gift, int count) {
            this.id = id;
            this.host = host;
            this.gift = gift;
            this.count = count;
        }
    }

    private final BackendServer s;
    private final List<Room> rooms = new ArrayList<>();
    private final List<Wish> wishes = new ArrayList<>();
    /** {host id, time, gold} for each live gift to a host, and {host id, time, seconds} for each mic stint. */
    private final List<long[]> income = new ArrayList<>();
    private final List<long[]> micTime = new ArrayList<>();
    private final Set<String> claimed = new HashSet<>();
    private final Map<Long, Long> reminded = new HashMap<>();
    private int nextRoom = 1;
    private int nextWish = 1;

    LiveRoutes(BackendServer s) {
        this.s = s;
        s.route("app/live/getLiveParam", this::liveParam);
        s.route("app/live/checkDebutCondition", this::debutCheck);
        s.route("app/live/applyBecomeHost", this::applyHost);
        s.route("app/live/startLive", this::startLive);
        s.route("app/live/closeLive", this::closeLive);
        s.route("app/live/getRoomInfo", this::roomInfo);
        s.route("app/live/checkLiveStatus", this::liveStatus);
        s.route("app/live/getLiveList", this::liveList);
        s.route("app/live/audienceJoinLive", this::join);
        s.route("app/live/actionRecord", this::action);
        s.route("app/live/getGiftList", c -> giftList());
        s.route("app/live/sendGift", this::sendGift);
        s.route("app/live/getWishGiftList", this::wishList);
        s.route("app/live/updateWishGiftFlag", this::wishFlag);
        s.route("app/live/wishGiftAction", this::wishAction);
        s.route("app/live/getLiveTaskDetails", this::tasks);
        s.route("app/live/liveTaskReceive", this::claim);
        s.route("app/live/getMineLiveData", this::liveData);
        s.route("app/live/getLiveUserInfo", this::userInfo);
        s.route("app/live/regardUser", this::regard);
        s.route("app/live/getUserDiamondBalance", c -> withCode(c.user.balanceJson()));
        s.route("app/live/userSendPopupSms", this::remind);
    }

    private static JsonObject withCode(JsonObject o) {
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        return o;
    }

    private static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        return o;
    }

    // ---- lookups ----

    private Room room(String channel) {
        for (Room r : rooms) if (r.channel.equals(channel)) return r;
        return null;
    }

    private Room liveRoom(Call c) throws ApiError {
        Room r = room(c.required("channelName"));
        if (r == null || !r.live()) throw new ApiError(BackendServer.BAD_REQUEST, "直播已结束");
        return r;
    }

    /** The channel the user hosts now, or null. */
    String hosting(User u) {
        for (Room r : rooms) if (r.live() && r.host == u) return r.channel;
        return null;
    }

    /**
     * The ranking page (GET live/ranking?channel=... or ?user=..., the room that user hosts or watches now): the
     * room's gift senders by the diamonds they gave in it, most first; null for no such room.
     */
    String rankingPage(Map<String, String> query) {
        Room room = room(query.getOrDefault("channel", ""));
        String user = query.get("user");
        for (Room r : rooms) {
            if (user != null && r.live() && (String.valueOf(r.host.id).equals(user) || r.audience.contains(Long.parseLong(user)))) room = r;
        }
        if (room == null) return null;
        List<Map.Entry<Long, Integer>> ranked = new ArrayList<>(room.givers.entrySet());
        ranked.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>人气榜</title></head><body><h3>")
                .append(escape(room.host.userName)).append("的直播间 人气榜</h3><ol>");
        for (Map.Entry<Long, Integer> e : ranked) {
            html.append("<li>").append(escape(s.users.get(e.getKey()).userName)).append(" ").append(e.getValue()).append("钻石</li>");
        }
        if (ranked.isEmpty()) html.append("<li>暂无送礼</li>");
        return html.append("</ol></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Moves the start of the user's open room back, as if live that long already. */
    void backdate(User u, long ms) {
        for (Room r : rooms) if (r.live() && r.host == u) r.start -= ms;
    }

    /** The channel where the user sits on a mic now, or null. */
    String seated(User u) {
        for (Room r : rooms) if (r.live() && r.seats.containsKey(u.id)) return r.channel;
        return null;
    }

    private JsonObject roomJson(Room r, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("channelName", r.channel);
        o.addProperty("roomId", String.valueOf(r.roomId));
        o.addProperty("token", "local-replacement-" + r.channel);
        o.addProperty("wheatFlag", !r.seats.isEmpty());
        o.addProperty("userName", r.host.userName);
        o.addProperty("city", r.city);
        o.addProperty("debutTime", BackendServer.formatDate(r.start));
        o.addProperty("liveIntroduce", r.intro);
        o.addProperty("liveType", r.types);
        JsonArray types = new JsonArray();
        for (String t : r.types.split(",")) {
            for (int i = 0; i < LIVE_TYPES.length; i++) {
                if (!LIVE_TYPES[i].equals(t)) continue;
                JsonObject type = new JsonObject();
                type.addProperty("type", t);
                type.addProperty("startColor", TYPE_COLORS[i][0]);
                type.addProperty("endColor", TYPE_COLORS[i][1]);
                types.add(type);
            }
        }
        o.add("liveTypeDTOList", types);
        o.addProperty("liveUrl", r.cover);
        o.addProperty("onlineNumber", r.audience.size());
        o.addProperty("userId", r.host.id);
        o.addProperty("hotFlag", r.audience.size() >= HOT_FROM);
        o.addProperty("userLogo", r.host.avatarUrl());
        o.addProperty("liveTaskSwitch", 1);
        o.addProperty("rankingListUrl", s.baseUrl() + "live/ranking?channel=" + r.channel);
        o.addProperty("wishGiftSwitch", 1);
        o.addProperty("currUserWishGiftFlag", viewer.wishGiftFlag);
        o.addProperty("wishGiftFlag", r.host.wishGiftFlag);
        o.add("wishGiftList", wishJson(r.host, viewer));
        o.addProperty("effectGrade", EFFECT_GRADE);
        o.addProperty("isInvalid", !r.live());
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        return o;
    }

    // ---- hosting ----

    private JsonElement liveParam(Call c) {
        JsonObject o = ok("success");
        o.addProperty("grade", String.valueOf(c.user.grade()));
        o.addProperty("effectGrade", EFFECT_GRADE);
        // The ranking of the room the user hosts or watches when the page opens (a viewer asks before joining).
        o.addProperty("rankingListUrl", s.baseUrl() + "live/ranking?user=" + c.user.id);
        o.add("bannerList", s.notices.banners("live", c.user.sex, "bannerImage"));
        o.addProperty("liveTaskSwitch", 1);
        o.addProperty("wishGiftSwitch", 1);
        JsonArray types = new JsonArray();
        for (String t : LIVE_TYPES) types.add(t);
        o.add("liveTypeList", types);
        o.addProperty("startLiveFlag", hosting(c.user) != null);
        o.addProperty("debutPermission", c.user.hostStatus == 2);
        return o;
    }

    /** Hosting and mic seats need real-person and real-name certification. */
    private static void checkCertified(User u) throws ApiError {
        if (u.isBody != 1) throw new ApiError(NOT_REAL_PERSON, "请先在认证中心完成真人认证");
        if (u.isReal != 1) throw new ApiError(NOT_REAL_NAME, "请先在认证中心完成实名认证");
    }

    /** Code 0 sends the app to the host application, so a pending or approved one answers otherwise. */
    private JsonElement debutCheck(Call c) throws ApiError {
        checkCertified(c.user);
        if ("M".equals(c.user.sex) && c.user.grade() < MEN_HOST_GRADE) {
            throw new ApiError(GRADE_TOO_LOW, "财富等级达到" + MEN_HOST_GRADE + "级才能申请开播");
        }
        if (c.user.hostStatus == 2) throw new ApiError(BackendServer.BAD_REQUEST, "您已是主播");
        if (c.user.hostStatus == 1) throw new ApiError(BackendServer.BAD_REQUEST, "申请审核中，请耐心等待");
        return ok("可申请成为主播");
    }

    private JsonElement applyHost(Call c) throws ApiError {
        debutCheck(c);
        Part video = c.part("video");
        if (video == null || video.data.length == 0) throw new ApiError(BackendServer.BAD_REQUEST, "请上传自我介绍视频");
        s.storeFile(c.user.id, "HOST_VIDEO", video);
        c.user.hostStatus = 1;
        return ok("申请已提交，请等待审核");
    }

    /** A host starting again ends the room left open before. */
    private JsonElement startLive(Call c) throws ApiError {
        User u = c.user;
        checkCertified(u);
        if (u.hostStatus != 2) throw new ApiError(BackendServer.BAD_REQUEST, "暂无开播权限，请先申请成为主播");
        String types = BackendServer.partText(c, "liveType");
        for (String t : types.split(",")) {
            if (!t.isEmpty() && !List.of(LIVE_TYPES).contains(t)) throw new ApiError(BackendServer.BAD_REQUEST, "直播类型无效");
        }
        String intro = BackendServer.partText(c, "cate");
        if (intro.length() > 10) throw new ApiError(BackendServer.BAD_REQUEST, "直播标题不能超过10个字");
        String open = hosting(u);
        if (open != null) end(room(open));
        Room r = new Room("live" + u.id + "x" + nextRoom, nextRoom++, u);
        r.city = BackendServer.partText(c, "city");
        r.intro = intro;
        r.types = types;
        Part cover = c.part("liveFile");
        r.cover = cover != null && cover.data.length > 0 ? s.fileUrl(s.storeFile(u.id, "LIVE_COVER", cover)) : u.avatarUrl();
        rooms.add(r);
        JsonObject o = ok("开播成功");
        o.add("liveInfoDTO", roomJson(r, u));
        return o;
    }

    private void end(Room r) {
        for (Long id : new ArrayList<>(r.seats.keySet())) leaveSeat(r, s.users.get(id));
        r.audience.clear();
        r.end = System.currentTimeMillis();
    }

    private JsonElement closeLive(Call c) throws ApiError {
        String open = hosting(c.user);
        if (open == null) throw new ApiError(BackendServer.BAD_REQUEST, "当前没有进行中的直播");
        end(room(open));
        return ok("直播已结束");
    }

    // ---- viewing ----

    private JsonElement roomInfo(Call c) throws ApiError {
        Room r = liveRoom(c);
        JsonObject o = ok("success");
        o.add("liveListDTO", roomJson(r, c.user));
        return o;
    }

    private JsonElement liveStatus(Call c) {
        JsonObject status = new JsonObject();
        if (c.body.has("channelNameList") && c.body.get("channelNameList").isJsonArray()) {
            for (JsonElement ch : c.body.getAsJsonArray("channelNameList")) {
                Room r = room(ch.getAsString());
                status.addProperty(ch.getAsString(), r != null && r.live());
            }
        }
        JsonObject o = ok("success");
        o.add("status", status);
        return o;
    }

    /**
     * Live rooms, fullest first, 20 a page (the app asks for no size, and offers the next page only after a
     * page of 15 rows or more); liveInner "1" (asked from inside a room) leaves out the caller's own.
     */
    private JsonElement liveList(Call c) throws ApiError {
        if (!c.body.has("size")) c.body.addProperty("size", LIVE_PAGE);
        List<Room> live = new ArrayList<>();
        for (Room r : rooms) {
            if (!r.live() || AccountRoutes.relation(c.user, r.host) != 0) continue;
            if ("1".equals(c.str("liveInner")) && r.host == c.user) continue;
            live.add(r);
        }
        live.sort((a, b) -> Integer.compare(b.audience.size(), a.audience.size()));
        List<JsonObject> items = new ArrayList<>();
        for (Room r : live) items.add(roomJson(r, c.user));
        JsonObject o = BackendServer.page(c, "liveListDTOList", items);
        o.addProperty("code", "0");
        o.addProperty("msg", "success");
        return o;
    }

    private JsonElement join(Call c) throws ApiError {
        Room r = liveRoom(c);
        if (!String.valueOf(r.host.id).equals(c.str("userId"))) throw new ApiError(BackendServer.BAD_REQUEST, "直播间不存在");
        if (AccountRoutes.relation(c.user, r.host) != 0) throw new ApiError(BackendServer.BAD_REQUEST, "你们之间存在拉黑关系，无法进入直播间");
        if (r.host != c.user) r.audience.add(c.user.id);
        return ok("进入直播间");
    }

    /** WHEAT takes a mic seat, CLOSE_WHEAT leaves it, EXIT_LIVE leaves the room. */
    private JsonElement action(Call c) throws ApiError {
        Room r = liveRoom(c);
        User u = c.user;
        switch (c.required("actionType")) {
            case "WHEAT":
                if (r.host == u) throw new ApiError(BackendServer.BAD_REQUEST, "主播无需上麦");
                checkCertified(u);
                if (r.seats.containsKey(u.id)) throw new ApiError(BackendServer.BAD_REQUEST, "您已在麦上");
                if (r.seats.size() >= SEATS) throw new ApiError(BackendServer.BAD_REQUEST, "麦位已满");
                if (User.payer(u, r.host) == u && u.diamonds < r.host.voicePrice) {
                    throw new ApiError(BackendServer.BALANCE_SHORT, "钻石余额不足，请先充值");
                }
                r.audience.add(u.id);
                r.seats.put(u.id, System.currentTimeMillis());
                break;
            case "CLOSE_WHEAT":
                leaveSeat(r, u);
                break;
            case "EXIT_LIVE":
                leaveSeat(r, u);
                r.audience.remove(u.id);
                break;
            default:
                throw new ApiError(BackendServer.BAD_REQUEST, "操作类型无效");
        }
        JsonObject o = ok("success");
        o.add("accountInfoDTO", u.balanceJson());
        return o;
    }

    /** Bills the seat by the minute begun at the host's voice price, as far as the payer's diamonds go. */
    private void leaveSeat(Room r, User u) {
        Long since = r.seats.remove(u.id);
        if (since == null) return;
        long now = System.currentTimeMillis();
        micTime.add(new long[]{r.host.id, now, (now - since) / 1000});
        User payer = User.payer(u, r.host);
        int due = (int) ((now - since + 59_999) / 60_000) * r.host.voicePrice;
        if (payer == u && due > 0 && u.diamonds > 0) s.wallet.take("WHEAT", u, r.host, Math.min(due, u.diamonds));
    }

    // ---- gifts ----

    private static JsonElement giftList() {
        JsonArray list = new JsonArray();
        for (Object[] g : WalletRoutes.GIFTS) {
            JsonObject o = WalletRoutes.giftJson(g);
            o.addProperty("cardCount", 0);
            o.addProperty("discountPrice", (Integer) g[2]);
            o.addProperty("broadcastFlag", (Integer) g[2] >= WalletRoutes.BROADCAST_FROM ? "1" : "0");
            o.addProperty("giftEnglishName", "");
            for (String f : new String[]{"gmtCreate", "gmtCreator", "gmtModifier", "gmtModify"}) o.addProperty(f, "");
            list.add(o);
        }
        return list;
    }

    /** A gift to the host or a seated guest; a wishGiftId of the host's wish counts towards it. */
    private JsonElement sendGift(Call c) throws ApiError {
        Room r = liveRoom(c);
        User to = s.user(c.required("puserId"));
        if (to == c.user) throw new ApiError(BackendServer.BAD_REQUEST, "不能给自己送礼物");
        if (to != r.host && !r.seats.containsKey(to.id)) throw new ApiError(BackendServer.BAD_REQUEST, "对方不在直播间");
        Object[] gift = WalletRoutes.gift(c.required("giftId"));
        int count = c.integer("giftCount", 1);
        if (gift == null) throw new ApiError(BackendServer.BAD_REQUEST, "礼物不存在");
        if (count < 1) throw new ApiError(BackendServer.BAD_REQUEST, "礼物数量无效");
        if (AccountRoutes.relation(c.user, to) != 0) throw new ApiError(BackendServer.BAD_REQUEST, "你们之间存在拉黑关系");
        int cost = (Integer) gift[2] * count;
        s.gifts.charge(c.user, to, gift, count);
        r.givers.merge(c.user.id, cost, Integer::sum);
        if (to == r.host) {
            r.gold += cost * WalletRoutes.GOLD_PER_DIAMOND;
            income.add(new long[]{to.id, System.currentTimeMillis(), cost * WalletRoutes.GOLD_PER_DIAMOND});
            for (Wish w : wishes) {
                if (String.valueOf(w.id).equals(c.str("wishGiftId")) && w.host == to.id && w.gift == gift) w.finished = Math.min(w.count, w.finished + count);
            }
        }
        if (cost >= WalletRoutes.BROADCAST_FROM) s.notices.broadcastGift(c.user, to, (String) gift[1], count, cost / WalletRoutes.DIAMONDS_PER_YUAN);
        JsonObject o = ok("赠送成功");
        o.add("accountInfoDTO", c.user.balanceJson());
        o.add("availableDuration", WalletRoutes.availability(c.user, to));
        o.addProperty("price", cost);
        o.addProperty("giftId", (Integer) gift[0]);
        return o;
    }

    private JsonArray wishJson(User host, User viewer) {
        JsonArray list = new JsonArray();
        if (host.wishGiftFlag == 0 && host != viewer) return list;
        for (Wish w : wishes) {
            if (w.host != host.id) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", w.id);
            o.addProperty("userId", w.host);
            o.addProperty("giftId", (Integer) w.gift[0]);
            o.addProperty("giftName", (String) w.gift[1]);
            o.addProperty("icon", "");
            o.addProperty("magic", "");
            o.addProperty("price", (Integer) w.gift[2]);
            o.addProperty("giftCount", w.count);
            o.addProperty("finishGiftCount", w.finished);
            list.add(o);
        }
        return list;
    }

    private JsonObject wishResp(User host, User viewer) {
        JsonObject o = ok("success");
        o.addProperty("currUserWishGiftFlag", viewer.wishGiftFlag);
        o.addProperty("wishGiftFlag", host.wishGiftFlag);
        o.add("wishGiftList", wishJson(host, viewer));
        return o;
    }

    private JsonElement wishList(Call c) throws ApiError {
        Room r = room(c.required("channelName"));
        if (r == null) throw new ApiError(BackendServer.BAD_REQUEST, "直播间不存在");
        return wishResp(r.host, c.user);
    }

    private JsonElement wishFlag(Call c) throws ApiError {
        int flag = c.integer("wishGiftFlag", -1);
        if (flag < 0 || flag > 2) throw new ApiError(BackendServer.BAD_REQUEST, "参数 wishGiftFlag 只能是0、1或2");
        c.user.wishGiftFlag = flag;
        return ok("设置成功");
    }

    /** type 1 adds giftId with count, 2 changes a wish's count, 3 deletes a wish; the caller's own wishes only. */
    private JsonElement wishAction(Call c) throws ApiError {
        int type = c.integer("type", 0);
        int count = c.integer("count", 0);
        if (type == 1) {
            Object[] gift = WalletRoutes.gift(c.required("giftId"));
            if (gift == null) throw new ApiError(BackendServer.BAD_REQUEST, "礼物不存在");
            if (count < 1 || count > MAX_WISH_COUNT) throw new ApiError(BackendServer.BAD_REQUEST, "心愿数量须为1到" + MAX_WISH_COUNT);
            long mine = wishes.stream().filter(w -> w.host == c.user.id).count();
            if (mine >= MAX_WISHES) throw new ApiError(BackendServer.BAD_REQUEST, "最多设置" + MAX_WISHES + "个心愿礼物");
            if (wishes.stream().anyMatch(w -> w.host == c.user.id && w.gift == gift)) throw new ApiError(BackendServer.BAD_REQUEST, "该礼物已在心愿单中");
            wishes.add(new Wish(nextWish++, c.user.id, gift, count));
        } else {
            Wish wish = null;
            for (Wish w : wishes) if (String.valueOf(w.id).equals(c.str("wishGiftId")) && w.host == c.user.id) wish = w;
            if (wish == null) throw new ApiError(BackendServer.BAD_REQUEST, "心愿礼物不存在");
            if (type == 2) {
                if (count < Math.max(1, wish.finished) || count > MAX_WISH_COUNT) throw new ApiError(BackendServer.BAD_REQUEST, "心愿数量无效");
                wish.count = count;
            } else if (type == 3) {
                wishes.remove(wish);
            } else {
                throw new ApiError(BackendServer.BAD_REQUEST, "操作类型无效");
            }
        }
        JsonObject o = ok("操作成功");
        o.add("wishGiftList", wishJson(c.user, c.user));
        return o;
    }

    // ---- host statistics and tasks ----

    /** Seconds the host was live in [from, to), and the longest single stretch. */
    private long[] liveSeconds(User host, long from, long to) {
        long sum = 0;
        long longest = 0;
        long now = System.currentTimeMillis();
        for (Room r : rooms) {
            if (r.host != host) continue;
            long secs = Math.max(0, Math.min(to, r.live() ? now : r.end) - Math.max(from, r.start)) / 1000;
            sum += secs;
            longest = Math.max(longest, secs);
        }
        return new long[]{sum, longest};
    }

    private static long sum(List<long[]> rows, User host, long from, long to) {
        long total = 0;
        for (long[] row : rows) if (row[0] == host.id && row[1] >= from && row[1] < to) total += row[2];
        return total;
    }

    /** Days of the week from weekStart with at least the given minutes live. */
    private int liveDays(User host, long weekStart, int minutes) {
        int days = 0;
        for (int i = 0; i < 7; i++) if (liveSeconds(host, weekStart + i * DAY_MS, weekStart + (i + 1) * DAY_MS)[0] >= minutes * 60L) days++;
        return days;
    }

    private boolean done(User host, String task, long period) {
        switch (task) {
            case "LIVE_TIME":
                long[] secs = liveSeconds(host, period, period + DAY_MS);
                return secs[1] >= SERIES_MINUTES * 60L && secs[0] >= SUM_MINUTES * 60L;
            case "LIVE_DAY":
                return liveDays(host, period, VALID_DAY_MINUTES) >= WEEK_DAYS;
            default:
                return sum(income, host, period, period + 7 * DAY_MS) >= WEEK_GOLD;
        }
    }

    private static long period(String task, boolean last) {
        long now = System.currentTimeMillis();
        if (task.equals("LIVE_TIME")) return BackendServer.dayStart(now) - (last ? DAY_MS : 0);
        return BackendServer.weekStart(now) - (last ? 7 * DAY_MS : 0);
    }

    private void taskFlags(JsonObject o, User u, String task, String whether, String received, boolean last) {
        long p = period(task, last);
        o.addProperty(whether, done(u, task, p));
        o.addProperty(received, claimed.contains(u.id + ":" + task + ":" + p));
    }

    private JsonElement tasks(Call c) {
        User u = c.user;
        long today = BackendServer.dayStart(System.currentTimeMillis());
        long week = BackendServer.weekStart(today);
        long[] secs = liveSeconds(u, today, today + DAY_MS);
        JsonObject t = new JsonObject();
        t.addProperty("currTimeConfig", ONCE_MINUTES);
        t.addProperty("seriesTimeConfig", SERIES_MINUTES);
        t.addProperty("sumDurationConfig", SUM_MINUTES);
        t.addProperty("thisWeekDaysConfig", WEEK_DAYS);
        t.addProperty("thisWeekAmtConfig", WEEK_GOLD);
        t.addProperty("todayGoldAmtConfig", REWARD_TIME);
        t.addProperty("thisWeekDaysGoldAmtConfig", REWARD_DAYS);
        t.addProperty("thisWeekLiveGoldAmtConfig", REWARD_GOLD);
        t.addProperty("todayTenMinutes", secs[1] >= ONCE_MINUTES * 60L);
        t.addProperty("todaySixtyMinutes", secs[1] >= SERIES_MINUTES * 60L);
        t.addProperty("todaySumDuration", secs[0]);
        t.addProperty("thisWeekDays", liveDays(u, week, VALID_DAY_MINUTES));
        t.addProperty("thisWeekLiveAmt", sum(income, u, week, week + 7 * DAY_MS));
        taskFlags(t, u, "LIVE_TIME", "todayWhetherReceiveFlag", "todayReceiveFlag", false);
        taskFlags(t, u, "LIVE_TIME", "yesterdayWhetherReceiveFlag", "yesterdayReceiveFlag", true);
        taskFlags(t, u, "LIVE_DAY", "thisWeekWhetherReceiveFlag", "thisWeekReceiveFlag", false);
        taskFlags(t, u, "LIVE_DAY", "lastWeekWhetherReceiveFlag", "lastWeekReceiveFlag", true);
        taskFlags(t, u, "LIVE_PRO", "thisWeekAmtWhetherReceiveFlag", "thisWeekAmtReceiveFlag", false);
        taskFlags(t, u, "LIVE_PRO", "lastWeekAmtWhetherReceiveFlag", "lastWeekAmtReceiveFlag", true);
        JsonObject o = ok("success");
        o.add("liveTaskDTO", t);
        return o;
    }

    private JsonElement claim(Call c) throws ApiError {
        String task = c.required("taskType");
        int reward = task.equals("LIVE_TIME") ? REWARD_TIME : task.equals("LIVE_DAY") ? REWARD_DAYS : task.equals("LIVE_PRO") ? REWARD_GOLD : 0;
        String when = c.required("receiveType");
        if (reward == 0 || (!when.equals("THIS") && !when.equals("LAST"))) throw new ApiError(BackendServer.BAD_REQUEST, "任务无效");
        long p = period(task, when.equals("LAST"));
        if (!done(c.user, task, p)) throw new ApiError(BackendServer.BAD_REQUEST, "任务尚未完成");
        if (!claimed.add(c.user.id + ":" + task + ":" + p)) throw new ApiError(BackendServer.BAD_REQUEST, "奖励已领取");
        s.earnings.give(c.user, reward);
        return ok("领取成功，获得" + reward + "金币");
    }

    /** The caller's figures as a host: the given (or latest) room, today, yesterday, this and last week. */
    private JsonElement liveData(Call c) {
        User u = c.user;
        Room current = room(c.str("channelName"));
        if (current == null || current.host != u) {
            current = null;
            for (Room r : rooms) if (r.host == u) current = r;
        }
        long now = System.currentTimeMillis();
        long today = BackendServer.dayStart(now);
        long week = BackendServer.weekStart(now);
        long[][] spans = {{today, today + DAY_MS}, {today - DAY_MS, today}, {week, week + 7 * DAY_MS}, {week - 7 * DAY_MS, week}};
        String[] names = {"today", "yesterday", "thisWeek", "lastWeek"};
        JsonObject d = new JsonObject();
        d.addProperty("currLiveAmt", String.valueOf(current == null ? 0 : current.gold));
        d.addProperty("currLiveTime", current == null ? 0 : ((current.live() ? now : current.end) - current.start) / 1000);
        d.addProperty("debutTime", current == null ? "" : BackendServer.formatDate(current.start));
        for (int i = 0; i < names.length; i++) {
            d.addProperty(names[i] + "LiveAmt", String.valueOf(sum(income, u, spans[i][0], spans[i][1])));
            d.addProperty(names[i] + "LiveTime", liveSeconds(u, spans[i][0], spans[i][1])[0]);
            d.addProperty(names[i] + "WheatTime", sum(micTime, u, spans[i][0], spans[i][1]));
        }
        d.addProperty("thisWeekLiveTwoCount", liveDays(u, week, 120));
        d.addProperty("lastWeekLiveTwoCount", liveDays(u, week - 7 * DAY_MS, 120));
        JsonObject o = ok("success");
        o.add("liveDataDTO", d);
        return o;
    }

    // ---- users and follows ----

    private JsonElement userInfo(Call c) {
        JsonArray list = new JsonArray();
        if (c.body.has("userIdList") && c.body.get("userIdList").isJsonArray()) {
            for (JsonElement id : c.body.getAsJsonArray("userIdList")) {
                User u = s.users.get(id.getAsLong());
                if (u == null || u.cancelled) continue;
                JsonObject o = new JsonObject();
                o.addProperty("userId", String.valueOf(u.id));
                o.addProperty("userName", u.userName);
                o.addProperty("userLogo", u.avatarUrl());
                o.addProperty("sex", u.sex);
                o.addProperty("city", u.hiddenAddressFlag == 1 ? "" : u.address);
                o.addProperty("grade", u.grade());
                o.addProperty("regardFlag", c.user.regards.containsKey(u.id));
                list.add(o);
            }
        }
        JsonObject o = ok("success");
        o.add("userGradeDTOList", list);
        return o;
    }

    /** The square's follow (SquareRoutes.follow), answered as BaseRespData. */
    private JsonElement regard(Call c) throws ApiError {
        return ok(s.square.follow(c));
    }

    /**
     * A nudge for a user who has not spent today, once a day: a "开播通知" system notice carrying the
     * fullest live room (its expandField) when one is open (no SMS gateway here).
     */
    private JsonElement remind(Call c) {
        long today = BackendServer.dayStart(System.currentTimeMillis());
        boolean spent = s.wallet.spends.stream().anyMatch(sp -> sp.consumer == c.user.id && sp.time >= today);
        if (spent || Long.valueOf(today).equals(reminded.get(c.user.id))) return ok("无需提醒");
        reminded.put(c.user.id, today);
        Room best = null;
        for (Room r : rooms) {
            if (r.live() && r.host != c.user && AccountRoutes.relation(c.user, r.host) == 0
                    && (best == null || r.audience.size() > best.audience.size())) best = r;
        }
        if (best != null) s.notices.post(c.user.id, "开播通知", best.host.userName + "正在直播，快来看看吧", "", null, roomJson(best, c.user));
        return ok("已记录提醒");
    }
}
