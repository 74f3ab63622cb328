package app.model

/**
 * A gift sent in a live room, as the reward tracks show it. Sends of the same gift by the same
 * sender are merged into one bean whose combo count adds up.
 */
class GiftBean2(
    private val senderId: Int,
    private val giftId: Int,
    private val nickname: String,
    private val avatarUrl: String,
    private val giftName: String,
    private val giftImageUrl: String,
    private val giftCount: Int,
    override val stayTime: Long
) : TimedItem() {
    private var comboCount = 0

    fun senderId(): Int = senderId

    fun giftId(): Int = giftId

    fun nickname(): String = nickname

    fun avatarUrl(): String = avatarUrl

    fun giftName(): String = giftName

    fun giftImageUrl(): String = giftImageUrl

    /**
     * How many gifts this send carried.
     */
    fun giftCount(): Int = giftCount

    /**
     * How many gifts the track shows in all.
     */
    fun comboCount(): Int = comboCount

    fun setComboCount(count: Int) {
        comboCount = count
    }
}
