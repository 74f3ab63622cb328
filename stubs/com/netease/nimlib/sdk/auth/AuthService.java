// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// Login makes the account the one this process acts as (any other is logged out); there is no token server, so any
// non-empty account and token are accepted, and an empty one fails with 302 as a wrong password does.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfoImpl;

public class AuthService {
    public synchronized AbortableFuture<LoginInfo> login(LoginInfo info) {
        ImStore store = ImStore.get();
        if (info.getAccount() == null || info.getAccount().isEmpty() || info.getToken() == null || info.getToken().isEmpty()) {
            return ImStore.failed(302);
        }
        synchronized (store) {
            store.users.putIfAbsent(info.getAccount(), new NimUserInfoImpl(info.getAccount()));
        }
        String previous = store.account;
        if (previous != null && !previous.equals(info.getAccount())) {
            online(previous, 2);
        }
        store.account = info.getAccount();
        store.chattingAccount = null;
        setStatus(StatusCode.LOGINED);
        online(info.getAccount(), 1);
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
}
