/*
 * Message of type 15 saying whether a user is host, with optional text and that user's info;
 * toJson serializes it with Gson and ignores pretty.
 */
package message

import app.user.GuestUserInfo
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class HostStatusMessage constructor(
    @SerializedName("isHost")
    var isHost: Boolean,
    @SerializedName("message")
    var message: String?,
    @SerializedName("userInfo")
    val userInfo: GuestUserInfo
) : BaseMessage() {
    init {
        setType(15)
    }

    override fun toJson(pretty: Boolean): String? {
        return Gson().toJson(this)
    }
}
