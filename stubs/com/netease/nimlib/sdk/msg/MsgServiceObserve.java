// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.List;

/**
 * Routes each observer registration to ImStore under a fixed event key that MsgService notifies
 * on; MsgService never notifies the broadcast key.
 */
public class MsgServiceObserve {
    static final String RECEIVE_MESSAGE = "msg.receive";
    static final String RECENT_CONTACT = "msg.recentContact";
    static final String CUSTOM_NOTIFICATION = "msg.customNotification";
    static final String BROADCAST_MESSAGE = "msg.broadcast";
    static final String REVOKE_MESSAGE = "msg.revoke";

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        ImStore.get().observe(RECEIVE_MESSAGE, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        ImStore.get().observe(RECENT_CONTACT, observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        ImStore.get().observe(CUSTOM_NOTIFICATION, observer, register);
    }

    public void observeBroadcastMessage(Observer<BroadcastMessage> observer, boolean register) {
        ImStore.get().observe(BROADCAST_MESSAGE, observer, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        ImStore.get().observe(REVOKE_MESSAGE, observer, register);
    }
}
