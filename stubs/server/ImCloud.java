// Part of the replacement for the app's own HTTP backend (see BackendServer): what the app's server does in the
// IM cloud through the IM provider's server API. It keeps each account's IM profile (name, avatar, gender and the
// extension the app reads: age, city, cancelFlag, sealTime), sends an account its system notices as custom
// notifications ({"messageType": "SYSTEM", ...}) and broadcasts big gifts to everyone. Here that cloud is the
// in-process IM stand-in (com.netease.nimlib.sdk); a server run on its own, without it, does none of this.
package server;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfoImpl;

final class ImCloud {
    private ImCloud() {
    }

    /** The account's profile as the IM cloud holds it, once it has registered. */
    static void sync(User user) {
        if (user.sex.isEmpty()) return;
        JsonObject ext = new JsonObject();
        ext.addProperty("age", user.age);
        ext.addProperty("city", user.hiddenAddressFlag == 1 ? "" : user.address);
        ext.addProperty("cancelFlag", user.cancelled);
        ext.addProperty("sealTime", user.sealTime);
        try {
            ImStore store = ImStore.get();
            synchronized (store) {
                NimUserInfoImpl info = store.users.computeIfAbsent(String.valueOf(user.id), NimUserInfoImpl::new);
                info.fields.put(UserInfoFieldEnum.Name, user.userName);
                info.fields.put(UserInfoFieldEnum.AVATAR, user.avatarUrl());
                info.fields.put(UserInfoFieldEnum.GENDER, user.sex.equals("M") ? 1 : 2);
                info.fields.put(UserInfoFieldEnum.EXTEND, ext.toString());
            }
        } catch (LinkageError standalone) {
            // No IM stand-in beside this server.
        }
    }

    /** A system notice to one account, heard there if it is the logged-in one (userId 0: no one in particular). */
    static void notice(long userId, String title, String text, String jumpLink, JsonObject expand) {
        if (userId == 0) return;
        JsonObject content = new JsonObject();
        content.addProperty("messageType", "SYSTEM");
        content.addProperty("messageTitle", title);
        content.addProperty("messageText", text);
        if (jumpLink != null) content.addProperty("jumpLink", jumpLink);
        if (expand != null) content.addProperty("expandField", expand.toString());
        sendToAccount(userId, content);
    }

    /** A custom notification from "system" to one account, heard if it is the logged-in one. */
    private static void sendToAccount(long userId, JsonObject content) {
        try {
            CustomNotification n = new CustomNotification();
            n.setFromAccount("system");
            n.setSessionId(String.valueOf(userId));
            n.setContent(content.toString());
            NIMClient.getService(MsgService.class).sendCustomNotification(n);
        } catch (LinkageError standalone) {
            // No IM stand-in beside this server.
        }
    }

    /** An online notice to one account: [who] came online (type ONLINE, counted on the message tab), heard if it is the logged-in one. */
    static void online(long userId, User who) {
        JsonObject content = new JsonObject();
        content.addProperty("messageType", "ONLINE");
        content.addProperty("messageTitle", "上线提醒");
        content.addProperty("messageText", who.userName + "上线了");
        sendToAccount(userId, content);
    }

    /** A broadcast message (the gift's GiftMsg JSON) to every account, heard by the logged-in one. */
    static void broadcast(JsonObject gift) {
        try {
            // MsgServiceObserve's key for broadcast messages.
            ImStore.get().notify("msg.broadcast", new BroadcastMessage(gift.toString()));
        } catch (LinkageError standalone) {
            // No IM stand-in beside this server.
        }
    }
}
