/*
 * Keeps a shared list of StringCallback receivers and passes each non-empty message to all of them
 * in the order they registered. A receiver that was added twice is called twice.
 */
package app.support

import android.text.TextUtils

object ListenerHub {
    private val listeners = mutableListOf<StringCallback>()

    fun addListener(receiver: StringCallback) {
        listeners.add(receiver)
    }

    fun broadcast(msg: String?) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        if (listeners.isEmpty()) {
            return
        }
        for (listener in listeners) {
            listener.onResult(msg.toString())
        }
    }

    fun removeListener(receiver: StringCallback) {
        listeners.remove(receiver)
    }
}
