// Part of the replacement for the app's own HTTP backend (see BackendServer): gold. What providers
// earn (settled the day after), withdrawals to a bound bank card or Alipay account (they stay
// pending, as no payout provider or reviewer is behind them), and the exchange password.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.BackendServer.ApiError;
import server.BackendServer.Call;

final class EarningRoutes {
    /** Gold per yuan withdrawn, and the amounts (yuan) that may be withdrawn once a day. */
    static final int GOLD_PER_YUAN = 100;
    static final int[] WITHDRAW_YUAN = {30, 50, 100};
    /** How long a checked exchange password allows a withdrawal. */
    static final long PASSWORD_CHECK_MS = 5 * 60 * 1000;
    static final int PASSWORD_TRIES = 3;
    private static final String[][] BANKS = {
            {"ICBC", "中国工商银行"}, {"ABC", "中国农业银行"}, {"BOC", "中国银行"}, {"CCB", "中国建设银行"},
            {"COMM", "交通银行"}, {"PSBC", "中国邮政储蓄银行"}, {"CMB", "招商银行"}, {"CIB", "兴业银行"},
            {"SPDB", "浦发银行"}, {"CITIC", "中信银行"}, {"CEB", "中国光大银行"}, {"CMBC", "中国民生银行"},
            {"HXB", "华夏银行"}, {"GDB", "广发银行"}, {"PAB", "平安银行"}};

    /** A gold movement other than the daily settlement: EXCHANGE, CANCEL or GIVE. */
    private static final class Trade {
        final long userId;
        final String type;
        final boolean income;
        final int gold;
        final long time = System.currentTimeMillis();

        Trade(long userId, String type, boolean income, int gold) {
            this.userId = userId;
            this.type = type;
            this.income = income;
            this.gold = gold;
        }
    }

    private static final class Draw {
        final String tradeNo;
        final long userId;
        final String account;
        final String accountType;
        final int yuan;
        final int gold;
        final long applyDate;
        String status = "00";
        long modified;

        Draw(String tradeNo, long userId, String account, String accountType, int yuan, int gold, long applyDate) {
            this.tradeNo = tradeNo;
            this.userId = userId;
            this.account = account;
            this.accountType = accountType;
            this.yuan = yuan;
            this.gold = gold;
            this.applyDate = applyDate;
        }
    }

    private final BackendServer s;
    private final List<Trade> trades = new ArrayList<>();
    private final Map<String, Draw> draws = new LinkedHashMap<>();
    /** User id -> bound accounts, each {payNum, payType, bankCode, bankName, signPhone}. */
    private final Map<Long, List<JsonObject>> accounts = new LinkedHashMap<>();

    EarningRoutes(BackendServer s) {
        this.s = s;
        s.route("account/acc/goldInfo", this::goldInfo);
        s.route("account/pay/isEnable", this::tiers);
        s.route("account/pay/draw", this::draw);
        s.route("account/acc/tradeInfo", this::ledger);
        s.route("account/acc/drawInfo", this::draws);
        s.route("account/pay/cancelDraw", this::cancelDraw);
        s.route("app/bank/bankList", c -> bankList());
        s.route("app/bank/bankInfo", this::bankInfo);
        s.route("app/bank/addBank", this::addBank);
        s.route("app/bank/deleteBank", this::deleteBank);
        s.route("app/userPassword/setExchangePassword", this::setPassword);
        s.route("app/userPassword/checkExchangePassword", this::checkPassword);
    }

    // ---- balance ----

    /** Gold earned from spends on the user in [from, to). */
    private int earned(User user, long from, long to) {
        int diamonds = 0;
        for (WalletRoutes.Spend sp : s.wallet.spends) {
            if (sp.provider == user.id && sp.time >= from && sp.time < to) diamonds += sp.diamonds;
        }
        return diamonds * WalletRoutes.GOLD_PER_DIAMOND;
    }

    /** Today's earnings are settled tomorrow; the rest of the gold can be withdrawn. */
    private int settling(User user) {
        return earned(user, BackendServer.dayStart(System.currentTimeMillis()), Long.MAX_VALUE);
    }

    int cashable(User user) {
        return user.gold - settling(user);
    }

    /** Gold given outside spending (live task rewards); it can be withdrawn at once. */
    void give(User user, int gold) {
        user.gold += gold;
        trades.add(new Trade(user.id, "GIVE", true, gold));
    }

    // goldInfo must not carry "msg": EarningActivity takes that for a failure.
    private JsonElement goldInfo(Call c) {
        JsonObject out = new JsonObject();
        int settling = settling(c.user);
        out.addProperty("todayGold", String.valueOf(settling));
        out.addProperty("tocashGold", String.valueOf(c.user.gold - settling));
        out.addProperty("settlingGold", String.valueOf(settling));
        return out;
    }

    /** Whether the user withdrew this amount today (not cancelled): each of these levels once a day. */
    private boolean usedToday(User user, int yuan) {
        long today = BackendServer.dayStart(System.currentTimeMillis());
        for (Draw d : draws.values()) {
            if (d.userId == user.id && d.yuan == yuan && d.applyDate >= today && !d.status.equals("10")) return true;
        }
        return false;
    }

    // true marks a level as used up for today (ExchangeGridAdapter shows it unavailable).
    private JsonElement tiers(Call c) {
        JsonObject out = new JsonObject();
        String[] names = {"isThirty", "isFifty", "isHundred"};
        for (int i = 0; i < names.length; i++) out.addProperty(names[i], usedToday(c.user, WITHDRAW_YUAN[i]));
        return out;
    }

    /** The ledger: one SETTLE per past day with earnings, and the stored trades, newest first. */
    private JsonElement ledger(Call c) throws ApiError {
        String type = c.str("tradeType");
        long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
        List<JsonObject> items = new ArrayList<>();
        TreeMap<Long, Integer> days = new TreeMap<>();
        long today = BackendServer.dayStart(System.currentTimeMillis());
        for (WalletRoutes.Spend sp : s.wallet.spends) {
            if (sp.provider == c.user.id && sp.time < today) days.merge(BackendServer.dayStart(sp.time), sp.diamonds, Integer::sum);
        }
        List<long[]> rows = new ArrayList<>(); // time, gold, income, trade index (-1 = settle)
        days.forEach((day, diamonds) -> rows.add(new long[]{day + 86_400_000L, diamonds * WalletRoutes.GOLD_PER_DIAMOND, 1, -1}));
        for (int i = 0; i < trades.size(); i++) {
            Trade t = trades.get(i);
            if (t.userId == c.user.id) rows.add(new long[]{t.time, t.gold, t.income ? 1 : 0, i});
        }
        rows.sort((a, b) -> Long.compare(b[0], a[0]));
        for (long[] r : rows) {
            String rowType = r[3] < 0 ? "SETTLE" : trades.get((int) r[3]).type;
            if (r[0] > anchor || (!type.isEmpty() && !type.equals(rowType))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("tradeType", rowType);
            item.addProperty("tradeDate", BackendServer.formatDate(r[0]));
            item.addProperty("changeType", r[2] == 1 ? "INCOME" : "EXPEND");
            item.addProperty("tradeGold", String.valueOf(r[1]));
            items.add(item);
        }
        return BackendServer.page(c, "tradeList", items);
    }

    // ---- withdrawals ----

    private JsonElement draw(Call c) throws ApiError {
        User u = c.user;
        String type = c.required("accountType");
        String account = c.required("account");
        int yuan = c.integer("withdrawMoney", 0);
        int gold = c.integer("goldAmt", 0);
        String tradeNo = c.required("tradeNo");
        if (yuan <= 0 || gold != yuan * GOLD_PER_YUAN) throw new ApiError(BackendServer.BAD_REQUEST, "兑换金额无效");
        for (int t : WITHDRAW_YUAN) {
            if (t == yuan && usedToday(u, yuan)) throw new ApiError(BackendServer.BAD_REQUEST, "该档位每天仅有一次机会，请明日再试");
        }
        if (u.isBody != 1 || u.isReal != 1) throw new ApiError(BackendServer.BAD_REQUEST, "请先完成真人认证和实名认证");
        if (u.exchangePassword == null) throw new ApiError(BackendServer.BAD_REQUEST, "请先设置兑换密码");
        if (System.currentTimeMillis() - u.passwordCheckedAt > PASSWORD_CHECK_MS) {
            throw new ApiError(BackendServer.BAD_REQUEST, "请先验证兑换密码");
        }
        if (find(u, type, account) == null) throw new ApiError(BackendServer.BAD_REQUEST, "请先绑定兑换账户");
        if (draws.containsKey(tradeNo)) throw new ApiError(BackendServer.BAD_REQUEST, "请勿重复提交");
        if (cashable(u) < gold) throw new ApiError(BackendServer.BAD_REQUEST, "可兑换金币不足");
        u.passwordCheckedAt = 0;
        u.gold -= gold;
        trades.add(new Trade(u.id, "EXCHANGE", false, gold));
        draws.put(tradeNo, new Draw(tradeNo, u.id, account, type, yuan, gold,
                BackendServer.parseTime(c.str("applyDate"), System.currentTimeMillis())));
        return BackendServer.msg("兑换申请已提交");
    }

    private JsonElement draws(Call c) throws ApiError {
        String type = c.str("accountType");
        String status = c.str("status");
        long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
        List<JsonObject> items = new ArrayList<>();
        for (Draw d : draws.values()) {
            if (d.userId != c.user.id || d.applyDate > anchor) continue;
            if ((!type.isEmpty() && !type.equals(d.accountType)) || (!status.isEmpty() && !status.equals(d.status))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("tradeNo", d.tradeNo);
            item.addProperty("accountType", d.accountType);
            item.addProperty("status", d.status);
            item.addProperty("applyDate", BackendServer.formatDate(d.applyDate));
            item.addProperty("withdrawMoney", d.yuan * 100);
            item.addProperty("custRate", 0);
            item.addProperty("goldAmt", d.gold);
            item.addProperty("gmtModify", d.modified == 0 ? "" : BackendServer.formatDate(d.modified));
            item.addProperty("payDate", "");
            items.add(0, item);
        }
        return BackendServer.page(c, "drawList", items);
    }

    private JsonElement cancelDraw(Call c) throws ApiError {
        Draw d = draws.get(c.required("tradeNo"));
        if (d == null || d.userId != c.user.id) throw new ApiError(BackendServer.BAD_REQUEST, "兑换申请不存在");
        if (!d.status.equals("00")) throw new ApiError(BackendServer.BAD_REQUEST, "该申请已审核，不能取消");
        d.status = "10";
        d.modified = System.currentTimeMillis();
        c.user.gold += d.gold;
        trades.add(new Trade(c.user.id, "CANCEL", true, d.gold));
        return BackendServer.msg("已取消");
    }

    // ---- accounts ----

    private static JsonElement bankList() {
        JsonArray out = new JsonArray();
        for (String[] b : BANKS) {
            JsonObject o = new JsonObject();
            o.addProperty("bankCode", b[0]);
            o.addProperty("bankCn", b[1]);
            out.add(o);
        }
        return out;
    }

    private JsonObject find(User user, String type, String payNum) {
        for (JsonObject a : accounts.getOrDefault(user.id, new ArrayList<>())) {
            if (a.get("payType").getAsString().equals(type) && a.get("payNum").getAsString().equals(payNum)) return a;
        }
        return null;
    }

    private JsonElement bankInfo(Call c) throws ApiError {
        String type = c.required("type");
        JsonArray out = new JsonArray();
        for (JsonObject a : accounts.getOrDefault(c.user.id, new ArrayList<>())) {
            if (a.get("payType").getAsString().equals(type)) out.add(a);
        }
        return out;
    }

    private JsonElement addBank(Call c) throws ApiError {
        User u = c.user;
        String type = c.required("payType");
        String payNum = c.required("payNum");
        List<JsonObject> list = accounts.computeIfAbsent(u.id, k -> new ArrayList<>());
        JsonObject account = new JsonObject();
        account.addProperty("payNum", payNum);
        account.addProperty("payType", type);
        if (type.equals("ALIPAY")) {
            if (!payNum.matches("1\\d{10}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(BackendServer.BAD_REQUEST, "支付宝账号格式不正确");
            // One Alipay account per user: a new one replaces the old.
            list.removeIf(a -> a.get("payType").getAsString().equals("ALIPAY"));
            list.add(account);
            return BackendServer.msg("添加成功");
        }
        if (!type.equals("BANK")) throw new ApiError(BackendServer.BAD_REQUEST, "账户类型无效");
        String bankName = null;
        for (String[] b : BANKS) if (b[0].equals(c.str("bankCode"))) bankName = b[1];
        if (bankName == null) throw new ApiError(BackendServer.BAD_REQUEST, "请选择开户银行");
        if (!payNum.matches("\\d{12,19}")) throw new ApiError(BackendServer.BAD_REQUEST, "银行卡号格式不正确");
        String phone = c.required("signPhone");
        if (!phone.matches("1\\d{10}")) throw new ApiError(BackendServer.BAD_REQUEST, "预留手机号格式不正确");
        if (u.isReal != 1) throw new ApiError(BackendServer.BAD_REQUEST, "请先完成实名认证");
        if (!c.str("realName").equals(u.realName) || !c.str("idCard").equalsIgnoreCase(u.idCard)) {
            throw new ApiError(BackendServer.BAD_REQUEST, "持卡人信息与实名认证信息不一致");
        }
        if (find(u, "BANK", payNum) != null) throw new ApiError(BackendServer.BAD_REQUEST, "该银行卡已添加");
        account.addProperty("bankCode", c.str("bankCode"));
        account.addProperty("bankName", bankName);
        account.addProperty("signPhone", phone);
        list.add(account);
        return BackendServer.msg("添加成功");
    }

    private JsonElement deleteBank(Call c) throws ApiError {
        JsonObject account = find(c.user, c.required("type"), c.required("payNum"));
        if (account == null) throw new ApiError(BackendServer.BAD_REQUEST, "账户不存在");
        accounts.get(c.user.id).remove(account);
        return BackendServer.msg("删除成功");
    }

    // ---- exchange password ----

    private JsonElement setPassword(Call c) throws ApiError {
        String password = c.required("newExchangePassword");
        if (!password.matches("\\d{6}")) throw new ApiError(BackendServer.BAD_REQUEST, "兑换密码须为6位数字");
        if (c.user.isReal != 1) throw new ApiError(BackendServer.BAD_REQUEST, "请先完成实名认证");
        // A set password is replaced only right after a check: the old password entered (or a
        // passed liveness check marking the same time).
        if (c.user.exchangePassword != null && System.currentTimeMillis() - c.user.passwordCheckedAt > PASSWORD_CHECK_MS) {
            throw new ApiError(BackendServer.BAD_REQUEST, "请先验证旧密码或通过活体检测");
        }
        c.user.exchangePassword = password;
        c.user.passwordCheckedAt = 0;
        return BackendServer.msg("设置成功");
    }

    /** Three wrong entries in a day lock the password until the next day. */
    private JsonElement checkPassword(Call c) throws ApiError {
        User u = c.user;
        if (u.exchangePassword == null) throw new ApiError(BackendServer.BAD_REQUEST, "请先设置兑换密码");
        long today = BackendServer.dayStart(System.currentTimeMillis());
        if (u.passwordFailDay != today) {
            u.passwordFailDay = today;
            u.passwordFails = 0;
        }
        if (u.passwordFails >= PASSWORD_TRIES) throw new ApiError(BackendServer.BAD_REQUEST, "您今日已连续输入错误3次，请明日再试");
        if (!u.exchangePassword.equals(c.required("exchangePassword"))) {
            u.passwordFails++;
            throw new ApiError(BackendServer.BAD_REQUEST, "兑换密码错误");
        }
        u.passwordFails = 0;
        u.passwordCheckedAt = System.currentTimeMillis();
        return BackendServer.msg("验证成功");
    }
}
