// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

public class SystemMessageObserver {
    public static final String RECEIVE_SYSTEM_MSG = "msg.systemMessage";

    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        ImStore.get().observe(RECEIVE_SYSTEM_MSG, observer, register);
    }
}
