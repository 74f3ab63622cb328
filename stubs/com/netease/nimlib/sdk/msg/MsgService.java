// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// P2P messages live in ImStore: a message is sent as the account that built it (MessageBuilder stamps the logged-in
// one) and is kept in both accounts' session history (the receiver holding its own copy), updating both sides' recent
// contacts; observers hear of it when their account is the logged-in one.
// A message whose config turns history or persistence off is delivered but kept by neither side. The "remote"
// history that pullMessageHistoryExType reads is the same store.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.DeleteTypeEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.StickTopSessionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Imitates the SDK message service with the in-process ImStore instead of a server. sendMessage
 * stores a sender copy and a receiver copy in per-account, per-session history kept sorted by
 * time, updates both accounts' recent contacts, and notifies observers only when the logged-in
 * account is the one affected. The query, delete, unread and stick-top methods read and change the
 * logged-in account's maps while holding a lock on the store. Unlike the SDK, every sessionType
 * argument is ignored, as are the push, ack, delete-type and persistence arguments.
 */
public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;

    private final ImStore store = ImStore.get();

    /**
     * resend is ignored. Unlike the SDK, which sends to the server and lets the peer's client
     * receive, this delivers at once by writing both accounts' histories before returning.
     */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        String from = message.getFromAccount() != null ? message.getFromAccount() : store.account;
        if (store.account == null || from == null) {
            message.setStatus(MsgStatusEnum.fail);
            return ImStore.failed(415);
        }
        String to = message.getSessionId();
        message.setFromAccount(from);
        message.setTime(System.currentTimeMillis());
        message.setStatus(MsgStatusEnum.success);
        IMMessage received = message.copyFor(from, MsgStatusEnum.success);
        CustomMessageConfig config = message.getConfig();
        RecentContact mine = null;
        RecentContact theirs = null;
        synchronized (store) {
            if (config == null || (config.enableHistory && config.enablePersist)) {
                boolean unread = (config == null || config.enableUnreadCount)
                        && !(to.equals(store.account) && from.equals(store.chattingAccount));
                mine = keep(from, message, false);
                theirs = keep(to, received, unread);
            } else {
                store.signals.computeIfAbsent(to, k -> new ArrayList<>()).add(received);
            }
        }
        if (mine != null && from.equals(store.account)) {
            store.notify(MsgServiceObserve.RECENT_CONTACT, Collections.singletonList(mine));
        }
        if (to.equals(store.account)) {
            store.notify(MsgServiceObserve.RECEIVE_MESSAGE, Collections.singletonList(received));
            if (theirs != null) {
                store.notify(MsgServiceObserve.RECENT_CONTACT, Collections.singletonList(theirs));
            }
        }
        return ImStore.done(null);
    }

    /** Stores the message in owner's history (replacing a copy with the same uuid) and updates owner's session. */
    private RecentContact keep(String owner, IMMessage message, boolean unread) {
        List<IMMessage> list = history(owner, message.getSessionId());
        remove(list, message.getUuid());
        int index = list.size();
        while (index > 0 && list.get(index - 1).getTime() > message.getTime()) {
            index--;
        }
        list.add(index, message);
        RecentContact contact = recent(owner, message.getSessionId());
        contact.update(message, unread);
        return contact;
    }

    private List<IMMessage> history(String owner, String sessionId) {
        return store.history.computeIfAbsent(owner, k -> new HashMap<>()).computeIfAbsent(sessionId, k -> new ArrayList<>());
    }

    private RecentContact recent(String owner, String contactId) {
        return store.recents.computeIfAbsent(owner, k -> new HashMap<>())
                .computeIfAbsent(contactId, k -> new RecentContact(k, SessionTypeEnum.P2P));
    }

    /** The logged-in account, whose local data the queries read ("null" while logged out, which holds nothing). */
    private String owner() {
        return String.valueOf(store.account);
    }

    private Map<String, RecentContact> recents() {
        return store.recents.computeIfAbsent(owner(), k -> new HashMap<>());
    }

    private static boolean remove(List<IMMessage> list, String uuid) {
        return list.removeIf(m -> m.getUuid().equals(uuid));
    }

    public InvocationFuture<Void> insertLocalMessage(IMMessage message, String fromAccount) {
        message.setFromAccount(fromAccount);
        RecentContact contact;
        synchronized (store) {
            contact = keep(owner(), message, false);
        }
        store.notify(MsgServiceObserve.RECENT_CONTACT, Collections.singletonList(contact));
        return ImStore.done(null);
    }

    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        if (notification.getFromAccount() == null) {
            notification.setFromAccount(store.account);
        }
        if (notification.getSessionId() != null && notification.getSessionId().equals(store.account)) {
            store.notify(MsgServiceObserve.CUSTOM_NOTIFICATION, notification);
        }
        return ImStore.done(null);
    }

    public InvocationFuture<Void> revokeMessage(IMMessage message, String customApnsText, Map<String, Object> pushPayload,
                                                boolean shouldNotifyBeCount, String postscript, String attach) {
        String from = message.getFromAccount();
        String to = message.getSessionId();
        boolean found;
        synchronized (store) {
            // The SDK sends a revoke to the peer, while here the message is removed from both
            // histories directly; customApnsText, pushPayload, shouldNotifyBeCount, postscript and
            // attach are ignored.
            found = remove(history(from, to), message.getUuid()) | remove(history(to, from), message.getUuid());
        }
        if (!found) {
            return ImStore.failed(404);
        }
        if (to.equals(store.account)) {
            store.notify(MsgServiceObserve.REVOKE_MESSAGE,
                    new RevokeMsgNotification(message.copyFor(from, message.getStatus())));
        }
        return ImStore.done(null);
    }

    public InvocationFuture<Long> deleteMsgSelf(IMMessage message, String ext) {
        deleteChattingHistory(message);
        return ImStore.done(System.currentTimeMillis());
    }

    public void deleteChattingHistory(IMMessage message) {
        synchronized (store) {
            remove(history(owner(), message.getSessionId()), message.getUuid());
        }
    }

    public void clearChattingHistory(String account, SessionTypeEnum sessionType, boolean ignore) {
        synchronized (store) {
            history(owner(), account).clear();
        }
    }

    public IMMessage queryLastMessage(String account, SessionTypeEnum sessionType) {
        synchronized (store) {
            List<IMMessage> list = history(owner(), account);
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    /** Up to limit messages of the conversation, the offset newest left out, newest first. */
    public InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum sessionType, long offset, int limit) {
        synchronized (store) {
            List<IMMessage> list = history(owner(), account);
            int end = (int) Math.max(0, list.size() - offset);
            List<IMMessage> window = new ArrayList<>(list.subList(Math.max(0, end - limit), end));
            Collections.reverse(window);
            return ImStore.done(window);
        }
    }

    public List<IMMessage> queryMessageListExBlock(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        return query(anchor, direction, limit, asc, 0, null);
    }

    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        return ImStore.done(query(anchor, direction, limit, asc, 0, null));
    }

    public InvocationFuture<List<IMMessage>> pullMessageHistoryExType(IMMessage anchor, long toTime, int limit,
                                                                      QueryDirectionEnum direction, MsgTypeEnum[] types,
                                                                      boolean persist, boolean persistClear) {
        // persist and persistClear are ignored and the messages come from the local store, whereas
        // the SDK fetches them from the server and, with persist, saves them locally.
        return ImStore.done(query(anchor, direction, limit, direction == QueryDirectionEnum.QUERY_NEW, toTime, types));
    }

    /**
     * Up to limit messages of the anchor's session on the given side of the anchor (the anchor itself left out), the
     * nearest first taken; bound is a time the messages may not pass (0 for none), types the message types wanted.
     */
    private List<IMMessage> query(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc, long bound,
                                  MsgTypeEnum[] types) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<IMMessage> found = new ArrayList<>();
        synchronized (store) {
            List<IMMessage> list = history(owner(), anchor.getSessionId());
            int at = -1;
            for (int i = 0; i < list.size() && at < 0; i++) {
                if (list.get(i).getUuid().equals(anchor.getUuid())) {
                    at = i;
                }
            }
            for (int i = old ? list.size() - 1 : 0; old ? i >= 0 : i < list.size(); i += old ? -1 : 1) {
                IMMessage m = list.get(i);
                boolean side = at >= 0 ? (old ? i < at : i > at) : (old ? m.getTime() < anchor.getTime() : m.getTime() > anchor.getTime());
                boolean inBound = bound == 0 || (old ? m.getTime() >= bound : m.getTime() <= bound);
                if (side && inBound && (types == null || Arrays.asList(types).contains(m.getMsgType()))) {
                    found.add(m);
                    if (found.size() == limit) {
                        break;
                    }
                }
            }
        }
        if (old == asc) {
            Collections.reverse(found);
        }
        return found;
    }

    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        // Attachments are never uploaded, so the file the sender's path names is the download.
        FileAttachment attachment = message.getAttachment() instanceof FileAttachment ? (FileAttachment) message.getAttachment() : null;
        if (attachment == null || attachment.getPath() == null || !new File(attachment.getPath()).exists()) {
            return ImStore.failed(404);
        }
        return ImStore.done(null);
    }

    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        store.chattingAccount = account;
        if (account != null && !MSG_CHATTING_ACCOUNT_ALL.equals(account)) {
            clearUnreadCount(account, sessionType);
        }
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return queryRecentContacts(null, QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE);
    }

    /** Sessions newest first, those older than anchor (all when anchor is null). */
    public InvocationFuture<List<RecentContact>> queryRecentContacts(RecentContact anchor, QueryDirectionEnum direction, int limit) {
        List<RecentContact> list;
        synchronized (store) {
            list = new ArrayList<>(recents().values());
        }
        list.sort(Comparator.comparingLong(RecentContact::getTime).reversed());
        if (anchor != null) {
            list.removeIf(c -> c.getTime() >= anchor.getTime());
        }
        return ImStore.done(new ArrayList<>(list.subList(0, Math.min(limit, list.size()))));
    }

    public RecentContact queryRecentContact(String contactId, SessionTypeEnum sessionType) {
        synchronized (store) {
            return recents().get(contactId);
        }
    }

    public void updateRecent(RecentContact contact) {
        synchronized (store) {
            recents().put(contact.getContactId(), contact);
        }
    }

    public void updateRecentByMessage(IMMessage message, boolean needNotify) {
        RecentContact contact;
        synchronized (store) {
            contact = recent(owner(), message.getSessionId());
            contact.update(message, false);
        }
        if (needNotify) {
            store.notify(MsgServiceObserve.RECENT_CONTACT, Collections.singletonList(contact));
        }
    }

    /**
     * deleteType and sendAck are ignored, so only this account's entry is removed and its history
     * stays.
     */
    public InvocationFuture<Void> deleteRecentContact(String account, SessionTypeEnum sessionType, DeleteTypeEnum deleteType, boolean sendAck) {
        synchronized (store) {
            recents().remove(account);
        }
        return ImStore.done(null);
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        synchronized (store) {
            RecentContact contact = recents().get(account);
            if (contact != null) {
                contact.clearUnread();
            }
        }
    }

    public void clearAllUnreadCount() {
        synchronized (store) {
            for (RecentContact contact : recents().values()) {
                clearUnreadCount(contact.getContactId(), contact.getSessionType());
            }
        }
    }

    private Map<String, StickTopSessionInfo> stickTop() {
        return store.stickTop.computeIfAbsent(owner(), k -> new HashMap<>());
    }

    public boolean isStickTopSession(String sessionId, SessionTypeEnum sessionType) {
        synchronized (store) {
            return stickTop().containsKey(sessionId);
        }
    }

    public InvocationFuture<StickTopSessionInfo> addStickTopSession(String sessionId, SessionTypeEnum sessionType, String ext) {
        StickTopSessionInfo info = new StickTopSessionInfo(sessionId);
        synchronized (store) {
            stickTop().put(sessionId, info);
        }
        return ImStore.done(info);
    }

    public InvocationFuture<Void> removeStickTopSession(String sessionId, SessionTypeEnum sessionType, String ext) {
        synchronized (store) {
            stickTop().remove(sessionId);
        }
        return ImStore.done(null);
    }

    public List<StickTopSessionInfo> queryStickTopSessionBlock() {
        synchronized (store) {
            return new ArrayList<>(stickTop().values());
        }
    }
}
