// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.mixpush.model;

import java.io.Serializable;

public class MixPushToken implements Serializable {
    private final int pushType;
    private final String token;
    private final String tokenName;

    public MixPushToken(int pushType, String token, String tokenName) {
        this.pushType = pushType;
        this.token = token;
        this.tokenName = tokenName;
    }

    public int getPushType() {
        return pushType;
    }

    public String getToken() {
        return token;
    }

    public String getTokenName() {
        return tokenName;
    }
}
