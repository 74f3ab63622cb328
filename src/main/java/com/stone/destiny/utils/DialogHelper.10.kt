package com.stone.destiny.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import io.woong.wheelpicker.ValuePickerView
import kotlin.jvm.internal.Ref
import io.woong.wheelpicker.ValuePickerAdapter
import app.support.ViewUtils
import support.WechatClickListener
import tang.hlcc.chuchu.R

class DialogHelper {
    companion object {
        /**
         * One loading dialog is shared by every DialogHelper instance; it is set only by
         * showLoadingDialog and cleared only by dismissLoadingDialog.
         */
        private var mCurrentDialog: AlertDialog? = null
    }

    fun showSealTipDialog(
        context: Context, sealJson: JsonObject, onConfirm: () -> Unit
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val dialog = builder.create()
        dialog.setCancelable(false)

        val contentView = View.inflate(context, R.layout.dialog_seal_tip, null)
        // sealId, sealReason and sealTime must all be present, or reading asString on a missing
        // key throws before the dialog shows.
        contentView.findViewById<TextView>(R.id.tv_seal_id).text =
            "违规ID    ：" + sealJson["sealId"].asString
        contentView.findViewById<TextView>(R.id.tv_seal_reason).text =
            "被封原因：" + sealJson["sealReason"].asString
        val sealTime = sealJson["sealTime"].asString
        contentView.findViewById<TextView>(R.id.tv_unseal_date).text = "解封时间：" + sealTime
        // Only this exact sealTime string counts as a permanent ban; any other value shows "否".
        val isForever = if (sealTime == "2999-01-01 00:00:00") "是" else "否"
        contentView.findViewById<TextView>(R.id.tv_is_forever).text = "永久封禁：" + isForever
        contentView.findViewById<Button>(R.id.btn_known).setOnClickListener { v -> onConfirmClicked(onConfirm, dialog, v) }

        // Zero view spacing removes AlertDialog's default inset, so the layout reaches the window
        // edges.
        dialog.setView(contentView, 0, 0, 0, 0)
        // Window size and background are set after show(), because show() applies the default
        // window layout.
        dialog.show()
        val win = dialog.window
        if (win != null) {
            // Color 0 is fully transparent, so only the layout's own background is drawn.
            win.setBackgroundDrawable(ColorDrawable(0))
            win.setDimAmount(0.7f)
            val params = win.attributes
            if (params != null) {
                // Fixed 300dp width instead of the default dialog width.
                params.width = ViewUtils.dp2px(context, 300)
            }
            win.attributes = params
        }
        return dialog
    }

    /**
     * @param context
     * @param content 内容
     * @param strConfirmBtn 确认按钮文本
     * @param callback 确认点击回调事件
     * @param strCancelBtn 取消按钮文本
     * @param cancelCallback 取消按钮点击事件
     */
    fun showSmallChooseDialog(
        context: Context,
        content: String,
        strConfirmBtn: String,
        callback: ((View) -> Unit)?,
        strCancelBtn: String,
        cancelCallback: ((View) -> Unit)?
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val dialog = builder.create()
        // A finishing activity cannot host a new window, so an unshown dialog is returned and no
        // listeners are attached.
        if (context is Activity && context.isFinishing) {
            return dialog
        }
        dialog.setCancelable(false)

        val contentView = View.inflate(context, R.layout.dialog_small_choose, null)
        contentView.findViewById<TextView>(R.id.tv_content).text = content

        val btnConfirm = contentView.findViewById<TextView>(R.id.tv_confirm)
        btnConfirm.text = strConfirmBtn
        btnConfirm.setOnClickListener { v -> this.onDialogViewClick(callback, dialog, v) }

        val btnCancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        btnCancel.text = strCancelBtn
        btnCancel.setOnClickListener { v -> this.onDialogItemClick(cancelCallback, dialog, v) }

        dialog.setView(contentView, 0, 0, 0, 0)
        dialog.show()
        val win = dialog.window
        if (win != null) {
            win.setBackgroundDrawable(ColorDrawable(0))
            win.setDimAmount(0.7f)
            val params = win.attributes
            if (params != null) {
                params.width = ViewUtils.dp2px(context, 300)
            }
            win.attributes = params
        }
        return dialog
    }

    /**
     * 列表滚轮选择对话框
     */
    fun showListPickerDialog(
        context: Context,
        listData: ArrayList<String>,
        selectPosition: Int,
        onItemClickListener: (String) -> Unit
    ) {
        val dialog = Dialog(context)
        dialog.setCancelable(true)
        val contentView = View.inflate(context, R.layout.dialog_list2, null)
        val picker = contentView.findViewById<ValuePickerView>(R.id.picker)
        val adapter: ValuePickerAdapter<String, View> = ListPickerAdapter()
        // Only a positive selectPosition is passed to the picker, before the adapter is set; 0 and
        // negatives leave the picker's start as is.
        if (selectPosition > 0) {
            picker.setSelectedIndex(selectPosition)
        }
        picker.setAdapter(adapter)
        picker.setCyclic(true)
        // 记录当前选中的位置，供点击时取值
        val currentSelectPosition = Ref.IntRef()
        currentSelectPosition.element = selectPosition
        picker.setOnValueSelectedListener { pickerView, value -> onPickerValueSelected(currentSelectPosition, pickerView, value) }
        adapter.setData(listData)
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { v ->
            onPickerItemConfirm(onItemClickListener, listData, currentSelectPosition, dialog, v)
        }
        // Tapping rl_layout closes the picker without calling onItemClickListener.
        contentView.findViewById<RelativeLayout>(R.id.rl_layout).setOnClickListener { v -> dismissPickerDialog(dialog, v) }
        dialog.setContentView(
            contentView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        dialog.show()
        val params = dialog.window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = params
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(0))
            setDimAmount(0.7f)
            // The decor view's own background and padding are cleared so the MATCH_PARENT content
            // really spans the full screen width.
            decorView.setBackgroundDrawable(ColorDrawable(0))
            decorView.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * 设置微信号与亲密度对话框
     */
    fun showBeforeSetupDialog(
        activity: BaseActivity,
        oldWechat: String,
        oldKey: String,
        wechat: String,
        qrcode: String,
        key: String,
        heart: String,
        wechatType: Int,
        heartEnabled: Boolean,
        ranks: ArrayList<String>,
        uploadQrCode: (ImageView) -> Unit,
        setWechatCallback: (String, String, Int) -> Unit,
        setCloseCallback: (String) -> Unit
    ): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        val dialog = builder.create()
        dialog.setCancelable(true)
        val contentView = View.inflate(activity, R.layout.dialog_before_setup, null)
        // Mutable holder so the heart-setting click can read and change the enabled state after
        // this method returns.
        val heartState = Ref.BooleanRef()
        heartState.element = heartEnabled
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { v -> dismissBeforeSetupDialog(dialog, v) }
        val tvNothing = contentView.findViewById<TextView>(R.id.tv_nothing)
        val tvTitleToday = contentView.findViewById<TextView>(R.id.tv_title_today)
        val llInfo = contentView.findViewById<LinearLayout>(R.id.ll_info)
        // 没有审核通过的微信号时只显示空提示
        if (oldWechat == "") {
            tvNothing.visibility = View.VISIBLE
            tvTitleToday.visibility = View.GONE
            llInfo.visibility = View.GONE
        } else {
            tvNothing.visibility = View.GONE
            tvTitleToday.visibility = View.VISIBLE
            llInfo.visibility = View.VISIBLE
        }
        val tvWechat = contentView.findViewById<TextView>(R.id.tv_wechat)
        val tvKey = contentView.findViewById<TextView>(R.id.tv_key)
        val tvHeart = contentView.findViewById<TextView>(R.id.tv_heart)
        tvWechat.text = "审核通过的微信号：$oldWechat"
        tvKey.text = "钥匙数量：$oldKey"
        tvHeart.text = "亲密度：$heart"
        // tvWechat and tvKey are handed to the listener so it can update them in place.
        contentView.findViewById<Button>(R.id.btn_wechat).setOnClickListener(
            WechatClickListener(activity, wechat, qrcode, key, wechatType, uploadQrCode, tvWechat, tvKey, setWechatCallback)
        )
        contentView.findViewById<Button>(R.id.btn_heart).setOnClickListener { v ->
            onHeartSettingClick(wechat, heartState, activity, heart, ranks, tvHeart, setCloseCallback, v)
        }
        dialog.setView(contentView, 0, 0, 0, 0)
        dialog.show()
        val win = dialog.window
        if (win != null) {
            win.setBackgroundDrawable(ColorDrawable(0))
            win.setDimAmount(0.7f)
            // Shown as a full-width panel anchored to the bottom of the screen.
            win.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            val params = win.attributes
            if (params != null) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT
            }
            win.attributes = params
        }
        return dialog
    }

    /**
     * 隐私协议政策
     */
    fun showPrivacyAgreementDialog(
        activity: BaseActivity, onAgreeListener: () -> Unit, onRefuseListener: () -> Unit
    ): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        val dialog = builder.create()
        // Back and outside taps cannot dismiss; the dialog closes only through agree or refuse.
        dialog.setCancelable(false)
        val contentView = View.inflate(activity, R.layout.dialog_service_privacy_agreement, null)
        val tvAgreement: TextView = contentView.findViewById(R.id.tv_agreement) as TextView
        // Without this movement method, spans set on this text do not react to taps.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()

        // 设置协议内容
        val content = "查看《服务协议》与《隐私政策》"
        val spannableString = SpannableStringBuilder()
        spannableString.append(content)
        // Offsets index into content: 2 until 8 is "《服务协议》" and 9 until 15 is "《隐私政策》" (end
        // exclusive). Any change to the text must move these numbers too.
        spannableString.setSpan(
            UserServiceSpan(activity), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    activity.resources,
                    R.color.color_theme_major, null
                )
            ), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            PrivacyPolicySpan(activity), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    activity.resources,
                    R.color.color_theme_major, null
                )
            ), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvAgreement.text = spannableString

        contentView.findViewById<TextView>(R.id.btn_agree).setOnClickListener { v -> onAgreeClick(onAgreeListener, dialog, v) }
        contentView.findViewById<TextView>(R.id.tv_refuse).setOnClickListener { v -> onRefuseClick(onRefuseListener, dialog, v) }

        dialog.setView(contentView, 0, 0, 0, 0)
        dialog.show()
        val win = dialog.window
        if (win != null) {
            win.setBackgroundDrawable(ColorDrawable(0))
            win.setDimAmount(0.7f)
            val params = win.attributes
            if (params != null) {
                params.width = ViewUtils.dp2px(activity, 300)
            }
            win.attributes = params
        }
        return dialog
    }

    fun showCloseLimitDialog(activity: BaseActivity, closeLimit: String): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        val dialog = builder.create()
        dialog.setCancelable(true)
        val contentView = View.inflate(activity, R.layout.dialog_close_limit, null)
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { v -> dismissWechatDialog(dialog, v) }
        val tvContent = contentView.findViewById<TextView>(R.id.tv_content)
        val content = "对方设置${closeLimit}亲密度可查看\n请先提升亲密度至对方要求"
        val spannableString = SpannableStringBuilder()
        spannableString.append(content)
        // closeLimit starts at index 4, after "对方设置". The end, closeLimit.length + 7, also covers
        // the three characters "亲密度". For closeLimit "50" the span is 4 until 9.
        spannableString.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    activity.resources,
                    R.color.color_theme_major, null
                )
            ), 4, closeLimit.length + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvContent.text = spannableString
        dialog.setView(contentView, 0, 0, 0, 0)
        dialog.show()
        val win = dialog.window
        if (win != null) {
            win.setBackgroundDrawable(ColorDrawable(0))
            win.setDimAmount(0.7f)
            win.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            val params = win.attributes
            if (params != null) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT
            }
            win.attributes = params
        }
        return dialog
    }

    /**
     * 显示活体认证对话框
     */
    fun showLivingCertifyDialog(activity: BaseActivity): Unit? {
        val builder = AlertDialog.Builder(activity)
        val dialog = builder.create()
        dialog.setCancelable(false)
        val contentView = View.inflate(activity, R.layout.dialog_living_certify, null)
        // The close icon is the only way out besides certifying, since the dialog is not
        // cancelable.
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { v -> cancelDialogClick(dialog, v) }
        contentView.findViewById<Button>(R.id.btn_certify).setOnClickListener { v -> onCertifyClick(dialog, activity, v) }
        dialog.setView(contentView, 0, 0, 0, 0)
        dialog.show()
        val win = dialog.window
        return win?.run {
            setBackgroundDrawable(ColorDrawable(0))
            setDimAmount(0.7f)
            val params = attributes
            params?.apply {
                width = ViewUtils.dp2px(activity, 300)
            }
            attributes = params
        }
    }

    /**
     * 验证支付宝账号对话框
     */
    fun showAlipayAccountDialog(
        activity: BaseActivity,
        title: String,
        realName: String,
        idCard: String,
        lastAlipayNum: String,
        callback: (String, AlertDialog) -> Unit
    ): Unit? {
        val builder = AlertDialog.Builder(activity)
        val dialog = builder.create()
        dialog.setCancelable(false)
        val contentView = View.inflate(activity, R.layout.dialog_check_alipay_account, null)
        val text = contentView.findViewById<EditText>(R.id.et_account)
        text.setText(lastAlipayNum)
        // 已经保存了支付宝账号
        if (lastAlipayNum.isNotEmpty()) {
            text.isEnabled = false
            text.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_minor, null))
        }
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { v -> dismissCancelDialog(dialog, v) }
        contentView.findViewById<TextView>(R.id.tl_title).text = title
        contentView.findViewById<TextView>(R.id.tv_name).text = "姓名：$realName"
        contentView.findViewById<TextView>(R.id.tv_id_card).text = "身份证号：$idCard"
        // The EditText is read when the button is clicked, not now, and the callback gets the
        // dialog so it decides when to close it.
        contentView.findViewById<Button>(R.id.btn_next).setOnClickListener { v -> onAlipayConfirm(text, callback, dialog, v) }
        dialog.setView(contentView, 0, 0, 0, 0)
        dialog.show()
        val win = dialog.window
        // Returns null when there is no window. No width is set here, so the default dialog width
        // applies.
        return win?.run {
            setBackgroundDrawable(ColorDrawable(0))
            setDimAmount(0.7f)
        }
    }

    /**
     * 关闭loading Dialog.
     */
    fun dismissLoadingDialog() {
        // dismiss() can throw when the dialog's window is already gone with its activity; the
        // exception is printed rather than passed to the caller.
        try {
            if (mCurrentDialog == null) {
                return
            }
            if (mCurrentDialog!!.isShowing) {
                mCurrentDialog!!.dismiss()
            }
            // The field is cleared even when the dialog was no longer showing, for example after
            // the user cancelled it, so the next call builds a fresh one.
            mCurrentDialog = null
        } catch(e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * 显示加载Dialog
     */
    fun showLoadingDialog(context: Context, content: String, cancelable: Boolean) {
        try {
            //如果已经弹出对话框了，修改提示语
            if (mCurrentDialog != null && mCurrentDialog!!.isShowing) {
                val tvContent = mCurrentDialog!!.findViewById<TextView>(R.id.tv_content)
                tvContent?.text = content
                return
            }
            val builder = AlertDialog.Builder(context)
            val dialog = builder.create()
            dialog.setCancelable(cancelable)
            val contentView = View.inflate(context, R.layout.dialog_loading, null)
            contentView.findViewById<TextView>(R.id.tv_content).text = content
            // Unlike the other dialogs, no zero spacing is passed here, so AlertDialog's default
            // padding around the view is kept.
            dialog.setView(contentView)
            dialog.show()
            val win = dialog.window
            win?.apply {
                setBackgroundDrawable(ColorDrawable(0))
                setDimAmount(0.7f)
                val params = attributes
                params?.apply {
                    width = ViewUtils.dp2px(context, 200)
                }
                attributes = params
            }
            // The dialog is recorded only after show() returns, so if show() throws, the field
            // stays unchanged.
            mCurrentDialog = dialog
        } catch(e: Exception){
            e.printStackTrace()
        }
    }
}
