/*
 * Seat-command message of type 1005 naming a command, the target user's id and nickname, and the
 * sender. cmd is a plain string; the companion constants give the command values, and toJson
 * serializes with Gson, ignoring pretty.
 */
package message

import app.user.GuestUserInfo
import com.google.gson.Gson

class SeatOperationMessage(val cmd: String, val rewardedId: String,
                           val rewardedNickName: String, val sendUserInfo: GuestUserInfo) : BaseMessage() {

    init {
        setType(1005)
    }

    override fun toJson(pretty: Boolean): String? {
        return Gson().toJson(this)
    }

    companion object {
        const val CMD_INVITE = "invite"//主播邀请上坐
        const val CMD_APPLY = "apply"//用户请求上坐
        const val CMD_AGREE = "agree"//同意
        const val CMD_REFUSE = "refuse"//拒绝
        const val CMD_SEAT_FULL = "seat_full"
        const val CMD_FORCED_DOWN_SEAT = "forced_down_seat"//主播强制用户下坐
        const val CMD_CONFIRM = "confirm"//上座确认
    }

}
