package com.stone.destiny.utils

import app.adapter.HeartGridAdapter
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.api.NetworkObserver
import api.subscribeObserverWithActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.certification.LivingCertifyActivity
import com.stone.destiny.network.ApiClient
import io.woong.wheelpicker.ValuePickerView
import kotlin.jvm.internal.Ref
import app.support.PreferencesStore
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

object DialogHelper {
    private var currentDialog: AlertDialog? = null
    private var snackbar: Snackbar? = null

    private fun verifyOriginalMobile(
        activity: BaseActivity,
        originalMobile: String,
        captcha: String,
        onVerified: (String) -> Unit
    ) {
        if (captcha.isEmpty()) {
            ToastUtils.showShortToast("请输入验证码")
            return
        }
        showLoadingDialog(activity, "校验中...")
        val apiClient = ApiClient.getApiService(activity)
        apiClient?.verifyOriginalMobile(JsonObject().apply {
            addProperty("originalMobileNumber", originalMobile)
            addProperty("verificationCode", captcha)
        })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onSuccess(data: JsonObject) {
                dismissLoadingDialog()
                // The caller receives the whole response object serialised as a JSON string.
                onVerified.invoke(data.toString())
            }
        })
    }

    private fun invokeOnDismiss(onDismissListener: () -> Unit, dialogInterface: DialogInterface) {
        onDismissListener.invoke()
    }

    private fun onConfirmClick(onClick: ((View) -> Unit)?, dialog: AlertDialog, view: View) {
        // The click handler runs before the dismiss. A null handler still closes the dialog.
        onClick?.invoke(view)
        dialog.dismiss()
    }

    private fun onPickerValueChanged(
        currentSelectPosition: Ref.IntRef,
        picker: ValuePickerView,
        value: Int
    ) {
        // The picker value is kept as a list index, and onPickerConfirm reads it back as one.
        currentSelectPosition.element = value
    }

    private fun requestVerificationCode(activity: BaseActivity, phone: String, button: Button) {
        if (phone.isEmpty()) {
            ToastUtils.showShortToast("请输入手机号")
            return
        }
        if (CheckUtils.isIllegalPhone(phone)) {
            ToastUtils.showShortToast("请输入合法手机号")
            return
        }
        showLoadingDialog(activity, "发送中...")
        val apiClient = ApiClient.getApiService(activity)
        apiClient?.sendVerificationCode(JsonObject().apply {
            addProperty("phone", phone)
        })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onSuccess(data: JsonObject) {
                dismissLoadingDialog()
                // The send button is disabled only after the code is sent. This method never
                // enables it again.
                button.isEnabled = false
            }
        })
    }

    private fun onCancelClick(onClick: ((View) -> Unit)?, dialog: AlertDialog, view: View) {
        onClick?.invoke(view)
        dialog.dismiss()
    }

    private fun <T> onPickerConfirm(
        onItemClickListener: (T) -> Unit,
        listData: ArrayList<T>,
        currentSelectPosition: Ref.IntRef,
        dialog: Dialog,
        view: View
    ) {
        // The stored position is used directly as an index, so an empty list or a position past
        // the end throws here instead of reporting a pick.
        onItemClickListener.invoke(listData[currentSelectPosition.element])
        dialog.dismiss()
    }

    private fun onCloseClick(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun onPickerCancel(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun onAgreeClick(onAgreeListener: () -> Unit, dialog: AlertDialog, it: View) {
        onAgreeListener.invoke()
        dialog.dismiss()
    }

    private fun onSetWechatClick(
        activity: BaseActivity,
        wechat: String,
        qrcode: String,
        key: String,
        mode: Int,
        uploadQrCode: (ImageView) -> Unit,
        wechatText: TextView,
        keyCountText: TextView,
        setWechatCallback: (String, String, Int) -> Unit,
        view: View
    ) {
        // key must be a decimal integer string; anything else makes toInt() throw
        // NumberFormatException before the dialog opens.
        showSetWechatDialog(activity, wechat, qrcode, key.toInt(), mode, uploadQrCode) { account, qrCode, keyCount ->
            wechatText.text = "审核通过的微信号：$account"
            keyCountText.text = "钥匙数量：$keyCount"
            setWechatCallback.invoke(account, qrCode, keyCount)
        }
    }

    private fun onDismissClick(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun onRefuseClick(onRefuseListener: () -> Unit, dialog: AlertDialog, it: View) {
        onRefuseListener.invoke()
        dialog.dismiss()
    }

    private fun onSetHeartClick(
        wechat: String,
        isCanEdit: Ref.BooleanRef,
        activity: BaseActivity,
        heart: String,
        ranks: ArrayList<String>,
        heartText: TextView,
        setCloseCallback: (String) -> Unit,
        view: View
    ) {
        // Both checks run before the dialog opens: no heart value can be set until a WeChat
        // account exists.
        if (wechat == "") {
            ToastUtils.showShortToast("请先设置微信号")
            return
        }
        if (!isCanEdit.element) {
            ToastUtils.showShortToast("每周仅可修改一次")
            return
        }
        showSetHeartDialog(activity, heart, ranks) {
            // The edit flag is cleared only after the server accepts the value, so a failed or
            // closed dialog keeps editing allowed. The shared ref also blocks later clicks while
            // this screen lives.
            isCanEdit.element = false
            heartText.text = "亲密度：$it"
            setCloseCallback.invoke(it)
        }
    }

    private fun bindPhoneNumber(
        activity: BaseActivity,
        dialog: AlertDialog,
        phone: String,
        captcha: String,
        callback: (String) -> Unit
    ) {
        if (phone.isEmpty()) {
            ToastUtils.showShortToast("请输入手机号")
            return
        } else if (captcha.isEmpty()) {
            ToastUtils.showShortToast("请输入验证码")
            return
        }
        showLoadingDialog(activity, "绑定中...")
        val apiClient = ApiClient.getApiService(activity)
        apiClient?.verifyWeChatCode(JsonObject().apply {
            addProperty("phone", phone)
            addProperty("verificationCode", captcha)
        })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onSuccess(data: JsonObject) {
                dismissLoadingDialog()
                // The callback receives the phone number the user typed, not anything from the
                // response. The dialog closes only on success, so the inputs stay available for a
                // retry.
                callback.invoke(phone)
                dialog.dismiss()
            }
        })
    }

    private fun onCertifyCancel(dialog: AlertDialog, view: View) {
        dialog.cancel()
    }

    private fun showSetHeartDialog(
        activity: BaseActivity,
        heart: String,
        ranks: ArrayList<String>,
        onHeartSaved: (String) -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(true)
        val view = View.inflate(activity, R.layout.dialog_set_heart, null)
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        val heartAdapter = HeartGridAdapter(activity)
        view.findViewById<RecyclerView>(R.id.rv_list).adapter = heartAdapter
        heartAdapter.setList(ranks)
        heartAdapter.setSelectedValue(heart)
        view.findViewById<Button>(R.id.btn_save).setOnClickListener {
            showLoadingDialog(activity, "保存中...")
            // The selection is read when Save is pressed, so the callback receives the value that
            // was sent even if the grid changes while the request runs.
            val closeValue = heartAdapter.getSelectedValue()
            val apiClient = ApiClient.getApiService(activity)
            apiClient?.setCloseValue(JsonObject().apply {
                addProperty("closeValue", closeValue)
            })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onSuccess(data: JsonObject) {
                    dismissLoadingDialog()
                    // The dialog is dismissed before the callback runs. On failure it stays open
                    // so the user can retry.
                    dialog.dismiss()
                    onHeartSaved.invoke(closeValue)
                }
            })
        }
        dialog.setView(view, 0, 0, 0, 0)
        // Window changes are made after show(), once the dialog window is set up.
        dialog.show()
        val window = dialog.window
        if (window != null) {
            // A transparent background lets the layout's own shape show. Full width with bottom
            // gravity pins the dialog to the bottom edge.
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setDimAmount(0.7F)
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            window.attributes = window.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        return dialog
    }

    private fun checkExchangePassword(
        activity: BaseActivity,
        exchangePassword: String,
        onPasswordCheckedListener: () -> Unit,
        onPasswordUncheckedListener: (() -> Unit)? = null
    ) {
        showLoadingDialog(activity, "验证中...")
        val apiClient = ApiClient.getApiService(activity)
        apiClient?.checkExchangePassword(JsonObject().apply {
            addProperty("exchangePassword", exchangePassword)
        })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
                // The optional failure callback runs after the error toast, and only on a failed
                // request.
                onPasswordUncheckedListener?.invoke()
            }

            override fun onSuccess(data: JsonObject) {
                dismissLoadingDialog()
                onPasswordCheckedListener.invoke()
            }
        })
    }

    private fun onCertifyConfirm(dialog: AlertDialog, activity: BaseActivity, view: View) {
        // cancel() also fires any cancel listener, unlike dismiss(). The dialog is cancelled
        // before the certification screen starts.
        dialog.cancel()
        LivingCertifyActivity.start(activity)
    }

    private fun onCancelDialogClick(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun onAlipayConfirm(
        text: EditText,
        callback: (String, AlertDialog) -> Unit,
        dialog: AlertDialog,
        it: View
    ) {
        val inputAlipay = text.text.toString()
        // The dialog is not closed here. It is passed to the callback, which decides when to close
        // it, so bad input leaves it open.
        when {
            inputAlipay.isEmpty() -> ToastUtils.showShortToast("请输入支付宝账号")
            !CheckUtils.isAlipayAccount(inputAlipay) -> ToastUtils.showShortToast("格式不正确，请重新确认支付宝账号是否输入准确")
            else -> callback.invoke(inputAlipay, dialog)
        }
    }

    private fun submitSystemMessage(
        activity: BaseActivity,
        systemMessageId: String,
        joinFlag: String,
        info: String,
        onRefuseListener: () -> Unit
    ) {
        showLoadingDialog(activity, "提交中...")
        val apiClient = ApiClient.getApiService(activity)
        apiClient?.joinTeam(JsonObject().apply {
            addProperty("systemMessageId", systemMessageId)
            addProperty("joinFlag", joinFlag)
            // The free-text info is sent as the invite code.
            addProperty("inviteCode", info)
        })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onSuccess(data: JsonObject) {
                dismissLoadingDialog()
                // This runs after any successful submit, whatever joinFlag was sent.
                onRefuseListener.invoke()
            }
        })
    }

    private fun clearSelectedItem(context: Context, more: ViewGroup, it: Boolean) {
        // Only the first child is changed: the chosen border when the flag is true, no background
        // when it is false.
        more.getChildAt(0).background = if (it) {
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.bg_iv_chosen_border, null
            )
        } else {
            null
        }
    }

    private fun setExchangePassword(
        activity: BaseActivity,
        exchangePassword: String,
        onPasswordCheckedListener: () -> Unit
    ) {
        showLoadingDialog(activity, "设置中...")
        val apiClient = ApiClient.getApiService(activity)
        apiClient?.setExchangePassword(JsonObject().apply {
            addProperty("newExchangePassword", exchangePassword)
        })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onSuccess(data: JsonObject) {
                dismissLoadingDialog()
                onPasswordCheckedListener.invoke()
            }
        })
    }

    private fun applyBlusherColor(
        imageView: FrameLayout,
        more: ViewGroup?,
        red: Int,
        green: Int,
        blue: Int,
        vararg lessExtras: FrameLayout
    ) {
        // The tag holds "key|..."; only the key part is used
        val key = more?.tag?.toString()?.split('|')?.get(0) ?: return
        // Marks this swatch as chosen and clears the background of every other swatch passed in.
        imageView.setBackgroundResource(R.drawable.bg_circle_chosen)
        lessExtras.forEach { it.background = null }
        // The colour is stored as "r|g|b" under "<key>_color" in the blusher preference file. For
        // example, 255, 128 and 0 are stored as "255|128|0".
        PreferencesStore.putString("${key}_color", "$red|$green|$blue", PreferencesStore.getFilePrefix() + "blusher")
        // Clears the current model selection after a manual colour pick.
        PreferencesStore.putString("current_model", "", PreferencesStore.getFilePrefix())
        // One event is posted per channel, in the order R, G, B, each carrying the same key.
        RxBus.getInstance().post(RxBus.CameraBeautyInfo(key, "R", red))
        RxBus.getInstance().post(RxBus.CameraBeautyInfo(key, "G", green))
        RxBus.getInstance().post(RxBus.CameraBeautyInfo(key, "B", blue))
    }
}
