package com.stone.destiny.utils

import adapter.ChooseCardAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref
import app.support.ViewUtils
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

object DialogHelper {

    private var currentDialog: AlertDialog? = null
    private var snackbar: Snackbar? = null
    private var hintSnackbar: Snackbar? = null

    fun showCardListDialog(context: Context, listData: ArrayList<String>, showCancel: Boolean, onItemClickListener: (String) -> Unit): Unit? {
        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(true)

        val rootView = View.inflate(context, R.layout.dialog_list, null)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.rv_list)
        val adapter = ItemDialogAdapter(context, onItemClickListener, dialog)
        recyclerView.adapter = adapter
        adapter.replaceItems(listData)

        val divider = rootView.findViewById<View>(R.id.divider)
        divider.visibility = if (showCancel) View.VISIBLE else View.GONE

        val tvCancel = rootView.findViewById<TextView>(R.id.tv_cancel)
        tvCancel.visibility = if (showCancel) View.VISIBLE else View.GONE
        tvCancel.setOnClickListener { view -> onCancelClicked(dialog, view) }

        rootView.findViewById<RelativeLayout>(R.id.rl_layout).setOnClickListener { view -> onBackClicked(dialog, view) }

        dialog.setView(rootView, 0, 0, 0, 0)
        dialog.show()

        // A null window returns null instead of Unit, and the sizing below is skipped. Attributes
        // are applied after show() so that they act on the shown window.
        val window = dialog.window ?: return null
        val params = window.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.BOTTOM
        window.attributes = params
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setDimAmount(0.7f)
        // The decor view is made transparent with zero padding so the sheet fills the full width
        // at the bottom, with no default dialog inset.
        window.decorView.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setPadding(0, 0, 0, 0)
        return Unit
    }

    fun showChooseCardDialog(context: Context, cardList: ArrayList<JsonObject>, callback: (JsonObject) -> Unit): Unit? {
        val dialog = AlertDialog.Builder(context).create()
        // The dialog cannot be cancelled, so back and outside taps do nothing. It closes only
        // through the reset icon or through the confirm handler.
        dialog.setCancelable(false)

        val rootView = View.inflate(context, R.layout.dialog_choose_card, null)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.rv_list)
        val adapter = ChooseCardAdapter(context)
        recyclerView.adapter = adapter
        adapter.replaceItems(cardList)

        rootView.findViewById<ImageView>(R.id.iv_reset).setOnClickListener { view -> onDismissClicked(dialog, view) }
        rootView.findViewById<Button>(R.id.btn_confirm).setOnClickListener { view -> onChooseCardConfirmed(adapter, callback, cardList, dialog, view) }

        dialog.setView(rootView, 0, 0, 0, 0)
        dialog.show()

        val window = dialog.window ?: return null
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setDimAmount(0.7f)
        val params = window.attributes
        // The size is fixed at 300 x 350 dp, whatever the number of cards in the list.
        params?.width = ViewUtils.dp2px(context, 300)
        params?.height = ViewUtils.dp2px(context, 350)
        window.attributes = params
        return Unit
    }

    fun showSafeChatTips(context: Context, tips: JsonObject): Unit? {
        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(false)

        val rootView = View.inflate(context, R.layout.dialog_safe_chat, null)
        val tvContent = rootView.findViewById<TextView>(R.id.tv_content)
        val tvDismiss = rootView.findViewById<TextView>(R.id.tv_dismiss)

        // tips must hold a "text" array of strings and a "button" string. A missing key gives a
        // null from Gson's get, and that fails here.
        val textArray = tips.get("text").asJsonArray
        tvContent.text = textArray.joinToString("\n") { it.asString }
        tvDismiss.text = tips.get("button").asString
        tvDismiss.setOnClickListener { view -> dismissDialogOnClick3(dialog, view) }

        // Each side gets a 20 dp inset, while the window height is pinned to 490 dp below.
        dialog.setView(rootView, ViewUtils.dp2px(context, 20), 0, ViewUtils.dp2px(context, 20), 0)
        dialog.show()

        val window = dialog.window ?: return null
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setDimAmount(0.7f)
        val params = window.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = ViewUtils.dp2px(context, 490)
        window.attributes = params
        return Unit
    }

    private fun showRemarkNicknameDialog(activity: BaseActivity, account: String, remark: String, onSuccess: (String) -> Unit): AlertDialog {
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(false)

        val rootView = View.inflate(activity, R.layout.dialog_remark_nickname, null)
        rootView.findViewById<TextView>(R.id.iv_close).setOnClickListener { view -> dismissDialogOnTap2(dialog, view) }

        val etRemark = rootView.findViewById<EditText>(R.id.et_remark)
        etRemark.setText(remark)
        rootView.findViewById<TextView>(R.id.btn_save).setOnClickListener { view -> submitRemark(activity, etRemark, account, onSuccess, dialog, view) }

        dialog.setView(rootView, 0, 0, 0, 0)
        dialog.show()

        // Unlike the other dialogs, a null window here is tolerated, and the dialog is still
        // returned so the caller can dismiss it.
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(0.7f)
        val params = window?.attributes
        params?.width = ViewUtils.dp2px(activity, 300)
        window?.attributes = params
        return dialog
    }

    private fun verifyIdentity(nameEt: EditText, idEt: EditText, realName: String, idCardNumber: String, onFinishedListener: (AlertDialog) -> Unit, dialog: AlertDialog, view: View) {
        val inputName = nameEt.text.toString()
        // Empty fields stop here with a toast, so the comparison below never runs on blank input.
        if (inputName.isEmpty()) {
            ToastUtils.showShortToast("请输入完整姓名")
            return
        }
        val inputId = idEt.text.toString()
        if (inputId.isEmpty()) {
            ToastUtils.showShortToast("请输入证件号")
            return
        }
        // Only the typed ID is upper-cased before comparing, so idCardNumber must already be upper
        // case to match. The name is compared exactly, with no trimming or case folding.
        val isValid = realName == inputName && idCardNumber == inputId.uppercase(Locale.ROOT)
        if (isValid) {
            onFinishedListener(dialog)
        } else {
            ToastUtils.showShortToast("信息错误，请重新输入")
        }
    }

    // The file name is the part of the URL after its first '/'
    private fun saveQrCodeImage(activity: BaseActivity, codeUrl: Ref.ObjectRef<String>, view: View) {
        showLoadingDialog(activity, "保存中...", true)
        // With no '/' in the URL, indexOf gives -1 and the whole URL becomes the file name. For
        // "a/b/c.png" the name is "b/c.png".
        val fileName = codeUrl.element.substring(codeUrl.element.indexOf('/') + 1)
        ApiClient.ApiClientHelper.downloadFile(activity, codeUrl.element, fileName, object : ApiClient.DownloadListener {
            override fun onSuccess(file: File) {
                // The image is saved to the gallery before the loading dialog is dismissed, so the
                // spinner stays up for the whole save.
                FileUtils.saveImageToGallery(file, fileName)
                dismissLoadingDialog()
                ToastUtils.showShortToast("保存成功")
            }

            override fun onError(errorCode: String, errorMessage: String) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMessage)
            }
        }, true, true)
    }

    private fun copyWechatNumber(activity: BaseActivity, tvWechat: TextView, view: View) {
        UserManager.copyToClipboard(activity, tvWechat.text.toString(), "wechat") { showWechatCopiedToast() }
    }

    private fun showWechatCopiedToast() {
        ToastUtils.showShortToast("已将微信号复制进剪贴板")
    }

    private fun resetBeautyPanels(context: Context, llSystemClear: LinearLayout, llSystemNative: LinearLayout, llSystemClassic: LinearLayout, llSystemFemale: LinearLayout, llSystemMale: LinearLayout, lastChosenAsBeauty: Ref.ObjectRef<ViewGroup?>, lastChosenAsReshape: Ref.ObjectRef<ViewGroup?>, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, lastChosenAsFilter: Ref.ObjectRef<ViewGroup?>, llBeauty: LinearLayout, llReshape: LinearLayout, llBlusher: LinearLayout, llFilter: LinearLayout, normalListener: View.OnClickListener, view: View) {
        // Clicks from views that are not a ViewGroup are ignored, so nothing is reset.
        if (view !is ViewGroup) return
        refreshModelSelection(context, llSystemClear, llSystemNative, llSystemClassic, llSystemFemale, llSystemMale)
        // Every previously chosen item is drawn as unselected before its ref is cleared. Otherwise
        // it would stay highlighted after the reset.
        if (lastChosenAsBeauty.element != null) {
            clearSelectedItem(context, lastChosenAsBeauty.element as ViewGroup, false)
        }
        if (lastChosenAsReshape.element != null) {
            clearSelectedItem(context, lastChosenAsReshape.element as ViewGroup, false)
        }
        if (lastChosenAsBlusher.element != null) {
            clearSelectedItem(context, lastChosenAsBlusher.element as ViewGroup, false)
        }
        if (lastChosenAsFilter.element != null) {
            clearSelectedItem(context, lastChosenAsFilter.element as ViewGroup, false)
        }
        // The refs are nulled so that the next reset, or the next selection, has no stale item to
        // clear.
        lastChosenAsBeauty.element = null
        lastChosenAsReshape.element = null
        lastChosenAsBlusher.element = null
        lastChosenAsFilter.element = null
        setupOptionLayouts(llBeauty, llReshape, llBlusher, llFilter, normalListener, context)
        // After the local panels are rebuilt, one event with "all", "all" and 0 tells the camera
        // to drop every beauty setting.
        EventHub.getInstance().post(EventHub.CameraBeautyInfo("all", "all", 0))
    }

    private fun clickSystemClear(systemModelListener: View.OnClickListener, view: View) {
        // The preset is stored first so that the shared listener sees the new values when it
        // updates the selection.
        UserManager.clearBeautyPresets()
        systemModelListener.onClick(view)
    }

    private fun clickSystemClassic(systemModelListener: View.OnClickListener, view: View) {
        UserManager.applyBeautyPresetClassic()
        systemModelListener.onClick(view)
    }

    private fun clickSystemFemale(systemModelListener: View.OnClickListener, view: View) {
        UserManager.applyBeautyPresetFemale()
        systemModelListener.onClick(view)
    }

    private fun clickSystemNative(systemModelListener: View.OnClickListener, view: View) {
        UserManager.applyBeautyPresetNative()
        systemModelListener.onClick(view)
    }

    private fun submitCodeType0(view: View, activity: BaseActivity, messageId: String, dialog: AlertDialog, callback: () -> Unit, view2: View) {
        val etCode = view.findViewById<EditText>(R.id.et_code)
        val inputCode = etCode.text.toString()
        // "0" and "1" are the only difference between the two submit paths. The dialog is
        // dismissed before the caller's callback runs.
        submitSystemMessage(activity, messageId, "0", inputCode) {
            dialog.dismiss()
            callback()
        }
    }

    private fun submitCodeType1(view: View, activity: BaseActivity, messageId: String, dialog: AlertDialog, callback: () -> Unit, view2: View) {
        val etCode = view.findViewById<EditText>(R.id.et_code)
        val inputCode = etCode.text.toString()
        submitSystemMessage(activity, messageId, "1", inputCode) {
            dialog.dismiss()
            callback()
        }
    }

    private fun showGiveUpSettingsDialog(activity: BaseActivity, dialog: AlertDialog, callback: () -> Unit) {
        showSmallChooseDialog(activity, "是否放弃设置兑换密码", "继续设置", null, "放弃设置", OkDismissClickListener(activity, callback, dialog))
    }

    private fun showUnlockCodeDialog(activity: BaseActivity, userId: String, coins: Int, codeUrl: Ref.ObjectRef<String>, unlockCallback: (String, String) -> Unit, llUnlock: LinearLayout, llInfo: LinearLayout, tvDiamond: TextView, tvTopUp: TextView, tvWechat: TextView, ivQrCode: ImageView, view: View) {
        requestUnlockCode(activity, userId, coins) { account, url ->
            codeUrl.element = url
            unlockCallback(account, url)
            showWechatStep(activity, llUnlock, llInfo, tvDiamond, tvTopUp, tvWechat, ivQrCode, account, codeUrl.element)
        }
    }

    private fun dismissDialogOnClick(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun confirmButtonClicked(callback: ((Button) -> Unit)?, button: Button, dialog: AlertDialog, view: View) {
        // The callback gets the button before the dialog is dismissed.
        callback?.invoke(button)
        dialog.dismiss()
    }

    private fun dismissDialogWithCallback(callback: ((View) -> Unit)?, dialog: AlertDialog, view: View) {
        // The callback runs before dismissal, which matches confirmButtonClicked.
        callback?.invoke(view)
        dialog.dismiss()
    }

    private fun dismissDialogOnTap2(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }
}
