/*
 * Binds a gift item (sender avatar, nickname, gift image, gift name and count) to a row view and
 * animates it, as the ItemBinder for GiftBean2. bindGiftView seeds the item's comboCount from its
 * giftCount and fills the views. When isSameItem matches a newer item to a shown one,
 * updateComboCount adds the newer item's giftCount to the shown item's comboCount and replays the
 * count animation. animateEntry animates the whole view and, after a delay, the gift image,
 * keeping the count text hidden until the image animation ends.
 */
package app.gift2

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.ImageView
import android.widget.TextView
import anim.AnimationFactory
import anim.ComboTracker
import app.model.GiftBean2
import binder.ItemBinder
import com.brideno.common.logcat.Logger
import image.ImageLoader
import tang.hlcc.chuchu.R

/**
 *  @desc    : 礼物视图适配器
 */
class GiftViewBinder(
    private val context: Context
) : ItemBinder<GiftBean2> {

    /**
     * 创建动画集
     */
    override fun createAnimationSet(): AnimationSet {
        return AnimationFactory.createAnimationSet(context)
    }

    /**
     * 设置动画入场
     */
    override fun animateEntry(view: View) {
        // The count text and gift image are looked up here so the listener and the second
        // animation can target them.
        val tvGiftNum = view.findViewById<TextView>(R.id.tvGiftNum)
        val ivGiftImg = view.findViewById<ImageView>(R.id.ivGiftImg)

        // animRoot plays on the whole row and animNum on the gift image, despite its name.
        val animRoot = AnimationFactory.createAnimation(context)
        val animNum = AnimationFactory.createAnimation(context)

        // A fresh tracker goes to the listener, which animates the count once the image animation
        // ends.
        val tracker = ComboTracker()
        // startOffset is set only on the number animation; the root animation on the whole view
        // keeps its default timing.
        animNum.startOffset = 500
        animNum.setAnimationListener(GiftAnimationListener(tvGiftNum, tracker))
        view.startAnimation(animRoot)
        ivGiftImg.startAnimation(animNum)
    }

    /**
     * 判断是否同一元素
     */
    override fun isSameItem(oldItem: GiftBean2, newItem: GiftBean2): Boolean {
        // Items merge only when both sender id and gift id are equal, so the same gift from
        // another sender stays a separate item.
        return oldItem.senderId() == newItem.senderId() && oldItem.giftId() == newItem.giftId()
    }

    /**
     * 复制元素
     */
    override fun copy(bean: GiftBean2): GiftBean2 {
        return bean.clone() as GiftBean2
    }

    /**
     * 连击结束回调
     */
    override fun onComboEnd(bean: GiftBean2) {
        // Only logs; no view or item state is changed here.
        Logger.info("礼物连击结束,即被系统自动清理时回调")
    }

    /**
     * 绑定基础数据
     */
    override fun bindGiftView(view: View, bean: GiftBean2): View {
        // The combo restarts from the item's own count on every bind, so a gift of 3 shows as the
        // x3 form of live_text_gift_numx.
        bean.setComboCount(bean.giftCount())
        val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
        val ivGiftImg = view.findViewById<ImageView>(R.id.ivGiftImg)
        val tvGiftNum = view.findViewById<TextView>(R.id.tvGiftNum)
        val tvNickname = view.findViewById<TextView>(R.id.tvNickname)
        val tvSendText = view.findViewById<TextView>(R.id.tvSendText)

        ImageLoader.load(context, bean.avatarUrl(), ivAvatar)
        ImageLoader.load(context, bean.giftImageUrl(), ivGiftImg)
        tvNickname.text = bean.nickname()
        tvSendText.text =
            context.getString(R.string.live_text_send_out).format(bean.giftName())
        tvGiftNum.text =
            context.getString(R.string.live_text_gift_numx).format(bean.comboCount())
        return view
    }

    /**
     * 礼物展示结束回调
     */
    override fun onGiftShowEnd(bean: GiftBean2) {
        // Only logs.
        Logger.info("礼物展示结束，可能由于送礼者过多，轨道被替换导致结束")
    }

    /**
     * 更新连击数
     */
    override fun updateComboCount(view: View, oldItem: GiftBean2, newItem: GiftBean2): View {
        val tvGiftNum = view.findViewById<TextView>(R.id.tvGiftNum)
        val ivGiftImg = view.findViewById<ImageView>(R.id.ivGiftImg)

        // The increment is newItem's count, added to oldItem's combo. With combo 5
        // and giftCount 5 this shows x10.
        val newComboCount = oldItem.comboCount() + newItem.giftCount()
        // Unlike bindGiftView, this builds the text as "x" plus the number rather than from the
        // string resource.
        tvGiftNum.text = "x$newComboCount"

        // The sum is stored on oldItem, so the next merge adds onto it; newItem's comboCount is
        // never read.
        oldItem.setComboCount(newComboCount)
        ImageLoader.load(context, oldItem.giftImageUrl(), ivGiftImg)

        // Each update uses a new tracker to animate the count text.
        ComboTracker().animate(tvGiftNum)
        return view
    }

    private class GiftAnimationListener(
        private val textView: TextView,
        private val comboTracker: ComboTracker
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // The count text stays hidden while the gift image animates.
            textView.visibility = View.GONE
        }

        override fun onAnimationEnd(animation: Animation?) {
            textView.visibility = View.VISIBLE
            // The count animation runs only after the image animation has finished.
            comboTracker.animate(textView)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }


}
