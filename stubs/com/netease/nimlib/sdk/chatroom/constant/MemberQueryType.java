// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.chatroom.constant;

public enum MemberQueryType {
    /** Online fixed members (creator, managers, normal members). */
    ONLINE_NORMAL,
    /** Guests, latest entry first. */
    GUEST
}
