package com.stone.destiny.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.snackbar.Snackbar
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.communicate.CallActivity
import app.support.ImageClickListener
import app.support.TextInputClickListener
import app.support.ViewUtils
import ext.dpIntToPx
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import tang.hlcc.chuchu.R

object DialogHelper {
    fun showBuyDialog(
        activity: BaseActivity,
        price: String,
        name: String,
        content: String,
        onSuccess: () -> Unit
    ): Unit? {
        val dialog = AlertDialog.Builder(activity)
            .create()
        dialog.setCancelable(true)
        val view = View.inflate(activity, R.layout.dialog_buy, null)

        val tvPrice: TextView = view.findViewById(R.id.tv_price)
        SpannableStringBuilder().apply {
            this.append(ViewUtils.getYenSymbol() + price)
            // The size span covers only offset 0 to 1, the first character of the
            // symbol-plus-price string. The price digits keep the layout's size.
            this.setSpan(
                AbsoluteSizeSpan(ViewUtils.dp2px(activity, 20)),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }.let {
            tvPrice.text = it
        }

        val tvContent: TextView = view.findViewById(R.id.tv_content)
        tvContent.text = content

        val ivAgreement: ImageView = view.findViewById(R.id.iv_agreement)
        // The tag holds the agreement state as a Boolean, starting at true. Both pay buttons read
        // it, and the cast here fails if anything else is stored.
        ivAgreement.tag = true
        ivAgreement.setOnClickListener {
            val flag: Boolean = ivAgreement.tag as Boolean
            ivAgreement.tag = !flag
            if (!flag) {
                ivAgreement.setImageResource(R.mipmap.bg_checked)
            } else {
                ivAgreement.setImageResource(R.color.transparent)
            }
        }

        val tvAgreement: TextView = view.findViewById(R.id.tv_agreement)
        // Without LinkMovementMethod the clickable span does not receive taps.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        SpannableStringBuilder().apply {
            append("同意星辰用户充值协议")
            val userRechargeSpan = UserRechargeSpan(activity)
            // Offsets 2 to 10 cover everything after the first two characters of this 10-character
            // string. The click span and the colour span below must keep the same range if the
            // text changes.
            setSpan(userRechargeSpan, 2, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(
                ForegroundColorSpan(
                    ResourcesCompat.getColor(
                        activity.resources,
                        R.color.color_theme_major,
                        null
                    )
                ),
                2,
                10,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }.let {
            tvAgreement.text = it
        }

        val btnAlipay: Button = view.findViewById(R.id.btn_alipay)
        btnAlipay.setOnClickListener(
            ImageClickListener(
                ivAgreement,
                activity,
                dialog,
                price,
                name,
                onSuccess
            )
        )
        val btnWechat: Button = view.findViewById(R.id.btn_wechat)
        btnWechat.setOnClickListener {
            // WeChat checks the agreement first but then only shows a notice. No payment is
            // started.
            if (!(ivAgreement.tag as Boolean)) {
                ToastUtil.show("请先阅读并同意充值协议")
                return@setOnClickListener
            }
            ToastUtil.show("暂时只支持支付宝")
        }

        // Zero spacing removes AlertDialog's default padding around the custom view.
        dialog.setView(view, 0, 0, 0, 0)
        dialog.show()
        // run yields Unit when the window exists and null otherwise. The dialog itself is never
        // returned, so callers cannot dismiss it.
        return dialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            // The width is set after show(), once the window exists, so the sheet spans the screen
            // at the bottom.
            attributes = attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    fun showExpenseLimitDialog(
        activity: BaseActivity,
        otherId: String,
        initType: Int?,
        onDone: (() -> Unit)?
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .create()
        // The dialog cannot be cancelled, so it closes only through the close icon or the final
        // confirm.
        dialog.setCancelable(false)
        val view = View.inflate(activity, R.layout.dialog_expense_limit, null)

        val ivClose: ImageView = view.findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            // When onDone is given, this dialog does not dismiss itself, and the callback decides
            // what happens. The same rule applies to the final confirm.
            if (onDone != null) {
                onDone.invoke()
            } else {
                dialog.dismiss()
            }
        }

        val llInfo: LinearLayout = view.findViewById(R.id.ll_info)
        val llStatement: LinearLayout = view.findViewById(R.id.ll_statement)
        val llTip: LinearLayout = view.findViewById(R.id.ll_tip)
        val tvTitle: TextView = view.findViewById(R.id.tl_title)
        val tvBack: TextView = view.findViewById(R.id.tv_back)
        val etInput: EditText = view.findViewById(R.id.et_input)
        val btnNext: TextView = view.findViewById(R.id.btn_next)
        val btnConfirm: TextView = view.findViewById(R.id.btn_confirm)
        // All three selected flags mean the account info page. The back and next handlers below
        // flip them together with the page visibility.
        tvBack.isSelected = true
        tvTitle.isSelected = true
        btnNext.isSelected = true
        // Without loaded user info, both my-account fields keep their layout text.
        UserManager.getUserInfoOrLoad()?.let {
            val tvMyId: TextView = view.findViewById(R.id.tv_my_id)
            tvMyId.text = "账号ID：${it.id}"
            val tvMyPhone: TextView = view.findViewById(R.id.tv_my_phone)
            tvMyPhone.text = "手机号：${it.phone}"
        }
        val tvOtherId = view.findViewById<TextView>(R.id.tv_other_id)
        tvOtherId.text = "账号ID：$otherId"

        val wvView: WebView = view.findViewById(R.id.wv_view)
        wvView.settings.apply {
            allowFileAccess = false
            cacheMode = WebSettings.LOAD_NO_CACHE;
            domStorageEnabled = true
            blockNetworkImage = false
            javaScriptEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // Consuming long clicks stops the WebView's own long-press handling on the agreement page.
        wvView.setOnLongClickListener {
            true
        }
        // Cache, history and form data are cleared before loading, so each dialog loads the page
        // fresh. LOAD_NO_CACHE above also applies.
        wvView.clearCache(true)
        wvView.clearHistory()
        wvView.clearFormData()
        wvView.loadUrl("https://www.app-host.example/homepage/agreement/removeExpenseLimit.html")

        val tcTip: TextView = view.findViewById(R.id.tc_tip)
        SpannableStringBuilder()
            .apply {
                append("您对 ID:$otherId 用户的消费限制已解除。")

                // The span starts at the space after "对" and ends after the ID, so it colours "
                // ID:" plus the ID. For otherId "123" it covers offsets 2 to 9. Changing the
                // sentence's opening text means changing both offsets.
                setSpan(
                    ForegroundColorSpan(
                        ResourcesCompat.getColor(
                            activity.resources,
                            R.color.color_male_major,
                            null
                        )
                    ),
                    2,
                    6 + otherId.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            .let {
                tcTip.text = it
            }

        etInput.addTextChangedListener(ConfirmTextWatcher(btnConfirm, activity))

        val tvQuick: TextView = view.findViewById(R.id.tv_quick)
        tvQuick.setOnClickListener {
            // Filling the input this way still triggers the text watcher on etInput.
            etInput.setText("我已认真阅读以上文本内容，一旦解除后果由我理性承担")
        }
        // Back to the account info page
        tvBack.setOnClickListener {
            llInfo.visibility = View.VISIBLE
            tvTitle.isSelected = true
            btnNext.isSelected = true
            llStatement.visibility = View.GONE
            btnConfirm.visibility = View.GONE
            tvBack.isSelected = true
        }
        // Forward to the statement page
        btnNext.setOnClickListener {
            llInfo.visibility = View.GONE
            tvTitle.isSelected = false
            btnNext.isSelected = false
            llStatement.visibility = View.VISIBLE
            btnConfirm.visibility = View.VISIBLE
            tvBack.isSelected = false
        }
        btnConfirm.setOnClickListener {
            // Confirm works in two steps. The first click swaps the statement for the tip page and
            // hides back, so the user cannot return. The second click finishes.
            if (llTip.visibility == View.VISIBLE) {
                if (onDone != null) {
                    onDone.invoke()
                } else {
                    dialog.dismiss()
                }
            } else {
                llTip.visibility = View.VISIBLE
                tvBack.visibility = View.GONE
                llStatement.visibility = View.GONE
            }
        }
        // Confirm starts unclickable. The watcher attached to etInput above is handed btnConfirm.
        btnConfirm.isClickable = false

        dialog.setView(view, 0, 0, 0, 0)
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
        }
        return dialog
    }

    fun showCallCardAndBlock(
        activity: BaseActivity,
        oppositeId: String,
        isInBlacklist: Boolean,
        blackListCallback: () -> Unit,
        userRemark: String,
        remarkCallback: Function1<String, Unit>,
        supplyCards: ArrayList<String>?,
        supplyItemClick: Function1<String, Unit>?
    ) {
        val isMyStealth = UserManager.isMyStealth(oppositeId)
        // Extra cards are appended after the five fixed entries, so those keep positions 0 to 4.
        // Their labels use the same isInBlacklist and isMyStealth values handed to
        // UserActionChoice.
        arrayListOf("举报", if (isInBlacklist) "取消拉黑" else "拉黑", "备注昵称", if (isMyStealth) "取消对TA隐身" else "对TA隐身", "查看对方收费设置")
            .apply {
                supplyCards?.let { addAll(it) }
            }.let {
                showCardListDialogWithDefaults(
                    activity, it, reverse = false,
                    UserActionChoice(
                        activity,
                        oppositeId,
                        isInBlacklist,
                        userRemark,
                        remarkCallback,
                        isMyStealth,
                        supplyItemClick,
                        blackListCallback
                    )
                )
            }

    }

    fun dismissCallNotice(isCleanUnReadMessage: Boolean, isMatching: Boolean) {
        LogUtils.error("CallNoticeDialog dismiss")
        // Clearing the field lets showCallNotice display the next notice.
        snackbar?.dismiss()
        snackbar = null

        if (isCleanUnReadMessage) {
            RxBus.getInstance().post(RxBus.MessageServiceInfo(RxBus.MessageServiceType.CALL_CLEAR))
        }
        // The matching-clear event is posted only when isMatching is set and the loaded user's sex
        // is "W". A missing user info never posts it.
        if (UserManager.getUserInfoOrLoad()?.sex == "W" && isMatching) {
            RxBus.getInstance().post(
                RxBus.MessageServiceInfo(
                    RxBus.MessageServiceType.MATCHING_CLEAR
                )
            )
        }
    }

    fun showNotifyTipDialog(activity: BaseActivity): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .create()
        // The dialog cannot be cancelled; only the close icon or agree closes it.
        dialog.setCancelable(false)
        val view = View.inflate(activity, R.layout.dialog_notify_tip, null)
        val ivClose: ImageView = view.findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        val btnAgree: Button = view.findViewById(R.id.btn_agree)
        btnAgree.setOnClickListener {
            // The dialog closes before the permission request starts.
            dialog.dismiss()
            NotifyManager.requestNotifyPermission(activity)
        }

        dialog.setView(view, 0, 0, 0, 0)
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            attributes = attributes?.apply {
                // The fixed 300dp width is applied after show().
                width = ViewUtils.dp2px(activity, 300)
            }
        }

        return dialog
    }

    private var snackbar: Snackbar? = null

    fun showCallNotice(
        activity: BaseActivity,
        userInfo: NimUserInfo,
        callType: CallActivity.CallType,
        channelName: String
    ) {
        // Only one call notice is shown at a time. The field is set after show() and cleared only
        // by dismissCallNotice, so a second call is ignored until then.
        if (snackbar != null) {
            return
        }
        // LENGTH_INDEFINITE keeps the notice up until it is dismissed. The empty text is unused
        // because a custom layout is added instead.
        Snackbar.make(activity.window.decorView, "", Snackbar.LENGTH_INDEFINITE).apply notice@{
            view.setPadding(0, 0, 0, 0)
            view.setBackgroundColor(Color.TRANSPARENT)
            // The Snackbar view is laid out in a FrameLayout here. Top gravity moves the notice
            // from its default bottom position.
            val layoutParams = view.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            view.layoutParams = layoutParams
            (view as Snackbar.SnackbarLayout).addView(
                LayoutInflater.from(view.context)
                    .inflate(R.layout.window_call_message, null).apply {
                        // Top padding equal to the status bar height keeps the content below the
                        // status bar.
                        setPadding(0, ImmersionBar.getStatusBarHeight(activity), 0, 0)
                        UserManager.showIncomingCallFromActivity(
                            activity, this, userInfo, callType, channelName,
                            DismissSnackbarKeepState(this@notice),
                            DismissSnackbarRefresh(this@notice),
                            DismissSnackbarRefreshAll(this@notice)
                        )
                    }
            )
            show()
            snackbar = this
        }
    }

    fun showCancelAccountDialog(context: Context, content: String): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .create()
        dialog.setCancelable(false)
        val view = View.inflate(context, R.layout.dialog_cancel_account, null)
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val tvDismiss: TextView = view.findViewById(R.id.tv_dismiss)
        tvDismiss.setOnClickListener {
            dialog.dismiss()
        }
        tvContent.text = content

        // 48dp spacing on the left and right keeps the content off the screen edges.
        dialog.setView(view, context.dpIntToPx(48), 0, context.dpIntToPx(48), 0)
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            attributes = attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        return dialog
    }

    fun showAvatarDialog(
        context: Context,
        onCamera: () -> Unit,
        onAlbum: () -> Unit
    ): Unit? {
        val dialog = AlertDialog.Builder(context)
            .create()
        dialog.setCancelable(true)
        val view = View.inflate(context, R.layout.dialog_avatar, null)

        val ivRightAvatar: ImageView = view.findViewById(R.id.iv_right_avatar)
        ivRightAvatar.setImageResource(
            if (UserManager.getUserInfoOrLoad()?.sex == "W") {
                R.mipmap.icn_right_avatar_female
            } else {
                R.mipmap.icn_right_avatar_male
            }
        )
        val tvCamera: TextView = view.findViewById(R.id.tv_camera)
        tvCamera.setOnClickListener {
            dialog.dismiss()
            onCamera.invoke()
        }

        val tvAlbum: TextView = view.findViewById(R.id.tv_album)
        tvAlbum.setOnClickListener {
            dialog.dismiss()
            onAlbum.invoke()
        }

        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }

        val rlLayout: RelativeLayout = view.findViewById(R.id.rl_layout)
        // Tapping the background layout dismisses the sheet, as the cancel button does.
        rlLayout.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setView(view, 0, 0, 0, 0)
        dialog.show()
        return dialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
        }
    }

    fun showChangePhoneDialog(activity: BaseActivity, onSuccess: Function1<String, Unit>): Unit? {
        val dialog = AlertDialog.Builder(activity)
            .create()
        dialog.setCancelable(false)
        val view = View.inflate(activity, R.layout.dialog_change_phone, null)

        val rlLayout: RelativeLayout = view.findViewById<RelativeLayout>(R.id.rl_layout)
        rlLayout.setOnClickListener {
            dialog.dismiss()
        }
        // Consumes clicks so they do not reach the dismissing background
        val llLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_layout)
        llLayout.setOnClickListener {
        }
        val ivClose: ImageView = view.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            dialog.dismiss()
        }

        val tvPhone: TextView = view.findViewById<TextView>(R.id.tv_phone)
        val etCodeOriginal: EditText = view.findViewById<EditText>(R.id.et_code_original)
        val btnCodeOriginal: Button = view.findViewById<Button>(R.id.btn_code_original)
        val etPhone: EditText = view.findViewById<EditText>(R.id.et_phone)
        val ivClear: ImageView = view.findViewById<ImageView>(R.id.iv_clear)
        val etCodeNew: EditText = view.findViewById<EditText>(R.id.et_code_new)
        val btnCodeNew: Button = view.findViewById<Button>(R.id.btn_code_new)
        // This is a mutable holder shared with the next-button listener. It is initialised before
        // that listener is attached.
        val currentVerifyId = Ref.ObjectRef<String>()
        currentVerifyId.element = ""
        tvPhone.text = UserManager.getUserInfoOrLoad()?.phone
        btnCodeOriginal.setOnClickListener {
            fetchMobileCode(activity, tvPhone, btnCodeOriginal, it)
        }
        view.findViewById<Button>(R.id.btn_next).setOnClickListener(
            TextInputClickListener(
                activity,
                tvPhone,
                etCodeOriginal,
                view,
                currentVerifyId
            )
        )
        etPhone.addTextChangedListener(ClearIconTextWatcher(ivClear))
        ivClear.setOnClickListener {
            etPhone.text.clear()
        }
        btnCodeNew.setOnClickListener {
            submitNewCode(activity, etPhone, btnCodeNew, it)
        }
        view.findViewById<Button>(R.id.btn_change).setOnClickListener {

            // Both fields are trimmed and only checked for emptiness; no format is enforced here.
            // Only the new phone reaches onSuccess.
            val newPhone = etPhone.text.toString().trim()
            val newVerifyCode = etCodeNew.text.toString().trim()
            when {
                TextUtils.isEmpty(newPhone) -> {
                    ToastUtil.show("请输入新的手机号码")
                }
                TextUtils.isEmpty(newVerifyCode) -> {
                    ToastUtil.show("请输入验证码")
                }
                else -> {
                    // The dialog is dismissed before the callback runs, as in the avatar and
                    // notify dialogs.
                    dialog.dismiss()
                    onSuccess.invoke(newPhone)
                }
            }
        }

        dialog.setView(view, 0, 0, 0, 0)
        dialog.show()
        return dialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            // A full-screen window lets rl_layout cover the whole screen, so a tap outside the
            // card dismisses through its listener.
            attributes = attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    fun startIdentityDialog(
        activity: BaseActivity,
        type: Int,
        onIdentityDialogCallback: Function1<AlertDialog, Unit>
    ) {
        // Confirmation and apply actions are bound here. type and the callback go only to the
        // confirm action.
        showCheckIdentityDialog(
            activity,
            ConfirmCertifyAction(onIdentityDialogCallback, activity, type),
            ApplyDialogAction(activity)
        )
    }

}
