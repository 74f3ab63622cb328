package app.banner2

import com.brideno.live.mvp.bean.WishGift

/**
 * Taps on the wish-gift banner of a live room.
 */
interface WishGiftListener {

    /**
     * The header row of the banner (the wish title) was tapped.
     */
    fun onBannerClick(item: BannerData)

    /**
     * A gift row was tapped; gifts holds every wish gift on the banner.
     */
    fun onWishGiftsLoaded(gifts: List<WishGift>)
}
