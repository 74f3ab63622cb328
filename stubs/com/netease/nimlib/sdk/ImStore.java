// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// The one store behind every service: it plays the IM cloud and each account's local database at once, shared by
// every account used in the process. Not an SDK class. Observers and request callbacks run on the main thread, as
// the SDK runs them.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.StickTopSessionInfo;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImStore {
    private static final ImStore STORE = new ImStore();

    /** The logged-in account, null while logged out. */
    public volatile String account;
    public volatile StatusCode status = StatusCode.UNLOGIN;
    /** MsgService.setChattingAccount: the session on screen ("all" for every session, null for none). */
    public volatile String chattingAccount;

    public final Map<String, NimUserInfoImpl> users = new HashMap<>();
    /** owner account -> session id -> messages, oldest first. */
    public final Map<String, Map<String, List<IMMessage>>> history = new HashMap<>();
    /** Messages each account was sent that neither side keeps (history or persistence off), such as call signals: what its device got. */
    public final Map<String, List<IMMessage>> signals = new HashMap<>();
    /** owner account -> contact id -> session. */
    public final Map<String, Map<String, RecentContact>> recents = new HashMap<>();
    public final Map<String, Map<String, StickTopSessionInfo>> stickTop = new HashMap<>();
    public final Map<String, Set<String>> friends = new HashMap<>();
    /** account -> accounts whose friend request it has not answered. */
    public final Map<String, Set<String>> friendRequests = new HashMap<>();
    /** publisher -> its last published event; publisher -> subscribing accounts. */
    public final Map<String, Event> events = new HashMap<>();
    public final Map<String, Set<String>> subscribers = new HashMap<>();

    /** room id -> account -> member, in order of entry. */
    public final Map<String, LinkedHashMap<String, ChatRoomMember>> roomMembers = new HashMap<>();
    public final Map<String, List<ChatRoomMessage>> roomMessages = new HashMap<>();

    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, List<Observer<?>>> observers = new HashMap<>();
    private Handler main;

    public static ImStore get() {
        return STORE;
    }

    synchronized <T> T service(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no in-process IM service " + type.getName(), e);
            }
            services.put(type, service);
        }
        return type.cast(service);
    }

    public synchronized void post(Runnable task) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(task);
    }

    public synchronized void observe(String key, Observer<?> observer, boolean register) {
        List<Observer<?>> list = observers.get(key);
        if (list == null) {
            observers.put(key, list = new ArrayList<>());
        }
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    /** Tells the observers of key, as registered when the main thread gets to it. */
    @SuppressWarnings("unchecked")
    public <T> void notify(String key, T event) {
        post(() -> {
            List<Observer<?>> list;
            synchronized (this) {
                list = observers.containsKey(key) ? new ArrayList<>(observers.get(key)) : new ArrayList<>();
            }
            for (Observer<?> observer : list) {
                ((Observer<T>) observer).onEvent(event);
            }
        });
    }

    public static <T> Done<T> done(T data) {
        return new Done<>(200, data);
    }

    public static <T> Done<T> failed(int code) {
        return new Done<>(code, null);
    }

    /** A request already answered by the store; its callback is called on the main thread. */
    public static final class Done<T> implements AbortableFuture<T> {
        final int code;
        final T data;
        private volatile boolean aborted;

        Done(int code, T data) {
            this.code = code;
            this.data = data;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            get().post(() -> {
                if (aborted) {
                    return;
                }
                if (code == 200) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailed(code);
                }
            });
        }

        @Override
        public boolean abort() {
            aborted = true;
            return true;
        }
    }
}
