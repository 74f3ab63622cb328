package event

/**
 * The app's entry to the greenrobot default bus. Subscribers declare @Subscribe methods.
 */
object EventBus {
    private val bus get() = org.greenrobot.eventbus.EventBus.getDefault()

    /**
     * A subscriber registered twice would make greenrobot throw, so a second call does nothing.
     */
    fun register(subscriber: Any) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        bus.unregister(subscriber)
    }

    fun post(event: Any) {
        bus.post(event)
    }
}
