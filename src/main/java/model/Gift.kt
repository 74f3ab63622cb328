package model

/**
 * A gift picked in the gift panel. The ids and the price come as text, as the panel holds them.
 *
 * @param hasLimit true when the gift comes from the special-price tab
 * @param limitCount how many of it may be sent at the special price
 */
data class Gift(
    val giftId: String,
    val giftIcon: String,
    val magic: String,
    val giftName: String,
    val price: String,
    val hasLimit: Boolean,
    val limitCount: Int
)
