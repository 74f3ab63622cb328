// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// getService hands out the one in-process implementation of each service; they all share ImStore.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.util.api.RequestResult;

public final class NIMClient {
    private NIMClient() {
    }

    public static <T> T getService(Class<T> service) {
        return ImStore.get().service(service);
    }

    public static StatusCode getStatus() {
        return ImStore.get().status;
    }

    public static <T> RequestResult<T> syncRequest(InvocationFuture<T> future) {
        ImStore.Done<T> done = (ImStore.Done<T>) future;
        return new RequestResult<>(done.code, done.data, null);
    }
}
