// Part of the replacement for the app's own HTTP backend (see BackendServer): the gift lists, gift
// cards, guards (days of guarding another user, paid in diamonds), unlocking a woman's WeChat with
// keys, and the daily limit on gifts from one user to another, which the payer may apply to lift.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer.ApiError;
import server.BackendServer.Call;

final class GiftRoutes {
    static final String SPEND_LIMIT = "30001050";
    /** Diamonds one user may spend on gifts to another in a day until the limit is lifted. */
    static final int DAILY_GIFT_LIMIT = 5000;
    static final int GUARD_PRICE_PER_DAY = 100;
    static final int GUARD_MAX_DAYS = 365;
    /** Diamonds per WeChat key. */
    static final int KEY_PRICE = 10;
    static final long DAY_MS = 86_400_000L;

    private static final class Guard {
        final long guarder;
        final long guarded;
        long start;
        long end;
        int totalDays;

        Guard(long guarder, long guarded) {
            this.guarder = guarder;
            this.guarded = guarded;
        }
    }

    /** Special-offer coupons women buy with Alipay: English name, gift, discount rate, price (yuan), coupons a purchase gives. */
    static final String[][] COUPONS = {{"rose", "玫瑰", "0.5", "6.6", "10"}, {"perfume", "香水", "0.8", "39.9", "5"}};

    static String[] coupon(String englishName) {
        for (String[] k : COUPONS) if (k[0].equals(englishName)) return k;
        return null;
    }

    /** A coupon gift has an id of its own: the catalogue id plus this. */
    static final int COUPON_GIFT = 100;

    /** The coupon gift of this id: its catalogue entry at the coupon's price, the coupon kind last; or null. */
    static Object[] couponGift(String giftId) {
        for (Object[] g : WalletRoutes.GIFTS) {
            if (!String.valueOf((Integer) g[0] + COUPON_GIFT).equals(giftId)) continue;
            for (String[] k : COUPONS) {
                if (k[1].equals(g[1])) return new Object[]{(Integer) g[0] + COUPON_GIFT, g[1], (int) Math.round((Integer) g[2] * Double.parseDouble(k[2])), g[3], k[0]};
            }
        }
        return null;
    }

    /** A gift charged to its payer within the day's limit; a coupon gift at the coupon's price, using up one coupon each. */
    void charge(User payer, User provider, Object[] gift, int count) throws ApiError {
        int cost = (Integer) gift[2] * count;
        checkLimit(payer, provider, cost);
        String kind = gift.length > 4 ? (String) gift[4] : null;
        if (kind != null && payer.coupons.getOrDefault(kind, 0) < count) throw new ApiError(BackendServer.BAD_REQUEST, "您暂无特价券可用!");
        s.wallet.charge("GIFT", payer, provider, cost);
        if (kind != null) payer.coupons.merge(kind, -count, Integer::sum);
    }

    private final BackendServer s;
    private final Map<String, Guard> guards = new LinkedHashMap<>();
    /** "payer:provider" pairs whose daily gift limit is lifted. */
    private final Set<String> lifted = new HashSet<>();
    /** "viewer:owner" pairs where the viewer unlocked the owner's WeChat. */
    private final Set<String> unlocked = new HashSet<>();

    GiftRoutes(BackendServer s) {
        this.s = s;
        s.route("app/gift/findLiveGiftList", c -> giftList(null));
        s.route("app/gift/findDiscountGiftList", c -> giftList(c.user));
        s.route("app/gift/getUserCard", this::cards);
        s.route("h5/guard/guardSelect", this::guardSelect);
        s.route("h5/guard/create", this::createGuard);
        s.route("app/WeChatLogin/freeKeyWUserId", this::unlockWeChat);
        s.route("app/gift/lmtRemove", this::liftLimit);
    }

    /** The catalogue, or (for a user) the coupon gifts of the coupons they hold, each with the coupons left, and flag telling whether there are any. */
    private static JsonElement giftList(User coupons) {
        JsonArray list = new JsonArray();
        for (Object[] g : WalletRoutes.GIFTS) {
            Object[] couponGift = couponGift(String.valueOf((Integer) g[0] + COUPON_GIFT));
            int held = coupons == null || couponGift == null ? 0 : coupons.coupons.getOrDefault((String) couponGift[4], 0);
            if (coupons != null && held == 0) continue;
            JsonObject gift = WalletRoutes.giftJson(coupons == null ? g : couponGift);
            if (coupons != null) {
                gift.addProperty("isDiscount", 1);
                gift.addProperty("discountRate", Double.parseDouble(coupon((String) couponGift[4])[2]));
                gift.addProperty("remainCardCount", held);
            }
            list.add(gift);
        }
        JsonObject out = new JsonObject();
        if (coupons != null) out.addProperty("flag", list.size() > 0);
        out.add("giftListResult", list);
        return out;
    }

    /** Gift cards held, and with guardUserId the guards between the two (TextChatActivity asks so). */
    private JsonElement cards(Call c) throws ApiError {
        // Each coupon kind with the count held (CouponActivity offers a kind held 0 times for sale).
        JsonArray list = new JsonArray();
        for (String[] k : COUPONS) {
            JsonObject o = new JsonObject();
            o.addProperty("giftEnglishName", k[0]);
            o.addProperty("giftName", k[1]);
            o.addProperty("discountRate", Double.parseDouble(k[2]));
            o.addProperty("discountPrice", k[3]);
            o.addProperty("countConfig", k[4]);
            o.addProperty("cardCount", c.user.coupons.getOrDefault(k[0], 0));
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("cardRollMapList", list);
        if (c.body.has("guardUserId")) addGuards(out, c.user, s.user(c.required("guardUserId")));
        return out;
    }

    // ---- daily gift limit ----

    /** Refuses a gift over the day's limit to this receiver, and posts the payer a message to apply with. */
    void checkLimit(User payer, User provider, int cost) throws ApiError {
        if (lifted.contains(payer.id + ":" + provider.id)) return;
        long today = BackendServer.dayStart(System.currentTimeMillis());
        int spent = 0;
        for (WalletRoutes.Spend sp : s.wallet.spends) {
            if (sp.consumer == payer.id && sp.provider == provider.id && sp.type.equals("GIFT") && sp.time >= today) spent += sp.diamonds;
        }
        if (spent + cost <= DAILY_GIFT_LIMIT) return;
        NoticeRoutes.Message last = s.notices.latest(payer, "<gift_lmt>", "pUserId", String.valueOf(provider.id));
        if (last == null || last.time < today) {
            JsonObject expand = new JsonObject();
            expand.addProperty("pUserId", String.valueOf(provider.id));
            expand.addProperty("status", 1);
            s.notices.post(payer.id, "消费额度提醒", "您今日对" + provider.userName + "的消费已达上限，可申请提升消费额度", "<gift_lmt>", null, expand);
        }
        throw new ApiError(SPEND_LIMIT, "您今日对TA的消费已达上限，如需继续请申请提升消费额度");
    }

    private JsonElement liftLimit(Call c) throws ApiError {
        User provider = s.user(c.required("pUserId"));
        if (!c.required("phone").equals(c.user.phone)) throw new ApiError(BackendServer.BAD_REQUEST, "手机号与账号绑定的手机号不一致");
        if (!lifted.add(c.user.id + ":" + provider.id)) throw new ApiError(BackendServer.BAD_REQUEST, "已申请提升额度");
        NoticeRoutes.Message m = s.notices.latest(c.user, "<gift_lmt>", "pUserId", String.valueOf(provider.id));
        if (m != null) m.expand.addProperty("status", 2);
        return BackendServer.msg("申请成功，消费额度已提升");
    }

    // ---- guards ----

    private Guard activeGuard(long guarder, long guarded) {
        Guard g = guards.get(guarder + ":" + guarded);
        return g != null && g.end > System.currentTimeMillis() ? g : null;
    }

    private static int days(long millis) {
        return (int) ((millis + DAY_MS - 1) / DAY_MS);
    }

    private static JsonElement guardJson(Guard g) {
        if (g == null) return JsonNull.INSTANCE;
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("guardDay", Math.max(1, days(now - g.start)));
        o.addProperty("guardTotalDay", g.totalDays);
        o.addProperty("guardInvalidDay", days(g.end - now));
        return o;
    }

    /** youGuardI: the peer guards the caller; iGuardYou: the caller guards the peer. */
    private void addGuards(JsonObject out, User me, User peer) {
        out.add("youGuardI", guardJson(activeGuard(peer.id, me.id)));
        out.add("iGuardYou", guardJson(activeGuard(me.id, peer.id)));
    }

    /** Pair mode with guardUserId; otherwise a page of who guards the caller (guardMeFlag "1") or whom the caller guards. */
    private JsonElement guardSelect(Call c) throws ApiError {
        if (c.body.has("guardUserId")) {
            JsonObject out = new JsonObject();
            addGuards(out, c.user, s.user(c.required("guardUserId")));
            return out;
        }
        boolean guardMe = "1".equals(c.str("guardMeFlag"));
        long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
        List<JsonObject> items = new ArrayList<>();
        for (Guard g : guards.values()) {
            if ((guardMe ? g.guarded : g.guarder) != c.user.id || g.start > anchor || activeGuard(g.guarder, g.guarded) == null) continue;
            User other = s.users.get(guardMe ? g.guarder : g.guarded);
            JsonObject item = guardJson(g).getAsJsonObject();
            item.addProperty("userId", String.valueOf(other.id));
            item.addProperty("userName", other.userName);
            item.addProperty("userLogo", other.avatarUrl());
            item.addProperty("sex", other.sex);
            items.add(0, item);
        }
        return BackendServer.page(c, "qiyGuardRecordList", items);
    }

    /** Buys guardDays of guarding; a running guard is extended, an ended one starts again. */
    private JsonElement createGuard(Call c) throws ApiError {
        User peer = s.user(c.required("guardUserId"));
        if (peer == c.user) throw new ApiError(BackendServer.BAD_REQUEST, "不能守护自己");
        int days = c.integer("guardDays", 0);
        if (days < 1 || days > GUARD_MAX_DAYS) throw new ApiError(BackendServer.BAD_REQUEST, "守护天数无效");
        if (AccountRoutes.relation(c.user, peer) != 0) throw new ApiError(BackendServer.BAD_REQUEST, "你们之间存在拉黑关系，无法守护");
        int cost = days * GUARD_PRICE_PER_DAY;
        checkLimit(c.user, peer, cost);
        s.wallet.charge("GIFT", c.user, peer, cost);
        long now = System.currentTimeMillis();
        Guard g = guards.computeIfAbsent(c.user.id + ":" + peer.id, k -> new Guard(c.user.id, peer.id));
        boolean fresh = g.end <= now;
        if (fresh) {
            g.start = now;
            g.end = now;
        }
        g.end += days * DAY_MS;
        g.totalDays += days;
        JsonObject out = new JsonObject();
        out.add("accountInfoDTO", c.user.balanceJson());
        out.add("availableDuration", WalletRoutes.availability(c.user, peer));
        addGuards(out, c.user, peer);
        out.getAsJsonObject("iGuardYou").addProperty("newGuardFlag", fresh);
        return out;
    }

    // ---- WeChat ----

    boolean unlocked(User viewer, User owner) {
        return unlocked.contains(viewer.id + ":" + owner.id);
    }

    /** Pays the owner's key count once; the intimacy between the two must reach the owner's threshold. */
    private JsonElement unlockWeChat(Call c) throws ApiError {
        User owner = s.user(c.required("pUserId"));
        if (owner == c.user) throw new ApiError(BackendServer.BAD_REQUEST, "不能解锁自己的微信");
        if (owner.weChat.isEmpty()) throw new ApiError(BackendServer.BAD_REQUEST, "对方还未设置微信");
        if (AccountRoutes.relation(c.user, owner) != 0) throw new ApiError(BackendServer.BAD_REQUEST, "你们之间存在拉黑关系");
        if (!unlocked(c.user, owner)) {
            int needed = owner.closeValue == null ? 0 : owner.closeValue;
            if (s.social.intimacy(c.user, owner) < needed) throw new ApiError(BackendServer.BAD_REQUEST, "亲密度达到" + needed + "才能查看微信");
            if (c.integer("keyCount", -1) != owner.keyCount) throw new ApiError(BackendServer.BAD_REQUEST, "解锁所需钥匙已变化，请刷新后重试");
            s.wallet.charge("OTHER", c.user, owner, owner.keyCount * KEY_PRICE);
            unlocked.add(c.user.id + ":" + owner.id);
        }
        JsonObject out = new JsonObject();
        out.add("accountInfoDTO", c.user.balanceJson());
        out.add("availableDuration", WalletRoutes.availability(c.user, owner));
        out.addProperty("weChat", owner.weChat);
        out.addProperty("weChatUrl", owner.weChatUrl);
        return out;
    }
}
