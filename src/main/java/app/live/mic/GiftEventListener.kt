package app.live.mic

import android.app.Dialog
import android.view.ViewGroup
import android.widget.TextView
import com.brideno.live.ui.helper.GiftHelper
import model.Gift
import model.UserInfo2

/**
 * Gift panel events that GiftHelper passes on to the live room, each with the user the gift is for.
 */
interface GiftEventListener {

    /**
     * The gift panel is on screen; offsetY is the height of its gift area.
     */
    fun onAdjustTranslation(isVisible: Boolean, dialog: Dialog, offsetY: Int)

    /**
     * One more tap of a running combo.
     *
     * @return false when the tap is refused, which stops the combo
     */
    fun trySendGift(giftIndex: Int, giftNumber: Int, gift: Gift?, userInfo: UserInfo2): Boolean

    /**
     * The combo is over and giftIndex gifts were sent in it; settles them with the server.
     */
    fun onGiftSent(giftIndex: Int, gift: Gift, giftCount: TextView?, userInfo: UserInfo2)

    /**
     * One gift sent with the send button.
     */
    fun onSingleGiftSend(gift: Gift?, userInfo: UserInfo2, helper: GiftHelper, diamond: TextView, itemView: ViewGroup)
}
