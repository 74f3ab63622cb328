/*
 * Shows a list of bank-card JSON objects in a swipeable RecyclerView, with the last position drawn
 * as an "add" entry instead of a card. setBankCards swaps in the list and redraws.
 * onBindViewHolder either styles the add entry or fills a card with a colour picked by position, a
 * Glide-loaded logo, the bank name and a masked number. CardViewHolder tells the swipe helper
 * which view slides and how far, using the view type it was created with so that the add entry
 * never swipes open. Taps go out through the one OnCardActionListener set by
 * setOnCardActionListener.
 */
package app.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import cn.we.swipe.helper.WeSwipeHelper
import cn.we.swipe.helper.WeSwipeProxyAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonObject
import com.stone.destiny.utils.TextFormatter
import ge.BankLogos
import app.support.ViewUtils
import tang.hlcc.chuchu.R

class BankCardAdapter(private var context: Context) :
    WeSwipeProxyAdapter<BankCardAdapter.CardViewHolder>() {
    /**
     * View types returned by getItemViewType; footerViewType is also compared against the view
     * type held by CardViewHolder in getSwipeWidth.
     */
    private val footerViewType = 1
    private val itemViewType = 2
    /**
     * Holds the caller's list by reference, so later changes to that list show up on the next bind
     * even without a notify.
     */
    private var bankCards: ArrayList<JsonObject> = ArrayList()

    /**
     * onCardSelected receives a card's JSON when that card's delete button is tapped, and
     * onAddRequested fires when the add entry is tapped.
     */
    interface OnCardActionListener {
        fun onCardSelected(cardObject: JsonObject)
        fun onAddRequested()
    }

    private var listener: OnCardActionListener? = null

    fun setBankCards(data: ArrayList<JsonObject>) {
        this.bankCards = data
        this.notifyDataSetChanged()
    }

    fun setOnCardActionListener(listener: OnCardActionListener) {
        this.listener = listener
    }

    /**
     * No extra slot is counted for the add entry. With 3 cards, positions 0 and 1 are bound as
     * cards and position 2 as the add entry; an empty list shows nothing.
     */
    override fun getItemCount(): Int {
        return bankCards.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) footerViewType else itemViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        // viewType goes into CardViewHolder's second parameter, which getSwipeWidth reads later.
        return CardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_back_card, parent, false), viewType)
    }

    override fun onBindViewHolder(viewHolder: CardViewHolder, position: Int) {
        // Add entry: neutral background, only the identifier text visible, and a tap asks the
        // listener to add a card.
        if (position == itemCount - 1) {
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_info).background =
                ResourcesCompat.getDrawable(
                    viewHolder.itemView.resources, R.drawable.bg_layout_unchecked_block, null
                )
            viewHolder.itemView.findViewById<TextView>(R.id.bankIdentifier).visibility = View.VISIBLE

            viewHolder.itemView.findViewById<ImageView>(R.id.bankLogo).visibility = View.GONE
            viewHolder.itemView.findViewById<TextView>(R.id.bankName).visibility = View.GONE

            viewHolder.itemView.findViewById<TextView>(R.id.cardNumber).visibility = View.GONE

            viewHolder.itemView.setOnClickListener {
                this@BankCardAdapter.listener?.onAddRequested()
            }
        } else {
            // Each card object needs the string fields bankCode, bankName and payNum; a missing
            // key makes JsonObject.get return null, and the asString call then throws.
            val cardObject = bankCards[position]

            viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_info).background =
                ResourcesCompat.getDrawable(
                    viewHolder.itemView.resources, when (position % 4) {
                        0 -> R.drawable.bg_layout_bank_red
                        1 -> R.drawable.bg_layout_bank_green
                        2 -> R.drawable.bg_layout_bank_blue
                        else -> R.drawable.bg_layout_bank_yellow
                    }, null
                )

            viewHolder.itemView.findViewById<TextView>(R.id.bankIdentifier).visibility = View.GONE

            viewHolder.itemView.findViewById<ImageView>(R.id.bankLogo).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(R.id.bankName).visibility = View.VISIBLE
            // The bank code is stored as the logo's tag so the asynchronous Glide callbacks below
            // can check that this holder still shows the same bank; a recycled holder rebound to
            // another card carries a different tag, and the late result is dropped.
            viewHolder.itemView.findViewById<ImageView>(R.id.bankLogo).tag = cardObject["bankCode"].asString
            Glide.with(context).load(BankLogos.logoUrl(true, cardObject["bankCode"].asString))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(object : CustomViewTarget<ImageView, Drawable>(
                    viewHolder.itemView.findViewById(R.id.bankLogo)
                ) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        if (viewHolder.itemView.findViewById<ImageView>(R.id.bankLogo).tag == cardObject["bankCode"].asString) {
                            viewHolder.itemView.findViewById<ImageView>(R.id.bankLogo).setImageDrawable(resource)
                        }
                    }

                    // On failure, Glide's error drawable is shown under the same tag check.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (viewHolder.itemView.findViewById<ImageView>(R.id.bankLogo).tag == cardObject["bankCode"].asString) {
                            viewHolder.itemView.findViewById<ImageView>(R.id.bankLogo).setImageDrawable(errorDrawable)
                        }
                    }

                    // When Glide clears the request, the placeholder is set, again only if the tag
                    // still matches.
                    override fun onResourceCleared(placeholder: Drawable?) {
                        if (viewHolder.itemView.findViewById<ImageView>(R.id.bankLogo).tag == cardObject["bankCode"].asString) {
                            viewHolder.itemView.findViewById<ImageView>(R.id.bankLogo).setImageDrawable(placeholder)
                        }
                    }
                })
            viewHolder.itemView.findViewById<TextView>(R.id.bankName).text = cardObject["bankName"].asString

            viewHolder.itemView.findViewById<TextView>(R.id.cardNumber).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(R.id.cardNumber).text =
                TextFormatter.maskBankCardNo(cardObject["payNum"].asString)

            viewHolder.itemView.setOnClickListener {

            }
            // The delete button sits under the sliding card face and reports the whole card
            // through onCardSelected.
            viewHolder.itemView.findViewById<ImageView>(R.id.delete).setOnClickListener {
                this@BankCardAdapter.listener?.onCardSelected(cardObject)
            }
        }
    }

    /**
     * The parameter named position receives the view type from onCreateViewHolder, not an adapter
     * position.
     */
    inner class CardViewHolder(itemView: View, private val position: Int) :
        RecyclerView.ViewHolder(itemView), WeSwipeHelper.SwipeLayoutTypeCallBack {
        /**
         * The swipe helper moves rl_info, the card face, to uncover the delete button beneath it.
         */
        override fun needSwipeLayout(): View {
            return itemView.findViewById<RelativeLayout>(R.id.rl_info)
        }

        override fun onScreenView(): View {
            return itemView.findViewById<RelativeLayout>(R.id.rl_info)
        }

        override fun getSwipeWidth(): Float {
            // The add entry reports a width of 0, so it cannot be swiped open. A card opens by the
            // delete button's measured width plus ViewUtils.dp2px(context, 15).
            return if (position == this@BankCardAdapter.footerViewType) {
                0F
            } else {
                itemView.findViewById<ImageView>(R.id.delete).width.toFloat() + ViewUtils.dp2px(
                    itemView.context, 15
                )
            }
        }

    }
}
