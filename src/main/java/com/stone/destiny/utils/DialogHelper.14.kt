package com.stone.destiny.utils

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.stone.destiny.utils.ImageViewTarget
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.GiftAdapter
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.network.GiftMsg
import di.ActionCallback
import di.EightArgFunction
import di.OneArgFunction
import di.TwoArgFunction
import ei.ValueHolders.ActionHandler
import app.support.AnalyticsUtil
import app.support.ButtonClickListener
import app.support.DialogShowListener
import app.support.InputSubmitClickListener
import app.support.LayoutToggleClickListener
import app.support.ViewUtils
import tang.hlcc.chuchu.R
import z9.GiftCallback
import java.util.ArrayList

/**
 * Process-wide singleton. The two Snackbar fields are shared by every caller and every activity.
 */
object DialogHelper {
    private var snackbar: Snackbar? = null
    private var hintSnackbar: Snackbar? = null

    /**
     * 礼物飘窗
     *
     * @param activity 活动上下文
     * @param giftMsg 礼物信息
     * @param type 显示样式：1、2 在上方显示礼物，3 在下方显示礼物
     */
    fun showGiftFloating(activity: BaseActivity, giftMsg: GiftMsg, type: Int) {
        // A gift banner is built only while neither stored Snackbar is set. Otherwise this message
        // is dropped, not queued.
        if (snackbar == null && hintSnackbar == null) {
            // The text stays empty because the banner content comes from the inflated layout added
            // below. It is anchored to the decor view so it can sit over the whole window.
            val giftSnackbar = Snackbar.make(activity.window.decorView, "", BaseTransientBottomBar.LENGTH_SHORT)
            // Padding and background are cleared so only the inflated layout is visible, not the
            // default Snackbar frame.
            giftSnackbar.view.setPadding(0, 0, 0, 0)
            giftSnackbar.view.setBackgroundColor(Color.TRANSPARENT)
            // The cast assumes the Snackbar view sits in a FrameLayout parent; any other layout
            // params type throws here. The banner is pinned to the top centre, 100dp down, with
            // 48dp side margins.
            val params = giftSnackbar.view.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            params.topMargin = ViewUtils.dp2px(activity, 100)
            params.leftMargin = ViewUtils.dp2px(activity, 48)
            params.rightMargin = ViewUtils.dp2px(activity, 48)
            giftSnackbar.view.layoutParams = params
            val group = giftSnackbar.view as Snackbar.SnackbarLayout
            val inflate = LayoutInflater.from(giftSnackbar.view.context)
                .inflate(R.layout.window_gift_across, null)
            val tvLeft = inflate.findViewById<TextView>(R.id.tv_name_left)
            val tvRight = inflate.findViewById<TextView>(R.id.tv_name_right)
            tvLeft.text = giftMsg.giftSendName
            tvRight.text = giftMsg.giftAcceptName
            // When the sender is shown as "神秘人", no avatar is loaded and the layout's own image
            // stays.
            if (giftMsg.giftSendName != "神秘人") {
                val ivLeft = inflate.findViewById<ImageView>(R.id.iv_avatar_left)
                // Avatars are decoded at 100x100 and only that resized resource is disk-cached,
                // not the original download.
                Glide.with(activity).load(giftMsg.giftSendLogo)
                    .override(100, 100)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(object : ImageViewTarget<Drawable>(ivLeft) {
                        override fun setResource(drawable: Drawable?) {
                            ivLeft.setImageDrawable(drawable)
                        }
                    })
            }
            // Same rule for the receiver: "神秘人" keeps the default avatar.
            if (giftMsg.giftAcceptName != "神秘人") {
                val ivRight = inflate.findViewById<ImageView>(R.id.iv_avatar_right)
                Glide.with(activity).load(giftMsg.giftAcceptLogo)
                    .override(100, 100)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(object : ImageViewTarget<Drawable>(ivRight) {
                        override fun setResource(drawable: Drawable?) {
                            ivRight.setImageDrawable(drawable)
                        }
                    })
            }
            val tvTop = inflate.findViewById<TextView>(R.id.tv_gift_top)
            val tvBottom = inflate.findViewById<TextView>(R.id.tv_gift_bottom)
            val llBackground = inflate.findViewById<LinearLayout>(R.id.ll_background)
            // Types 1 and 2 render identically, with the line above the names; type 3 puts it
            // below. Any other type leaves both lines and the background at their layout defaults.
            // Example text: "Rose x 3".
            when (type) {
                1 -> {
                    llBackground.background = ResourcesCompat.getDrawable(activity.resources, R.mipmap.icon_gift_floating_bg, null)
                    tvTop.visibility = TextView.VISIBLE
                    tvTop.text = "${giftMsg.giftName} x ${giftMsg.giftCount}"
                }

                2 -> {
                    llBackground.background = ResourcesCompat.getDrawable(activity.resources, R.mipmap.icon_gift_floating_bg, null)
                    tvTop.visibility = TextView.VISIBLE
                    tvTop.text = "${giftMsg.giftName} x ${giftMsg.giftCount}"
                }

                3 -> {
                    llBackground.background = ResourcesCompat.getDrawable(activity.resources, R.mipmap.icon_gift_floating_bg, null)
                    tvBottom.visibility = TextView.VISIBLE
                    tvBottom.text = "${giftMsg.giftName} x ${giftMsg.giftCount}"
                }
            }
            // The filled layout is attached only after all binding is done.
            group.addView(inflate)
            giftSnackbar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_FADE
            giftSnackbar.show()
        }
    }

    /**
     * 礼物列表弹窗
     *
     * @param activity 活动上下文
     * @param balance 钻石余额
     * @param iGiftViewCallback 礼物视图回调
     * @param purchaseMethod 购买方法回调
     * @return 自定义弹窗
     */
    fun createGiftDialog(
        activity: BaseActivity,
        balance: String,
        iGiftViewCallback: GiftCallback?,
        purchaseMethod: EightArgFunction<String?, String?, String?, String?, String?, AlertDialog, ViewGroup?, Boolean, Unit>?
    ): AlertDialog {
        // Cancelable, so back or an outside tap also runs the dismiss listener below.
        val alertDialog = AlertDialog.Builder(activity).create()
        alertDialog.setCancelable(true)
        val inflate = View.inflate(activity, R.layout.dialog_gifts, null)
        val rlTab = inflate.findViewById<RelativeLayout>(R.id.rl_layout)
        rlTab.setOnClickListener { view: View? -> this.onDialogRootClick(alertDialog, view) }
        val tlTitle = inflate.findViewById<TabLayout>(R.id.tl_title)
        val llGift = inflate.findViewById<RelativeLayout>(R.id.rl_gift)
        val tvDiamond = inflate.findViewById<TextView>(R.id.tv_diamond)
        val rvGift = inflate.findViewById<RecyclerView>(R.id.rv_gift)
        val pbLoading = inflate.findViewById<ProgressBar>(R.id.pb_loading)
        val viewSix = inflate.findViewById<View>(R.id.iv_six)
        // The show and dismiss listeners get the same views, so whatever one changes the other can
        // restore.
        alertDialog.setOnShowListener(
            DialogShowListener(
                iGiftViewCallback = iGiftViewCallback,
                alertDialog = alertDialog,
                llGift = llGift,
                tvDiamond = tvDiamond,
                viewSix = viewSix,
                tlTitle = tlTitle
            )
        )
        alertDialog.setOnDismissListener { dialog: DialogInterface? ->
            onDialogDismiss(
                iGiftViewCallback,
                alertDialog,
                llGift,
                tvDiamond,
                viewSix,
                tlTitle,
                dialog
            )
        }
        val giftAdapter = GiftAdapter(activity)
        // The adapter starts with no load-more footer state until the first page arrives.
        giftAdapter.setLoadState(LoadMoreAdapter.LoadState.NULL)
        // One list per tab: regular gifts, exclusive gifts and special gifts. Each is filled only
        // by its own loader.
        val giftTabList = ArrayList<JsonObject>()
        val nobleTabList = ArrayList<JsonObject>()
        val loveTabList = ArrayList<JsonObject>()
        rvGift.adapter = giftAdapter
        // Four columns. GridSpanSizeLookup decides how many of the four each position takes.
        val gridLayoutManager = GridLayoutManager(activity, 4)
        gridLayoutManager.spanSizeLookup = GridSpanSizeLookup(giftAdapter)
        rvGift.layoutManager = gridLayoutManager
        val giftTab = tlTitle.newTab()
        val inflate2 = View.inflate(activity, R.layout.item_tab, null)
        val tvGift = inflate2.findViewById<TextView>(R.id.tv_tab)
        tvGift.text = "礼物"
        tvGift.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_btn, null))
        tvGift.textSize = 19f
        tvGift.typeface = Typeface.DEFAULT_BOLD
        giftTab.customView = inflate2
        // The first tab is added already selected, before the selection listener exists. This
        // selection therefore does not trigger a load; loadGifts below fetches this tab directly.
        // Registering the listener first would load it twice.
        tlTitle.addTab(giftTab, true)
        tlTitle.addOnTabSelectedListener(
            ShopTabSelectedListener(
                context = activity,
                shopAdapter = giftAdapter,
                progressBar = pbLoading,
                alertDialog = alertDialog,
                rvContent = rvGift
            )
        )
        tvDiamond.text = balance
        inflate.findViewById<TextView>(R.id.tv_top_up)
            .setOnClickListener { view: View? -> this.onRechargeClick(activity, tvDiamond, alertDialog, view) }
        giftAdapter.setItemClickHandler(
            PurchaseItemClickHandler(
                iGiftViewCallback = iGiftViewCallback,
                tlTitle = tlTitle,
                context = activity,
                alertDialog = alertDialog,
                tvDiamond = tvDiamond,
                purchaseMethod = purchaseMethod
            )
        )
        giftAdapter.setGiftViewCallback(GiftViewCallback(iGiftViewCallback))
        loadGifts(
            context = activity,
            shopAdapter = giftAdapter,
            progressBar = pbLoading,
            alertDialog = alertDialog,
            header = AddAllConsumer(giftTabList = giftTabList)
        )
        // The special tab is added only if its request succeeds, so the tab count can vary.
        loadSpecialGifts(
            context = activity,
            onSuccess = AddSpecialTab(
                shopResponseList = loveTabList,
                tlTitle = tlTitle,
                context = activity
            )
        )
        // Exclusive gifts are requested only when a gift view callback is given.
        if (iGiftViewCallback != null) {
            loadExclusiveGifts(
                context = activity,
                alertDialog = alertDialog,
                headers = AddExclusiveTab(
                    shopResponseList = nobleTabList,
                    tlTitle = tlTitle,
                    context = activity
                )
            )
        }
        // The content must be set before show(). Window changes come after show() so the
        // full-screen size is not overridden by the dialog's default window layout.
        alertDialog.setView(inflate)
        alertDialog.show()
        alertDialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // No dimming; the full-screen layout provides its own backdrop.
            it.setDimAmount(0f)
            val layoutParams = it.attributes
            layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = layoutParams
        }
        AnalyticsUtil.logEvent(AnalyticsEvent.DialogGift)
        return alertDialog
    }

    /**
     * 显示信息核对弹窗
     *
     * @param activity 活动上下文
     * @param realName 真实姓名
     * @param idCard 身份证号码
     * @param bankCard 银行卡信息
     * @param onSuccess 成功回调
     * @return 调用结果
     */
    fun showCheckCardDialog(
        activity: BaseActivity,
        realName: String,
        idCard: String,
        bankCard: JsonObject,
        onSuccess: ActionCallback<Unit>
    ): Unit? {
        val dialog = AlertDialog.Builder(activity).create()
        // Not cancelable: only the close icon or the confirm flow ends this dialog.
        dialog.setCancelable(false)
        val inflate = View.inflate(activity, R.layout.dialog_check_card_phone, null)
        // bankCard must hold a "signPhone" string. A missing key fails here before anything is
        // shown.
        val phone = bankCard.get("signPhone").asString
        // Shared mutable holders. The code button and the confirm button get the same instances,
        // so values one stores are visible to the other. Both start empty.
        val codeId = ActionHandler<String>().apply { value = "" }
        val verificationCode = ActionHandler<String>().apply { value = "" }
        val ivReset = inflate.findViewById<ImageView>(R.id.iv_reset)
        val tvName = inflate.findViewById<TextView>(R.id.tv_name)
        val tvIdCard = inflate.findViewById<TextView>(R.id.tv_id_card)
        val tvPhone = inflate.findViewById<TextView>(R.id.tv_phone)
        val etCode = inflate.findViewById<EditText>(R.id.et_code)
        val btnCode = inflate.findViewById<Button>(R.id.btn_code)
        val btnConfirm = inflate.findViewById<Button>(R.id.btn_confirm)
        ivReset.setOnClickListener { view: View? -> 
            this.onCloseClick(dialog, view)
        }
        tvName.text = "姓名：$realName"
        tvIdCard.text = "身份证号：$idCard"
        tvPhone.text = "手机号：$phone"
        btnCode.setOnClickListener(
            ButtonClickListener(
                context = activity,
                trueName = realName,
                idNumber = idCard,
                phone = phone,
                codeID = codeId,
                verificationCode = verificationCode,
                button = btnCode
            )
        )
        btnConfirm.setOnClickListener(
            InputSubmitClickListener(
                editText = etCode,
                context = activity,
                orderInfo = bankCard,
                idNumber = idCard,
                phone = phone,
                trueName = realName,
                codeID = codeId,
                verificationCode = verificationCode,
                alertDialog = dialog,
                callback = onSuccess
            )
        )
        // Zero spacing so the layout fills the dialog edge to edge.
        dialog.setView(inflate, 0, 0, 0, 0)
        dialog.show()
        // Returns Unit when the dialog has a window, null otherwise.
        return dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setDimAmount(0.7f)
            Unit
        }
    }

    /**
     * 显示微信解锁弹窗
     *
     * @param activity 活动上下文
     * @param userId 用户ID
     * @param balance 钻石余额
     * @param price 价格
     * @param wechatAccount 微信号
     * @param qrCode 微信二维码图片
     * @param unlockCallback 解锁回调
     * @return 自定义弹窗
     */
    fun showUnlockWechatDialog(
        activity: BaseActivity,
        userId: String,
        balance: String,
        price: Int,
        wechatAccount: String,
        qrCode: String,
        unlockCallback: TwoArgFunction<String, String, Unit>
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(true)
        val inflate = View.inflate(activity, R.layout.dialog_unlock_wechat, null)
        // Held in a mutable holder because the unlock listener and the save action share it; a new
        // image set after unlocking is the one saved.
        val wxImg = ActionHandler<String>().apply { value = qrCode }
        inflate.findViewById<RelativeLayout>(R.id.rl_layout)
            .setOnClickListener { view: View? -> this.dismissDialog(dialog, view) }
        // A click listener makes the inner card consume taps, so taps inside it never reach the
        // outer layout that dismisses the dialog.
        inflate.findViewById<RelativeLayout>(R.id.rl_dialog).setOnClickListener { view: View? -> this.onPlaceholderClick(view) }
        inflate.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener { view: View? -> this.dismissDialogOnTap(dialog, view) }
        inflate.findViewById<TextView>(R.id.tv_count).text = price.toString()
        val llUnlock = inflate.findViewById<LinearLayout>(R.id.ll_unlock)
        val tvDiamond = inflate.findViewById<TextView>(R.id.tv_diamond)
        val tvTopUp = inflate.findViewById<TextView>(R.id.tv_top_up)
        val llInfo = inflate.findViewById<LinearLayout>(R.id.ll_info)
        val tvWeChat = inflate.findViewById<TextView>(R.id.tv_wechat)
        val ivQrCode = inflate.findViewById<ImageView>(R.id.iv_qr_code)
        tvDiamond.text = balance
        // Account and image are bound up front only when both are non-empty. Otherwise the unlock
        // controls stay until LayoutToggleClickListener swaps them in.
        if (wechatAccount != "" && wxImg.value != "") {
            bindUnlockInfo(
                activity = activity,
                llUnlock = llUnlock,
                llInfo = llInfo,
                tvDiamond = tvDiamond,
                tvTopUp = tvTopUp,
                tvWeChat = tvWeChat,
                ivQrCode = ivQrCode,
                wxId = wechatAccount,
                wxImage = wxImg.value
            )
        }
        // Recharge receives the balance passed at creation, not the value shown in tvDiamond at
        // click time.
        tvTopUp.setOnClickListener { view: View? -> this.startRechargeWithBalance(activity, balance, dialog, tvDiamond, view) }
        inflate.findViewById<Button>(R.id.btn_unlock).setOnClickListener(
            LayoutToggleClickListener(
                context = activity,
                showId = userId,
                amount = price,
                wxImage = wxImg,
                callback = unlockCallback,
                llUnlock = llUnlock,
                llInfo = llInfo,
                tvDiamond = tvDiamond,
                tvTopUp = tvTopUp,
                tvWeChat = tvWeChat,
                ivQrCode = ivQrCode
            )
        )
        inflate.findViewById<TextView>(R.id.tv_copy).setOnClickListener { view: View? -> this.copyWechatNumber(activity, tvWeChat, view) }
        inflate.findViewById<TextView>(R.id.tv_save).setOnClickListener { view: View? -> this.saveQrCodeImage(activity, wxImg, view) }
        dialog.setView(inflate, 0, 0, 0, 0)
        // As in the gift dialog, size and dim are applied after show(). Here the backdrop is
        // dimmed to 0.7.
        dialog.show()
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setDimAmount(0.7f)
            val layoutParams = it.attributes
            layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = layoutParams
        }
        return dialog
    }

    /**
     * 显示大提示弹窗
     *
     * @param context 上下文
     * @param title 标题
     * @param iconRes 图片，为空时隐藏
     * @param content 消息内容
     * @param strConfirmBtn 确认按钮文本，为空时不显示按钮
     * @param callback 按钮点击回调
     * @return 调用结果
     */
    fun showBigPrompt(
        context: Context,
        title: String,
        iconRes: Drawable?,
        content: String,
        strConfirmBtn: String,
        callback: OneArgFunction<View?, Unit>?
    ): Unit? {
        val alertDialog = AlertDialog.Builder(context).create()
        // Not cancelable, so the close icon is always made visible as a way out.
        alertDialog.setCancelable(false)
        val inflate = View.inflate(context, R.layout.dialog_big_prompt, null)
        inflate.findViewById<TextView>(R.id.tl_title).text = title
        val imageView = inflate.findViewById<ImageView>(R.id.iv_image)
        // A null icon removes the image entirely (GONE), so it takes no space.
        if (iconRes == null) {
            imageView.visibility = View.GONE
        } else {
            imageView.setImageDrawable(iconRes)
        }
        inflate.findViewById<TextView>(R.id.tv_content).text = content
        inflate.findViewById<ImageView>(R.id.iv_reset).apply {
            visibility = View.VISIBLE
            setOnClickListener { view: View? -> dismissDialogOnClick2(alertDialog, view) }
        }

        // With empty button text the button row keeps its layout default and the callback is never
        // attached.
        if (strConfirmBtn.isNotEmpty()) {
            inflate.findViewById<LinearLayout>(R.id.ll_buttons).visibility = View.VISIBLE
            // Only the confirm button is used; cancel is hidden so it cannot take up room in the
            // row.
            inflate.findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
            inflate.findViewById<Button>(R.id.btn_confirm).apply {
                visibility = View.VISIBLE
                text = strConfirmBtn
                setOnClickListener { view: View? -> onDialogButtonClick(callback, alertDialog, view) }
            }
        }

        alertDialog.setView(inflate, 0, 0, 0, 0)
        alertDialog.show()
        return alertDialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setDimAmount(0.7f)
            val layoutParams = it.attributes
            // Width is fixed to 300dp, e.g. 900px at density 3. Height keeps the window default.
            layoutParams?.width = ViewUtils.dp2px(context, 300)
            it.attributes = layoutParams
            Unit
        }
    }
}
