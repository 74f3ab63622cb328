/*
 * Message of type 1006 carrying only the sender's user info, serialized with Gson.
 */
package message

import app.user.GuestUserInfo
import com.google.gson.Gson

class UserInfoMessage(val sendUserInfo: GuestUserInfo) : BaseMessage() {
    init {
        setType(1006)
    }

    override fun toJson(pretty: Boolean): String? {
        return Gson().toJson(this)
    }
}
