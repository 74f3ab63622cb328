package app.gift

import app.model.GiftBean2

object GiftMessageFactory {

    /**
     * A gift bean for the reward tracks, stamped with the current time.
     *
     * @param stayMs how long the gift stays on its track after the last merge
     */
    fun create(
        userId: Int, giftId: Int, userName: String, avatar: String,
        giftName: String, giftIcon: String, count: Int, stayMs: Long
    ): GiftBean2 {
        return GiftBean2(userId, giftId, userName, avatar, giftName, giftIcon, count, stayMs).apply {
            timestamp = System.currentTimeMillis()
        }
    }
}
