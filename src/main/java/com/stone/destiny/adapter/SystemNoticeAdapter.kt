/*
 * Lists system notices held as JSON objects in a RecyclerView, followed by one footer that reports
 * paging state. bindItemView fills in each notice's time, title and text, and maps its jumpLink to
 * a click action plus a flag that greys the button out. setLoadState stores the state and rebinds
 * the footer at position items.size. bindFooterView then shows the matching label, and in the NULL
 * state it collapses the footer after a countdown.
 */
package com.stone.destiny.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import app.support.RxTimers
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.activity.certification.LivingCertifyActivity
import com.stone.destiny.activity.certification.RealNameCertifyActivity
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R

/**
 * fNotifyCallback is passed to the invite and expense-limit dialogs.
 */
class SystemNoticeAdapter(private val fActivity: BaseActivity, private val fNotifyCallback: () -> Unit): BaseListAdapter<JsonObject>(fActivity) {
    private val itemViewType = 1
    private val footerViewType = 2

    enum class LoadState {
        LOADING, NULL, ERROR, FINISH
    }

    /**
     * Starts as FINISH, so the footer shows the loading label until setLoadState is called.
     */
    private var loadState = LoadState.FINISH

    /**
     * Collapses a row to zero height with zero margins; bindFooterView uses it to hide the "no
     * more" footer.
     */
    private class HideViewAction(private val view: View): () -> Unit {

        override fun invoke() {
            hideView()
        }

        private fun hideView() {
            val lp: RecyclerView.LayoutParams = view.layoutParams as RecyclerView.LayoutParams
            lp.height = 0
            lp.setMargins(0, 0, 0, 0); // 清除边距

            view.layoutParams = lp
        }
    }

    /**
     * Given to the choose dialog as its confirm action; it starts living certification from the
     * adapter's activity.
     */
    private class LivingCertifyClickListener(private val adapter: SystemNoticeAdapter): Function1<View, Unit> {

        override fun invoke(p1: View) {
            openLivingCertify(p1)
        }

        private fun openLivingCertify(view: View) {
            LivingCertifyActivity.launcher2.start(adapter.fActivity)
        }
    }

    /**
     * gmtCreate is expected to hold a date and a time separated by a space; for a notice from
     * today only the second token, the time, is shown.
     */
    override fun bindItemView(itemView: View, itemData: JsonObject, index: Int, viewType: Int) {
        val gmtCreate = itemData.get("gmtCreate").asString
        val gmtCreateTime = DateUtils2.parseTime(time = gmtCreate)
        itemView.findViewById<TextView>(R.id.tv_time).text = if (DateUtils2.isToday(gmtCreateTime)) gmtCreate.split(" ")[1] else gmtCreate
        // The time is only shown when more than five minutes lie between this notice and the previous one
        itemView.findViewById<TextView>(R.id.tv_time).visibility = if (index == 0) View.VISIBLE else (if (DateUtils2.parseTime(time = items[index - 1].get("gmtCreate").asString) - gmtCreateTime > 5 * 60 * 1000) View.VISIBLE else View.GONE)
        itemView.findViewById<TextView>(R.id.tv_title).text = itemData.get("messageTitle").asString
        itemView.findViewById<TextView>(R.id.tv_content).text = itemData.get("systemText").asString

        // The action button is hidden when jumpLink is absent, JSON null or empty.
        if (!itemData.has("jumpLink") || itemData.get("jumpLink").isJsonNull || itemData.get("jumpLink").asString.isEmpty()) {
            itemView.findViewById<TextView>(R.id.tv_action).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tv_action).visibility = View.VISIBLE
            // first: the click action, second: whether the action is already done and the button is disabled
            val pair = when(itemData.get("jumpLink").asString) {
                "<real_name>" -> {
                    // Users who are not living-verified are shown a dialog pointing to living
                    // certification first; this includes the case where no user info is returned.
                    // The button is greyed once isReal is 1.
                    Pair(if (UserManager.getUserInfoOrLoad()?.isBody != 1) {
                        object: () -> androidx.appcompat.app.AlertDialog {

                            override fun invoke(): androidx.appcompat.app.AlertDialog {
                                return DialogHelper.showSmallChooseDialog(context, "完成真人认证后方才能进行实名认证", "前往真人认证", LivingCertifyClickListener(this@SystemNoticeAdapter), "稍后再说")
                            }
                        }
                    } else object: () -> Unit {

                        override fun invoke() {
                            RealNameCertifyActivity.start(fActivity)
                        }
                    }, UserManager.getUserInfoOrLoad()?.isReal == 1)
                }
                "<inviter_url>" -> {
                    // expandField holds a JSON string, so it is parsed again into an object.
                    val expandField = JsonParser.parseString(itemData.get("expandField").asString).asJsonObject
                    // Opens the invite dialog; the button is greyed when status is 2.
                    Pair(object : () -> androidx.appcompat.app.AlertDialog {

                        override fun invoke(): androidx.appcompat.app.AlertDialog {
                            return DialogHelper.showInviteDialog(fActivity, itemData.get("id").asString, expandField.get("userName").asString, expandField.get("status").asInt, fNotifyCallback)
                        }
                    }, expandField.get("status").asInt == 2)
                }
                "<gift_lmt>" -> {
                    val expandField = JsonParser.parseString(itemData.get("expandField").asString).asJsonObject
                    // Opens the expense-limit dialog; the button is greyed when status is 2 or 0.
                    Pair(object : () -> androidx.appcompat.app.AlertDialog {

                        override fun invoke(): androidx.appcompat.app.AlertDialog {
                            return DialogHelper.showExpenseLimitDialog(fActivity, expandField.get("pUserId").asString, itemData.get("id").asInt, fNotifyCallback)
                        }
                    }, expandField.get("status").asInt == 2 || expandField.get("status").asInt == 0)
                }
                "<living>" -> {
                    // The button is greyed once isBody is 1.
                    Pair(object: () -> Unit {

                        override fun invoke() {
                            LivingCertifyActivity.launcher2.start(fActivity)
                        }
                    }, UserManager.getUserInfoOrLoad()?.isBody == 1)
                }
                else -> {
                    // Any other jumpLink is treated as a web address and is never greyed out.
                    Pair(object: () -> Unit {
                        override fun invoke() {
                            itemData.get("jumpLink").asString.let {
                                WebActivity.start(fActivity, it)
                            }
                        }
                    }, false)
                }
            }
            // Whatever the action returns, such as a dialog, is ignored by runOnClick.
            itemView.findViewById<TextView>(R.id.tv_action).setOnClickListener {
                runOnClick(pair.first, it)
            }
            // A done action is shown in hint colour and made non-clickable.
            if (pair.second) {
                itemView.findViewById<TextView>(R.id.tv_action).setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.text_hint, null))
                itemView.findViewById<TextView>(R.id.tv_action).isClickable = false
            }
        }
    }

    private fun runOnClick(event: () -> Any, view: View) {
        event.invoke()
    }

    fun setLoadState(state: LoadState) {
        loadState = state
        // The footer sits just after the last item, so its position equals items.size.
        notifyItemChanged(items.size)
    }

    override fun getItemViewType(position: Int): Int {
        // Only position items.size is the footer; every other position is a notice.
        return if (position == items.size) footerViewType else itemViewType
    }

    override fun getItemLayoutId(position: Int): Int {
        return if (position == footerViewType) {
            R.layout.footer_load_more
        } else {
            R.layout.item_list_system_notice
        }
    }

    /**
     * All three labels are hidden first, so exactly one is visible for each handled state.
     */
    override fun bindFooterView(itemView: View, position: Int) {
        itemView.findViewById<TextView>(R.id.tv_loading).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_no_more).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_error).visibility = View.GONE
        // The footer's first layout params are kept, so a footer collapsed earlier regains its size.
        val savedLp = itemView.getTag(R.id.tv_loading) as? RecyclerView.LayoutParams
        // On the first bind a copy of the params is stored under the tv_loading tag key. Later
        // binds restore a fresh copy, undoing any collapse done by HideViewAction.
        if (savedLp == null) itemView.setTag(R.id.tv_loading, RecyclerView.LayoutParams(itemView.layoutParams as RecyclerView.LayoutParams))
        else itemView.layoutParams = RecyclerView.LayoutParams(savedLp)
        when (loadState) {
            LoadState.NULL -> {
                itemView.findViewById<TextView>(R.id.tv_no_more).visibility = View.VISIBLE
                // The footer collapses only if the state is still NULL when the countdown ends, so
                // a state change in the meantime keeps it visible.
                RxTimers.startCountdown(1, onFinish = { if (loadState == LoadState.NULL) HideViewAction(itemView).invoke() })
            }
            // FINISH and LOADING both show the loading label.
            LoadState.FINISH, LoadState.LOADING -> {
                itemView.findViewById<TextView>(R.id.tv_loading).visibility = View.VISIBLE
            }
            LoadState.ERROR -> {
                itemView.findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    /**
     * Returns true only in the FINISH state.
     */
    fun isFinished(): Boolean {
        return loadState == LoadState.FINISH
    }

    /**
     * Exactly one footer row is added after the notices.
     */
    override fun getFooterCount(): Int {
        return 1
    }
}
