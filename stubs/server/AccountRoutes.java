// Part of the replacement for the app's own HTTP backend (see BackendServer): SMS login,
// registration, the signed-in user's info, uploads, and the profile and privacy settings.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiError;
import server.BackendServer.Call;
import server.BackendServer.StoredFile;

final class AccountRoutes {
    static final long CODE_TTL_MS = 5 * 60 * 1000;
    static final long CODE_RESEND_MS = 60 * 1000;
    static final int CODE_TRIES = 5;
    static final long ONLINE_MS = 5 * 60 * 1000;

    private static final String[] MALE_FIRST = {"阳光", "沉稳", "幽默", "安静", "温和", "爽朗", "低调", "憨厚"};
    private static final String[] MALE_LAST = {"少年", "大叔", "旅人", "骑士", "书生", "船长", "青年", "先生"};
    private static final String[] FEMALE_FIRST = {"甜美", "温柔", "可爱", "清新", "安静", "俏皮", "淡雅", "灵动"};
    private static final String[] FEMALE_LAST = {"姑娘", "小猫", "月光", "花朵", "小鹿", "樱桃", "晚风", "星星"};

    private static final class Code {
        final String code;
        final long sentAt;
        int tries;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private static final class Visit {
        final long visitor;
        final long target;
        final long time;

        Visit(long visitor, long target, long time) {
            this.visitor = visitor;
            this.target = target;
            this.time = time;
        }
    }

    private final BackendServer s;
    private final Map<String, Code> codes = new HashMap<>();
    /** User id -> the check id issued when the old phone's code was verified. */
    private final Map<Long, String> phoneChecks = new HashMap<>();
    private final List<Visit> visits = new ArrayList<>();

    AccountRoutes(BackendServer s) {
        this.s = s;
        s.open("app/user/login", c -> sendCode(c.required("phone")));
        s.open("app/user/loginVerification", this::loginVerification);
        s.route("app/WeChatLogin/sendVerificationCode", c -> sendCode(c.required("phone")));
        s.route("app/user/originalMobileNumberCheck", this::checkOriginalPhone);
        s.route("app/user/newMobileNumberCheck", this::checkNewPhone);
        s.route("app/user/randomNickname", this::randomNickname);
        s.route("app/user/loginReginfo", this::register);
        s.route("app/user/queryQiyUser", c -> infoOf(c.user));
        s.route("app/user/getUserExistFlag", this::userExists);
        s.route("app/homepage/userHomePage", this::homePage);
        s.route("app/homepage/getVisitors", this::visitors);
        s.route("app/uploadFile", this::upload);
        s.route("app/deleteFile", this::deleteFile);
        s.route("app/user/getUserPrice", this::price);
        s.route("app/user/updatePrice", this::updatePrice);
        s.route("app/AudioAndVideo/updateAudioAndVideoFlag", this::updateFlags);
        s.route("app/homepage/updateHiddenAddress", this::updateHiddenAddress);
        s.route("app/user/setUserRemark", this::setRemark);
        s.route("app/user/setStealth", this::setStealth);
        s.route("app/user/syncUserSex", this::syncSex);
        s.route("app/user/blackUser", this::blackUser);
        s.route("app/user/queryBlackRelation", c -> relationJson(c.user, s.user(c.required("blackUserId"))));
        s.route("app/user/queryBlackUserList", this::blackList);
        s.route("app/WeChatLogin/setWeChat", this::setWeChat);
        s.route("app/WeChatLogin/setWeChatCloseValue", this::setCloseValue);
        s.route("app/user/accountCancellation", this::cancel);
    }

    String pendingCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.code;
    }

    // ---- login ----

    private JsonElement sendCode(String phone) throws ApiError {
        if (!phone.matches("1\\d{10}")) throw new ApiError(BackendServer.BAD_REQUEST, "请输入合法手机号");
        long now = System.currentTimeMillis();
        Code last = codes.get(phone);
        if (last != null && now - last.sentAt < CODE_RESEND_MS) {
            throw new ApiError(BackendServer.BAD_REQUEST, "验证码发送过于频繁，请稍后再试");
        }
        codes.put(phone, new Code(String.format("%06d", s.random.nextInt(1_000_000)), now));
        // No SMS gateway here: the code is only kept on this server.
        return BackendServer.msg("验证码已生成（本机替代服务器，不发短信）");
    }

    /** Checks and uses up the code sent to the phone. */
    void verifyCode(String phone, String code) throws ApiError {
        Code sent = codes.get(phone);
        if (sent == null || System.currentTimeMillis() - sent.sentAt > CODE_TTL_MS) {
            codes.remove(phone);
            throw new ApiError(BackendServer.BAD_REQUEST, "验证码已失效，请重新获取");
        }
        if (!sent.code.equals(code)) {
            if (++sent.tries >= CODE_TRIES) codes.remove(phone);
            throw new ApiError(BackendServer.BAD_REQUEST, "验证码错误");
        }
        codes.remove(phone);
    }

    private JsonElement loginVerification(Call c) throws ApiError {
        String phone = c.required("phone");
        verifyCode(phone, c.required("verificationCode"));
        Long id = s.usersByPhone.get(phone);
        boolean isNew = id == null;
        User user = isNew ? s.createUser(phone) : s.users.get(id);
        JsonObject out = new JsonObject();
        out.addProperty("token", s.openSession(user));
        out.addProperty("isNew", isNew);
        return out;
    }

    private JsonElement checkOriginalPhone(Call c) throws ApiError {
        String phone = c.required("originalMobileNumber");
        if (!phone.equals(c.user.phone)) throw new ApiError(BackendServer.BAD_REQUEST, "原手机号不正确");
        verifyCode(phone, c.required("verificationCode"));
        String uuid = Long.toHexString(s.random.nextLong());
        phoneChecks.put(c.user.id, uuid);
        JsonObject out = new JsonObject();
        out.addProperty("uuid", uuid);
        return out;
    }

    private JsonElement checkNewPhone(Call c) throws ApiError {
        String phone = c.required("newMobileNumber");
        String check = phoneChecks.get(c.user.id);
        // The app hands back the whole answer of the old-phone check as uuid.
        if (check == null || !c.required("uuid").contains(check)) {
            throw new ApiError(BackendServer.BAD_REQUEST, "请先验证原手机号");
        }
        if (s.usersByPhone.containsKey(phone)) throw new ApiError(BackendServer.BAD_REQUEST, "该手机号已绑定其他账号");
        verifyCode(phone, c.required("verificationCode"));
        phoneChecks.remove(c.user.id);
        s.usersByPhone.remove(c.user.phone);
        c.user.phone = phone;
        s.usersByPhone.put(phone, c.user.id);
        return BackendServer.msg("手机号已更换");
    }

    // ---- registration ----

    private JsonElement randomNickname(Call c) throws ApiError {
        JsonObject out = new JsonObject();
        out.addProperty("nickName", newNickname(!"W".equals(c.str("sex")), c.user));
        return out;
    }

    private String newNickname(boolean male, User user) {
        String[] first = male ? MALE_FIRST : FEMALE_FIRST;
        String[] last = male ? MALE_LAST : FEMALE_LAST;
        String name = first[s.random.nextInt(first.length)] + last[s.random.nextInt(last.length)];
        while (nameTaken(name, user)) name = name + s.random.nextInt(10);
        return name;
    }

    private boolean nameTaken(String name, User except) {
        for (User u : s.users.values()) if (u != except && !u.cancelled && u.userName.equals(name)) return true;
        return false;
    }

    private JsonElement register(Call c) throws ApiError {
        User user = c.user;
        if (user.registered()) throw new ApiError(BackendServer.BAD_REQUEST, "资料已完善，无需重复注册");
        String sex = c.required("sex");
        // Men register without a name (RegisterActivity sends ""): they get a generated one.
        String name = sex.equals("M") && c.str("userName").isEmpty() ? newNickname(true, user) : c.required("userName");
        int age = c.integer("age", 0);
        if (!sex.equals("M") && !sex.equals("W")) throw new ApiError(BackendServer.BAD_REQUEST, "请选择性别");
        if (age < 18 || age > 100) {
            throw new ApiError(BackendServer.BAD_REQUEST, "软件仅支持18岁及以上与100岁及以下用户注册使用");
        }
        if (name.length() > 12) throw new ApiError(BackendServer.BAD_REQUEST, "昵称不能超过12个字");
        if (nameTaken(name, user)) throw new ApiError(BackendServer.BAD_REQUEST, "昵称已被使用");
        if (sex.equals("W") && user.avatarUrl().isEmpty()) throw new ApiError(BackendServer.BAD_REQUEST, "请先上传头像");
        String invite = c.str("inviteCode");
        if (!invite.isEmpty()) {
            User inviter = null;
            for (User u : s.users.values()) if (!u.cancelled && u != user && u.inviteCode.equalsIgnoreCase(invite)) inviter = u;
            if (inviter == null) throw new ApiError(BackendServer.BAD_REQUEST, "邀请码无效");
            user.invitedBy = inviter.id;
        }
        user.userName = name;
        user.sex = sex;
        user.age = age;
        if (sex.equals("W")) {
            // Default prices of a new woman's account, in diamonds per message / minute.
            user.wordPrice = 10;
            user.voicePrice = 50;
            user.videoPrice = 100;
        }
        s.notices.welcome(user);
        ImCloud.sync(user);
        return BackendServer.msg("注册成功");
    }

    // ---- user info ----

    private JsonObject infoOf(User user) {
        JsonObject info = user.infoJson();
        JsonArray stealthMe = new JsonArray();
        for (User u : s.users.values()) if (u.stealthTo.contains(user.id)) stealthMe.add(u.id);
        info.add("toUserIdStealthList", stealthMe);
        return info;
    }

    private JsonElement userExists(Call c) {
        JsonObject out = new JsonObject();
        User user;
        try {
            user = s.user(c.str("userId"));
        } catch (ApiError e) {
            user = null;
        }
        out.addProperty("userExistFlag", user != null);
        return out;
    }

    private JsonElement homePage(Call c) throws ApiError {
        User me = c.user;
        User target = s.user(c.required("targetUserId"));
        long now = System.currentTimeMillis();
        if (target != me) visits.add(new Visit(me.id, target.id, now));
        JsonObject out = new JsonObject();
        out.addProperty("userStatus", s.social.userStatus(target, me));
        out.addProperty("channel", s.social.channel(target));
        out.addProperty("upRecommend", 0);
        out.addProperty("backUrl", target.avatarUrl());
        JsonArray pictures = new JsonArray();
        for (User.Picture p : target.pictures) pictures.add(target.pictureJson(p));
        out.add("pictures", pictures);
        // Whether the profile offers the WeChat contact at all: women may set one (UserInfoActivity shows
        // "设置微信" on a woman's own profile only when this is on).
        out.addProperty("weChatFlag", target.sex.equals("W"));
        out.addProperty("remark", me.remarks.getOrDefault(target.id, ""));

        JsonObject other = new JsonObject();
        other.addProperty("isBody", target.isBody);
        other.addProperty("isReal", target.isReal);
        other.addProperty("isHeart", s.wallet.greeted(me.id, target.id) || s.wallet.greeted(target.id, me.id) ? 1 : 0);
        other.addProperty("deflation", target.deflation);
        other.addProperty("hometown", target.hiddenAddressFlag == 1 ? "" : target.address);
        other.addProperty("height", (int) target.height);
        other.addProperty("weight", (int) target.weight);
        other.addProperty("income", target.income);
        other.addProperty("emotionalState", target.emotionalState);
        JsonArray tags = new JsonArray();
        target.tags.forEach(tags::add);
        other.add("tagList", tags);
        out.add("homeOtherDTO", other);

        // The contact itself is shown only to its owner and to those who unlocked it with keys.
        boolean self = target == me;
        boolean shown = self || s.gifts.unlocked(me, target);
        JsonObject weChat = new JsonObject();
        if (target.closeValue == null) weChat.add("wechatClose", JsonNull.INSTANCE);
        else weChat.addProperty("wechatClose", target.closeValue);
        weChat.addProperty("weChatFlag", !target.weChat.isEmpty());
        weChat.addProperty("wechat", shown ? target.weChat : "");
        weChat.addProperty("weChatUrl", shown ? target.weChatUrl : "");
        weChat.addProperty("giftCount", target.keyCount);
        weChat.addProperty("lastPassWechat", self ? target.weChat : "");
        weChat.addProperty("lastPassKeyCnt", String.valueOf(target.keyCount));
        weChat.addProperty("qrcode", self ? target.weChatUrl : "");
        weChat.addProperty("keyCnt", String.valueOf(target.keyCount));
        weChat.addProperty("verifyStatus", target.weChat.isEmpty() ? 0 : 1);
        weChat.addProperty("wechatSetFlag", !target.weChat.isEmpty());
        JsonArray closeValues = new JsonArray();
        for (String v : new String[]{"0", "10", "20", "50", "100"}) closeValues.add(v);
        weChat.add("closeValueList", closeValues);
        out.add("weChatDTO", weChat);
        return out;
    }

    private JsonElement visitors(Call c) throws ApiError {
        long anchor = BackendServer.parseTime(c.str("time"), Long.MAX_VALUE);
        Map<Long, JsonObject> byVisitor = new HashMap<>();
        List<JsonObject> items = new ArrayList<>();
        for (int i = visits.size() - 1; i >= 0; i--) {
            Visit v = visits.get(i);
            if (v.target != c.user.id || v.time > anchor) continue;
            JsonObject item = byVisitor.get(v.visitor);
            if (item == null) {
                User visitor = s.users.get(v.visitor);
                item = new JsonObject();
                item.addProperty("visitUid", String.valueOf(visitor.id));
                item.addProperty("userName", visitor.userName);
                item.addProperty("headIcon", visitor.avatarUrl());
                item.addProperty("sex", visitor.sex);
                item.addProperty("age", visitor.age);
                item.addProperty("visitCnt", 0);
                item.addProperty("visitTime", BackendServer.formatDate(v.time));
                byVisitor.put(v.visitor, item);
                items.add(item);
            }
            item.addProperty("visitCnt", item.get("visitCnt").getAsInt() + 1);
        }
        return BackendServer.page(c, "visitors", items);
    }

    /**
     * The backend keeps each account's IM profile (the IM cloud's user info, which the app reads for names,
     * avatars, sex and the extension keys age, city, sealTime and cancelFlag) in step with its own record.
     */
    int visitorCount(User user) {
        return (int) visits.stream().filter(v -> v.target == user.id).map(v -> v.visitor).distinct().count();
    }

    // ---- files ----

    private JsonElement upload(Call c) throws ApiError {
        Part part = c.part("file");
        if (part == null || part.data.length == 0) throw new ApiError(BackendServer.BAD_REQUEST, "请选择要上传的文件");
        String fileType = c.query.getOrDefault("fileType", "");
        StoredFile file = s.storeFile(c.user.id, fileType, part);
        String url = s.fileUrl(file);
        switch (fileType) {
            case "H": // avatar: replaces the previous one
                c.user.pictures.removeIf(p -> p.fileType.equals("H"));
                c.user.pictures.add(0, new User.Picture(file.id, "H", url));
                ImCloud.sync(c.user);
                break;
            case "P": // WeChat QR code
                c.user.weChatUrl = url;
                break;
            case "S_IMAGE": // report evidence, referred to by id
            case "": // H5 page upload
                break;
            default: // album pictures and videos
                c.user.pictures.add(new User.Picture(file.id, fileType, url));
        }
        JsonObject out = BackendServer.msg("上传成功");
        out.addProperty("id", file.id);
        out.addProperty("name", url);
        return out;
    }

    private JsonElement deleteFile(Call c) throws ApiError {
        int id = (int) c.number("fileId");
        StoredFile file = s.files.get(id);
        if (file == null || file.owner != c.user.id) throw new ApiError(BackendServer.BAD_REQUEST, "文件不存在");
        s.files.remove(id);
        c.user.pictures.removeIf(p -> p.id == id);
        if (c.user.weChatUrl.equals(s.fileUrl(file))) c.user.weChatUrl = "";
        return BackendServer.msg("删除成功");
    }

    // ---- prices and switches ----

    private JsonElement price(Call c) throws ApiError {
        User user = s.user(c.required("userId"));
        JsonObject out = new JsonObject();
        out.addProperty("wordPrice", String.valueOf(user.wordPrice));
        out.addProperty("voicePrice", String.valueOf(user.voicePrice));
        out.addProperty("videoPrice", String.valueOf(user.videoPrice));
        return out;
    }

    private JsonElement updatePrice(Call c) throws ApiError {
        int word = c.integer("wordPrice", c.user.wordPrice);
        int voice = c.integer("voicePrice", c.user.voicePrice);
        int video = c.integer("videoPrice", c.user.videoPrice);
        if (word < 0 || voice < 0 || video < 0) throw new ApiError(BackendServer.BAD_REQUEST, "价格不能为负数");
        c.user.wordPrice = word;
        c.user.voicePrice = voice;
        c.user.videoPrice = video;
        return BackendServer.msg("设置成功");
    }

    private static int flag(Call c, String name, int current) throws ApiError {
        int value = c.integer(name, current);
        if (value != 0 && value != 1) throw new ApiError(BackendServer.BAD_REQUEST, "参数 " + name + " 只能是0或1");
        return value;
    }

    private JsonElement updateFlags(Call c) throws ApiError {
        User u = c.user;
        int voice = flag(c, "voiceFlag", u.voiceFlag);
        int video = flag(c, "videoFlag", u.videoFlag);
        int match = flag(c, "fateMatchFlag", u.fateMatchFlag);
        int broad = flag(c, "anonymousBroadFlag", u.anonymousBroadFlag);
        int gift = flag(c, "anonymousGiftFlag", u.anonymousGiftFlag);
        int grade = flag(c, "liveGradeFlag", u.liveGradeFlag);
        u.voiceFlag = voice;
        u.videoFlag = video;
        u.fateMatchFlag = match;
        u.anonymousBroadFlag = broad;
        u.anonymousGiftFlag = gift;
        u.liveGradeFlag = grade;
        return BackendServer.msg("设置成功");
    }

    private JsonElement updateHiddenAddress(Call c) throws ApiError {
        c.user.hiddenAddressFlag = flag(c, "hiddenAddressFlag", c.user.hiddenAddressFlag);
        return BackendServer.msg("设置成功");
    }

    // ---- relations to other users ----

    private User other(Call c, String field) throws ApiError {
        User other = s.user(c.required(field));
        if (other == c.user) throw new ApiError(BackendServer.BAD_REQUEST, "不能对自己操作");
        return other;
    }

    private JsonElement setRemark(Call c) throws ApiError {
        User other = other(c, "toUserId");
        String remark = c.str("remark");
        if (remark.length() > 12) throw new ApiError(BackendServer.BAD_REQUEST, "备注不能超过12个字");
        if (remark.isEmpty()) c.user.remarks.remove(other.id);
        else c.user.remarks.put(other.id, remark);
        return BackendServer.msg("设置成功");
    }

    /** The sex is set once, at registration; a sync may only confirm it. */
    private JsonElement syncSex(Call c) throws ApiError {
        String sex = c.required("sex");
        if (!sex.equals(c.user.sex)) throw new ApiError(BackendServer.BAD_REQUEST, "性别不可修改");
        return BackendServer.msg("同步成功");
    }

    private JsonElement setStealth(Call c) throws ApiError {
        User other = other(c, "toUserId");
        if (c.body.has("stealthFlag") && c.body.get("stealthFlag").getAsBoolean()) c.user.stealthTo.add(other.id);
        else c.user.stealthTo.remove(other.id);
        return BackendServer.msg("设置成功");
    }

    private JsonElement blackUser(Call c) throws ApiError {
        User other = other(c, "blackUserId");
        if ("1".equals(c.str("deleteFlag"))) c.user.blacklist.remove(other.id);
        else c.user.blacklist.putIfAbsent(other.id, System.currentTimeMillis());
        return BackendServer.msg("操作成功");
    }

    /** 0 none, 1 I blocked them, 2 they blocked me, 3 both. */
    static int relation(User me, User other) {
        return (me.blacklist.containsKey(other.id) ? 1 : 0) + (other.blacklist.containsKey(me.id) ? 2 : 0);
    }

    private static JsonElement relationJson(User me, User other) {
        JsonObject out = new JsonObject();
        out.addProperty("blackRelation", relation(me, other));
        return out;
    }

    private JsonElement blackList(Call c) throws ApiError {
        List<JsonObject> items = new ArrayList<>();
        c.user.blacklist.forEach((id, time) -> {
            User other = s.users.get(id);
            JsonObject item = new JsonObject();
            item.addProperty("blackUserId", String.valueOf(id));
            item.addProperty("blackUserName", other.userName);
            if (other.avatarUrl().isEmpty()) item.add("blackUserLogo", JsonNull.INSTANCE);
            else item.addProperty("blackUserLogo", other.avatarUrl());
            item.addProperty("blackTime", BackendServer.formatDate(time));
            item.addProperty("sex", other.sex);
            items.add(0, item);
        });
        return BackendServer.page(c, "blackList", items);
    }

    private JsonElement setWeChat(Call c) throws ApiError {
        String weChat = c.required("weChat");
        int keys = c.integer("keyCount", c.user.keyCount);
        if (keys < 0) throw new ApiError(BackendServer.BAD_REQUEST, "钥匙数量不能为负数");
        c.user.weChat = weChat;
        if (!c.str("weChatUrl").isEmpty()) c.user.weChatUrl = c.str("weChatUrl");
        c.user.keyCount = keys;
        return BackendServer.msg("设置成功");
    }

    private JsonElement setCloseValue(Call c) throws ApiError {
        int value = c.integer("closeValue", -1);
        if (value < 0) throw new ApiError(BackendServer.BAD_REQUEST, "亲密度无效");
        c.user.closeValue = value;
        return BackendServer.msg("设置成功");
    }

    // ---- cancellation ----

    private JsonElement cancel(Call c) throws ApiError {
        if (c.user.diamonds > 0 || c.user.gold > 0) {
            throw new ApiError("30001058", "账户内仍有钻石或金币，暂不能注销");
        }
        c.user.cancelled = true;
        s.usersByPhone.remove(c.user.phone);
        s.sessions.values().removeIf(x -> x.userId == c.user.id);
        return BackendServer.msg("账号已注销");
    }
}
