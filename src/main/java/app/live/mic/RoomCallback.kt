package app.live.mic

/**
 * Room-level actions of the live room: reload its state and leave it. Each does nothing unless
 * overridden.
 */
interface RoomCallback {

    fun onRefresh() {
    }

    fun onLeave() {
    }
}
