/*
 * Renders one wish-gift slot, either as an empty slot with an add entry or as a gift with its
 * icon, name and a finished/total progress bar. Callers set a Listener and then call bind with the
 * host flag and the gift. Clicks are forwarded to the Listener, and the add entry and delete
 * control are shown only to the host.
 */
package com.brideno.live.views.gift

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import app.binding.ProgressItemBinding
import com.brideno.live.mvp.bean.WishGift
import image.ImageLoader

class WishGiftItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : ConstraintLayout(
    context, attributeSet
) {

    private val binding = ProgressItemBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Stays null until setListener is called, and until then clicks are ignored.
     */
    private var listener: Listener? = null;

    private var gift: WishGift? = null;

    @SuppressLint("SetTextI18n")
    fun bind(host: Boolean, gift: WishGift?) {
        this.gift = gift;
        if (gift == null) {
            // Empty slot: only the "add" entry is shown, and only to the host
            binding.root.isInvisible = !host
            binding.tvAddItem.isInvisible = !host;
            binding.giftGroup.isInvisible = true;
            binding.ivGiftItemDelete.isInvisible = true
            binding.tvAddItem.setOnClickListener {
                listener?.onAddItem();
            }
        } else {
            // The handler captures this gift, so each bind replaces it and a delete reports the
            // currently bound gift.
            binding.ivGiftItemDelete.setOnClickListener {
                listener?.onDeleteGift(gift)
            }
            binding.root.isInvisible = false
            binding.tvAddItem.isInvisible = true
            binding.giftGroup.isInvisible = false;
            binding.ivGiftItemDelete.isInvisible = !host;
            val image = gift.icon
            ImageLoader.loadImage(context, image, binding.ivGiftItem);
            binding.subtitleText.text = gift.giftName;
            binding.footerText.text = "${gift.finishGiftCount}/${gift.giftCount}"
            // Max is set before progress so that progress is clamped against the new total; for
            // example, 3 of 5 shows "3/5" and a 60% bar.
            binding.progressBar.max = gift.giftCount
            binding.progressBar.progress = gift.finishGiftCount
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener;
    }

    interface Listener {
        fun onAddItem();
        fun onDeleteGift(gift: WishGift)

    }
}
