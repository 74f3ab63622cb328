// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// Profiles are what each account set for itself with updateUserInfo (an account that has logged in has an empty one);
// the local cache and the server are the same store, so get and fetch read the same records.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfoImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserService {
    private final ImStore store = ImStore.get();

    public NimUserInfo getUserInfo(String account) {
        synchronized (store) {
            return store.users.get(account);
        }
    }

    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        synchronized (store) {
            for (String account : accounts) {
                if (store.users.containsKey(account)) {
                    list.add(store.users.get(account));
                }
            }
        }
        return list;
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return ImStore.done(getUserInfoList(accounts));
    }

    /** Sets the logged-in account's own fields. */
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        if (store.account == null) {
            return ImStore.failed(415);
        }
        synchronized (store) {
            store.users.computeIfAbsent(store.account, NimUserInfoImpl::new).fields.putAll(fields);
        }
        return ImStore.done(null);
    }
}
