/*
 * Binds coupon rows from JSON objects and reports taps to one caller-supplied callback. Each row
 * takes a colour theme from its position and shows the gift name, discount and count. A tap passes
 * the coupon's price, English name, count, a composed title and countConfig to the listener
 * registered through setOnCouponClickListener.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.stone.destiny.utils.TextFormatter
import tang.hlcc.chuchu.R

class CouponListAdapter(mContext: Context) : BaseListAdapter<JsonObject>(mContext) {

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_list_coupon
    }

    /**
     * Holds the only registered callback; while it is null, taps on rows do nothing.
     */
    private var listener: ((String, String, Int, String, String) -> Unit)? = null
    /**
     * The discount shown is discountRate times ten before formatting, so 0.85 is passed as 8.5
     * into the 折 label; the click handler rebuilds the same figure for the title and reads the
     * JSON fields only when tapped.
     */
    override fun bindItemView(itemView: View, itemData: JsonObject, position: Int, viewType: Int) {
        // Colours cycle every four rows: remainder 0 blue, 1 purple, 2 orange, 3 green, so
        // position 6 gets orange.
        when (position % 4) {
            0 -> {
                itemView.findViewById<FrameLayout>(R.id.rl_discount_header).setBackgroundResource(R.mipmap.bg_coupon_header_blue)
                itemView.findViewById<LinearLayout>(R.id.ll_discount_body).setBackgroundResource(R.mipmap.bg_coupon_body_blue)
            }
            1 -> {
                itemView.findViewById<FrameLayout>(R.id.rl_discount_header).setBackgroundResource(R.mipmap.bg_coupon_header_purple)
                itemView.findViewById<LinearLayout>(R.id.ll_discount_body).setBackgroundResource(R.mipmap.bg_coupon_body_purple)
            }
            2 -> {
                itemView.findViewById<FrameLayout>(R.id.rl_discount_header).setBackgroundResource(R.mipmap.bg_coupon_header_orange)
                itemView.findViewById<LinearLayout>(R.id.ll_discount_body).setBackgroundResource(R.mipmap.bg_coupon_body_orange)
            }
            3 -> {
                itemView.findViewById<FrameLayout>(R.id.rl_discount_header).setBackgroundResource(R.mipmap.bg_coupon_header_green)
                itemView.findViewById<LinearLayout>(R.id.ll_discount_body).setBackgroundResource(R.mipmap.bg_coupon_body_green)
            }
        }

        //商品名
        itemView.findViewById<TextView>(R.id.tv_discount_title).text = itemData["giftName"].asString
        //优惠券信息
        itemView.findViewById<TextView>(R.id.tvTradeType).text = "${
            TextFormatter.formatMoney(itemData["discountRate"].asDouble * 10, false, false)
        }折优惠券"
        //优惠券数量
        itemView.findViewById<TextView>(R.id.tvCouponCount).text = "数量 * ${itemData["cardCount"].asString}"
        //兑换
        itemView.setOnClickListener { v ->
            listener?.invoke(itemData["discountPrice"].asString, itemData["giftEnglishName"].asString, itemData["cardCount"].asInt,
                itemData["giftName"].asString + TextFormatter.formatMoney(itemData["discountRate"].asDouble * 10, false, false) + "折特价券", itemData["countConfig"].asString)
        }
    }

    /**
     * Replaces any earlier callback; arguments arrive in the order discountPrice, giftEnglishName,
     * cardCount, title, countConfig.
     */
    fun setOnCouponClickListener(listener: (String, String, Int, String, String) -> Unit) {
        this.listener = listener
    }
}
