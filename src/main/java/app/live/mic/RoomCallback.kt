package app.live.mic

import listener.ChatMessageCallback

/**
 * Room-level actions of the live room: reload its state and leave it. Each does nothing unless
 * overridden.
 */
interface RoomCallback : ChatMessageCallback {

    fun onRefresh() {
    }

    fun onLeave() {
    }

    /** Loads the next page of older chat messages. */
    fun onPullLoadMore() {
    }
}
