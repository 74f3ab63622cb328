// Part of the replacement for the app's own HTTP backend (see BackendServer): system messages,
// gift broadcasts, banners, the safe-chat tips and the version check.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.BackendServer.ApiError;
import server.BackendServer.Call;

final class NoticeRoutes {
    /** Gift broadcasts kept for the home screen's carousel. */
    static final int BROADCASTS_KEPT = 50;

    static final class Message {
        final int id;
        final long userId; // 0 = every user
        final String title;
        final String text;
        final String jumpLink;
        final JsonObject gift; // GiftMsg of a BROADCAST, else null
        final JsonObject expand; // expandField of an action message ({userName|pUserId, status}), else null
        final long time = System.currentTimeMillis();
        final Set<Long> readBy = new HashSet<>();

        Message(int id, long userId, String title, String text, String jumpLink, JsonObject gift, JsonObject expand) {
            this.id = id;
            this.userId = userId;
            this.title = title;
            this.text = text;
            this.jumpLink = jumpLink;
            this.gift = gift;
            this.expand = expand;
        }
    }

    private static final class Banner {
        final String type;
        final String sex;
        final String iconPath;
        final String url;

        Banner(String type, String sex, String iconPath, String url) {
            this.type = type;
            this.sex = sex;
            this.iconPath = iconPath;
            this.url = url;
        }
    }

    private final BackendServer s;
    private final List<Message> messages = new ArrayList<>();
    private final List<Banner> banners = new ArrayList<>();
    private final Set<Long> tipsShown = new HashSet<>();
    private int nextId = 1;
    private String releaseVersion;
    private boolean releaseForced;
    private String releaseUrl = "";
    private String releaseNotes = "";

    NoticeRoutes(BackendServer s) {
        this.s = s;
        s.open("app/SystemMessage/updateApp", this::versionCheck);
        s.route("app/SystemMessage/querySystemMessage", this::list);
        s.route("app/SystemMessage/updateSystemMessageState", this::markRead);
        s.route("app/SystemMessage/getBanner", this::banners);
        s.route("app/SystemMessage/getTips", this::tips);
    }

    void post(long userId, String title, String text, String jumpLink, JsonObject gift) {
        post(userId, title, text, jumpLink, gift, null);
    }

    Message post(long userId, String title, String text, String jumpLink, JsonObject gift, JsonObject expand) {
        Message m = new Message(nextId++, userId, title, text, jumpLink, gift, expand);
        messages.add(m);
        if (gift == null) ImCloud.notice(userId, title, text, jumpLink, expand);
        return m;
    }

    /** The user's own message with this id and jump link, or null. */
    Message find(String id, User user, String jumpLink) {
        for (Message m : messages) {
            if (String.valueOf(m.id).equals(id) && m.userId == user.id && jumpLink.equals(m.jumpLink)) return m;
        }
        return null;
    }

    /** The user's latest message with this jump link whose expandField has the given field value, or null. */
    Message latest(User user, String jumpLink, String field, String value) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.userId == user.id && jumpLink.equals(m.jumpLink) && value.equals(m.expand.get(field).getAsString())) return m;
        }
        return null;
    }

    void welcome(User user) {
        post(user.id, "系统通知", "欢迎加入，" + user.userName + "！请文明交友，谨防诈骗。", null, null);
    }

    void broadcastGift(User sender, User receiver, String giftName, int count, int rmb) {
        JsonObject gift = new JsonObject();
        String sendName = sender.anonymousBroadFlag == 1 ? "神秘人" : sender.userName;
        String acceptName = receiver.anonymousGiftFlag == 1 ? "神秘人" : receiver.userName;
        gift.addProperty("giftConsumptionRMB", rmb);
        gift.addProperty("giftName", giftName);
        gift.addProperty("giftCount", count);
        gift.addProperty("broadSendName", sendName);
        gift.addProperty("broadAcceptName", acceptName);
        gift.addProperty("giftAcceptName", acceptName);
        gift.addProperty("giftAcceptLogo", receiver.avatarUrl());
        gift.addProperty("giftSendName", sendName);
        gift.addProperty("giftSendLogo", sender.avatarUrl());
        post(0, "BROADCAST", "", null, gift);
        ImCloud.broadcast(gift);
        int broadcasts = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).gift != null && ++broadcasts > BROADCASTS_KEPT) messages.remove(i);
        }
    }

    void addBanner(String type, String sex, String iconPath, String url) {
        banners.add(new Banner(type, sex, iconPath, url));
    }

    void publish(String version, boolean force, String downloadUrl, String notes) {
        releaseVersion = version;
        releaseForced = force;
        releaseUrl = downloadUrl;
        releaseNotes = notes;
    }

    private boolean visibleTo(Message m, User user) {
        return (m.userId == 0 && m.time >= user.created) || m.userId == user.id;
    }

    private JsonElement list(Call c) throws ApiError {
        if ("SQUARE".equals(c.str("messageType"))) return s.square.notices(c);
        boolean broadcast = "BROADCAST".equals(c.str("messageType"));
        long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
        List<JsonObject> items = new ArrayList<>();
        for (Message m : messages) {
            if ((m.gift != null) != broadcast || m.time > anchor) continue;
            if (broadcast) {
                items.add(0, m.gift);
                continue;
            }
            if (!visibleTo(m, c.user)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", m.id);
            item.addProperty("gmtCreate", BackendServer.formatDate(m.time));
            item.addProperty("messageTitle", m.title);
            item.addProperty("systemText", m.text);
            item.addProperty("userName", "");
            item.addProperty("pUserId", "");
            item.addProperty("status", m.readBy.contains(c.user.id) ? 1 : 0);
            if (m.jumpLink == null) item.add("jumpLink", JsonNull.INSTANCE);
            else item.addProperty("jumpLink", m.jumpLink);
            item.addProperty("expandField", m.expand == null ? "{}" : m.expand.toString());
            items.add(0, item);
        }
        return BackendServer.page(c, "systemMessageList", items);
    }

    private JsonElement markRead(Call c) {
        if ("SQUARE".equals(c.str("messageType"))) return s.square.markRead(c);
        long upTo = BackendServer.parseTime(c.str("systemMessageTime"), System.currentTimeMillis());
        for (Message m : messages) if (m.gift == null && visibleTo(m, c.user) && m.time <= upTo) m.readBy.add(c.user.id);
        return BackendServer.msg("success");
    }

    private JsonElement banners(Call c) {
        return banners(c.str("type"), c.str("sex"), "iconPath");
    }

    /** The banners for one place and sex, each as {imageField, url}. */
    JsonArray banners(String type, String sex, String imageField) {
        JsonArray out = new JsonArray();
        for (Banner b : banners) {
            if (!b.type.equals(type) || !(b.sex.isEmpty() || b.sex.equals(sex))) continue;
            JsonObject o = new JsonObject();
            o.addProperty(imageField, b.iconPath);
            o.addProperty("url", b.url);
            out.add(o);
        }
        return out;
    }

    /** The safe-chat tips are shown once per account. */
    private JsonElement tips(Call c) {
        JsonObject out = new JsonObject();
        out.addProperty("flag", tipsShown.add(c.user.id));
        JsonObject tips = new JsonObject();
        JsonArray text = new JsonArray();
        text.add("请勿轻信陌生人的投资、借款、刷单等要求");
        text.add("请勿向他人透露验证码、银行卡等个人信息");
        text.add("如遇骚扰或诈骗，请及时举报");
        tips.add("text", text);
        tips.addProperty("button", "我知道了");
        out.add("tips", tips);
        return out;
    }

    /**
     * Compares the app's version (body "version") with the published release. The caller of this
     * path (DateUtils2.checkVersionNew) is not in the tree, so the answer names its fields plainly:
     * {updateFlag, forceFlag, version, downloadUrl, updateText}.
     */
    private JsonElement versionCheck(Call c) {
        boolean newer = releaseVersion != null && compare(releaseVersion, c.str("version")) > 0;
        JsonObject out = new JsonObject();
        out.addProperty("updateFlag", newer);
        out.addProperty("forceFlag", newer && releaseForced);
        out.addProperty("version", releaseVersion == null ? c.str("version") : releaseVersion);
        out.addProperty("downloadUrl", newer ? releaseUrl : "");
        out.addProperty("updateText", newer ? releaseNotes : "");
        return out;
    }

    /** Dotted version compare: "1.10.0" > "1.9". */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
