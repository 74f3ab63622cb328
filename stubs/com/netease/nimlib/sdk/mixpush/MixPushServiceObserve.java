// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.mixpush.model.MixPushToken;

public class MixPushServiceObserve {
    public void observeMixPushToken(Observer<MixPushToken> observer, boolean register) {
        ImStore.get().observe("mixpush.token", observer, register);
    }
}
