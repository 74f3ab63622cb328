// Part of the replacement for the app's own HTTP backend (see BackendServer): meeting people. The
// home lists, matching, online notices, close friends (intimacy from the diamonds spent between
// two users), greeting words, reports, feedback, call ratings, customer service and team invites.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer.ApiError;
import server.BackendServer.Call;
import server.BackendServer.StoredFile;

final class SocialRoutes {
    static final long AWAY_MS = 30 * 60 * 1000;
    static final long NEW_USER_MS = 7L * 24 * 3600 * 1000;
    /** Diamonds recharged from which a user is marked "土豪". */
    static final int RICH_RECHARGE = 10000;
    static final int HOME_PAGE_SIZE = 20;
    static final int MATCH_PRICE = 30;
    static final int MATCH_BATCH = 5;
    static final long MATCH_INTERVAL_MS = 3000;
    /** Minutes a woman or a new user may talk in a match call. */
    static final int MATCH_FREE_MINUTES = 1;
    static final int FREE_MATCH_OFFER = 6;
    static final int ONLINE_EVENTS_KEPT = 500;
    /** Below this intimacy a woman's messages to an unanswering man are capped at LIMIT_MESSAGES. */
    static final float LIMIT_INTIMACY = 10f;
    static final int LIMIT_MESSAGES = 3;
    static final int MAX_TEXTS = 10;
    static final int MAX_MEDIA = 3;
    private static final String[] MALE_PHRASES = {
            "你好呀，很高兴认识你", "看了你的资料，感觉我们很有缘", "在忙什么呢？想和你聊聊天", "你的照片真好看，可以认识一下吗"};

    /** A greeting word of a woman (UserPhraseInfo); text is the words or the file URL. */
    private static final class Phrase {
        final int id;
        final String type;
        String text;
        int useFlag;
        final String voiceDuration;
        final Integer fileId;

        Phrase(int id, String type, String text, int useFlag, String voiceDuration, Integer fileId) {
            this.id = id;
            this.type = type;
            this.text = text;
            this.useFlag = useFlag;
            this.voiceDuration = voiceDuration;
            this.fileId = fileId;
        }
    }

    private final BackendServer s;
    /** {user id, time} each time a user comes online after a pause. */
    private final List<long[]> onlineEvents = new ArrayList<>();
    private final Map<String, Integer> cursors = new HashMap<>();
    private final Map<Long, Long> lastMatch = new HashMap<>();
    private final Map<Long, Long> freeMatchDay = new HashMap<>();
    private final Map<Long, List<Phrase>> phrases = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Set<String> ratings = new HashSet<>();
    private int nextPhraseId = 1;

    SocialRoutes(BackendServer s) {
        this.s = s;
        s.route("app/homepage/getHomeUsers", c -> homeList(c, false));
        s.route("app/homepage/getHomeNewUsers", c -> homeList(c, true));
        s.route("app/homepage/match", this::match);
        s.route("app/homepage/freeMatch", this::freeMatch);
        s.route("app/homepage/queryOnlineNotice", this::onlineNotices);
        s.route("app/user/queryCloseFriendList", this::closeFriends);
        s.route("app/user/getUsersDefaultWords", this::phrases);
        s.route("app/user/setUsersDefaultWords", this::savePhrase);
        s.route("app/user/reportingUsers", this::report);
        s.route("app/user/userFeedback", this::feedback);
        s.route("app/user/randomSelectServer", this::customerService);
        s.route("app/AudioAndVideo/audioAndVideoEvaluate", this::rate);
        s.route("app/invite/joinTeam", this::joinTeam);
    }

    // ---- presence ----

    void cameOnline(User user) {
        onlineEvents.add(new long[]{user.id, System.currentTimeMillis()});
        if (onlineEvents.size() > ONLINE_EVENTS_KEPT) onlineEvents.remove(0);
        // Those whose online notices list this user hear of it at once.
        for (User u : s.users.values()) if (!user.stealthTo.contains(u.id) && others(u).contains(user)) ImCloud.online(u.id, user);
    }

    static boolean online(User u) {
        return System.currentTimeMillis() - u.lastSeen < AccountRoutes.ONLINE_MS;
    }

    /** 0 just active, 1 online, 2 away, 3 hosting a live room, 4 on a live mic; hidden from whom they hide from. */
    int userStatus(User target, User viewer) {
        if (target.stealthTo.contains(viewer.id)) return 0;
        if (s.live.hosting(target) != null) return 3;
        if (s.live.seated(target) != null) return 4;
        long idle = System.currentTimeMillis() - target.lastSeen;
        return idle < AccountRoutes.ONLINE_MS ? 1 : idle < AWAY_MS ? 2 : 0;
    }

    /** The live channel the user hosts or sits in, or "". */
    String channel(User u) {
        String channel = s.live.hosting(u);
        if (channel == null) channel = s.live.seated(u);
        return channel == null ? "" : channel;
    }

    static String userFlag(User u) {
        if (u.recharged >= RICH_RECHARGE) return "土豪";
        return System.currentTimeMillis() - u.created < NEW_USER_MS ? "新人" : "";
    }

    /** Registered users of the other sex with no block between them and the caller. */
    private List<User> others(User me) {
        List<User> out = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u != me && !u.cancelled && u.registered() && !u.sex.equals(me.sex) && !u.customerService
                    && AccountRoutes.relation(me, u) == 0) out.add(u);
        }
        return out;
    }

    // ---- home lists ----

    /** firstFlag "1" starts over, "0" continues after the last page this user got. */
    private JsonElement homeList(Call c, boolean newUsers) {
        List<User> list = others(c.user);
        long now = System.currentTimeMillis();
        if (newUsers) {
            list.removeIf(u -> now - u.created >= NEW_USER_MS);
            list.sort(Comparator.comparingLong((User u) -> u.created).reversed());
        } else {
            list.sort(Comparator.comparing((User u) -> !online(u)).thenComparing(u -> -u.lastSeen));
        }
        String key = c.user.id + (newUsers ? ":new" : ":home");
        int from = "1".equals(c.str("firstFlag")) ? 0 : cursors.getOrDefault(key, 0);
        int to = Math.min(list.size(), from + HOME_PAGE_SIZE);
        cursors.put(key, Math.max(from, to));
        JsonArray out = new JsonArray();
        for (int i = from; i < to; i++) out.add(homeUser(list.get(i), c.user));
        return out;
    }

    private JsonObject homeUser(User u, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("sex", u.sex);
        o.addProperty("headIcon", u.avatarUrl());
        o.addProperty("userStatus", userStatus(u, me));
        o.addProperty("upRecommend", 0);
        o.addProperty("grade", "");
        o.addProperty("userFlag", userFlag(u));
        o.addProperty("userName", u.userName);
        o.addProperty("isBody", u.isBody);
        o.addProperty("isReal", u.isReal);
        o.addProperty("income", u.income);
        o.addProperty("hometown", u.hiddenAddressFlag == 1 ? "" : u.address);
        o.addProperty("age", u.age);
        List<String> album = new ArrayList<>();
        for (User.Picture p : u.pictures) if (!p.fileType.equals("H") && !p.fileType.equals("VIDEO")) album.add(p.url);
        o.addProperty("picture1", album.size() > 0 ? album.get(0) : "");
        o.addProperty("picture2", album.size() > 1 ? album.get(1) : "");
        o.addProperty("isHeart", s.wallet.greeted(me.id, u.id) ? 1 : 0);
        o.addProperty("channel", channel(u));
        return o;
    }

    // ---- matching ----

    private List<User> matchable(User me) {
        List<User> pool = others(me);
        pool.removeIf(u -> !online(u) || u.fateMatchFlag != 1 || s.live.hosting(u) != null);
        Collections.shuffle(pool, s.random);
        return pool;
    }

    /** An empty answer means "too frequent" to the app. */
    private JsonElement match(Call c) throws ApiError {
        User me = c.user;
        long now = System.currentTimeMillis();
        Long last = lastMatch.put(me.id, now);
        JsonArray out = new JsonArray();
        if (last != null && now - last < MATCH_INTERVAL_MS) return out;
        boolean newUser = me.recharged == 0 && me.consumed() == 0;
        if (me.sex.equals("M") && !newUser && me.diamonds < MATCH_PRICE) {
            throw new ApiError(BackendServer.BALANCE_SHORT, "当前剩余钻石不足，无法进行缘分匹配");
        }
        List<User> pool = matchable(me);
        if (pool.isEmpty()) throw new ApiError(BackendServer.BAD_REQUEST, "暂时没有可匹配的用户，请稍后再试");
        long minutes = me.sex.equals("M") && !newUser ? WalletRoutes.affordable(me, MATCH_PRICE) : MATCH_FREE_MINUTES;
        for (User u : pool.subList(0, Math.min(MATCH_BATCH, pool.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("matchTime", minutes);
            o.addProperty("icon", u.avatarUrl());
            o.addProperty("wid", String.valueOf(u.id));
            out.add(o);
        }
        return out;
    }

    /** Offered once a day: online people of the other sex to greet at once. */
    private JsonElement freeMatch(Call c) {
        JsonArray out = new JsonArray();
        long today = BackendServer.dayStart(System.currentTimeMillis());
        if (Long.valueOf(today).equals(freeMatchDay.get(c.user.id))) return out;
        List<User> pool = matchable(c.user);
        if (pool.isEmpty()) return out;
        freeMatchDay.put(c.user.id, today);
        for (User u : pool.subList(0, Math.min(FREE_MATCH_OFFER, pool.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("icon", u.avatarUrl());
            o.addProperty("wid", String.valueOf(u.id));
            out.add(o);
        }
        return out;
    }

    private JsonElement onlineNotices(Call c) throws ApiError {
        long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
        List<User> others = others(c.user);
        List<JsonObject> items = new ArrayList<>();
        for (int i = onlineEvents.size() - 1; i >= 0; i--) {
            long[] e = onlineEvents.get(i);
            User u = s.users.get(e[0]);
            if (e[1] > anchor || !others.contains(u) || u.stealthTo.contains(c.user.id)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(u.id));
            o.addProperty("sex", u.sex);
            o.addProperty("headIcon", u.avatarUrl());
            o.addProperty("userName", u.userName);
            o.addProperty("age", u.age);
            o.addProperty("hometown", u.hiddenAddressFlag == 1 ? "" : u.address);
            o.addProperty("tag", userFlag(u));
            o.addProperty("isHi", s.wallet.greeted(c.user.id, u.id) ? 1 : 0);
            o.addProperty("unixTime", e[1] / 1000);
            items.add(o);
        }
        return BackendServer.page(c, "systemMessageList", items);
    }

    // ---- close friends ----

    /** Intimacy: one point per ten diamonds spent between the two, either way. */
    float intimacy(User a, User b) {
        int diamonds = 0;
        for (WalletRoutes.Spend sp : s.wallet.spends) {
            if ((sp.consumer == a.id && sp.provider == b.id) || (sp.consumer == b.id && sp.provider == a.id)) diamonds += sp.diamonds;
        }
        return diamonds / 10f;
    }

    private JsonObject friendJson(User me, User other) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", String.valueOf(other.id));
        o.addProperty("userName", other.userName);
        o.addProperty("userLogo", other.avatarUrl());
        o.addProperty("sex", other.sex);
        o.addProperty("closeValue", intimacy(me, other));
        return o;
    }

    /** List mode: everyone the caller has spent with, by when that began; closeFriendId asks for one user. */
    private JsonElement closeFriends(Call c) throws ApiError {
        User me = c.user;
        List<JsonObject> items = new ArrayList<>();
        if (c.body.has("closeFriendId")) {
            User other = s.user(c.required("closeFriendId"));
            if (AccountRoutes.relation(me, other) == 0) items.add(friendJson(me, other));
        } else {
            long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
            boolean onlineOnly = "1".equals(c.str("onlineFlag"));
            Map<Long, Long> since = new HashMap<>();
            for (WalletRoutes.Spend sp : s.wallet.spends) {
                long other = sp.consumer == me.id ? sp.provider : sp.provider == me.id ? sp.consumer : 0;
                if (other != 0 && sp.time <= anchor) since.putIfAbsent(other, sp.time);
            }
            List<Long> ids = new ArrayList<>(since.keySet());
            ids.sort(Comparator.comparing(since::get));
            if ("1".equals(c.str("orderFlag"))) Collections.reverse(ids);
            for (long id : ids) {
                User other = s.users.get(id);
                if (other.cancelled || AccountRoutes.relation(me, other) != 0 || (onlineOnly && !online(other))) continue;
                items.add(friendJson(me, other));
            }
        }
        JsonObject out = BackendServer.page(c, "closeFriendList", items);
        out.addProperty("huaweiUIRIntimacy", LIMIT_INTIMACY);
        out.addProperty("huaweiSSMCount", LIMIT_MESSAGES);
        return out;
    }

    // ---- greeting words ----

    private JsonElement phraseList(User user) {
        JsonArray list = new JsonArray();
        if (user.sex.equals("M")) {
            for (String p : MALE_PHRASES) list.add(p);
        } else {
            for (Phrase p : phrases.getOrDefault(user.id, new ArrayList<>())) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("userId", String.valueOf(user.id));
                o.addProperty("defaultWords", p.text);
                o.addProperty("defaultType", p.type);
                o.addProperty("useFlag", p.useFlag);
                // Nothing reviews uploads here: every entry counts as passed.
                o.addProperty("checkStatus", 1);
                o.addProperty("isMachineAudit", 1);
                o.addProperty("voiceDuration", p.voiceDuration);
                list.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("defaultWords", list);
        return out;
    }

    private JsonElement phrases(Call c) {
        return phraseList(c.user);
    }

    /** Adds (no wordId), switches (wordId and useFlag), edits (wordId and words) or deletes (wordId alone). */
    private JsonElement savePhrase(Call c) throws ApiError {
        if (!c.user.sex.equals("W")) throw new ApiError(BackendServer.BAD_REQUEST, "男用户使用系统招呼语");
        String type = BackendServer.partText(c, "type");
        String word = BackendServer.partText(c, "word");
        String wordId = BackendServer.partText(c, "wordId");
        String useFlag = BackendServer.partText(c, "useFlag");
        Part file = c.part("file");
        boolean hasFile = file != null && file.data.length > 0;
        if (!type.equals("TEXT") && !type.equals("PICTURE") && !type.equals("VOICE")) throw new ApiError(BackendServer.BAD_REQUEST, "招呼语类型无效");
        if (!useFlag.isEmpty() && !useFlag.equals("0") && !useFlag.equals("1")) throw new ApiError(BackendServer.BAD_REQUEST, "参数 useFlag 只能是0或1");
        List<Phrase> list = phrases.computeIfAbsent(c.user.id, k -> new ArrayList<>());
        if (wordId.isEmpty()) {
            long count = list.stream().filter(p -> p.type.equals(type)).count();
            if (count >= (type.equals("TEXT") ? MAX_TEXTS : MAX_MEDIA)) throw new ApiError(BackendServer.BAD_REQUEST, "数量已达上限");
            int flag = useFlag.isEmpty() ? 1 : Integer.parseInt(useFlag);
            if (type.equals("TEXT")) {
                if (word.isEmpty() || word.length() > 50) throw new ApiError(BackendServer.BAD_REQUEST, "招呼文字须为1到50个字");
                list.add(new Phrase(nextPhraseId++, type, word, 1, "", null));
            } else {
                if (!hasFile) throw new ApiError(BackendServer.BAD_REQUEST, "请选择要上传的文件");
                StoredFile stored = s.storeFile(c.user.id, type, file);
                list.add(new Phrase(nextPhraseId++, type, s.fileUrl(stored), flag, BackendServer.partText(c, "voiceDuration"), stored.id));
            }
            return phraseList(c.user);
        }
        Phrase phrase = null;
        for (Phrase p : list) if (String.valueOf(p.id).equals(wordId) && p.type.equals(type)) phrase = p;
        if (phrase == null) throw new ApiError(BackendServer.BAD_REQUEST, "招呼语不存在");
        if (!useFlag.isEmpty()) {
            phrase.useFlag = Integer.parseInt(useFlag);
        } else if (word.isEmpty() && !hasFile) {
            list.remove(phrase);
            if (phrase.fileId != null) s.files.remove(phrase.fileId);
        } else if (type.equals("TEXT") && word.length() <= 50) {
            phrase.text = word;
        } else {
            throw new ApiError(BackendServer.BAD_REQUEST, "招呼语内容无效");
        }
        return phraseList(c.user);
    }

    // ---- reports, feedback, ratings, service, teams ----

    private JsonElement report(Call c) throws ApiError {
        User target = s.user(c.required("beUserId"));
        if (target == c.user) throw new ApiError(BackendServer.BAD_REQUEST, "不能举报自己");
        String type = c.required("reportType");
        if (!type.matches("R_00[1-8]")) throw new ApiError(BackendServer.BAD_REQUEST, "举报类型无效");
        if (c.str("reportText").length() > 200) throw new ApiError(BackendServer.BAD_REQUEST, "举报内容不能超过200字");
        JsonArray images = new JsonArray();
        if (c.body.has("supplementImage") && c.body.get("supplementImage").isJsonArray()) images = c.body.getAsJsonArray("supplementImage");
        for (JsonElement id : images) {
            StoredFile f = s.files.get(id.getAsInt());
            if (f == null || f.owner != c.user.id) throw new ApiError(BackendServer.BAD_REQUEST, "举报图片不存在");
        }
        long today = BackendServer.dayStart(System.currentTimeMillis());
        for (JsonObject r : reports) {
            if (r.get("userId").getAsLong() == c.user.id && r.get("beUserId").getAsLong() == target.id && r.get("time").getAsLong() >= today) {
                throw new ApiError(BackendServer.BAD_REQUEST, "您今天已举报过该用户，我们会尽快处理");
            }
        }
        JsonObject r = c.body.deepCopy();
        r.addProperty("userId", c.user.id);
        r.addProperty("beUserId", target.id);
        r.addProperty("time", System.currentTimeMillis());
        reports.add(r);
        return BackendServer.msg("举报成功，我们会尽快处理");
    }

    List<String> feedbackOf(long userId) {
        List<String> out = new ArrayList<>();
        for (JsonObject f : feedback) if (f.get("userId").getAsLong() == userId) out.add(f.get("feedback").getAsString());
        return out;
    }

    private JsonElement feedback(Call c) throws ApiError {
        String text = c.required("feedback");
        if (text.length() > 500) throw new ApiError(BackendServer.BAD_REQUEST, "反馈内容不能超过500字");
        JsonObject f = new JsonObject();
        f.addProperty("userId", c.user.id);
        f.addProperty("feedback", text);
        f.addProperty("time", System.currentTimeMillis());
        feedback.add(f);
        return BackendServer.msg("反馈成功");
    }

    /** A customer-service account, online ones first, picked at random. */
    private JsonElement customerService(Call c) throws ApiError {
        List<User> staff = new ArrayList<>();
        for (User u : s.users.values()) if (u.customerService && !u.cancelled && u != c.user) staff.add(u);
        List<User> online = new ArrayList<>(staff);
        online.removeIf(u -> !online(u));
        List<User> pool = online.isEmpty() ? staff : online;
        JsonObject out = new JsonObject();
        // None at all: an empty id, which the IM knows no one by (the app then says "查询不到在线客服").
        out.addProperty("customerServiceId", pool.isEmpty() ? "" : String.valueOf(pool.get(s.random.nextInt(pool.size())).id));
        return out;
    }

    /** A rating of the peer of a call: stars and a tag, or conversation and appearance grades; once each per call. */
    private JsonElement rate(Call c) throws ApiError {
        User peer = s.user(c.required("userId"));
        String channel = c.required("channelName");
        if (!s.wallet.inCall(channel, c.user.id, peer.id)) throw new ApiError(BackendServer.BAD_REQUEST, "通话不存在");
        boolean grades = c.body.has("conversationGrade");
        if (grades) {
            c.required("conversationGrade");
            c.required("appearanceGrade");
        } else {
            int stars = c.integer("stars", 0);
            if (stars < 1 || stars > 5) throw new ApiError(BackendServer.BAD_REQUEST, "请选择评分");
        }
        if (!ratings.add(channel + ":" + c.user.id + ":" + grades)) throw new ApiError(BackendServer.BAD_REQUEST, "您已评价过本次通话");
        return BackendServer.msg("评价成功");
    }

    /** Answers an invitation message: joinFlag "1" joins (status 1), "0" declines (status 2). */
    private JsonElement joinTeam(Call c) throws ApiError {
        NoticeRoutes.Message m = s.notices.find(c.required("systemMessageId"), c.user, "<inviter_url>");
        if (m == null) throw new ApiError(BackendServer.BAD_REQUEST, "邀请不存在");
        if (m.expand.get("status").getAsInt() != 0) throw new ApiError(BackendServer.BAD_REQUEST, "该邀请已处理");
        String join = c.required("joinFlag");
        if (!join.equals("0") && !join.equals("1")) throw new ApiError(BackendServer.BAD_REQUEST, "参数 joinFlag 只能是0或1");
        m.expand.addProperty("status", join.equals("1") ? 1 : 2);
        m.readBy.add(c.user.id);
        return BackendServer.msg(join.equals("1") ? "已加入" : "已拒绝");
    }
}
