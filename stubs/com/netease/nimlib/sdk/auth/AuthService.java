// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// Login makes the account the one this process acts as (any other is logged out), and hands its observers the
// messages that waited for it (MsgService); there is no token server, so any
// non-empty account and token are accepted, and an empty one fails with 302 as a wrong password does. The cloud holds
// each account's profile as the app's server registers it there; here it is read from that server at login.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfoImpl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stone.destiny.DestinyApplication;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AuthService {
    public synchronized AbortableFuture<LoginInfo> login(LoginInfo info) {
        ImStore store = ImStore.get();
        if (info.getAccount() == null || info.getAccount().isEmpty() || info.getToken() == null || info.getToken().isEmpty()) {
            return ImStore.failed(302);
        }
        synchronized (store) {
            store.users.putIfAbsent(info.getAccount(), new NimUserInfoImpl(info.getAccount()));
        }
        loadProfile(store.users.get(info.getAccount()), info.getToken());
        String previous = store.account;
        if (previous != null && !previous.equals(info.getAccount())) {
            online(previous, 2);
        }
        store.account = info.getAccount();
        store.chattingAccount = null;
        setStatus(StatusCode.LOGINED);
        online(info.getAccount(), 1);
        NIMClient.getService(MsgService.class).deliverWaiting(info.getAccount());
        return ImStore.done(info);
    }

    public synchronized void logout() {
        ImStore store = ImStore.get();
        String account = store.account;
        if (account != null) {
            store.account = null;
            store.chattingAccount = null;
            setStatus(StatusCode.UNLOGIN);
            online(account, 2);
        }
    }

    /** The built-in online event (type 1): 1 logged in, 2 logged out; valid for the longest expiry, 7 days. */
    private void online(String account, int value) {
        NIMClient.getService(EventSubscribeService.class).publish(account, new Event(1, value, 604800));
    }

    private void setStatus(StatusCode status) {
        ImStore.get().status = status;
        ImStore.get().notify(AuthServiceObserver.ONLINE_STATUS, status);
    }

    /**
     * The profile the app's server keeps for the account (app/user/queryQiyUser with the account's token): name,
     * avatar, gender and the extension the app reads (cancelFlag, sealTime, age, city). Left as it is when the
     * server does not answer.
     */
    private static void loadProfile(NimUserInfoImpl user, String token) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(DestinyApplication.Companion.getBaseUrl() + "app/user/queryQiyUser").openConnection();
            http.setRequestMethod("POST");
            http.setRequestProperty("Authorization", token);
            http.setRequestProperty("Content-Type", "application/json");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
            JsonElement data = JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
            if (data != null && data.isJsonPrimitive()) data = JsonParser.parseString(data.getAsString());
            if (data == null || !data.isJsonObject() || !data.getAsJsonObject().has("userName")) return;
            JsonObject info = data.getAsJsonObject();
            JsonObject extension = new JsonObject();
            extension.addProperty("cancelFlag", false);
            extension.addProperty("sealTime", "");
            extension.add("age", info.get("age"));
            extension.add("city", info.get("address"));
            synchronized (ImStore.get()) {
                user.fields.put(UserInfoFieldEnum.Name, info.get("userName").getAsString());
                user.fields.put(UserInfoFieldEnum.AVATAR, info.get("avatarUrl").getAsString());
                user.fields.put(UserInfoFieldEnum.GENDER, "M".equals(info.get("sex").getAsString()) ? 1 : 2);
                user.fields.put(UserInfoFieldEnum.EXTEND, extension.toString());
            }
        } catch (Exception e) {
            // No server: the profile stays as the account set it.
        }
    }
}
