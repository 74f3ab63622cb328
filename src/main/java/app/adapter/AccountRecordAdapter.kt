/*
 * Binds rows of an account-history list from JSON objects in one of two layouts chosen by
 * tradeType: exchange requests or settlement entries. setRecordType picks the branch, and every
 * row bound afterwards uses it. Both branches fill the same TextViews with different fields. A
 * month header shows only when a row's year and month differ from the row above, so items are
 * expected to arrive grouped by date.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.stone.destiny.activity.info.AccountRecordActivity.Type as TradeType
import com.stone.destiny.adapter.LoadMoreAdapter
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import tang.hlcc.chuchu.R

class AccountRecordAdapter(mContext: Context) : LoadMoreAdapter<JsonObject>(mContext) {

    /**
     * Starts as EXCHANGE; only setRecordType changes it.
     */
    private var tradeType: TradeType = TradeType.EXCHANGE

    override fun getItemLayoutId2(position: Int): Int = R.layout.item_list_account_record

    /**
     * 获取当前的item的类型
     */
    override fun getItemType(position: Int): Int {
        // Every row reports the same view type, so the list never mixes layouts.
        return 1
    }

    /**
     * 绑定月份头部
     */
    private fun bindMonthHeader(paramName: String, index: Int, view: TextView) {
        // Reads the date stored under paramName and compares its first two '-'-separated parts
        // (year and month) with the previous row; the value must contain at least one '-' or
        // start[1] is out of range.
        val tradeDate = items[index].get(paramName).asString
        val start = tradeDate.split("-")
        if (index > 0) {
            val tradeDate1 = items[index - 1].get(paramName).asString
            val end = tradeDate1.split("-")
            // Same year and month as the row above means the header already appeared earlier in
            // this run, so it is hidden here.
            if ((start[0] == end[0]) && (start[1] == end[1])) {
                //月份相同，则隐藏
                view.visibility = View.GONE
            } else {
                //月份不同，则显示
                view.visibility = View.VISIBLE
                view.text = "${start[0]}年${start[1]}月"
            }
        } else {
            // The first row always shows its header because there is nothing above it to compare
            // with; the month text is kept as written in the date.
            view.visibility = View.VISIBLE
            view.text = "${start[0]}年${start[1]}月"
        }
    }

    override fun bindItemView(itemView: View, itemData: JsonObject, position: Int, viewType: Int) {
        super.bindItemView(itemView, itemData, position, viewType)
        // Each branch reads a different set of JSON keys, so items must match the current
        // tradeType.
        when (tradeType) {
            TradeType.EXCHANGE -> {
                //设置月份头部
                val tvMonthHeader: TextView = itemView.findViewById(R.id.tv_date)
                // Exchange rows group their headers by applyDate.
                bindMonthHeader("applyDate", position, tvMonthHeader)
                //兑换方式
                itemView.findViewById<TextView>(R.id.tvTradeType).text = when (itemData.get("accountType").asString) {
                    "ALIPAY" -> "支付宝兑换"
                    "WECHAT" -> "微信兑换"
                    "BANK" -> "银行卡兑换"
                    else -> ""
                }
                //状态
                val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
                // Status codes not listed below leave the status label empty.
                tvStatus.text = when (itemData.get("status").asString) {
                    "00" -> "（待审核）"
                    "10" -> "（已取消）"
                    "20" -> "（审核失败）"
                    "21" -> "（审核通过）"
                    "30" -> "（打款失败）"
                    "31" -> "（已打款）"
                    "32" -> "（打款中）"
                    else -> ""
                }
                //兑换日期
                itemView.findViewById<TextView>(R.id.tvApplyDate).text = itemData.get("applyDate").asString
                //兑换金额
                val df = DecimalFormat("0.00#")
                val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
                // withdrawMoney is divided by 100 and rounded half-up to two places, so 12345
                // shows as 兑换123.45元; the next line does the reverse for custRate, multiplying by
                // 100 so 0.006 shows as 费率：0.60%, and df keeps at least two decimals.
                tvAmount.text = "兑换${df.format(itemData.get("withdrawMoney").asBigDecimal.divide(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP))}元"
                //费率
                itemView.findViewById<TextView>(R.id.tvPoundage).text = "费率：${df.format(itemData.get("custRate").asBigDecimal.multiply(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP))}%"
                //金币
                itemView.findViewById<TextView>(R.id.tvExchangeAmount).text = "${itemData.get("goldAmt").asString}金币"
            }
            TradeType.SETTLEMENT -> {
                //设置月份头部
                val tvMonthHeader: TextView = itemView.findViewById(R.id.tv_date)
                // Settlement rows group by tradeDate, hide tvAmount, put the date in tvPoundage
                // and the gold change in tvExchangeAmount, signed '+' when changeType is INCOME
                // and '-' for any other value.
                bindMonthHeader("tradeDate", position, tvMonthHeader)
                //交易类型
                itemView.findViewById<TextView>(R.id.tvTradeType).text = when (itemData.get("tradeType").asString) {
                    "SETTLE" -> "日结算"
                    "FREEZE" -> "冻结"
                    "UNFREEZE" -> "冻结返还"
                    "EXCHANGE" -> "兑换扣除"
                    "FLCASH" -> "兑换失败返还"
                    "CANCEL" -> "兑换取消返还"
                    "DEDUCT" -> "扣除"
                    "OTHER" -> "其他"
                    "GIVE" -> "赠送"
                    else -> ""
                }
                //隐藏金额
                itemView.findViewById<TextView>(R.id.tvAmount).visibility = View.GONE
                //交易日期
                itemView.findViewById<TextView>(R.id.tvPoundage).text = if (itemData.get("tradeType").asString == "SETTLE") {
                    // For SETTLE entries only the first ten characters of tradeDate are kept and a
                    // fixed 08:00:00 time is appended, so tradeDate must be at least ten
                    // characters long.
                    val formatDate = itemData.get("tradeDate").asString.substring(0, 10)
                    "$formatDate " + "08:00:00"
                } else {
                    // Every other trade type shows tradeDate unchanged.
                    itemData.get("tradeDate").asString
                }
                //交易金额
                itemView.findViewById<TextView>(R.id.tvExchangeAmount).text = "${if (itemData.get("changeType").asString == "INCOME") "+" else "-"}${itemData.get("tradeGold").asString}金币"
            }
        }
    }

    /**
     * Changes which branch later bindItemView calls take; nothing here refreshes rows already on
     * screen.
     */
    fun setRecordType(type: TradeType) {
        tradeType = type
    }

}
