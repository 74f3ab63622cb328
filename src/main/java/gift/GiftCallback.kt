package gift

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import model.Gift

/**
 * What the gift panel dialog reports to the screen that opened it.
 */
interface GiftCallback {

    /**
     * The panel is on screen.
     *
     * @param index the height of the panel's gift area
     * @param diamond the balance text of the panel
     * @param ivSix the combo shortcut button
     * @param tabLayout the panel's tab bar
     */
    fun onDialogShown(isHost: Boolean, dialog: Dialog, index: Int, diamond: TextView, ivSix: View, tabLayout: ViewGroup)

    /**
     * Another gift item was picked.
     */
    fun onGiftItemChanged(itemViewGroup: ViewGroup, itemViewRoot: ViewGroup, giftId: String)

    /**
     * The send button of a gift item was tapped.
     */
    fun onGiftSend(context: Context, gift: Gift, dialog: Dialog, diamond: TextView, itemViewGroup: ViewGroup, itemView: ViewGroup)
}
