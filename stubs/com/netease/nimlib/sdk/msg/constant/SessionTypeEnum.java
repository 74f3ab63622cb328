// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P, ChatRoom
}
