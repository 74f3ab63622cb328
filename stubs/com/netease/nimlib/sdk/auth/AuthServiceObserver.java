// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceObserver {
    static final String ONLINE_STATUS = "auth.onlineStatus";

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        ImStore.get().observe(ONLINE_STATUS, observer, register);
    }
}
