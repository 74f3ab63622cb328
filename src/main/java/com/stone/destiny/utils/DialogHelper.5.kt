package com.stone.destiny.utils

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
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
import api.subscribeObserverWithActivity
import app.support.GroupClickListener
import app.support.LinearClickListener
import app.support.PreferencesStore
import app.support.RxTimers
import app.toast.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.LoginActivity
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.network.ApiClient
import kotlin.jvm.internal.Ref
import tang.hlcc.chuchu.R
import java.util.concurrent.TimeUnit

/**
 * A single shared slot for the pending message snackbar; it is cleared when that snackbar is
 * tapped.
 */
object DialogHelper {
    private var messageSnackbar: Snackbar? = null

    private fun setupOptionLayouts(
        beautyLayout: LinearLayout,
        reshapeLayout: LinearLayout,
        blusherLayout: LinearLayout,
        filterLayout: LinearLayout,
        listener: View.OnClickListener,
        context: Context
    ) {
        // Option items start at child index 1
        for (index in 1 until beautyLayout.childCount) {
            // A beauty item is highlighted when its stored amount, keyed by its tag, is above 0.
            var selected = false
            val group = beautyLayout.getChildAt(index) as ViewGroup
            group.setOnClickListener(listener)
            if (PreferencesStore.getInt2(
                    group.tag.toString(),
                    0,
                    PreferencesStore.prefsName() + "beauty"
                ) > 0
            ) {
                selected = true
            }
            // The default amount is 0, so an item with no stored value is never highlighted.
            resetItemState(context, group, selected)
        }
        for (index in 1 until reshapeLayout.childCount) {
            val group = reshapeLayout.getChildAt(index) as ViewGroup
            group.setOnClickListener(listener)
            // The standard reshape value defaults to 50, all others to 0
            resetItemState(
                context, group, PreferencesStore.getInt2(
                    group.tag.toString(),
                    0,
                    PreferencesStore.prefsName() + "reshape"
                ) != if (group.tag.toString().startsWith("reshape_standard")) 50 else 0
            )
        }
        for (index in 1 until blusherLayout.childCount) {
            val group = blusherLayout.getChildAt(index) as ViewGroup
            group.setOnClickListener(listener)
            val tag = group.tag
            // Only the blusher whose tag matches current_blusher can be highlighted, and only
            // while its amount is above 0. This keeps at most one item marked.
            resetItemState(
                context, group,
                tag == PreferencesStore.getString2(
                    "current_blusher",
                    "",
                    PreferencesStore.prefsName()
                )
                    && PreferencesStore.getInt2(
                    group.tag.toString(),
                    0,
                    PreferencesStore.prefsName() + "blusher"
                ) > 0
            )
        }
        for (index in 1 until filterLayout.childCount) {
            val group = filterLayout.getChildAt(index) as ViewGroup
            group.setOnClickListener(listener)
            val tag = group.tag
            // This follows the same rule as blusher: an item is highlighted only if it is the
            // current filter and its stored amount is above 0.
            resetItemState(
                context, group,
                tag == PreferencesStore.getString2(
                    "current_filter",
                    "",
                    PreferencesStore.prefsName()
                )
                    && PreferencesStore.getInt2(
                    group.tag.toString(),
                    0,
                    PreferencesStore.prefsName() + "filter"
                ) > 0
            )
        }
    }

    /**
     * The callback runs before cancel(), so it always runs ahead of the dialog's cancel and
     * dismiss listeners.
     */
    private fun onCancelWithCallback(callback: (() -> Unit)?, dialog: AlertDialog, view: View) {
        if (callback != null) {
            callback.invoke()
        }
        dialog.cancel()
    }

    private fun onDismissClick(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun refreshModelSelection(
        context: Context,
        nothingLayout: LinearLayout,
        nativeLayout: LinearLayout,
        classicLayout: LinearLayout,
        femaleLayout: LinearLayout,
        maleLayout: LinearLayout
    ) {
        // Every option is reset first, so at most one stays highlighted after the switch below.
        clearSelectedItem(context, nothingLayout, false)
        clearSelectedItem(context, nativeLayout, false)
        clearSelectedItem(context, classicLayout, false)
        clearSelectedItem(context, femaleLayout, false)
        clearSelectedItem(context, maleLayout, false)
        resetItemState(context, nothingLayout, false)
        resetItemState(context, nativeLayout, false)
        resetItemState(context, classicLayout, false)
        resetItemState(context, femaleLayout, false)
        resetItemState(context, maleLayout, false)
        // An empty or unrecognised current_model leaves all five options unselected.
        when (PreferencesStore.getString2(
            "current_model",
            "",
            PreferencesStore.prefsName()
        )) {
            "system_male" -> {
                clearSelectedItem(context, maleLayout, true)
                resetItemState(context, maleLayout, true)
            }
            "system_nothing" -> {
                clearSelectedItem(context, nothingLayout, true)
                resetItemState(context, nothingLayout, true)
            }
            "system_classic" -> {
                clearSelectedItem(context, classicLayout, true)
                resetItemState(context, classicLayout, true)
            }
            "system_female" -> {
                clearSelectedItem(context, femaleLayout, true)
                resetItemState(context, femaleLayout, true)
            }
            "system_native" -> {
                clearSelectedItem(context, nativeLayout, true)
                resetItemState(context, nativeLayout, true)
            }
            else -> {
            }
        }
    }

    private fun onLogoutClick(activity: BaseActivity, dialog: AlertDialog, view: View) {
        // The token is cleared before the login state changes and the login screen opens, so
        // nothing started from here still holds the old token.
        PreferencesStore.putString("http_token", "")
        UserManager.applyLoginState(false, activity)
        dialog.dismiss()
        LoginActivity.start(activity, true)
    }

    private fun onConversationConfirmClick(activity: BaseActivity, conversationValue: Ref.ObjectRef<String>, tvConversation1: TextView, tvConversation2: TextView, tvConversation3: TextView, tvConversation4: TextView, tvConversation5: TextView, appearanceValue: Ref.ObjectRef<String>, userId: String, channelName: String, dialog: AlertDialog, clicked: View) {
        // highlightSelected receives the previous selection, so it runs before the element is
        // overwritten.
        highlightSelected(activity, conversationValue.element, clicked, tvConversation1, tvConversation2, tvConversation3, tvConversation4, tvConversation5)
        conversationValue.element = clicked.tag.toString()
        // Grades are submitted only once both a conversation and an appearance grade are chosen.
        // Until then the dialog stays open.
        if (appearanceValue.element.isEmpty()) {
            return
        }
        submitProfileGrades(activity, userId, channelName, conversationValue.element, appearanceValue.element)
        dialog.dismiss()
    }

    private fun onStartCallClick(activity: BaseActivity, userInfo: NimUserInfo, channelName: String, token: String, onDismissCallback: () -> Unit, view: View) {
        // If the camera or audio permission is missing, it is requested with code 10 and the call
        // is not started. The user has to tap again after granting it.
        if (!PermissionHelper.checkAndRequestPermissions(activity, 10, "接听缘分匹配通话需要取得录音、摄像头权限才能进行", "android.permission.CAMERA", "android.permission.RECORD_AUDIO")) {
            ToastUtils.showShortToast("缺少权限，无法直接接听通话")
            return
        }
        CallActivity.startCall(
            activity,
            userInfo,
            CallActivity.CallType.VIDEO,
            channelName,
            CallActivity.CallSource.MATCH,
            true,
            token
        )
        // The match snackbar is dismissed only after the call activity has been started.
        dismissMatchingSnackbar()
        onDismissCallback.invoke()
    }

    private fun onClearTextClick(text: EditText, view: View) {
        text.setText("")
    }

    private fun onAppearanceConfirmClick(activity: BaseActivity, appearanceValue: Ref.ObjectRef<String>, tvAppearance1: TextView, tvAppearance2: TextView, tvAppearance3: TextView, tvAppearance4: TextView, tvAppearance5: TextView, conversationValue: Ref.ObjectRef<String>, userId: String, channelName: String, dialog: AlertDialog, clicked: View) {
        // This mirrors onConversationConfirmClick, with the roles of the two grades swapped.
        highlightSelected(activity, appearanceValue.element, clicked, tvAppearance1, tvAppearance2, tvAppearance3, tvAppearance4, tvAppearance5)
        appearanceValue.element = clicked.tag.toString()
        if (conversationValue.element.isEmpty()) {
            return
        }
        submitProfileGrades(activity, userId, channelName, conversationValue.element, appearanceValue.element)
        dialog.dismiss()
    }

    private fun onOverlayPermissionClick(activity: BaseActivity, view: View) {
        activity.startActivity(Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"))
    }

    private fun onSendCodeClick(activity: BaseActivity, text: EditText, btnCode: Button, view: View) {
        sendSmsCode(activity, text.text.toString(), btnCode)
    }

    private fun resetItemState(context: Context, group: ViewGroup, selected: Boolean) {
        // Each option group must hold a TextView at child index 1, or this cast throws.
        val childAt = group.getChildAt(1)
        (childAt as TextView).setTextColor(
            ResourcesCompat.getColor(
                context.resources,
                if (selected) R.color.color_beauty else android.R.color.white,
                null
            )
        )
    }

    private fun onSaveClick(activity: BaseActivity, dialog: AlertDialog, text: EditText, text1: EditText, callback: ((View) -> Unit)?, view: View) {
        bindPhoneNumber(activity, dialog, text.text.toString(), text1.text.toString(), callback)
    }

    private fun submitWeChatInfo(activity: BaseActivity, dialog: AlertDialog, weChat: String, weChatUrl: String, keyCount: String, setCallback: (String, String, Int) -> Unit) {
        // The loading dialog is shown before the request is built.
        showLoadingDialog(activity, "提交中...")
        val apiService = ApiClient.getApiService(activity)
        if (apiService != null) {
            val body = JsonObject()
            body.addProperty("weChat", weChat)
            body.addProperty("weChatUrl", weChatUrl)
            // The key count is sent as its string form, as taken from the selected option.
            body.addProperty("keyCount", keyCount)
            val request = apiService.setWeChat(body)
            if (request != null) {
                subscribeObserverWithActivity(request, activity, SubmitReviewCallback(activity, setCallback, weChat, weChatUrl, keyCount, dialog))
            }
        }
    }

    private fun onCallbackDismissClick(callback: ((View) -> Unit)?, dialog: AlertDialog, view: View) {
        if (callback != null) {
            callback.invoke(view)
        }
        dialog.dismiss()
    }

    private fun onSnackBarClick(snackBar: Snackbar, activity: BaseActivity, userInfo: NimUserInfo, view: View) {
        // There is a 100 ms delay before both snackbars are dismissed and the chat opens.
        RxTimers.startCountdown(100L, unit = TimeUnit.MILLISECONDS) {
            snackBar.dismiss()
            val pending = messageSnackbar
            if (pending != null) {
                pending.dismiss()
            }
            // The reference is cleared so the dismissed snackbar is not held or dismissed again.
            messageSnackbar = null
            TextChatActivity.startChatFromContext(activity, userInfo)
        }
    }

    private fun createWeChatDialog(
        activity: BaseActivity,
        weChat: String,
        qrCodeUrl: String,
        count: Int,
        auditState: Int,
        uploadQrCode: ((ImageView) -> Unit)?,
        setCallback: (String, String, Int) -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(true)
        val view = View.inflate(activity, R.layout.dialog_set_wechat, null)
        val rlLayout = view.findViewById<RelativeLayout>(R.id.rl_layout)
        // The outer layout fills the window, so a tap outside the card dismisses the dialog.
        rlLayout.setOnClickListener { v -> dismissDialogOnClick(dialog, v) }
        val rlDialog = view.findViewById<RelativeLayout>(R.id.rl_dialog)
        // The card consumes its own taps, so they do not fall through to the outer layout's
        // dismiss handler.
        rlDialog.setOnClickListener { v -> onNoopClick(v) }
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener { v -> closeDialogOnClick(dialog, v) }
        val tvLast = view.findViewById<TextView>(R.id.tv_last)
        val llTip = view.findViewById<LinearLayout>(R.id.ll_tip)
        val llSetWechat = view.findViewById<LinearLayout>(R.id.ll_set_wechat)
        val etWechat = view.findViewById<EditText>(R.id.et_wechat)
        val ivAddQrCode = view.findViewById<ImageView>(R.id.iv_add_qr_code)
        val llSubmit = view.findViewById<LinearLayout>(R.id.ll_submit)
        val tvCount1 = view.findViewById<TextView>(R.id.tv_count_1)
        val tvCount5 = view.findViewById<TextView>(R.id.tv_count_5)
        val tvCount10 = view.findViewById<TextView>(R.id.tv_count_10)
        val tvCount15 = view.findViewById<TextView>(R.id.tv_count_15)
        val tvCount20 = view.findViewById<TextView>(R.id.tv_count_20)
        val tvCount30 = view.findViewById<TextView>(R.id.tv_count_30)
        // This is shared with GroupClickListener, which updates it when a count option is tapped.
        // The starting value "1" matches the tv_count_1 option.
        val keyCount = Ref.ObjectRef<String>()
        keyCount.element = "1"
        val llChangeWechat = view.findViewById<LinearLayout>(R.id.ll_change_wechat)
        val tvWechat = view.findViewById<TextView>(R.id.tv_wechat)
        tvWechat.text = weChat
        val ivShowQrCode = view.findViewById<ImageView>(R.id.iv_show_qr_code)
        val btnChangeWechat = view.findViewById<Button>(R.id.btn_change_wechat)
        Glide.with(activity).load(qrCodeUrl).override(ivShowQrCode.width, ivShowQrCode.height).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivShowQrCode)
        // Audit state 2 means failed and 1 means passed. Any other value, including 0, shows the
        // in-progress icon.
        view.findViewById<ImageView>(R.id.iv_audit_state).setImageResource(when (auditState) {
            2 -> R.mipmap.icn_audit_failed
            1 -> R.mipmap.icn_audit_success
            else -> R.mipmap.icn_audit_doing
        })
        val tvCount = view.findViewById<TextView>(R.id.tv_count)
        tvCount.text = count.toString()
        // With no WeChat set, the tip step is shown first; otherwise the current WeChat is shown.
        if (weChat == "") {
            llTip.visibility = View.VISIBLE
        } else {
            llChangeWechat.visibility = View.VISIBLE
        }
        // Changing the WeChat is offered only once the audit state is not 0.
        if (auditState == 0) {
            btnChangeWechat.visibility = View.GONE
        } else {
            btnChangeWechat.visibility = View.VISIBLE
        }
        val lastClickListener = LinearClickListener(llTip, tvLast, llChangeWechat, llSetWechat, weChat, llSubmit)
        tvLast.setOnClickListener(lastClickListener)
        val btnTip = view.findViewById<Button>(R.id.btn_tip)
        btnTip.setOnClickListener { v -> showNextStep(llTip, tvLast, llSetWechat, v) }
        ivAddQrCode.setOnClickListener { v -> onUploadQrCodeClick(uploadQrCode, ivAddQrCode, v) }
        // One listener handles all key count options
        val countClickListener = GroupClickListener(tvCount1, activity, tvCount5, tvCount10, tvCount15, tvCount20, tvCount30, keyCount)
        tvCount1.setOnClickListener(countClickListener)
        tvCount5.setOnClickListener(countClickListener)
        tvCount10.setOnClickListener(countClickListener)
        tvCount15.setOnClickListener(countClickListener)
        tvCount20.setOnClickListener(countClickListener)
        tvCount30.setOnClickListener(countClickListener)
        btnChangeWechat.setOnClickListener { v -> showPrevStep(llChangeWechat, tvLast, llTip, v) }
        val btnSetWechat = view.findViewById<Button>(R.id.btn_set_wechat)
        btnSetWechat.setOnClickListener { v -> validateWechatStep(etWechat, ivAddQrCode, llSetWechat, llSubmit, v) }
        val btnSubmit = view.findViewById<Button>(R.id.btn_submit)
        // Submission reads etWechat, the QR image and keyCount at tap time, not at build time.
        btnSubmit.setOnClickListener { v -> confirmPasswordSet(activity, dialog, etWechat, ivAddQrCode, keyCount, setCallback, v) }
        dialog.setView(view, 0, 0, 0, 0)
        dialog.show()
        val window = dialog.window
        if (window != null) {
            // The window background is made transparent so only the layout's own background shows,
            // behind a 0.7 dim.
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setDimAmount(0.7f)
            val attributes: WindowManager.LayoutParams? = window.attributes
            if (attributes == null) {
                null
            } else {
                // -1 is MATCH_PARENT, making the window fill the screen so the outer layout can
                // catch taps around the card.
                attributes.width = -1
                attributes.height = -1
            }
            // The attributes are written back after show(), on the dialog's live window.
            window.attributes = attributes
        }
        return dialog
    }

    private fun onCancelDialogClick(dialog: AlertDialog, view: View) {
        // cancel() is used here rather than dismiss(), so any cancel listener on the dialog also
        // fires.
        dialog.cancel()
    }

    private fun onConfirmDismissClick(callback: ((View) -> Unit)?, dialog: AlertDialog, view: View) {
        if (callback != null) {
            callback.invoke(view)
        }
        dialog.dismiss()
    }
}
