// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class ChatRoomMessage extends IMMessage {
    private List<String> toAccounts;
    private ChatRoomMessageExtension chatRoomMessageExtension;

    public ChatRoomMessage(String roomId, String fromAccount, MsgTypeEnum msgType, long time) {
        super(roomId, SessionTypeEnum.ChatRoom, fromAccount, msgType, time);
    }

    /** Only these accounts receive the message; null for everyone in the room. */
    public List<String> getToAccounts() {
        return toAccounts;
    }

    public void setToAccounts(List<String> toAccounts) {
        this.toAccounts = toAccounts;
    }

    public ChatRoomMessageExtension getChatRoomMessageExtension() {
        return chatRoomMessageExtension;
    }

    /** Stand-in helper: set by ChatRoomService when the message is sent. */
    public void setChatRoomMessageExtension(ChatRoomMessageExtension chatRoomMessageExtension) {
        this.chatRoomMessageExtension = chatRoomMessageExtension;
    }
}
