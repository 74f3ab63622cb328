package listener

import android.content.Context

/**
 * Taps in the chat list of a live room.
 */
interface ChatMessageCallback {

    /**
     * The name of the user who wrote a message was tapped.
     */
    fun onUserClick(context: Context, userId: String)

    /**
     * The chat area itself was tapped.
     */
    fun onChatAreaClick()
}
