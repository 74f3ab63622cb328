package host

/**
 * A live room screen. A chat opened from it comes back to it, not to the main screen, unless the
 * screen says otherwise.
 */
interface LiveHostView {

    fun shouldBackMain(): Boolean = false
}
