/*
 * Renders rows of an account-history list from JSON objects, picking the icon, title, time and
 * amount fields according to which of four detail kinds is active. One mode field drives binding:
 * setType switches it and empties the loaded items, so rows fetched for one kind are not bound
 * using another kind's field names. All rows share one layout and one item type. bindItemView
 * fills the row for the current mode, then marks the title selected and focusable.
 */
package com.stone.destiny.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import tang.hlcc.chuchu.R

class AccountDetailAdapter constructor(mContext: Context) : LoadMoreAdapter<JsonObject>(mContext) {
    /**
     * Defaults to RECHARGE until setType is called, and is read on every bind.
     */
    private var type: DetailType =  DetailType.RECHARGE
    enum class DetailType { RECHARGE, CONSUME, FREEZE_DEDUCTION, EARNING }

    /**
     * Clears the existing items along with the mode change, because each kind reads different JSON
     * keys.
     */
    fun setType(type: DetailType){
        this.type = type
        items.clear()
    }

    /**
     * A single view type for all rows, matching the single layout below.
     */
    override fun getItemType(position: Int): Int {
        return 1
    }

    override fun getItemLayoutId2(position: Int): Int {
        return R.layout.item_list_account_detail
    }

    @SuppressLint("SetTextI18n")
    override fun bindItemView(itemView: View, itemData: JsonObject, position: Int, itemType: Int) {
        when(type){
            DetailType.RECHARGE->{
                // Channels other than the four listed fall back to the generic icon.
                itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(when (itemData.get("channel").asString) {
                    "GIVE" -> R.mipmap.icn_item_giving
                    "APPLEPAY" -> R.mipmap.icn_item_apple
                    "ALIPAY" -> R.mipmap.icn_item_alipay
                    "WECHAT" -> R.mipmap.icn_item_wechat
                    else -> R.mipmap.icn_item_other
                })
                itemView.findViewById<TextView>(R.id.tvTitle).text = itemData.get("diamondAmt").asString + "钻石"
                itemView.findViewById<TextView>(R.id.tvTime).text = itemData.get("rechargeDate").asString
                val xp = itemView.findViewById<TextView>(R.id.tvAmount)
                val paid = itemData.get("cost").asString
                // cost is given in fen; format it as yuan with two decimals
                xp.text = when (paid.length) {
                    // Traced: "5" becomes "0.05元", "50" becomes "0.50元", and "12345" is split
                    // before its last two digits into "123.45元".
                    1 -> "0.0" + paid+ "元"
                    2 -> "0." + paid + "元"
                    else -> paid.substring(0,paid.length - 2) + "." + paid.substring(paid.length -2) + "元"
                }
            }
            DetailType.CONSUME->{
                itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(when (itemData.get("type").asString) {
                    "GIFT" -> R.mipmap.icn_item_gift
                    "MES" -> R.mipmap.icn_item_message
                    "VIDEO" -> R.mipmap.icn_item_video
                    "WHEAT" -> R.mipmap.live_upseat_consume_icon
                    "MATCH" -> R.mipmap.icn_item_match
                    "VOICE" -> R.mipmap.icn_item_voice
                    else -> R.mipmap.icn_item_other
                })
                // Consumption rows show the counterpart's puserId and the diamonds paid.
                itemView.findViewById<TextView>(R.id.tvTitle).text = "对方ID:"+itemData.get("puserId").asString
                itemView.findViewById<TextView>(R.id.tvTime).text = itemData.get("time").asString
                itemView.findViewById<TextView>(R.id.tvAmount).text = itemData.get("payDiamond").asString + "钻石"
            }
            DetailType.FREEZE_DEDUCTION->{
                // Only FREEZE and DEDUCT set the icon and title. Any other type leaves both as the
                // view already holds them.
                when (itemData.get("type").asString) {
                    "FREEZE" -> {
                        itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.mipmap.icn_item_freeze)
                        itemView.findViewById<TextView>(R.id.tvTitle).text = "资金冻结"
                    }
                    "DEDUCT" -> {
                        itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.mipmap.icn_item_deduction)
                        itemView.findViewById<TextView>(R.id.tvTitle).text = "资金扣除"
                    }
                    else -> {}
                }
                // Time and amount are written only when the value is not JSON null. The amount
                // gets a leading minus sign because both freezes and deductions take diamonds
                // away.
                if (!itemData.get("bizDate").isJsonNull)
                    itemView.findViewById<TextView>(R.id.tvTime).text = itemData.get("bizDate")?.asString
                if (!itemData.get("bizDia").isJsonNull)
                    itemView.findViewById<TextView>(R.id.tvAmount).text = "-"+itemData.get("bizDia")?.asString + "钻石"
            }
            DetailType.EARNING->{
                // Uses the same icon mapping as consumption, but shows cuserId and the gold earned
                // instead of diamonds.
                itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(when (itemData.get("type").asString) {
                    "GIFT" -> R.mipmap.icn_item_gift
                    "MES" -> R.mipmap.icn_item_message
                    "VIDEO" -> R.mipmap.icn_item_video
                    "WHEAT" -> R.mipmap.live_upseat_consume_icon
                    "MATCH" -> R.mipmap.icn_item_match
                    "VOICE" -> R.mipmap.icn_item_voice
                    else -> R.mipmap.icn_item_other
                })
                itemView.findViewById<TextView>(R.id.tvTitle).text = "对方ID:"+itemData.get("cuserId").asString
                itemView.findViewById<TextView>(R.id.tvTime).text = itemData.get("time").asString
                itemView.findViewById<TextView>(R.id.tvAmount).text = itemData.get("goldAmt").asString + "金币"
                // The remark is set to empty in every other case, so a reused row does not keep a
                // previous row's invite-reward text.
                itemView.findViewById<TextView>(R.id.tvRemark).text =if(itemData.get("type").asString=="OTHER"&&itemData.get("payDiamond").asString=="-1") "邀请奖励" else ""
            }
        }
        // Runs after every branch, so each row's title ends up selected and focusable whatever the
        // kind.
        itemView.findViewById<TextView>(R.id.tvTitle).isSelected = true
        itemView.findViewById<TextView>(R.id.tvTitle).isFocusable = true
        itemView.findViewById<TextView>(R.id.tvTitle).isFocusableInTouchMode= true
    }

}
