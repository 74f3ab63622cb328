// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// Everyone who enters a room here is a guest: fixed members (creator, managers) are made by the IM server only.
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;
import java.util.Map;

public class ChatRoomMember implements Serializable {
    private final String account;
    private final Map<String, Object> extension;
    private final long enterTime;
    private long updateTime;
    private boolean muted;

    public ChatRoomMember(String account, Map<String, Object> extension, long enterTime) {
        this.account = account;
        this.extension = extension;
        this.enterTime = enterTime;
        this.updateTime = enterTime;
    }

    public String getAccount() {
        return account;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isMuted() {
        return muted;
    }

    /** Stand-in helper: ChatRoomService.markChatRoomMutedList. */
    public void setMuted(boolean muted) {
        this.muted = muted;
        this.updateTime = System.currentTimeMillis();
    }
}
