// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;

public class FriendServiceObserve {
    static final String FRIEND_CHANGED = "friend.changed";

    public void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        ImStore.get().observe(FRIEND_CHANGED, observer, register);
    }
}
