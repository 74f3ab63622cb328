package com.stone.destiny.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TopUpAdapter
import app.support.AnalyticsUtil
import app.support.BeautyResetListener
import app.support.FrameClickListener
import app.support.ListClickListener
import app.support.SystemPresetListener
import app.support.ViewUtils
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.GridMatchingAdapter
import state.AgreementState
import tang.hlcc.chuchu.R

object DialogHelper {

    /**
     * Holds the beauty setting dialog only; dismissDialog() closes it and clears this field.
     */
    private var bottomDialog: AlertDialog? = null
    private var hintSnackbar: Snackbar? = null

    /**
     * Returns without showing anything when matchingData is empty. The dialog is not cancelable,
     * so the back key and outside taps leave it open.
     */
    fun showMatchingDialog(activity: BaseActivity, matchingData: List<JsonObject>, callback: (ArrayList<String>) -> Unit) {
        if (matchingData.isEmpty()) {
            return
        }
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(false)
        val view = View.inflate(activity, R.layout.dialog_free_matching, null)
        view.findViewById<ImageView>(R.id.iv_reset).setOnClickListener { view -> onMatchingResetClick(dialog, view) }
        val adapter = GridMatchingAdapter(activity)
        view.findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        // only the first six entries are offered
        val matching = ArrayList(matchingData.filterIndexed { index, _ -> index < 6 })
        adapter.replaceItems(matching)
        view.findViewById<TextView>(R.id.btn_matching).setOnClickListener { view -> onMatchingConfirmClick(callback, adapter, dialog, view) }
        dialog.setView(view)
        dialog.show()
        // Window attributes are applied after show(), because the dialog's window takes its layout
        // when it is shown and earlier values would be overwritten.
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.7f)
            val params = window.attributes
            params?.width = ViewUtils.dp2px(activity, 300)
            window.attributes = params
        }
    }

    fun showTopUpDialog(activity: BaseActivity, title: String, balance: String, onSuccess: (String) -> Unit) {
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(true)
        val view = View.inflate(activity, R.layout.dialog_top_up, null)
        view.findViewById<RelativeLayout>(R.id.rl_layout).setOnClickListener { view -> onTopUpCloseClick(dialog, view) }
        view.findViewById<LinearLayout>(R.id.ll_layout).setOnClickListener { view -> onDismissClick(view) }
        view.findViewById<TextView>(R.id.tv_balance).text = balance
        val agreement = view.findViewById<ImageView>(R.id.iv_agreement)
        // The agreement starts as accepted. Its state lives in the tag, and this view is handed to
        // the toggle and to both pay handlers.
        agreement.tag = true
        agreement.setOnClickListener { view -> onAgreementToggleClick(agreement, view) }
        val agreementTv = view.findViewById<TextView>(R.id.tv_agreement)
        // Without a movement method the TextView does not pass taps on to spans in its text.
        agreementTv.movementMethod = LinkMovementMethod.getInstance()
        val spannable = SpannableStringBuilder()
        spannable.append(agreementTv.context.getString(R.string.text_pay_xieyi))
        // Both spans cover characters 2 to 10 of R.string.text_pay_xieyi, so the tappable part is
        // also the coloured part. The string must be at least 10 characters long, or setSpan
        // throws IndexOutOfBoundsException.
        spannable.setSpan(RechargeSpan(activity), 2, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(agreementTv.context.resources, R.color.color_FF07082F, null)), 2, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementTv.text = spannable
        val reload = view.findViewById<TextView>(R.id.tv_reload)
        val list = view.findViewById<RecyclerView>(R.id.rv_top_up)
        val adapter = TopUpAdapter(activity)
        list.adapter = adapter
        val payLayout = view.findViewById<LinearLayout>(R.id.ll_level)
        val levelList = ArrayList<String>()
        val reloadListener = ListClickListener(activity, levelList, reload, payLayout, adapter)
        reload.setOnClickListener(reloadListener)
        // Triggers the first load right away, so the list fills without a tap. The same listener
        // handles later retries, and it fills levelList, which the iv_all handler also reads.
        reload.callOnClick()
        view.findViewById<ImageView>(R.id.iv_all).setOnClickListener { view -> onAllLevelsClick(adapter, levelList, view) }
        val wechatBtn = view.findViewById<TextView>(R.id.btn_wechat)
        wechatBtn.setOnClickListener { view -> onWechatPayClick(agreement, adapter, activity, dialog, onSuccess, view) }
        view.findViewById<TextView>(R.id.btn_alipay).setOnClickListener { view -> onAlipayClick(agreement, adapter, activity, dialog, onSuccess, view) }
        dialog.setView(view)
        dialog.show()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.7f)
            val params = window.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
        }
        // Logged after the dialog is shown, tagged with the caller's title.
        AnalyticsUtil.logEvent(AnalyticsEvent.DialogRecharge, title)
    }

    /**
     * Safe to call when no dialog is held. If dismiss() throws, the exception is printed and
     * swallowed, and bottomDialog keeps its old value, because the null assignment is skipped.
     */
    fun dismissDialog() {
        try {
        val dialog = bottomDialog
        if (dialog != null) {
            dialog.run {
                if (isShowing) {
                    dismiss()
                }
            }
            bottomDialog = null
        }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Covers the touch listener set on iv_contrast below.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showBeautySettingDialog(context: Context, showContrast: Boolean, showBackIcon: Boolean, onMore: (() -> Unit)?, onDismissListener: () -> Unit) {
        // Only one beauty dialog is kept at a time: any earlier one is closed here, and the new
        // one replaces it in bottomDialog at the end.
        dismissDialog()
        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(true)
        val view = View.inflate(context, R.layout.dialog_beauty_setting, null)
        // Fresh state holders for each dialog, shared between the seek bar, tab, option, preset
        // and reset listeners, so they all see the same selections.
        val seekIndex = AgreementState.IntHolder()
        val beautyLevel = AgreementState.ActionHandler<Any>()
        val reshapeLevel = AgreementState.ActionHandler<Any>()
        val lastChosenAsBlusher = AgreementState.ActionHandler<Any>()
        val filterLevel = AgreementState.ActionHandler<Any>()
        val color = ResourcesCompat.getColor(context.resources, R.color.color_beauty, null)
        val white = ResourcesCompat.getColor(context.resources, android.R.color.white, null)
        // Exactly one of the two views gets a click handler, chosen by showBackIcon.
        if (!showBackIcon) {
            view.findViewById<ImageView>(R.id.iv_back).setOnClickListener { view -> onBeautyBackClick(onDismissListener, view) }
        } else {
            view.findViewById<RelativeLayout>(R.id.rl_layout).setOnClickListener { view -> onBeautyRootClick(dialog, view) }
        }
        view.findViewById<ImageView>(R.id.iv_more).setOnClickListener { view -> onBeautyMoreClick(onMore, view) }
        val seekBar = view.findViewById<SeekBar>(R.id.sb_setting)
        val process = view.findViewById<TextView>(R.id.tv_process)
        seekBar.setOnSeekBarChangeListener(BeautySeekListener(seekIndex, beautyLevel, reshapeLevel, lastChosenAsBlusher, filterLevel, process, context))
        val colorPart = view.findViewById<LinearLayout>(R.id.ll_color)
        val lightPink = view.findViewById<FrameLayout>(R.id.fl_light_pink)
        val almond = view.findViewById<FrameLayout>(R.id.fl_almond)
        val coral = view.findViewById<FrameLayout>(R.id.fl_coral)
        val peachPink = view.findViewById<FrameLayout>(R.id.fl_peach_pink)
        val lightPurple = view.findViewById<FrameLayout>(R.id.fl_light_purple)
        val listener = FrameClickListener(lightPink, lastChosenAsBlusher, almond, coral, peachPink, lightPurple)
        lightPink.setOnClickListener(listener)
        almond.setOnClickListener { view -> onAlmondClick(almond, lastChosenAsBlusher, lightPink, coral, peachPink, lightPurple, view) }
        coral.setOnClickListener { view -> onCoralClick(coral, lastChosenAsBlusher, lightPink, almond, peachPink, lightPurple, view) }
        peachPink.setOnClickListener { view -> onPeachPinkClick(peachPink, lastChosenAsBlusher, lightPink, almond, coral, lightPurple, view) }
        lightPurple.setOnClickListener { view -> onLightPurpleClick(lightPurple, lastChosenAsBlusher, almond, coral, peachPink, lightPink, view) }
        val systemPart = view.findViewById<LinearLayout>(R.id.ll_system)
        val beautyPart = view.findViewById<LinearLayout>(R.id.ll_beauty)
        val reshapePart = view.findViewById<LinearLayout>(R.id.ll_reshape)
        val blusherPart = view.findViewById<LinearLayout>(R.id.ll_blusher)
        val filterPart = view.findViewById<LinearLayout>(R.id.ll_filter)
        val tabLayout = view.findViewById<TabLayout>(R.id.tl_tab)

        // Tabs are added in the order beauty, reshape, blusher, filter. The first tab is selected
        // on add, so it alone starts in the highlight colour.
        val beautyTab = tabLayout.newTab()
        val beautyTabView = View.inflate(context, R.layout.item_tab, null)
        val beautyTabTv = beautyTabView.findViewById<TextView>(R.id.tv_tab)
        beautyTabTv.text = "美颜"
        beautyTabTv.setTextColor(color)
        tabLayout.addTab(beautyTab.setCustomView(beautyTabView))

        val reshapeTab = tabLayout.newTab()
        val reshapeTabView = View.inflate(context, R.layout.item_tab, null)
        val reshapeTabTv = reshapeTabView.findViewById<TextView>(R.id.tv_tab)
        reshapeTabTv.text = "微整形"
        reshapeTabTv.setTextColor(white)
        tabLayout.addTab(reshapeTab.setCustomView(reshapeTabView))

        val blusherTab = tabLayout.newTab()
        val blusherTabView = View.inflate(context, R.layout.item_tab, null)
        val blusherTabTv = blusherTabView.findViewById<TextView>(R.id.tv_tab)
        blusherTabTv.text = "腮红"
        blusherTabTv.setTextColor(white)
        tabLayout.addTab(blusherTab.setCustomView(blusherTabView))

        val filterTab = tabLayout.newTab()
        val filterTabView = View.inflate(context, R.layout.item_tab, null)
        val filterTabTv = filterTabView.findViewById<TextView>(R.id.tv_tab)
        filterTabTv.text = "滤镜"
        filterTabTv.setTextColor(white)
        tabLayout.addTab(filterTab.setCustomView(filterTabView))
        // The listener is added after all four tabs exist, so the automatic selection of the first
        // tab does not reach it. The initial tab colours are therefore set by hand above.
        tabLayout.addOnTabSelectedListener(BeautyTabListener(color, seekIndex, beautyPart, reshapePart, blusherPart, filterPart, colorPart, beautyLevel, seekBar, process, reshapeLevel, lastChosenAsBlusher, filterLevel, white))

        // One listener serves every option item. It is also handed to the preset listener and the
        // reset listener so they can rebuild the option layouts.
        val itemClick = View.OnClickListener { view -> onBeautyItemClick(beautyLevel, reshapeLevel, filterLevel, white, lastChosenAsBlusher, context, seekBar, process, colorPart, lightPink, almond, coral, peachPink, lightPurple, view) }
        setupOptionLayouts(beautyPart, reshapePart, blusherPart, filterPart, itemClick, context)

        val systemClear = view.findViewById<LinearLayout>(R.id.ll_system_clear)
        val systemNative = view.findViewById<LinearLayout>(R.id.ll_system_native)
        val systemClassic = view.findViewById<LinearLayout>(R.id.ll_system_classic)
        val systemFemale = view.findViewById<LinearLayout>(R.id.ll_system_female)
        val systemMale = view.findViewById<LinearLayout>(R.id.ll_system_male)
        val modelClick = SystemPresetListener(context, systemClear, systemNative, systemClassic, systemFemale, systemMale, beautyLevel, reshapeLevel, lastChosenAsBlusher, filterLevel, beautyPart, reshapePart, blusherPart, filterPart, itemClick)
        systemClear.setOnClickListener { view -> onSystemClearClicked(modelClick, view) }
        systemNative.setOnClickListener { view -> onSystemNativeClicked(modelClick, view) }
        systemClassic.setOnClickListener { view -> onSystemClassicClicked(modelClick, view) }
        systemFemale.setOnClickListener { view -> onSystemFemaleClicked(modelClick, view) }
        systemMale.setOnClickListener { view -> onSystemModelClicked(modelClick, view) }
        // Marks the current preset once the listeners are in place.
        refreshModelSelection(context, systemClear, systemNative, systemClassic, systemFemale, systemMale)

        val tags = View.OnClickListener { view -> onBeautyTagSelected(beautyLevel, beautyPart, context, reshapeLevel, reshapePart, lastChosenAsBlusher, colorPart, blusherPart, filterLevel, filterPart, seekBar, process, view) }
        view.findViewById<LinearLayout>(R.id.ll_beauty_clear).setOnClickListener(tags)
        view.findViewById<LinearLayout>(R.id.ll_reshape_clear).setOnClickListener(tags)
        view.findViewById<LinearLayout>(R.id.ll_blusher_clear).setOnClickListener(tags)
        view.findViewById<LinearLayout>(R.id.ll_filter_clear).setOnClickListener(tags)

        val reset = view.findViewById<TextView>(R.id.tv_reset)
        reset.setOnClickListener(BeautyResetListener(seekBar, process, colorPart, systemMale, systemFemale, beautyLevel, context, reshapeLevel, lastChosenAsBlusher, filterLevel, beautyPart, reshapePart, blusherPart, filterPart, itemClick))

        val systemSelect = view.findViewById<TextView>(R.id.tv_system_parameter)
        val customSelect = view.findViewById<TextView>(R.id.tv_custom_parameter)
        val title = view.findViewById<TextView>(R.id.tl_title)
        systemSelect.setOnClickListener { view -> showSystemModelPanel(reset, systemSelect, title, customSelect, tabLayout, seekBar, process, colorPart, systemPart, beautyPart, reshapePart, blusherPart, filterPart, context, systemClear, systemNative, systemClassic, systemFemale, systemMale, view) }
        customSelect.setOnClickListener { view -> updateTabVisibility(reset, systemSelect, title, customSelect, tabLayout, systemPart, beautyPart, beautyLevel, seekBar, process, reshapePart, reshapeLevel, blusherPart, lastChosenAsBlusher, colorPart, filterPart, filterLevel, view) }

        val contrast = view.findViewById<ImageView>(R.id.iv_contrast)
        contrast.visibility = if (showContrast) View.VISIBLE else View.GONE
        contrast.setOnTouchListener { view, motionEvent -> onContrastTouch(view, motionEvent) }
        // Zero spacing removes the padding AlertDialog otherwise adds around a custom view, so the
        // layout can fill the window.
        dialog.setView(view, 0, 0, 0, 0)
        // Fires on every dismissal, including the one made by dismissDialog().
        dialog.setOnDismissListener { dialogInterface -> invokeOnDismiss(onDismissListener, dialogInterface) }
        dialog.show()

        val window = dialog.window
        if (window != null) {
            // the panel is shown without dimming what lies behind it
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0f)
            val params = window.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
        }
        // Stored only after show(), so dismissDialog() can close it later.
        bottomDialog = dialog
    }

}
