// Stand-in for the NetEase IM (NIM) SDK and its cloud (in-process, in-memory; no registry serves the SDK).
// Presence: ImStore keeps each account's last event and who subscribes to it; a subscriber hears a new event when it
// is the logged-in account. Login and logout publish the built-in online event values 1 and 2, as the IM server does.
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class EventSubscribeService {
    private final ImStore store = ImStore.get();

    public InvocationFuture<Event> publishEvent(Event event) {
        if (store.account == null) {
            return ImStore.failed(415);
        }
        publish(store.account, event);
        return ImStore.done(event);
    }

    /** Stand-in helper: records the event as publisher's and tells the logged-in account if it subscribes. */
    public void publish(String publisher, Event event) {
        boolean heard;
        synchronized (store) {
            event.published(publisher, System.currentTimeMillis());
            store.events.put(publisher, event);
            heard = store.subscribers.getOrDefault(publisher, Collections.emptySet()).contains(store.account);
        }
        if (heard) {
            store.notify(EventSubscribeServiceObserver.EVENT_CHANGED, Collections.singletonList(event));
        }
    }

    public InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request) {
        if (store.account == null) {
            return ImStore.failed(415);
        }
        List<Event> current = new ArrayList<>();
        synchronized (store) {
            for (String publisher : request.getPublishers()) {
                store.subscribers.computeIfAbsent(publisher, k -> new HashSet<>()).add(store.account);
                Event event = store.events.get(publisher);
                if (event != null && event.getPublishTime() + event.getExpiry() * 1000 > System.currentTimeMillis()) {
                    current.add(event);
                }
            }
        }
        if (request.isSyncCurrentValue() && !current.isEmpty()) {
            store.notify(EventSubscribeServiceObserver.EVENT_CHANGED, current);
        }
        return ImStore.done(Collections.emptyList());
    }

    public InvocationFuture<List<String>> unSubscribeEvent(EventSubscribeRequest request) {
        synchronized (store) {
            for (String publisher : request.getPublishers()) {
                store.subscribers.getOrDefault(publisher, new HashSet<>()).remove(store.account);
            }
        }
        return ImStore.done(Collections.emptyList());
    }
}
