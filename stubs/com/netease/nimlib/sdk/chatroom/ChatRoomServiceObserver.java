// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;

import java.util.List;

/**
 * Registers or removes observers in the in-process ImStore under fixed keys, so they hear only
 * what other code in this process notifies, never an IM server.
 */
public class ChatRoomServiceObserver {
    static final String RECEIVE_MESSAGE = "chatroom.receive";
    static final String KICK_OUT = "chatroom.kickOut";
    static final String ONLINE_STATUS = "chatroom.onlineStatus";

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        ImStore.get().observe(RECEIVE_MESSAGE, observer, register);
    }

    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
        ImStore.get().observe(KICK_OUT, observer, register);
    }

    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        ImStore.get().observe(ONLINE_STATUS, observer, register);
    }
}
