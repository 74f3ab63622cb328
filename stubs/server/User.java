// Part of the replacement for the app's own HTTP backend (see BackendServer): one account, held in
// memory, and the JSON shapes the app reads for it (UserInfo, UserPictureInfo, UserDiamondBalance).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class User {

    /** A picture or video of the user (UserPictureInfo); id is the uploaded file's id. */
    static final class Picture {
        final int id;
        final String fileType;
        final String url;

        Picture(int id, String fileType, String url) {
            this.id = id;
            this.fileType = fileType;
            this.url = url;
        }
    }

    final long id;
    String phone;
    final String inviteCode;
    final long created = System.currentTimeMillis();
    long lastSeen;
    boolean cancelled;

    // Profile; sex stays "" until registration (app/user/loginReginfo) is done.
    String userName = "";
    String sex = "";
    int age;
    String deflation = "";
    String address = "";
    String income = "";
    String emotionalState = "";
    float height;
    float weight;
    List<String> tags = new ArrayList<>();
    Long invitedBy;
    final List<Picture> pictures = new ArrayList<>();

    // Certification (no provider here, so these change only through their own endpoints).
    int isReal;
    int isBody;
    String realName = "";
    String idCard = "";
    /** Live host application: 0 none, 1 pending review, 2 approved. */
    int hostStatus;
    boolean customerService;
    /** End of a ban ("yyyy-MM-dd HH:mm:ss", "2999-01-01 00:00:00" for ever); "" when not banned. */
    String sealTime = "";

    // Settings
    int wordPrice;
    int voicePrice;
    int videoPrice;
    int voiceFlag = 1;
    int videoFlag = 1;
    int fateMatchFlag = 1;
    int anonymousBroadFlag;
    int anonymousGiftFlag;
    int hiddenAddressFlag;
    int liveGradeFlag;
    String weChat = "";
    String weChatUrl = "";
    int keyCount;
    Integer closeValue;
    final Map<Long, String> remarks = new LinkedHashMap<>();
    final Set<Long> stealthTo = new LinkedHashSet<>();
    /** Blocked user id -> time blocked. */
    final Map<Long, Long> blacklist = new LinkedHashMap<>();
    /** Followed user id -> time followed. */
    final Map<Long, Long> regards = new LinkedHashMap<>();
    /** Exchange (withdrawal) password; null until set. */
    String exchangePassword;
    long passwordCheckedAt;
    int passwordFails;
    long passwordFailDay;
    /** Whether viewers may see this host's wish gifts (app/live/updateWishGiftFlag). */
    int wishGiftFlag = 1;

    // Wallet, in diamonds
    int diamonds;
    int recharged;
    int wordConsumed;
    int voiceConsumed;
    int videoConsumed;
    int giftConsumed;
    int gold;
    /** Special-offer coupons held, by English name (GiftRoutes.COUPONS). */
    final Map<String, Integer> coupons = new LinkedHashMap<>();

    User(long id, String phone, String inviteCode) {
        this.id = id;
        this.phone = phone;
        this.inviteCode = inviteCode;
    }

    boolean registered() {
        return !sex.isEmpty();
    }

    String avatarUrl() {
        for (Picture p : pictures) if (p.fileType.equals("H")) return p.url;
        return "";
    }

    int consumed() {
        return wordConsumed + voiceConsumed + videoConsumed + giftConsumed;
    }

    /** Wealth grade: one per 1000 diamonds spent, at most 50. */
    int grade() {
        return Math.min(50, consumed() / 1000);
    }

    /** The user whose diamonds pay between these two: the man when the sexes differ, else the caller. */
    static User payer(User caller, User peer) {
        return caller.sex.equals("W") && peer.sex.equals("M") ? peer : caller;
    }

    JsonObject pictureJson(Picture p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("userId", String.valueOf(id));
        o.addProperty("addressUrl", p.url);
        o.addProperty("fileType", p.fileType);
        o.addProperty("isFirst", pictures.indexOf(p) == 0 ? 1 : 0);
        o.addProperty("useFlag", 1);
        // Nothing reviews uploads here: every picture counts as passed.
        o.addProperty("isMachineAudit", 1);
        o.addProperty("checkStatus", 1);
        o.addProperty("videoThumbnailUrl", "");
        return o;
    }

    /** The UserInfo the app keeps for the signed-in user (app/user/queryQiyUser). */
    JsonObject infoJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("deflation", deflation);
        o.addProperty("userName", userName);
        o.addProperty("sex", sex);
        o.addProperty("age", age);
        o.addProperty("phone", phone);
        o.addProperty("weChat", weChat);
        o.addProperty("isReal", isReal);
        o.addProperty("isBody", isBody);
        o.addProperty("wordPrice", wordPrice);
        o.addProperty("voicePrice", voicePrice);
        o.addProperty("videoPrice", videoPrice);
        o.addProperty("shareProfit", 0);
        o.addProperty("inviteCode", inviteCode);
        o.addProperty("address", address);
        o.addProperty("lvl", 0);
        JsonArray pics = new JsonArray();
        for (Picture p : pictures) pics.add(pictureJson(p));
        o.add("qiyPictureList", pics);
        o.addProperty("height", height);
        o.addProperty("weight", weight);
        o.addProperty("income", income);
        o.addProperty("emotionalState", emotionalState);
        o.addProperty("sealType", "");
        o.addProperty("sealStatus", "");
        o.addProperty("voiceFlag", voiceFlag);
        o.addProperty("videoFlag", videoFlag);
        o.addProperty("fateMatchFlag", fateMatchFlag);
        o.addProperty("anonymousBroadFlag", anonymousBroadFlag);
        o.addProperty("anonymousGiftFlag", anonymousGiftFlag);
        o.addProperty("hiddenAddressFlag", hiddenAddressFlag);
        o.addProperty("realName", realName);
        o.addProperty("idCard", idCard);
        JsonArray tagList = new JsonArray();
        tags.forEach(tagList::add);
        o.add("tagList", tagList);
        o.addProperty("firstSetPassword", exchangePassword == null);
        JsonArray remarkList = new JsonArray();
        remarks.forEach((to, remark) -> {
            JsonObject r = new JsonObject();
            r.addProperty("toUserId", String.valueOf(to));
            r.addProperty("remark", remark);
            remarkList.add(r);
        });
        o.add("toUserRemarkList", remarkList);
        o.addProperty("prohibitionFlag", false);
        JsonArray stealth = new JsonArray();
        stealthTo.forEach(stealth::add);
        o.add("userIdStealthList", stealth);
        o.add("toUserIdStealthList", new JsonArray());
        o.addProperty("isAvatarOk", avatarUrl().isEmpty() ? 2 : 1);
        o.addProperty("avatarUrl", avatarUrl());
        o.addProperty("squareFlag", true);
        o.addProperty("squarePopupFlag", false);
        o.addProperty("currGrade", grade());
        o.addProperty("liveGradeFlag", liveGradeFlag);
        return o;
    }

    /** UserDiamondBalance plus the AccountInfoDTO extras (accountInfoDTO, getUserAccountBalance). */
    JsonObject balanceJson() {
        JsonObject o = new JsonObject();
        o.addProperty("diamondBal", diamonds);
        o.addProperty("wordConsumed", wordConsumed);
        o.addProperty("voiceConsumed", voiceConsumed);
        o.addProperty("videoConsumed", videoConsumed);
        o.addProperty("giftConsumed", giftConsumed);
        o.addProperty("alreadyDiamondBal", diamonds);
        o.addProperty("rechargeBal", recharged);
        o.addProperty("callingConsumed", voiceConsumed + videoConsumed);
        o.addProperty("newUserFlag", recharged == 0 && consumed() == 0);
        o.addProperty("userId", id);
        return o;
    }
}
