// Part of the replacement for the app's own HTTP backend (see BackendServer): diamonds. Recharge
// orders (unpaid until BackendServer.markOrderPaid, as no payment provider is behind them), and
// what spends them: chat messages, greetings, gifts and calls, with the provider's gold income; and
// an operator's freezes and deductions (BackendServer.penalize).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiError;
import server.BackendServer.Call;

/**
 * Answers the wallet endpoints from in-memory state, which the constructor binds to route paths on
 * the shared server. A recharge order is stored unpaid by createOrder, and only markPaid credits
 * it: either the tier's diamonds, plus the bonus while nothing has been recharged yet, or a
 * coupon. Spending goes through charge or take, which move diamonds from the payer chosen by
 * User.payer to the provider's gold at GOLD_PER_DIAMOND each and log a Spend that the history and
 * count routes read back. A call runs getToken to open or join a channel, then
 * createVideoConnection to fix its type and start time, then audioAndVideoSettlement to bill it by
 * the minute begun, then channelDestructionNotification to close it.
 */
final class WalletRoutes {
    /** Gold a provider earns per diamond spent on them. */
    static final int GOLD_PER_DIAMOND = 5;
    /** Diamonds per yuan, for the RMB value in gift broadcasts. */
    static final int DIAMONDS_PER_YUAN = 10;
    /** A gift worth this many diamonds or more is broadcast to everyone. */
    static final int BROADCAST_FROM = 520;

    /** Recharge tiers: yuan, diamonds, first-recharge bonus. */
    private static final int[][] TIERS = {{6, 60, 0}, {30, 300, 30}, {68, 680, 80}, {128, 1280, 160}, {328, 3280, 400}, {648, 6480, 800}};
    /** Tiers offered first in the quick recharge dialog. */
    static final int QUICK_TIERS = 3;
    /** Gifts: id, name, price in diamonds, hot. */
    static final Object[][] GIFTS = {
            {1, "玫瑰", 10, 0}, {2, "棒棒糖", 20, 0}, {3, "爱心", 52, 1}, {4, "香水", 99, 0}, {5, "跑车", 520, 1}, {6, "城堡", 1314, 0}};

    private static final class Order {
        final String outTradeNo;
        final long userId;
        final String channel;
        final int[] tier;
        /** A special-offer coupon bought instead of diamonds (GiftRoutes.COUPONS), or null. */
        String[] coupon;
        final long created = System.currentTimeMillis();
        boolean paid;
        int diamonds;
        long paidAt;

        Order(String outTradeNo, long userId, String channel, int[] tier) {
            this.outTradeNo = outTradeNo;
            this.userId = userId;
            this.channel = channel;
            this.tier = tier;
        }
    }

    /** One spend: type MES|VOICE|VIDEO|GIFT|WHEAT|OTHER, from consumer to provider. */
    static final class Spend {
        final String type;
        final long consumer;
        final long provider;
        final int diamonds;
        final long time = System.currentTimeMillis();

        Spend(String type, long consumer, long provider, int diamonds) {
            this.type = type;
            this.consumer = consumer;
            this.provider = provider;
            this.diamonds = diamonds;
        }
    }

    /** Diamonds an operator froze or deducted (BackendServer.penalize). */
    private static final class Penalty {
        final String type;
        final long userId;
        final int diamonds;
        final long time = System.currentTimeMillis();

        Penalty(String type, long userId, int diamonds) {
            this.type = type;
            this.userId = userId;
            this.diamonds = diamonds;
        }
    }

    private static final class Greeting {
        final long from;
        final long to;
        final long time = System.currentTimeMillis();

        Greeting(long from, long to) {
            this.from = from;
            this.to = to;
        }
    }

    /** A call channel from getToken; a segment is the part of the call billed at one type. */
    private static final class Channel {
        final String name;
        final long originator;
        Long accept; // set later on a matching channel
        String type;
        long segmentStart;
        int chargedMinutes;
        boolean destroyed;

        Channel(String name, long originator, Long accept) {
            this.name = name;
            this.originator = originator;
            this.accept = accept;
        }
    }

    private final BackendServer s;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Spend> spends = new ArrayList<>();
    private final List<Greeting> greetings = new ArrayList<>();
    private final List<Penalty> penalties = new ArrayList<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private int nextChannel = 1;

    WalletRoutes(BackendServer s) {
        this.s = s;
        s.route("app/user/getUserAccountBalance", c -> c.user.balanceJson());
        s.route("account/acc/diamondTap", this::tiers);
        s.route("trade/alipay", c -> createOrder(c, "ALIPAY"));
        s.route("trade/getWxOrder", c -> createOrder(c, "WECHAT"));
        s.route("trade/payResult", this::payResult);
        s.route("account/acc/rechargeInfo", this::rechargeHistory);
        s.route("app/user/getConsumeDetailed", this::consumeHistory);
        s.route("account/acc/otherDiaInfo", this::penalties);
        s.route("app/message/settlement", this::settleMessages);
        s.route("app/message/beckoning", this::greet);
        s.route("app/user/queryBeckoningRecord", this::greetings);
        s.route("app/user/queryBeckoningCount", this::counts);
        s.route("app/gift/findGiftList", c -> giftList(s.baseUrl()));
        s.route("app/gift/send", this::sendGift);
        s.route("app/AudioAndVideo/getAvailableDuration", this::availableDuration);
        s.route("app/AudioAndVideo/queryCallConsumptionDetails", this::callTariff);
        s.route("app/AudioAndVideo/getToken", this::callToken);
        s.route("app/AudioAndVideo/createVideoConnection", this::callConnected);
        s.route("app/AudioAndVideo/audioAndVideoSettlement", this::settleCall);
        s.route("app/AudioAndVideo/channelDestructionNotification", this::callEnded);
    }

    // ---- recharge ----

    private static boolean firstRecharge(User user) {
        return user.recharged == 0;
    }

    private JsonElement tiers(Call c) {
        JsonArray list = new JsonArray();
        for (int[] t : TIERS) {
            boolean bonus = firstRecharge(c.user) && t[2] > 0;
            JsonObject o = new JsonObject();
            o.addProperty("userId", String.valueOf(c.user.id));
            o.addProperty("firstType", bonus ? "GIVE" : "");
            o.addProperty("rechargeAmt", String.valueOf(t[0]));
            o.addProperty("discountAmt", String.valueOf(t[0]));
            o.addProperty("diamondTap", String.valueOf(t[1]));
            o.addProperty("giveAmt", String.valueOf(bonus ? t[2] : 0));
            list.add(o);
        }
        // The quick recharge dialog (DialogHelper.showTopUpLevels) shows lockTapList first, one
        // row of three with the third preselected; its "all" arrow shows diamondTapDTOList.
        JsonArray shortlist = new JsonArray();
        for (int i = 0; i < QUICK_TIERS; i++) shortlist.add(list.get(i));
        JsonObject out = new JsonObject();
        out.add("lockTapList", shortlist);
        out.add("diamondTapDTOList", list);
        return out;
    }

    private JsonElement createOrder(Call c, String channel) throws ApiError {
        String outTradeNo = c.required("outTradeNo");
        if (orders.containsKey(outTradeNo)) throw new ApiError(BackendServer.BAD_REQUEST, "订单号重复");
        int[] tier = null;
        String[] coupon = c.str("goods").isEmpty() ? null : GiftRoutes.coupon(c.str("goods"));
        if (!c.str("goods").isEmpty() && (coupon == null || !c.user.sex.equals("W"))) throw new ApiError(BackendServer.BAD_REQUEST, "该特价券不可购买");
        try {
            BigDecimal amount = new BigDecimal(c.required("totalAmount"));
            if (coupon != null && amount.compareTo(new BigDecimal(coupon[3])) == 0) tier = new int[]{amount.intValue(), 0, 0};
            for (int[] t : TIERS) if (coupon == null && amount.compareTo(BigDecimal.valueOf(t[0])) == 0) tier = t;
        } catch (NumberFormatException ignored) {
        }
        if (tier == null) throw new ApiError(BackendServer.BAD_REQUEST, "充值金额无效");
        orders.put(outTradeNo, new Order(outTradeNo, c.user.id, channel, tier));
        orders.get(outTradeNo).coupon = coupon;
        // No payment provider here: these are placeholders the local replacement hands out.
        JsonObject out = new JsonObject();
        if (channel.equals("ALIPAY")) {
            out.addProperty("body", "out_trade_no=" + outTradeNo + "&total_amount=" + tier[0] + "&provider=local-replacement-unpaid");
        } else {
            out.addProperty("partnerid", "local-replacement");
            out.addProperty("prepayid", outTradeNo);
            out.addProperty("noncestr", Long.toHexString(s.random.nextLong()));
            out.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            out.addProperty("sign", "unsigned");
        }
        return out;
    }

    boolean markPaid(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        if (order == null || order.paid) return false;
        User user = s.users.get(order.userId);
        if (order.coupon != null) {
            order.paid = true;
            user.coupons.merge(order.coupon[0], Integer.parseInt(order.coupon[4]), Integer::sum);
            return true;
        }
        order.diamonds = order.tier[1] + (firstRecharge(user) ? order.tier[2] : 0);
        order.paid = true;
        order.paidAt = System.currentTimeMillis();
        user.diamonds += order.diamonds;
        user.recharged += order.diamonds;
        return true;
    }

    private JsonElement payResult(Call c) throws ApiError {
        Order order = orders.get(c.required("outTradeNo"));
        if (order == null || order.userId != c.user.id) throw new ApiError(BackendServer.BAD_REQUEST, "订单不存在");
        if (!order.paid) {
            JsonObject out = new JsonObject();
            out.addProperty("code", "10000001");
            out.addProperty("msg", "订单未支付");
            return out;
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", "00000000");
        out.addProperty("msg", "充值成功");
        out.add("accounts", c.user.balanceJson());
        return out;
    }

    private JsonElement rechargeHistory(Call c) throws ApiError {
        long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
        String channel = c.str("channel");
        List<JsonObject> items = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.paid || o.coupon != null || o.userId != c.user.id || o.paidAt > anchor) continue;
            if (!channel.isEmpty() && !channel.equals(o.channel)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("channel", o.channel);
            item.addProperty("diamondAmt", String.valueOf(o.diamonds));
            item.addProperty("rechargeDate", BackendServer.formatDate(o.paidAt));
            item.addProperty("cost", String.valueOf(o.tier[0] * 100));
            items.add(0, item);
        }
        return BackendServer.page(c, "rechargeList", items);
    }

    /** Frozen diamonds leave the balance like deducted ones; no more than the balance is taken. */
    void penalize(User user, String type, int diamonds) {
        int taken = Math.min(diamonds, user.diamonds);
        user.diamonds -= taken;
        penalties.add(new Penalty(type, user.id, taken));
    }

    /** One type ("FREEZE" or "DEDUCT") of the caller's penalties, newest first. */
    private JsonElement penalties(Call c) throws ApiError {
        long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
        String type = c.required("type");
        List<JsonObject> items = new ArrayList<>();
        for (Penalty p : penalties) {
            if (p.userId != c.user.id || !p.type.equals(type) || p.time > anchor) continue;
            JsonObject item = new JsonObject();
            item.addProperty("type", p.type);
            item.addProperty("bizDate", BackendServer.formatDate(p.time));
            item.addProperty("bizDia", String.valueOf(p.diamonds));
            items.add(0, item);
        }
        return BackendServer.page(c, "otherInfoList", items);
    }

    // ---- spending ----

    /** Takes the diamonds from the payer and credits the provider's gold; refuses when short. */
    void charge(String type, User payer, User provider, int diamonds) throws ApiError {
        if (diamonds <= 0) return;
        if (payer.diamonds < diamonds) throw new ApiError(BackendServer.BALANCE_SHORT, "钻石余额不足，请先充值");
        take(type, payer, provider, diamonds);
    }

    void take(String type, User payer, User provider, int diamonds) {
        payer.diamonds -= diamonds;
        switch (type) {
            case "MES": payer.wordConsumed += diamonds; break;
            case "VOICE": payer.voiceConsumed += diamonds; break;
            case "VIDEO": payer.videoConsumed += diamonds; break;
            default: payer.giftConsumed += diamonds;
        }
        provider.gold += diamonds * GOLD_PER_DIAMOND;
        spends.add(new Spend(type, payer.id, provider.id, diamonds));
    }

    private User peer(Call c, String field) throws ApiError {
        User peer = s.user(c.required(field));
        if (peer == c.user) throw new ApiError(BackendServer.BAD_REQUEST, "不能对自己操作");
        return peer;
    }

    static long affordable(User payer, int price) {
        return price <= 0 ? 0 : payer.diamonds / price;
    }

    /** UserAvailableCommunication between the caller and a peer. Flags: 0 paid, 1 free, 2 switched off by the peer. */
    static JsonObject availability(User me, User peer) {
        User payer = User.payer(me, peer);
        User provider = payer == me ? peer : me;
        JsonObject o = new JsonObject();
        o.addProperty("voiceCUserId", payer.id);
        o.addProperty("voicePUserId", provider.id);
        o.addProperty("videoCUserId", payer.id);
        o.addProperty("videoPUserId", provider.id);
        o.addProperty("wordAvailable", affordable(payer, provider.wordPrice));
        o.addProperty("voiceAvailable", affordable(payer, provider.voicePrice));
        o.addProperty("videoAvailable", affordable(payer, provider.videoPrice));
        o.addProperty("matchAvailable", 0);
        o.addProperty("wordFlag", provider.wordPrice == 0 ? 1 : 0);
        o.addProperty("voiceFlag", peer.voiceFlag == 0 ? 2 : provider.voicePrice == 0 ? 1 : 0);
        o.addProperty("videoFlag", peer.videoFlag == 0 ? 2 : provider.videoPrice == 0 ? 1 : 0);
        return o;
    }

    private JsonElement settleMessages(Call c) throws ApiError {
        User peer = peer(c, "puserId");
        int count = c.integer("messageCount", 0);
        if (count < 0) throw new ApiError(BackendServer.BAD_REQUEST, "消息数无效");
        // The payer pays for the messages either side settles (a woman's messages are charged to the man).
        User payer = User.payer(c.user, peer);
        User provider = payer == c.user ? peer : c.user;
        int due = count * provider.wordPrice;
        charge("MES", payer, provider, due);
        JsonObject out = new JsonObject();
        out.addProperty("payDiamond", due);
        out.add("accountInfoDTO", c.user.balanceJson());
        out.add("availableDuration", availability(c.user, peer));
        return out;
    }

    boolean greeted(long from, long to) {
        for (Greeting g : greetings) if (g.from == from && g.to == to) return true;
        return false;
    }

    private JsonElement greet(Call c) throws ApiError {
        User peer = peer(c, "beckoningUserId");
        int relation = AccountRoutes.relation(c.user, peer);
        JsonObject out = new JsonObject();
        out.addProperty("blackRelation", relation);
        out.addProperty("isHuawei", false);
        if (relation < 2) {
            // A greeting is one message, paid like one.
            User payer = User.payer(c.user, peer);
            charge("MES", c.user, peer, payer == c.user ? peer.wordPrice : 0);
            greetings.add(new Greeting(c.user.id, peer.id));
        }
        out.add("accountInfoDTO", c.user.balanceJson());
        return out;
    }

    private JsonElement greetings(Call c) throws ApiError {
        boolean toMe = "1".equals(c.str("likeMineFlag"));
        long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
        List<Long> seen = new ArrayList<>();
        List<JsonObject> items = new ArrayList<>();
        for (int i = greetings.size() - 1; i >= 0; i--) {
            Greeting g = greetings.get(i);
            if (g.time > anchor || (toMe ? g.to : g.from) != c.user.id) continue;
            long otherId = toMe ? g.from : g.to;
            if (seen.contains(otherId)) continue;
            seen.add(otherId);
            User other = s.users.get(otherId);
            JsonObject item = new JsonObject();
            item.addProperty("beckoningUserId", String.valueOf(otherId));
            item.addProperty("userId", String.valueOf(otherId));
            item.addProperty("beckoningUserName", other.userName);
            item.addProperty("beckoningUserLogo", other.avatarUrl());
            item.addProperty("sex", other.sex);
            items.add(item);
        }
        return BackendServer.page(c, "beckoningList", items);
    }

    private JsonElement counts(Call c) {
        JsonObject out = new JsonObject();
        out.addProperty("iLikeCount", greetings.stream().filter(g -> g.from == c.user.id).map(g -> g.to).distinct().count());
        out.addProperty("loveMeCount", greetings.stream().filter(g -> g.to == c.user.id).map(g -> g.from).distinct().count());
        out.addProperty("visitorCount", s.accounts.visitorCount(c.user));
        out.addProperty("iRegardCount", c.user.regards.size());
        out.addProperty("regardMeCount", s.users.values().stream().filter(u -> u.regards.containsKey(c.user.id)).count());
        return out;
    }

    private JsonElement consumeHistory(Call c) throws ApiError {
        boolean income = "1".equals(c.str("profitFlag"));
        String type = c.str("type");
        long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
        List<JsonObject> items = new ArrayList<>();
        for (Spend sp : spends) {
            if ((income ? sp.provider : sp.consumer) != c.user.id || sp.time > anchor) continue;
            if (!type.isEmpty() && !type.equals(sp.type)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("type", sp.type);
            item.addProperty("puserId", String.valueOf(sp.provider));
            item.addProperty("cuserId", String.valueOf(sp.consumer));
            item.addProperty("time", BackendServer.formatDate(sp.time));
            item.addProperty("payDiamond", sp.diamonds);
            item.addProperty("goldAmt", sp.diamonds * GOLD_PER_DIAMOND);
            items.add(0, item);
        }
        return BackendServer.page(c, "consumeDetailedDTOList", items);
    }

    // ---- gifts ----

    static JsonObject giftJson(Object[] g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", (Integer) g[0]);
        o.addProperty("giftName", (String) g[1]);
        o.addProperty("icon", "");
        o.addProperty("magic", "");
        o.addProperty("price", (Integer) g[2]);
        o.addProperty("isDiscount", 0);
        o.addProperty("discountRate", 1.0);
        o.addProperty("isFestival", 0);
        o.addProperty("isHot", (Integer) g[3]);
        o.addProperty("remainCardCount", 0);
        return o;
    }

    /** The catalogue, each gift's picture and animation (icon, magic) served from this server's files. */
    private static JsonElement giftList(String base) {
        JsonArray list = new JsonArray();
        for (Object[] g : GIFTS) {
            JsonObject o = giftJson(g);
            o.addProperty("icon", base + "files/gifts/" + g[0] + ".png");
            o.addProperty("magic", base + "files/gifts/" + g[0] + ".svga");
            list.add(o);
        }
        return list;
    }

    /** The catalogue entry of a gift id, or the coupon gift of that id, or null. */
    static Object[] gift(String giftId) {
        for (Object[] g : GIFTS) if (String.valueOf(g[0]).equals(giftId)) return g;
        return GiftRoutes.couponGift(giftId);
    }

    private JsonElement sendGift(Call c) throws ApiError {
        User peer = peer(c, "puserId");
        int count = c.integer("giftCount", 1);
        String giftId = c.required("giftId");
        Object[] gift = gift(giftId);
        if (gift == null) throw new ApiError(BackendServer.BAD_REQUEST, "礼物不存在");
        if (count < 1) throw new ApiError(BackendServer.BAD_REQUEST, "礼物数量无效");
        if (AccountRoutes.relation(c.user, peer) >= 2) throw new ApiError(BackendServer.BAD_REQUEST, "对方已将你拉黑");
        int cost = (Integer) gift[2] * count;
        s.gifts.charge(c.user, peer, gift, count);
        if (cost >= BROADCAST_FROM) s.notices.broadcastGift(c.user, peer, (String) gift[1], count, cost / DIAMONDS_PER_YUAN);
        JsonObject out = new JsonObject();
        out.add("accountInfoDTO", c.user.balanceJson());
        out.add("availableDuration", availability(c.user, peer));
        return out;
    }

    // ---- calls ----

    private JsonElement availableDuration(Call c) throws ApiError {
        User peer = peer(c, "puserId");
        JsonObject out = new JsonObject();
        out.add("accountInfoDTO", c.user.balanceJson());
        out.add("data", availability(c.user, peer));
        return out;
    }

    private JsonElement callTariff(Call c) throws ApiError {
        User originator = s.user(c.required("originatorId"));
        User accept = s.user(c.required("acceptId"));
        User payer = User.payer(originator, accept);
        User provider = payer == originator ? accept : originator;
        JsonObject details = new JsonObject();
        details.addProperty("audioCUserId", payer.id);
        details.addProperty("audioConsumptionDiamonds", provider.voicePrice);
        details.addProperty("audioGoldCoinIncome", provider.voicePrice * GOLD_PER_DIAMOND);
        details.addProperty("videoCUserId", payer.id);
        details.addProperty("videoConsumptionDiamonds", provider.videoPrice);
        details.addProperty("videoGoldCoinIncome", provider.videoPrice * GOLD_PER_DIAMOND);
        JsonObject out = new JsonObject();
        out.add("callConsumptionDetailsDTO", details);
        return out;
    }

    private Channel channel(Call c) throws ApiError {
        Channel channel = channels.get(c.required("channelName"));
        if (channel == null || channel.destroyed) throw new ApiError("30001046", "通话已结束");
        return channel;
    }

    private JsonElement callToken(Call c) throws ApiError {
        Channel channel;
        if (c.body.has("channelName")) {
            channel = channel(c);
            // A matching channel has no callee yet: the first other user who answers its invitation joins it.
            if (channel.accept == null && channel.originator != c.user.id) channel.accept = c.user.id;
            if (channel.accept == null || channel.accept != c.user.id) throw new ApiError("30001046", "通话已结束");
        } else {
            Long accept = null;
            if (c.body.has("acceptId")) {
                User peer = peer(c, "acceptId");
                if (AccountRoutes.relation(c.user, peer) != 0) throw new ApiError(BackendServer.BAD_REQUEST, "你们之间存在拉黑关系，无法通话");
                accept = peer.id;
            }
            channel = new Channel("local" + (nextChannel++), c.user.id, accept);
            channels.put(channel.name, channel);
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", "00000000");
        out.addProperty("msg", "success");
        out.addProperty("channelName", channel.name);
        // No RTC service here: the token is a placeholder of this local replacement.
        out.addProperty("resultToken", "local-replacement-" + channel.name);
        return out;
    }

    private JsonElement callConnected(Call c) throws ApiError {
        Channel channel = channel(c);
        if (channel.accept == null || (channel.originator != c.user.id && channel.accept != c.user.id)) {
            throw new ApiError("30001046", "通话已结束");
        }
        if (channel.type == null) {
            channel.type = "VID".equals(c.str("type")) ? "VID" : "VOI";
            channel.segmentStart = BackendServer.parseTime(c.str("videoCreateTimeStamp"), System.currentTimeMillis());
        }
        User payer = User.payer(s.users.get(channel.originator), s.users.get(channel.accept));
        JsonObject info = new JsonObject();
        info.addProperty("cUserId", payer.id);
        JsonObject out = new JsonObject();
        out.add("channelInformation", info);
        return out;
    }

    /**
     * Bills the connected call between the two from its segment start to the end time, by the
     * minute begun. Settling again bills only minutes not billed yet, so either side may report.
     * When the payer cannot cover it, what they have is taken and 30001037 is answered.
     */
    private JsonElement settleCall(Call c) throws ApiError {
        long originator = s.user(c.required("originatorId")).id;
        long accept = s.user(c.required("acceptId")).id;
        Channel channel = null;
        for (Channel ch : channels.values()) {
            boolean pair = ch.accept != null && ((ch.originator == originator && ch.accept == accept)
                    || (ch.originator == accept && ch.accept == originator));
            if (pair && ch.type != null) channel = ch;
        }
        if (channel == null || (c.user.id != originator && c.user.id != accept)) {
            throw new ApiError(BackendServer.BAD_REQUEST, "通话未接通");
        }
        User caller = s.users.get(channel.originator);
        User callee = s.users.get(channel.accept);
        User payer = User.payer(caller, callee);
        User provider = payer == caller ? callee : caller;
        long end = Math.max(channel.segmentStart, BackendServer.parseTime(c.str("videoEndTimeStamp"), System.currentTimeMillis()));
        int minutes = (int) ((end - channel.segmentStart + 59_999) / 60_000);
        boolean video = channel.type.equals("VID");
        int due = (minutes - channel.chargedMinutes) * (video ? provider.videoPrice : provider.voicePrice);
        channel.chargedMinutes = Math.max(channel.chargedMinutes, minutes);
        boolean shortfall = due > payer.diamonds;
        if (due > 0) take(video ? "VIDEO" : "VOICE", payer, provider, Math.min(due, payer.diamonds));
        if ("1".equals(c.str("turnToVideoFlag"))) {
            channel.type = "VID";
            channel.segmentStart = end;
            channel.chargedMinutes = 0;
        }
        if (shortfall) throw new ApiError(BackendServer.BALANCE_SHORT, "钻石余额不足，通话已按余额结算");
        User peer = c.user.id == caller.id ? callee : caller;
        JsonObject out = availability(c.user, peer);
        out.add("accountInfoDTO", c.user.balanceJson());
        return out;
    }

    /** Whether the two took part in the call on this channel. */
    boolean inCall(String channelName, long a, long b) {
        Channel ch = channels.get(channelName);
        return ch != null && ch.accept != null && ch.type != null
                && ((ch.originator == a && ch.accept == b) || (ch.originator == b && ch.accept == a));
    }

    private JsonElement callEnded(Call c) throws ApiError {
        Channel channel = channels.get(c.required("channelName"));
        if (channel == null) throw new ApiError(BackendServer.BAD_REQUEST, "通话不存在");
        if (channel.originator != c.user.id && (channel.accept == null || channel.accept != c.user.id)) {
            throw new ApiError(BackendServer.BAD_REQUEST, "通话不存在");
        }
        channel.destroyed = true;
        return BackendServer.msg("通话已结束");
    }
}
