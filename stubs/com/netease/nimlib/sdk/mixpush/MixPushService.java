// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// There is no vendor push channel in the process: enabling answers success, and no push token ever arrives
// (MixPushServiceObserve observers hear nothing).
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.InvocationFuture;

public class MixPushService {
    public InvocationFuture<Void> enable(boolean enable) {
        return ImStore.done(null);
    }
}
