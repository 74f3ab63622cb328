// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// Friendship is kept both ways in ImStore. A request waits for the other account to answer it; that account hears it
// as a system message if it is the logged-in one. The logged-in account's friend observers hear every change it makes.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendService {
    private final ImStore store = ImStore.get();

    private Set<String> of(Map<String, Set<String>> map, String account) {
        return map.computeIfAbsent(account, k -> new HashSet<>());
    }

    public InvocationFuture<Void> addFriend(AddFriendData data) {
        String me = store.account;
        if (me == null) {
            return ImStore.failed(415);
        }
        synchronized (store) {
            of(store.friendRequests, data.getAccount()).add(me);
        }
        if (data.getAccount().equals(store.account)) { // heard only where the receiver is the logged-in account
            store.notify(SystemMessageObserver.RECEIVE_SYSTEM_MSG, new SystemMessage(me, null));
        }
        return ImStore.done(null);
    }

    public InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree) {
        String me = store.account;
        synchronized (store) {
            if (!of(store.friendRequests, me).remove(account)) {
                return ImStore.failed(404);
            }
            if (agree) {
                of(store.friends, me).add(account);
                of(store.friends, account).add(me);
            }
        }
        if (agree) {
            store.notify(FriendServiceObserve.FRIEND_CHANGED, new FriendChangedNotify(Collections.emptyList()));
        }
        return ImStore.done(null);
    }

    public InvocationFuture<Void> deleteFriend(String account, boolean deleteAlias) {
        String me = store.account;
        if (me == null) {
            return ImStore.failed(415);
        }
        synchronized (store) {
            of(store.friends, me).remove(account);
            of(store.friends, account).remove(me);
        }
        store.notify(FriendServiceObserve.FRIEND_CHANGED, new FriendChangedNotify(Collections.singletonList(account)));
        return ImStore.done(null);
    }

    public List<String> getFriendAccounts() {
        synchronized (store) {
            return new ArrayList<>(of(store.friends, String.valueOf(store.account)));
        }
    }

    public boolean isMyFriend(String account) {
        synchronized (store) {
            return of(store.friends, String.valueOf(store.account)).contains(account);
        }
    }
}
