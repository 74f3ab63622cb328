package com.stone.destiny.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.BaseActivity
import kotlin.jvm.internal.Ref
import app.support.RxTimers
import app.support.ViewUtils
import tang.hlcc.chuchu.R

object DialogHelper {

    /**
     * Each field keeps the latest snackbar of its kind, so later calls can dismiss or update it.
     */
    private var hintSnackbar: Snackbar? = null
    private var messageSnackbar: Snackbar? = null

    /**
     * 绑定手机
     */
    fun showBindPhoneDialog(activity: BaseActivity, hadPhone: Boolean, hadLogin: Boolean, callback: (() -> Unit)? = null, smsPermissionCallback: ((String?) -> Unit)? = null): Unit? {
        val alertDialog = AlertDialog.Builder(activity).create()
        // The dialog cannot be cancelled. The only exits are iv_reset or btn_logout, and the
        // checks below leave exactly one of them visible: iv_reset when logged in, btn_logout when
        // not.
        alertDialog.setCancelable(false)
        @SuppressLint("InflateParams") val contentView = View.inflate(activity, R.layout.dialog_bind_phone, null)
        contentView.findViewById<ImageView>(R.id.iv_reset).apply {
            setOnClickListener {
                onCancelWithCallback(callback, alertDialog, it)
            }
        }.let {
            if (hadLogin) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
        contentView.findViewById<Button>(R.id.btn_logout).apply {
            setOnClickListener {
                onLogoutClick(activity, alertDialog, it)
            }
        }.let {
            if (hadLogin) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }

        // The tip shows only when the account already has a phone.
        contentView.findViewById<TextView>(R.id.tv_tip).visibility = if (hadPhone) View.VISIBLE else View.GONE
        val phoneET = contentView.findViewById<EditText>(R.id.et_phone)
        val imgClear = contentView.findViewById<ImageView>(R.id.iv_clear)
        phoneET.addTextChangedListener(ClearIconWatcher(imgClear))
        imgClear.setOnClickListener {
            onClearTextClick(phoneET, it)
        }
        val smsCodeET = contentView.findViewById<EditText>(R.id.et_code)
        contentView.findViewById<Button>(R.id.btn_code).apply {
            setOnClickListener {
                onSendCodeClick(activity, phoneET, this, it)
            }
        }
        contentView.findViewById<Button>(R.id.btn_bind).apply {
            setOnClickListener {
                onSaveClick(activity, alertDialog, phoneET, smsCodeET, smsPermissionCallback, it)
            }
        }
        // Zero spacing lets the layout fill the window, and the transparent background below lets
        // the layout's own shape show.
        alertDialog.setView(contentView, 0, 0, 0, 0)
        alertDialog.show()
        // The window is changed after show(), so the dialog's own window setup has already run.
        // The return is Unit, or null when there is no window. The width of 300 is given in dp and
        // converted to pixels.
        return alertDialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            attributes = attributes?.also { attr ->
                attr.width = ViewUtils.dp2px(activity, 300)
            }
        }
    }

    /**
     * 用户评价
     */
    fun showEvaluateDialog(activity: BaseActivity, userId: String, channelName: String): AlertDialog {
        val alertDialog = AlertDialog.Builder(activity).create()
        alertDialog.setCancelable(true)
        @SuppressLint("InflateParams") val contentView = View.inflate(activity, R.layout.dialog_evaluate, null)
        contentView.findViewById<ImageView>(R.id.iv_close).apply {
            setOnClickListener {
                onDismissClick(alertDialog, it)
            }
        }
        // These shared holders let each category's click handler read the other category's current
        // choice. Both are set to empty before any handler can run.
        val conversationHandler = Ref.ObjectRef<String>()
        conversationHandler.element = ""
        val appearanceHandler = Ref.ObjectRef<String>()
        appearanceHandler.element = ""
        val conversationTV1 = contentView.findViewById<TextView>(R.id.tv_conversation_1)
        val conversationTV2 = contentView.findViewById<TextView>(R.id.tv_conversation_2)
        val conversationTV3 = contentView.findViewById<TextView>(R.id.tv_conversation_3)
        val conversationTV4 = contentView.findViewById<TextView>(R.id.tv_conversation_4)
        val conversationTV5 = contentView.findViewById<TextView>(R.id.tv_conversation_5)
        conversationTV1.apply {
            setOnClickListener {
                // All five views share one handler, and the clicked view passed as it tells them
                // apart.
                onConversationConfirmClick(activity, conversationHandler, conversationTV1, conversationTV2, conversationTV3, conversationTV4, conversationTV5, appearanceHandler, userId, channelName, alertDialog, it)
            }
        }
        conversationTV2.apply {
            setOnClickListener {
                onConversationConfirmClick(activity, conversationHandler, conversationTV1, conversationTV2, conversationTV3, conversationTV4, conversationTV5, appearanceHandler, userId, channelName, alertDialog, it)
            }
        }
        conversationTV3.apply {
            setOnClickListener {
                onConversationConfirmClick(activity, conversationHandler, conversationTV1, conversationTV2, conversationTV3, conversationTV4, conversationTV5, appearanceHandler, userId, channelName, alertDialog, it)
            }
        }
        conversationTV4.apply {
            setOnClickListener {
                onConversationConfirmClick(activity, conversationHandler, conversationTV1, conversationTV2, conversationTV3, conversationTV4, conversationTV5, appearanceHandler, userId, channelName, alertDialog, it)
            }
        }
        conversationTV5.apply {
            setOnClickListener {
                onConversationConfirmClick(activity, conversationHandler, conversationTV1, conversationTV2, conversationTV3, conversationTV4, conversationTV5, appearanceHandler, userId, channelName, alertDialog, it)
            }
        }

        val appearanceTV1 = contentView.findViewById<TextView>(R.id.tv_appearance_1)
        val appearanceTV2 = contentView.findViewById<TextView>(R.id.tv_appearance_2)
        val appearanceTV3 = contentView.findViewById<TextView>(R.id.tv_appearance_3)
        val appearanceTV4 = contentView.findViewById<TextView>(R.id.tv_appearance_4)
        val appearanceTV5 = contentView.findViewById<TextView>(R.id.tv_appearance_5)
        appearanceTV1.apply {
            setOnClickListener {
                onAppearanceConfirmClick(activity, appearanceHandler, appearanceTV1, appearanceTV2, appearanceTV3, appearanceTV4, appearanceTV5, conversationHandler, userId, channelName, alertDialog, it)
            }
        }
        appearanceTV2.apply {
            setOnClickListener {
                onAppearanceConfirmClick(activity, appearanceHandler, appearanceTV1, appearanceTV2, appearanceTV3, appearanceTV4, appearanceTV5, conversationHandler, userId, channelName, alertDialog, it)
            }
        }
        appearanceTV3.apply {
            setOnClickListener {
                onAppearanceConfirmClick(activity, appearanceHandler, appearanceTV1, appearanceTV2, appearanceTV3, appearanceTV4, appearanceTV5, conversationHandler, userId, channelName, alertDialog, it)
            }
        }
        appearanceTV4.apply {
            setOnClickListener {
                onAppearanceConfirmClick(activity, appearanceHandler, appearanceTV1, appearanceTV2, appearanceTV3, appearanceTV4, appearanceTV5, conversationHandler, userId, channelName, alertDialog, it)
            }
        }
        appearanceTV5.apply {
            setOnClickListener {
                onAppearanceConfirmClick(activity, appearanceHandler, appearanceTV1, appearanceTV2, appearanceTV3, appearanceTV4, appearanceTV5, conversationHandler, userId, channelName, alertDialog, it)
            }
        }
        // The 160dp bottom spacing pushes the centred content upward.
        alertDialog.setView(contentView, 0, 0, 0, ViewUtils.dp2px(activity, 160))
        alertDialog.show()
        alertDialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            setGravity(Gravity.CENTER)
        }
        return alertDialog
    }

    /**
     * 显示匹配到的用户的提示
     */
    fun showMatchingSnackbar(activity: BaseActivity, userInfo: NimUserInfo, channelName: String, token: String, onDismissCallback: () -> Unit) {
        // The empty text and transparent, unpadded view leave only the inflated layout visible
        // inside the snackbar.
        val snackbar = Snackbar.make(activity.window.decorView, "", Snackbar.LENGTH_INDEFINITE)
        snackbar.view.setPadding(0, 0, 0, 0)
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        // This cast relies on the snackbar view having FrameLayout.LayoutParams under decorView.
        // Any other params type throws ClassCastException here.
        snackbar.view.layoutParams = (snackbar.view.layoutParams as FrameLayout.LayoutParams).also {
            it.width = FrameLayout.LayoutParams.WRAP_CONTENT
            it.height = FrameLayout.LayoutParams.WRAP_CONTENT
            it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        (snackbar.view as Snackbar.SnackbarLayout).run {
            val contentView = LayoutInflater.from(snackbar.view.context).inflate(R.layout.window_matching_message_single, null)
            val avatarIV = contentView.findViewById<ImageView>(R.id.iv_avatar)
            val isMale = userInfo.genderEnum == GenderEnum.MALE
            val avatarRes = if (isMale) R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female
            // The placeholder picks the same gender image as the error drawable, written with the
            // opposite test.
            val replaceRes = if (!isMale) R.mipmap.icn_default_avatar_female else R.mipmap.icn_default_avatar_male
            // The avatar is loaded at 200x200 pixels, and only the transformed result is kept on
            // disk.
            Glide.with(activity)
                .load(userInfo.avatar)
                .override(200, 200)
                .error(avatarRes)
                .placeholder(replaceRes)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(avatarIV)

            contentView.findViewById<ImageView>(R.id.iv_accept).setOnClickListener {
                onStartCallClick(activity, userInfo, channelName, token, onDismissCallback, it)
            }
            contentView.findViewById<TextView>(R.id.tv_layout).setOnClickListener {
                onOverlayPermissionClick(activity, it)
            }
            addView(contentView)
        }
        snackbar.show()
        // The snackbar is LENGTH_INDEFINITE and never times out by itself. onDismissCallback is
        // handed to the countdown of 8 through ResetAndInvokeAction instead.
        RxTimers.countDown(8L, onFinish = ResetAndInvokeAction(onDismissCallback))
        hintSnackbar = snackbar
    }

    fun dismissMatchingSnackbar() {
        hintSnackbar?.let {
            // The reference is cleared only when the snackbar is still shown. Otherwise it stays
            // set until the next showMatchingSnackbar overwrites it.
            if (it.isShown) {
                it.dismiss()
                hintSnackbar = null
            }
        }
    }

    /**
     * 设置新兑换密码
     */
    fun showSetExchangePasswordDialog(activity: BaseActivity, isInit: Boolean, callback: (() -> Unit)? = null) {
        createPasswordDialog(activity, "设置新兑换密码", "请输入新密码，用于兑换验证", FirstPasswordHandler(activity, isInit, callback), ConfirmDialogCallback(isInit, activity, callback))
    }

    /**
     * 显示用户服务协议
     */
    fun showServiceAgreementDialog(activity: BaseActivity, positiveCallback: ((View) -> Unit)? = null, negativeCallback: ((View) -> Unit)? = null): AlertDialog {
        val alertDialog = AlertDialog.Builder(activity).create()
        alertDialog.setCancelable(false)
        val contentView = View.inflate(activity, R.layout.dialog_small_choose, null)
        val contentTV = contentView.findViewById<TextView>(R.id.tv_content).apply {
            movementMethod = LinkMovementMethod.getInstance()
        }
        val contentText = "服务协议签署\n\n尊敬的用户，感谢您选择用友薪福社。为了更高地为您提供服务，我们将获取您的部分个人信息，包含姓名、身份证号、银行卡号、身份证正反面照等；请您认真阅读《服务协议》、《平台服务协议》（尤其是字体加粗及/或下划线的内容），一旦点击确认或勾选即表示您同意协议约束，如您不点击确认，我们将无法为您提供服务。"
        val ssb = SpannableStringBuilder()
        ssb.append(contentText)

        // 《服务协议》
        val contentSpanStartIndex01 = 81
        // These are fixed character offsets into contentText, end exclusive: 81 to 87 covers six
        // characters, the length of 《服务协议》. Any edit to the text before or inside this title must
        // move both offsets.
        val contentSpanEndIndex01 = 87
        val span01 = AgreementLinkSpan(activity)
        // The click span and the colour span share one range so the tappable text is also the
        // coloured text. Taps only reach the span because LinkMovementMethod is set on contentTV.
        ssb.setSpan(span01, contentSpanStartIndex01, contentSpanEndIndex01, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(activity.resources, R.color.color_theme_major, null)), contentSpanStartIndex01, contentSpanEndIndex01, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 《平台服务协议》
        val contentSpanStartIndex02 = contentSpanEndIndex01 + 1
        // The second link starts at 88, one past the first end, which skips the single separator
        // character. It ends at 96, giving eight characters, the length of 《平台服务协议》.
        val contentSpanEndIndex02 = contentSpanEndIndex01 + 9
        val span02 = PlatformLinkSpan(activity)
        ssb.setSpan(span02, contentSpanStartIndex02, contentSpanEndIndex02, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(activity.resources, R.color.color_theme_major, null)), contentSpanStartIndex02, contentSpanEndIndex02, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        contentTV.text = ssb

        contentView.findViewById<TextView>(R.id.tv_confirm).apply {
            text = "同意"
            setOnClickListener {
                onCallbackDismissClick(positiveCallback, alertDialog, it)

            }
        }
        contentView.findViewById<TextView>(R.id.tv_cancel).apply {
            text = "取消"
            setOnClickListener {
                onConfirmDismissClick(negativeCallback, alertDialog, it)
            }
        }
        alertDialog.setView(contentView, 0, 0, 0, 0)
        alertDialog.show()
        alertDialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            attributes = attributes?.also { attr ->
                attr.width = ViewUtils.dp2px(activity, 300)
            }
        }
        return alertDialog
    }

    /**
     * Unlike dismissMatchingSnackbar, this dismisses without checking isShown.
     */
    fun dismissMessageSnackbar() {
        messageSnackbar?.let {
            it.dismiss()
            messageSnackbar = null
        }
    }

    /**
     * 显示消息提示
     */
    fun showMessageSnackbar(activity: BaseActivity, userInfo: NimUserInfo, content: String) {
        if (messageSnackbar != null) {
            val snackbarView = messageSnackbar?.view
            // The nickname view's tag holds the raw account. If the same sender sends again, only
            // the message text is replaced, so no second snackbar is stacked. Any other sender's
            // snackbar is dismissed first, so at most one stays tracked.
            if (snackbarView != null && snackbarView.findViewById<TextView>(R.id.tv_nickname).tag == userInfo.account) {
                snackbarView.findViewById<TextView>(R.id.tv_message).text = content
                return
            }
            messageSnackbar?.dismiss()
            messageSnackbar = null
        }
        val snackbar = Snackbar.make(activity.window.decorView, "", Snackbar.LENGTH_INDEFINITE)
        snackbar.view.setPadding(0, 0, 0, 0)
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        snackbar.view.layoutParams = (snackbar.view.layoutParams as FrameLayout.LayoutParams).also {
            it.gravity = Gravity.CENTER or Gravity.TOP
        }
        (snackbar.view as Snackbar.SnackbarLayout).run {
            val contentView = LayoutInflater.from(snackbar.view.context).inflate(R.layout.window_normal_message, null)
            // The snackbar sits at the top of decorView, so the top padding of the status bar
            // height keeps the content below the status bar.
            contentView.setPadding(0, ImmersionBar.getStatusBarHeight(activity), 0, 0)
            val isMale = userInfo.genderEnum == GenderEnum.MALE
            val avatarRes = if (isMale) R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female
            val avatarIV = contentView.findViewById<ImageView>(R.id.iv_avatar)
            Glide.with(contentView)
                .load(userInfo.avatar)
                .override(150, 150)
                .error(avatarRes)
                .placeholder(avatarRes)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(avatarIV)
            contentView.findViewById<TextView>(R.id.tv_nickname).apply {
                // The visible name swaps "customerService" for 客服, so the tag, not the text, is
                // what later calls compare against.
                text = userInfo.name.replace("customerService", "客服")
                tag = userInfo.account
            }
            contentView.findViewById<TextView>(R.id.tv_message).text = content
            contentView.findViewById<TextView>(R.id.tv_reply).setOnClickListener {
                onSnackBarClick(snackbar, activity, userInfo, it)
            }
            addView(contentView)
        }
        snackbar.show()
        messageSnackbar = snackbar
    }

    /**
     * 显示广播规则说明
     */
    fun showBroadcastRuleDialog(context: Context): Unit? {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setCancelable(false)
        val contentView = View.inflate(context, R.layout.dialog_broadcast_rule, null)
        contentView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            onCancelDialogClick(alertDialog, it)
        }
        // The rule text scrolls inside its TextView instead of growing the dialog.
        contentView.findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()
        alertDialog.setView(contentView, 0, 0, 0, 0)
        alertDialog.show()
        return alertDialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            attributes = attributes?.also { attr ->
                attr.width = ViewUtils.dp2px(context, 300)
            }
        }
    }

    /**
     * 显示消息操作菜单：全部已读、批量删除
     */
    fun showMessageOptionsDialog(context: Context, allReadCallback: () -> Unit, batchDeleteCallback: () -> Unit): AlertDialog {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setCancelable(true)
        val contentView = View.inflate(context, R.layout.dialog_message_options, null)
        contentView.findViewById<TextView>(R.id.tv_all_read).setOnClickListener {
            onAllReadClick(allReadCallback, alertDialog, it)
        }
        contentView.findViewById<TextView>(R.id.tv_batch_delete).setOnClickListener {
            onBatchDeleteClick(batchDeleteCallback, alertDialog, it)
        }
        // The 45dp top and 15dp right spacing, with END|TOP gravity, place the menu near the
        // top-right corner. The dim is lighter here, at 0.3, than in the other dialogs.
        alertDialog.setView(contentView, 0, ViewUtils.dp2px(context, 45), ViewUtils.dp2px(context, 15), 0)
        alertDialog.show()
        alertDialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.3f)
            setGravity(Gravity.END or Gravity.TOP)
        }
        return alertDialog
    }


}
