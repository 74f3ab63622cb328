// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// Rooms exist once someone has entered them (the IM server that creates them is not here). Members are the accounts
// in a room now, each entering with the logged-in account. A message is sent as the account that built it, which must
// be in the room; it reaches the logged-in account's observers when that is another account in the room and among the
// message's receivers. Attachments are handed over as objects, so no attachment parser runs. A muted member's
// message is refused (13004). Entering, leaving, muting and unmuting post the server's notice to the room.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each request at once from ImStore's shared in-memory maps and returns an
 * already-finished future whose callback is posted to the main thread, whereas the SDK sends the
 * request to the IM server and answers when the server replies.
 */
public class ChatRoomService {
    private final ImStore store = ImStore.get();

    private Map<String, ChatRoomMember> members(String roomId) {
        return store.roomMembers.computeIfAbsent(roomId, k -> new LinkedHashMap<>());
    }

    /**
     * retryCount is ignored in this stub, which never fails for network reasons, unlike the SDK,
     * which retries entering up to that many times.
     */
    public AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        String account = store.account;
        if (account == null) {
            return ImStore.failed(415);
        }
        String roomId = data.getRoomId();
        ChatRoomMember member = new ChatRoomMember(account, data.getExtension(), System.currentTimeMillis());
        ChatRoomInfo info;
        synchronized (store) {
            members(roomId).put(account, member);
            store.roomMessages.computeIfAbsent(roomId, k -> new ArrayList<>());
            info = new ChatRoomInfo(roomId, members(roomId).size());
        }
        store.notify(ChatRoomServiceObserver.ONLINE_STATUS, new ChatRoomStatusChangeData(roomId, StatusCode.LOGINED));
        notice(roomId, NotificationType.ChatRoomMemberIn, account);
        return ImStore.done(new EnterChatRoomResultData(info, member));
    }

    public void exitChatRoom(String roomId) {
        synchronized (store) {
            members(roomId).remove(String.valueOf(store.account));
        }
        notice(roomId, NotificationType.ChatRoomMemberExit, String.valueOf(store.account));
    }

    /** The IM server's notice to the room, kept with its messages; the logged-in account hears it when in the room. */
    private void notice(String roomId, NotificationType type, String account) {
        ChatRoomMessage message = new ChatRoomMessage(roomId, account, MsgTypeEnum.notification, System.currentTimeMillis());
        message.setAttachment(new ChatRoomNotificationAttachment(type, new ArrayList<>(Collections.singletonList(account))));
        message.setStatus(MsgStatusEnum.success);
        boolean heard;
        synchronized (store) {
            store.roomMessages.computeIfAbsent(roomId, k -> new ArrayList<>()).add(message);
            heard = store.account != null && members(roomId).containsKey(store.account);
        }
        if (heard) {
            store.notify(ChatRoomServiceObserver.RECEIVE_MESSAGE, Collections.singletonList(message));
        }
    }

    public InvocationFuture<ChatRoomInfo> fetchRoomInfo(String roomId) {
        synchronized (store) {
            if (!store.roomMembers.containsKey(roomId)) {
                return ImStore.failed(404);
            }
            return ImStore.done(new ChatRoomInfo(roomId, members(roomId).size()));
        }
    }

    /**
     * notifyExtension is ignored in this stub, unlike the SDK, which passes it along with the kick
     * notice.
     */
    public InvocationFuture<Void> kickMember(String roomId, String account, Map<String, Object> notifyExtension) {
        synchronized (store) {
            if (!store.roomMembers.containsKey(roomId) || members(roomId).remove(account) == null) {
                return ImStore.failed(404);
            }
        }
        if (account.equals(store.account)) {
            store.notify(ChatRoomServiceObserver.KICK_OUT, new ChatRoomKickOutEvent(roomId));
        }
        return ImStore.done(null);
    }

    public InvocationFuture<ChatRoomMember> markChatRoomMutedList(boolean isAdd, MemberOption option) {
        ChatRoomMember member;
        synchronized (store) {
            member = store.roomMembers.containsKey(option.getRoomId())
                    ? members(option.getRoomId()).get(option.getAccount()) : null;
            if (member == null) {
                return ImStore.failed(404);
            }
            member.setMuted(isAdd);
        }
        notice(option.getRoomId(), isAdd ? NotificationType.ChatRoomMemberMuteAdd : NotificationType.ChatRoomMemberMuteRemove, option.getAccount());
        return ImStore.done(member);
    }

    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembersByIds(String roomId, List<String> accounts) {
        List<ChatRoomMember> found = new ArrayList<>();
        synchronized (store) {
            for (String account : accounts) {
                ChatRoomMember member = members(roomId).get(account);
                if (member != null) {
                    found.add(member);
                }
            }
        }
        return ImStore.done(found);
    }

    /** GUEST: members who entered before time (0 for now), latest first. ONLINE_NORMAL: none, see the head. */
    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(String roomId, MemberQueryType type, long time, int limit) {
        List<ChatRoomMember> found = new ArrayList<>();
        if (type == MemberQueryType.GUEST) {
            synchronized (store) {
                found.addAll(members(roomId).values());
            }
            found.removeIf(m -> time != 0 && m.getEnterTime() >= time);
            found.sort(Comparator.comparingLong(ChatRoomMember::getEnterTime).reversed());
        }
        return ImStore.done(new ArrayList<>(found.subList(0, Math.min(limit, found.size()))));
    }

    public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        String roomId = message.getSessionId();
        String from = message.getFromAccount();
        boolean heard;
        synchronized (store) {
            ChatRoomMember sender = store.account == null || from == null ? null : members(roomId).get(from);
            if (sender == null || sender.isMuted()) {
                message.setStatus(MsgStatusEnum.fail);
                return ImStore.failed(sender == null ? 404 : 13004);
            }
            message.setTime(System.currentTimeMillis());
            message.setStatus(MsgStatusEnum.success);
            message.setChatRoomMessageExtension(new ChatRoomMessageExtension(sender.getExtension()));
            store.roomMessages.computeIfAbsent(roomId, k -> new ArrayList<>()).add(message);
            String me = store.account;
            heard = !from.equals(me) && members(roomId).containsKey(me)
                    && (message.getToAccounts() == null || message.getToAccounts().contains(me));
        }
        if (heard) {
            store.notify(ChatRoomServiceObserver.RECEIVE_MESSAGE, Collections.singletonList(message));
        }
        return ImStore.done(null);
    }

    /** Up to limit messages older (QUERY_OLD, newest first) or newer (QUERY_NEW, oldest first) than startTime. */
    public InvocationFuture<List<ChatRoomMessage>> pullMessageHistoryEx(String roomId, long startTime, int limit,
                                                                        QueryDirectionEnum direction) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        long from = startTime == 0 && old ? Long.MAX_VALUE : startTime;
        List<ChatRoomMessage> found = new ArrayList<>();
        synchronized (store) {
            found.addAll(store.roomMessages.getOrDefault(roomId, Collections.emptyList()));
        }
        found.removeIf(m -> old ? m.getTime() >= from : m.getTime() <= from);
        if (old) {
            Collections.reverse(found);
        }
        return ImStore.done(new ArrayList<>(found.subList(0, Math.min(limit, found.size()))));
    }
}
