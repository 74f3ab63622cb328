/*
 * Binds a list of bank-card JSON objects to rows that show a remotely loaded bank logo, the bank
 * name with the last four characters of the card number, and a checkbox. At most one row is
 * checked at a time. The checked position lives in chosenIndex: each bind reads it to draw the
 * checkbox, and each checkbox click rewrites it and then refreshes the rows it affected.
 */
package app.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.google.gson.JsonObject
import ge.BankLogos
import tang.hlcc.chuchu.R

class BankCardAdapter2(mContext: Context) : BaseListAdapter<JsonObject>(mContext) {
    /**
     * -1 means no card is chosen. Any other value is an adapter position.
     */
    private var chosenIndex = -1

    fun getChosenIndex() = chosenIndex

    override fun bindItemView(itemView: View, itemData: JsonObject, index: Int, position: Int) {
        // The tag guards against a recycled view receiving an older request's image
        itemView.findViewById<ImageView>(R.id.ivBankLogo).tag = itemData["bankCode"].asString
        Glide.with(context).load(BankLogos.logoUrl(false, itemData["bankCode"].asString)
        ).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(object : CustomViewTarget<ImageView, Drawable>(itemView.findViewById(R.id.ivBankLogo)) {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: com.bumptech.glide.request.transition.Transition<in Drawable>?
                ) {
                    if (itemView.findViewById<ImageView>(R.id.ivBankLogo).tag == itemData["bankCode"].asString)
                        itemView.findViewById<ImageView>(R.id.ivBankLogo).setImageDrawable(resource)
                }

                // The failure and clear callbacks use the same tag check as the success callback,
                // so a stale request cannot blank or overwrite a view that was rebound to another
                // card.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (itemView.findViewById<ImageView>(R.id.ivBankLogo).tag == itemData["bankCode"].asString)
                        itemView.findViewById<ImageView>(R.id.ivBankLogo).setImageDrawable(errorDrawable)
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                    if (itemView.findViewById<ImageView>(R.id.ivBankLogo).tag == itemData["bankCode"].asString)
                        itemView.findViewById<ImageView>(R.id.ivBankLogo).setImageDrawable(placeholder)
                }
            })
        val bankNumber = itemData["payNum"].asString
        // payNum must have at least four characters. For example, 6222021234567890 is shown as the
        // bank name followed by （7890）.
        itemView.findViewById<TextView>(R.id.tvBankName).text =
            itemData["bankName"].asString + "（${bankNumber.substring(bankNumber.length - 4)}）"

        itemView.findViewById<ImageView>(R.id.ivCardCheck).setImageResource(
            if (chosenIndex == position) R.mipmap.icn_checked_square else R.mipmap.icn_unchecked_square
        )
        itemView.findViewById<ImageView>(R.id.ivCardCheck).setOnClickListener {
            val oldValue = chosenIndex
            // Clicking the checked row unchecks it (back to -1), and clicking another row moves
            // the check there. For example, with 2 chosen, tapping 5 sets chosenIndex to 5 and
            // redraws rows 2 and 5. Tapping 5 again sets it to -1 and redraws only row 5.
            chosenIndex = if (chosenIndex == position) -1 else position
            if (oldValue != -1 && oldValue != position)
                notifyItemChanged(oldValue)
            notifyItemChanged(position)
        }
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_list_choose_card
    }
}
