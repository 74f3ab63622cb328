package com.stone.destiny.utils

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.api.NetworkObserver
import api.subscribeObserverWithActivity
import app.support.PreferencesStore
import app.support.RxTimers
import toast.ToastUtils
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import ref.AgreementState
import tang.hlcc.chuchu.R
import gift.GiftCallback

// Holds the dialog and snackbar state and the click handlers for the beauty panel,
// verification, recharge and identity dialogs.
object DialogHelper {
    private var currentDialog: AlertDialog? = null
    private var snackbar: Snackbar? = null
    private var messageSnackbar: Snackbar? = null
    private var bottomDialog: AlertDialog? = null
    private var hintSnackbar: Snackbar? = null

    private fun onCoralClick(
        finalFaceLayout3: FrameLayout,
        lastChosenAsBlusher: AgreementState.ActionHandler<Any?>,
        finalFaceLayout1: FrameLayout,
        finalFaceLayout2: FrameLayout,
        finalFaceLayout4: FrameLayout,
        finalFaceLayout5: FrameLayout,
        view3: View
    ) {
        // Read before applyBlusherColor so the previous swatch can be reset. The triple 100|56|44
        // must equal the string matched in onBeautyItemClick.
        val lastClickedblusher = lastChosenAsBlusher.value as ViewGroup?
        //更新被点击条目的状态
        applyBlusherColor(finalFaceLayout3,lastClickedblusher,100,56,44, finalFaceLayout1,finalFaceLayout2,finalFaceLayout4,finalFaceLayout5)

    }

    private fun submitRealNameVerification(
        activity: BaseActivity,
        realName: String,
        idCard: String,
        mobile: String,
        xFileId: AgreementState.ActionHandler<String>,
        yFileId: AgreementState.ActionHandler<String>,
        btnGetVerifyCode: Button,
        dialog: View
    ) {
        // Both callbacks dismiss this loading dialog.
        showLoadingDialog(activity, "发送中...")
        ApiClient.getApiService(activity)
            ?.apply {
                val jsonObject = JsonObject().apply {
                    addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                    addProperty("name", realName)
                    addProperty("idCard", idCard)
                    addProperty("mobile", mobile)
                }
                verifyXfsCode(jsonObject)?.let { request ->
                    subscribeObserverWithActivity(
                        request,
                        activity,
                        object : NetworkObserver(activity) {
                            override fun onRequestFailed(
                                errorCode: String,
                                errorMsg: String,
                                error: Throwable
                            ) {
                                dismissLoadingDialog()
                                ToastUtils.showShortToast(errorMsg)
                            }

                            override fun onJsonObject(data: JsonObject) {
                                dismissLoadingDialog()
                                ToastUtils.showShortToast("发送成功")
                                // These ids are kept for submitSmsVerification, which must send
                                // the pair from the last code request. Gson returns null for a
                                // missing key, so a reply without them throws here.
                                xFileId.value = data["xfileId"].asString
                                yFileId.value = data["yfileId"].asString
                                //禁用按钮
                                btnGetVerifyCode.isClickable = false

                                // 倒计时
                                RxTimers.startCountdown(
                                    61,
                                    1,
                                    onStart = DisableButtonAction(btnGetVerifyCode,activity),
                                    onTick = CountdownTextUpdater(btnGetVerifyCode),
                                    onComplete = EnableCodeButtonAction(btnGetVerifyCode,activity)
                                )
                            }


                        })
                }

            }

    }

    private fun onDialogDismiss(
        listener: GiftCallback?,
        selectListDialogFragment: AlertDialog,
        view: RelativeLayout,
        tvGiftCount: TextView,
        select_gift: View,
        tabLayout: TabLayout,
        di: DialogInterface
    ) {
        listener?.let {  // 使用作用域函数直接处理可空参数
            // This is the panel's height in pixels, passed on under this name.
            val isKeyboardShowing = view.height
            it.onPanelMeasured(
                false,
                selectListDialogFragment,
                isKeyboardShowing,
                tvGiftCount,
                select_gift,
                tabLayout
            )
        }
    }

    private fun dismissDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun onPeachPinkClick(
        finalFaceLayout3: FrameLayout,
        lastChosenAsBlusher: AgreementState.ActionHandler<Any?>,
        finalFaceLayout1: FrameLayout,
        finalFaceLayout2: FrameLayout,
        finalFaceLayout4: FrameLayout,
        finalFaceLayout5: FrameLayout,
        view2: View
    ) {
        // The triple 100|50|52 must equal the string matched in onBeautyItemClick, or a saved
        // peach pink cannot be restored.
        val lastClickedblusher = lastChosenAsBlusher.value as ViewGroup?
        //更新被点击条目的状态
        applyBlusherColor(finalFaceLayout3,lastClickedblusher,100,50,52, finalFaceLayout1,finalFaceLayout2,finalFaceLayout4,finalFaceLayout5)
    }

    private fun submitSmsVerification(
        inputEt: EditText,
        activity: BaseActivity,
        bankCard: JsonObject,
        idCard: String,
        mobile: String,
        realName: String,
        xFileId: AgreementState.ActionHandler<String>,
        yFileId: AgreementState.ActionHandler<String>,
        dialog: AlertDialog,
        onSuccess: () -> Unit,
        view: View
    ) {

        val smsCode = inputEt.text.toString()
        // 获取验证码并发送请求
        if (smsCode.isEmpty()) {
            ToastUtils.showShortToast("请输入验证码")
            return
        }
        showLoadingDialog(activity, "验证中...")
        ApiClient.getApiService(activity)
            ?.apply {
                val jsonObject = JsonObject().apply {
                    addProperty("businessType", "telecom3Factors")
                    // The bank card object must carry "payNum"; without it this line throws before
                    // the request is built.
                    addProperty("bankAccount", bankCard["payNum"].asString)
                    addProperty("identityCode", idCard)
                    addProperty("mobile", mobile)
                    addProperty("realName", realName)
                    addProperty("smsCode", smsCode)
                    addProperty("thirdUserId", UserManager.getUserInfoOrLoad()?.id)
                    addProperty("xfileId", xFileId.value)
                    addProperty("yfileId", yFileId.value)
                }
                verifyXfs(jsonObject)?.let { request ->
                    subscribeObserverWithActivity(
                        request,
                        activity,
                        object : NetworkObserver(activity) {
                            override fun onRequestFailed(
                                errorCode: String,
                                errorMsg: String,
                                error: Throwable
                            ) {
                                dismissLoadingDialog()
                                ToastUtils.showShortToast(errorMsg)
                            }

                            override fun onJsonObject(data: JsonObject) {
                                dismissLoadingDialog()
                                // The verification dialog closes only on success; on failure it
                                // stays open so the code can be re-entered.
                                dialog.dismiss()
                                onSuccess.invoke()
                            }
                        })
                }

            }
    }


    private fun onRechargeClick(
        activity: BaseActivity,
        edittext_balance: TextView,
        dialog: AlertDialog,
        view: View
    ) {
        showTopUpDialog(
            activity,
            "开始充值",
            edittext_balance.text.toString()
        ) { newBalance: String ->
            println(newBalance)
        }
        // The new balance is only printed; no view here is updated from it.
        dialog.dismiss()
    }

    private fun onLightPurpleClick(
        flLightPurple: FrameLayout,
        lastChosenAsBlusher: AgreementState.ActionHandler<Any?>,
        flAlmond: FrameLayout,
        flCoral: FrameLayout,
        flPeachPink: FrameLayout,
        flLightPink: FrameLayout,
        view: View
    ) {
        // The triple 98|72|85 must equal the string matched in onBeautyItemClick, or a saved light
        // purple cannot be restored.
        val lastClickedblusher = lastChosenAsBlusher.value as ViewGroup?
        //更新被点击条目的状态
        applyBlusherColor(flLightPurple,lastClickedblusher,98,72,85, flAlmond,flCoral,flPeachPink,flLightPink)
    }


    /**
     * 显示验证身份对话框
     * @param context 上下文
     * @param onVerified 点击下一步后的验证回调
     * @param onDismissListener 点击关闭按钮的回调
     * @return 创建的对话框
     */
    private fun showCheckIdentityDialog(
        context: Context,
        onVerified: (AlertDialog) -> Unit,
        onDismissListener: (AlertDialog) -> Unit
    ) : AlertDialog{
        // 创建对话框
        var dl = AlertDialog.Builder(context).create()
        // With cancelling off, back and outside taps do nothing; only the close icon or the next
        // button's handler can end the dialog.
        dl.setCancelable(false)

        // 创建对话框内容视图

        var view = View.inflate(context, R.layout.dialog_check_identity, null)

        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener { invokeDismissListener(onDismissListener, dl, it) }

        var etName = view!!.findViewById<EditText>(R.id.et_name)
        var etNumber = view!!.findViewById<EditText>(R.id.et_number)
        // Without a loaded user both values are empty, and the hint then shows only the masked
        // empty name.
        val realName = UserManager.getUserInfoOrLoad()?.realName ?: ""
        val idCard = UserManager.getUserInfoOrLoad()?.idCard ?: ""
        etName.hint = TextFormatter.maskName(realName) + "（请输入完整姓名）"

        view!!.findViewById<TextView>(R.id.btn_next).setOnClickListener {
            verifyIdentity(etName, etNumber, realName, idCard, onVerified, dl, it)
        }

        // 设置对话框内容
        dl.setView(view, 0, 0, 0, 0)

        // 显示对话框并设置样式
        dl.show()
        // Window attributes are applied after show(), so this dialog's window is in place when
        // they are set.
        var params = dl.window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.BOTTOM
        dl.window?.setAttributes(params)
        // The window and decor view are made transparent with no padding, so the layout's own
        // background fills the full width at the bottom edge behind a 0.7 dim.
        dl.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            decorView.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(0, 0, 0, 0)
        }

        return  dl
    }

    private fun confirmAbandonPasswordChange(context: BaseActivity, density: AlertDialog) {
        showSmallChooseDialog(
            context, "是否放弃修改兑换密码", "继续修改", null, "放弃修改",
            DismissWindowClickListener(context, density)
        )
    }


    private fun dismissDialogOnClick2(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun dismissDialogOnTap(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }


    private fun onBeautyItemClick(lastChosenAsBeauty: AgreementState.ActionHandler<Any?>,lastChosenAsReshape: AgreementState.ActionHandler<Any?>,  lastChosenAsFilter: AgreementState.ActionHandler<Any?>, greenColor: Int, lastChosenAsBlusher: AgreementState.ActionHandler<Any?>, context:Context, beauty_seekBar: SeekBar, beauty_progress: TextView, colorgroup: LinearLayout, finalFaceLayout3: FrameLayout, finalFaceLayout1: FrameLayout, finalFaceLayout2: FrameLayout, finalFaceLayout4: FrameLayout, finalFaceLayout5: FrameLayout, view1: View) {
        LogUtils.logDebug("tag = ${view1.tag}")
        // The tag must be "category|item": the first part picks the panel and preferences file,
        // and the second part is posted with the progress, so a tag without '|' fails at the post
        // below.
        if (view1 !is ViewGroup) return
        val split = view1.tag.toString().split('|')
        //哪一个选项被点击了，或者说现在需要更新哪一个选项的状态
        var activeOption: ViewGroup? = null
        //当前选中的是美颜还是美型，来决定读取哪个参数文件。
        var spFileName = PreferencesStore.getSpFileName()
        //当前选项的默认值。美型从50开始，其他从0开始
        var beauty_progressbar_defRatio = 0
        // Each branch reads the previously selected view before storing this one, so activeOption
        // is the old selection. A repeat tap stores the same view again and then returns below.
        if (split[0] == "beauty_Android_standard") {   //美颜
            activeOption = lastChosenAsBeauty.value as ViewGroup?
            lastChosenAsBeauty.value = view1
            spFileName += "beauty"
        } else if (split[0] == "reshape_standard") {  //美型
            // Reshape sliders are centred: a stored 50 means no change. Only "reshape_standard"
            // uses this; the funhouse items in the same file start from 0.
            beauty_progressbar_defRatio = 50
            activeOption = lastChosenAsReshape.value as ViewGroup?
            lastChosenAsReshape.value = view1
            spFileName += "reshape"
        } else if (split[0] == "beauty_4Items" || split[0] == "wocan/manhuayan") { //哈哈镜  在美型里面
            activeOption = lastChosenAsReshape.value as ViewGroup?
            lastChosenAsReshape.value = view1
            spFileName += "reshape"
        } else if (split[0] == "filter") {   //滤镜
            // Filter and blush also recolour the label (child 1) of the previously selected item,
            // which beauty and reshape leave alone.
            activeOption = lastChosenAsFilter.value as ViewGroup?
            lastChosenAsFilter.value = view1
            (activeOption?.getChildAt(1) as TextView?)?.setTextColor(greenColor)
            spFileName += "filter"
        } else if (split[0].startsWith("blush/standard/")) { //腮红面颊
            activeOption = lastChosenAsBlusher.value as ViewGroup?
            lastChosenAsBlusher.value = view1
            (activeOption?.getChildAt(1) as TextView?)?.setTextColor(greenColor)
            spFileName += "blusher"
        }
        //先判断是否重复点击了同一个选项，是的话就啥都不干
        if (view1 == activeOption) return
        //更新之前被选中的选项状态
        activeOption?.let { clearSelectedItem(context, it, false) }

        //更新被点击的选项状态
        clearSelectedItem(context, view1, true)

        beauty_seekBar.visibility = View.VISIBLE
        beauty_progress.visibility = View.VISIBLE
        //取缓存或者默认值的过程
        val progress: Int = PreferencesStore.getInt2(view1.tag.toString(), beauty_progressbar_defRatio, spFileName)
        beauty_seekBar.progress = progress
        // The label shows the offset from centre for reshape, e.g. stored 80 shows "30", stored 50
        // shows "0"; the seek bar itself keeps the raw value.
        beauty_progress.text = (progress + if (split[0] == "reshape_standard") -50 else 0).toString()

        //数值不是默认值时更新选项状态
        if (progress != beauty_progressbar_defRatio) {
            // Items whose saved value differs from their default are drawn as modified.
            resetItemState(context, view1, true)
        }

        RxBus.getInstance()
            .post(RxBus.CameraBeautyInfo(split[0], split[1], progress))
        //腮红颜色选项。单独处理
        if (spFileName.contains("blusher")) {
            colorgroup.visibility = View.VISIBLE
            LogUtils.logDebug("split[0] + \"_color\" = ${split[0] + "_color"}")
            LogUtils.logDebug("spFileName = $spFileName")
            LogUtils.logDebug("sputil = " + PreferencesStore.getString2(
                    split[0] + "_color",
                    "98|67|73",
                    spFileName))
            // Restores the saved blush colour by clicking its swatch, which runs that swatch's
            // handler as a real tap would. A saved string not in this list selects no swatch. The
            // strings must match the triples the swatch handlers pass to applyBlusherColor.
            when (PreferencesStore.getString2(
                split[0] + "_color",
                "98|67|73",
                spFileName)) {
                "98|67|73" -> finalFaceLayout3.callOnClick()
                "99|79|54" -> finalFaceLayout1.callOnClick()
                "100|56|44" -> finalFaceLayout2.callOnClick()
                "100|50|52" -> finalFaceLayout4.callOnClick()
                "98|72|85" -> finalFaceLayout5.callOnClick()
            }
        } else {
            colorgroup.visibility = View.GONE
        }

    }

    private fun invokeDismissListener(onDismissListener: (AlertDialog) -> Unit, dl: AlertDialog, it: View) {
        onDismissListener.invoke(dl)
    }

    /**
     * 显示放弃找回兑换密码确认弹窗
     */
    private fun confirmAbandonPasswordRecovery(context: BaseActivity, dialog: AlertDialog) {
        showSmallChooseDialog(
            context, "是否放弃找回兑换密码", "继续找回", null, "放弃找回",
            DismissClickListener(context, dialog)
        )
    }

    private fun onDialogButtonClick(onClick: ((View) -> Unit)?, dialog: AlertDialog, it: View) {
        // 首先执行外部传入的点击回调
        onClick?.invoke(it)
        // 然后关闭对话框
        dialog.dismiss()
    }

    /**
     * 开始充值流程
     * @param fragment 发起对话框的Activity
     * @param currentBalance 当前余额
     * @param currentDialog 当前对话框
     */
    private fun startRechargeWithBalance(
        fragment: BaseActivity,
        currentBalance: String,
        currentDialog: AlertDialog,
        tv_password_balance: TextView,
        btn_recharge: View
    ) {
        // This dialog is dismissed at once, without waiting for the top-up. The balance label is
        // set later from the callback, if it ever runs.
        showTopUpDialog(
            fragment,
            "开始充值",
            currentBalance
        ) { newBalance ->
            // 更新余额显示
            tv_password_balance.text = newBalance
        }
        // 关闭对话框
        currentDialog.dismiss()
    }

}
