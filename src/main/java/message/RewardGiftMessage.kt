/*
 * Gift-reward message of type 1001 carrying the sender, gift details, count, optional remark, a
 * combo count defaulting to zero and the receiving user; toJson uses a fresh Gson and ignores
 * pretty.
 */
package message

import app.user.GuestUserInfo
import com.google.gson.Gson

class RewardGiftMessage(val rewardUserInfo: GuestUserInfo, val giftId: Int, val giftName: String
, val giftImgUrl: String, val giftNumber: Int, val remark: String?, val comboCount: Int = 0
, val beRewardedUserInfo: GuestUserInfo) : BaseMessage() {

    init {
        setType(1001)
    }

    override fun toJson(pretty: Boolean): String? {
        return Gson().toJson(this)
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_COMBO = 1

        const val TYPE_LUCKY = 2
    }
}
