// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.event.model.Event;

import java.util.List;

public class EventSubscribeServiceObserver {
    static final String EVENT_CHANGED = "event.changed";

    public void observeEventChanged(Observer<List<Event>> observer, boolean register) {
        ImStore.get().observe(EVENT_CHANGED, observer, register);
    }
}
