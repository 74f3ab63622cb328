package com.stone.destiny.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import app.api.NetworkObserver
import api.subscribeObserverWithActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import kotlin.jvm.internal.Ref
import app.support.ViewUtils
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

object DialogHelper {

    private var currentDialog: AlertDialog? = null

    private var snackbar: Snackbar? = null
    private var messageSnackbar: Snackbar? = null

    private fun appendDigitZero(text: EditText, clickedView: View) {
        text.setText(text.text.toString() + "0")
    }

    private fun dismissDialogOnClick(dialog: AlertDialog, clickedView: View) {
        dialog.dismiss()
    }

    private fun onAgreementPayConfirmClick(checkbox: ImageView, activity: BaseActivity, dialog: AlertDialog, price: String, name: String, onSuccess: () -> Unit, clickedView: View) {
        // A null tag counts as unchecked, so payment starts only after toggleAgreementCheck has
        // set the tag to true.
        if (checkbox.tag != true) {
            ToastUtils.showShortToast("请先勾选同意协议")
            return
        }
        PaymentManager.payWechat(activity, dialog, price, name) {
            // onSuccess runs only from the payment result callback, never directly on the click.
            onSuccess.invoke()
        }
    }

    private fun dismissWithCallback(callback: (() -> Unit)?, dialog: AlertDialog, clickedView: View) {
        // The callback runs before dismiss. A null callback just closes the dialog.
        callback?.invoke()
        dialog.dismiss()
    }

    private fun onAgreementPayClick(checkbox: ImageView, activity: BaseActivity, dialog: AlertDialog, price: String, name: String, onSuccess: () -> Unit, clickedView: View) {
        if (checkbox.tag != true) {
            ToastUtils.showShortToast("请先勾选同意协议")
            return
        }
        PaymentManager.payAlipay(activity, dialog, price, name) {
            onSuccess.invoke()
        }
    }

    // 切换协议勾选状态，勾选状态保存在 tag 中
    private fun toggleAgreementCheck(checkbox: ImageView, clickedView: View) {
        // Both null and false take the else branch, so the first tap on an untouched checkbox
        // checks it.
        if (checkbox.tag == true) {
            checkbox.tag = false
            checkbox.setImageResource(R.mipmap.icn_unchecked_black)
        } else {
            checkbox.tag = true
            checkbox.setImageResource(R.mipmap.icn_checked_red)
        }
    }

    private fun onAllReadClick(allReadCallback: () -> Unit, dialog: AlertDialog, clickedView: View) {
        allReadCallback.invoke()
        dialog.dismiss()
    }

    private fun onBatchDeleteClick(batchDeleteCallback: () -> Unit, dialog: AlertDialog, clickedView: View) {
        batchDeleteCallback.invoke()
        dialog.dismiss()
    }

    private fun confirmPasswordSet(activity: BaseActivity, dialog: AlertDialog, edContact: EditText, ivQrcode: ImageView, keyCount: Ref.ObjectRef<String>, setCallback: (String, String, String) -> Unit, clickedView: View) {
        // The QR code value is carried in the image view's tag, not in its drawable.
        showWeChatQrCode(activity, dialog, edContact.text.toString(), ivQrcode.tag.toString(), keyCount.element, setCallback)
    }

    // 返回上一步
    private fun toggleStepVisibility(stepOne: LinearLayout, tvTips: TextView, llOne: LinearLayout, llTwo: LinearLayout, account: String, llThree: LinearLayout, clickedView: View) {
        // Each tap moves back one step. If llTwo is visible, stepOne comes back. Otherwise, if
        // llThree is visible, llTwo comes back.
        if (stepOne.visibility == View.VISIBLE) {
            tvTips.visibility = View.GONE
            stepOne.visibility = View.GONE
            llOne.visibility = View.VISIBLE
        }

        if (llTwo.visibility == View.VISIBLE) {
            // The tip is hidden only when there is no account. With an account it stays as it was.
            if (account == "") {
                tvTips.visibility = View.GONE
            }
            stepOne.visibility = View.VISIBLE
            llTwo.visibility = View.GONE
        } else {
            if (llThree.visibility == View.VISIBLE) {
                llTwo.visibility = View.VISIBLE
                llThree.visibility = View.GONE
            }
        }
    }

    private fun onUploadQrCodeClick(uploadQrCode: (ImageView) -> Unit, ivAddQrCode: ImageView, clickedView: View) {
        uploadQrCode.invoke(ivAddQrCode)
    }

    private fun onAlbumClick(onAlbum: () -> Unit, dialog: AlertDialog, clickedView: View) {
        onAlbum.invoke()
        dialog.dismiss()
    }

    private fun selectGender(maleBtn: TextView, activity: BaseActivity, femaleBtn: TextView, maleBtnBg: TextView, femaleBtnBg: TextView, neutralBtn: TextView, neutralBtnBg: TextView, keyCount: Ref.ObjectRef<String>, clickedView: View) {
        // Only TextView clicks are handled. All six options are reset to the unselected style
        // before the clicked one is highlighted, so exactly one looks selected.
        when (clickedView) {
            is TextView -> {
                maleBtn.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_minor, null))
                maleBtn.setBackgroundResource(R.drawable.bg_btn_unavailable_ellipse)
                femaleBtn.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_minor, null))
                femaleBtn.setBackgroundResource(R.drawable.bg_btn_unavailable_ellipse)
                maleBtnBg.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_minor, null))
                maleBtnBg.setBackgroundResource(R.drawable.bg_btn_unavailable_ellipse)
                femaleBtnBg.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_minor, null))
                femaleBtnBg.setBackgroundResource(R.drawable.bg_btn_unavailable_ellipse)
                neutralBtn.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_minor, null))
                neutralBtn.setBackgroundResource(R.drawable.bg_btn_unavailable_ellipse)
                neutralBtnBg.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_minor, null))
                neutralBtnBg.setBackgroundResource(R.drawable.bg_btn_unavailable_ellipse)
                // The selected value comes from the clicked view's tag. keyCount is a shared Ref,
                // so confirmPasswordSet reads this later choice, not the value at setup time.
                keyCount.element = clickedView.tag.toString()
                clickedView.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_btn, null))
                clickedView.setBackgroundResource(R.drawable.bg_btn_female_ellipse)
            }
        }
    }

    private fun validateWechatStep(edWechat: EditText, ivQrcode: ImageView, stepOne: LinearLayout, llWechat: LinearLayout, clickedView: View) {
        // The WeChat ID is checked before the QR code. The step advances only when both pass, so
        // at most one toast shows per tap.
        if (edWechat.text.toString().isEmpty()) {
            ToastUtils.showShortToast("请输入微信号")
            return
        }
        if (ivQrcode.tag.toString().isEmpty()) {
            ToastUtils.showShortToast("请上传微信二维码")
            return
        }
        stepOne.visibility = View.GONE
        llWechat.visibility = View.VISIBLE
    }

    private fun onCameraClick(onCamera: () -> Unit, dialog: AlertDialog, clickedView: View) {
        onCamera.invoke()
        dialog.dismiss()
    }

    private fun cancelDialogOnClick(dialog: AlertDialog, clickedView: View) {
        dialog.dismiss()
    }

    /**
     * Applies the same visibility changes as showNextStep.
     */
    private fun showPrevStep(stepInfo: LinearLayout, titleView: TextView, stepPay: LinearLayout, clickedView: View) {
        stepInfo.visibility = View.GONE
        titleView.visibility = View.VISIBLE
        stepPay.visibility = View.VISIBLE
    }

    private fun hideDialogOnClick(dialog: AlertDialog, clickedView: View) {
        dialog.dismiss()
    }

    private fun confirmDialogOnClick(dialog: AlertDialog, clickedView: View) {
        dialog.dismiss()
    }

    private fun closeDialogOnClick(dialog: AlertDialog, clickedView: View) {
        dialog.dismiss()
    }

    private fun showNextStep(stepInfo: LinearLayout, titleView: TextView, stepPay: LinearLayout, clickedView: View) {
        stepInfo.visibility = View.GONE
        titleView.visibility = View.VISIBLE
        stepPay.visibility = View.VISIBLE
    }

    private fun resetPaymentSteps(stepInfo: LinearLayout, titleView: TextView, tvDesc: TextView, stepPay: LinearLayout, descView: TextView, tvTip: TextView, clickedView: View) {
        stepInfo.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        tvDesc.visibility = View.VISIBLE
        stepPay.visibility = View.GONE
        descView.visibility = View.GONE
        // INVISIBLE keeps the tip's space, so the layout does not shift when switchToContentStep
        // shows it.
        tvTip.visibility = View.INVISIBLE
    }

    private fun switchToContentStep(stepInfo: LinearLayout, titleView: TextView, tvDesc: TextView, stepPay: LinearLayout, descView: TextView, tvTip: TextView, clickedView: View) {
        stepInfo.visibility = View.GONE
        // The title is made INVISIBLE rather than GONE, so the content below it keeps its
        // position.
        titleView.visibility = View.INVISIBLE
        tvDesc.visibility = View.GONE
        stepPay.visibility = View.VISIBLE
        descView.visibility = View.VISIBLE
        tvTip.visibility = View.VISIBLE
    }

    private fun fillSelfReadNotice(editText: EditText, clickedView: View) {
        editText.setText("本人已阅读完提示内容，愿意申请升级消费额度")
    }

    private fun requestNotificationPermission(activity: BaseActivity, dialog: AlertDialog, clickedView: View) {
        // 按系统版本申请通知权限或打开设置页
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.checkAndRequestPermissions(activity, 100, "启用通知栏消息需要取得系统通知权限才能进行", android.Manifest.permission.POST_NOTIFICATIONS)
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            PermissionHelper.openNotificationSettings(activity)
        } else {
            PermissionHelper.openAppSettings(activity)
        }
        dialog.dismiss()
    }

    private fun validateInputs(activity: BaseActivity, applyInfoCallback: (() -> Unit)?, dialog: AlertDialog, otherId: String, applyIconId: Int?, statusText: TextView, statusLayout: LinearLayout, targetLayout: LinearLayout, clickedView: View) {
        val currentLayout = targetLayout
        // Two-tap flow: while targetLayout is hidden, a tap submits the request, and only a
        // success reveals it. A tap while it is visible runs applyInfoCallback and closes the
        // dialog. After a failure the layout stays hidden, so the next tap sends the request
        // again.
        if (currentLayout.visibility != View.VISIBLE) {
            showLoadingDialog(activity, "提交中...", true)
            ApiClient.getApiService(activity)?.let { apiService ->
                val params = JsonObject().apply {
                    addProperty("phone", UserManager.getUserInfoOrLoad()?.phone)
                    addProperty("pUserId", otherId)
                    // systemMessageId is sent only when applyIconId is non-null. The other two
                    // fields are always added.
                    applyIconId?.let { addProperty("systemMessageId", it) }
                }
                apiService.lmtRemoveGift(params)?.let { observable ->
                    observable.subscribeObserverWithActivity(
                        activity,
                        object : NetworkObserver(activity) {
                            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                                // The loading dialog opened above is closed in both the failure
                                // and the success callback.
                                dismissLoadingDialog()
                                ToastUtils.showShortToast(errorMsg)
                            }

                            override fun onJsonObject(data: JsonObject) {
                                dismissLoadingDialog()
                                // INVISIBLE keeps the status text's space in the layout, while
                                // GONE removes statusLayout entirely.
                                statusText.visibility = View.INVISIBLE
                                statusLayout.visibility = View.GONE
                                currentLayout.visibility = View.VISIBLE
                            }
                        }
                    )
                }
            }
        } else {
            applyInfoCallback?.invoke()
            dialog.dismiss()
        }
    }

    private fun createPasswordDialog(
        activity: BaseActivity,
        title: String?,
        content: String?,
        onPasswordComplete: (AlertDialog, String) -> Unit,
        onDismissListener: (AlertDialog) -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity).create()
        // Back and outside taps do not close this dialog. The close icon only calls
        // onDismissListener with the dialog, so dismissing it is up to the caller.
        dialog.setCancelable(false)
        val dialogView = View.inflate(activity, R.layout.dialog_password, null)
        dialogView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { onPasswordCloseClick(onDismissListener, dialog, it) }
        dialogView.findViewById<TextView>(R.id.tl_title).text = title
        dialogView.findViewById<TextView>(R.id.tv_content).text = content
        val tvPwd1 = dialogView.findViewById<TextView>(R.id.tv_pwd_1)
        val tvPwd2 = dialogView.findViewById<TextView>(R.id.tv_pwd_2)
        val tvPwd3 = dialogView.findViewById<TextView>(R.id.tv_pwd_3)
        val tvPwd4 = dialogView.findViewById<TextView>(R.id.tv_pwd_4)
        val tvPwd5 = dialogView.findViewById<TextView>(R.id.tv_pwd_5)
        val tvPwd6 = dialogView.findViewById<TextView>(R.id.tv_pwd_6)
        val etPassword = dialogView.findViewById<EditText>(R.id.et_password)
        // Keypad keys rewrite the EditText through setText, so each tap, including delete,
        // triggers this watcher.
        etPassword.addTextChangedListener(PasswordTextWatcher(tvPwd1, tvPwd2, tvPwd3, tvPwd4, tvPwd5, tvPwd6, onPasswordComplete, dialog, etPassword))
        // 数字键盘
        dialogView.findViewById<TextView>(R.id.tv_number_0).setOnClickListener { appendDigitZero(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_1).setOnClickListener { appendDigitOne(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_2).setOnClickListener { appendDigitTwo(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_3).setOnClickListener { appendDigitThree(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_4).setOnClickListener { appendDigitFour(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_5).setOnClickListener { appendDigitFive(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_6).setOnClickListener { appendDigitSix(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_7).setOnClickListener { appendDigitSeven(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_8).setOnClickListener { appendDigitEight(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_9).setOnClickListener { appendDigitNine(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_back).setOnClickListener { deleteLastDigit(etPassword, it) }
        dialog.setView(dialogView, 0, 0, 0, ViewUtils.dp2px(activity, 5))
        // Width and gravity are set after show(), because the dialog's window layout is set up
        // while it is shown.
        dialog.show()
        // 底部全宽显示，透明背景
        val params = dialog.window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = params
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The 0.7 dim darkens the screen behind the transparent sheet.
            window.setDimAmount(0.7f)
            window.decorView.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Clearing the decor view's padding lets the MATCH_PARENT width reach the screen
            // edges.
            window.decorView.setPadding(0, 0, 0, 0)
        }
        return dialog
    }

    private fun onPasswordCloseClick(onDismissListener: (AlertDialog) -> Unit, dialog: AlertDialog, clickedView: View) {
        onDismissListener.invoke(dialog)
    }
}
