package com.stone.destiny.utils

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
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
import api.subscribeObserverWithActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.GiftAdapter
import com.stone.destiny.adapter.GridMatchingAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.TopUpLevel
import gift.GiftCallback
import kotlin.jvm.internal.Ref
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import app.adapter.TopUpAdapter

/**
 * The handlers take their views and dialogs as parameters. The only state held here is snackbar,
 * which is shared by every caller in the process.
 */
object DialogHelper {

    private var snackbar: Snackbar? = null

    private fun BaseActivity.showLoadedImage(llNoLoadLayout: LinearLayout, rlLoadOkLayout: LinearLayout, tvLoadImage: TextView, tvRefresh: TextView, tvTitle: TextView, ivImage: ImageView, title: String, imageUrl: String) {
        llNoLoadLayout.visibility = View.GONE
        tvLoadImage.visibility = View.GONE
        tvRefresh.visibility = View.GONE

        // The loaded layout is made visible only after the placeholder, load and refresh views are
        // hidden.
        rlLoadOkLayout.visibility = View.VISIBLE
        tvTitle.text = title
        Glide.with(this)
            .load(imageUrl)
            .override(250)
            .override(ivImage.width, ivImage.height)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE) // 只缓存解码后的图片
            .into(ivImage)
    }

    private fun dismissClick1(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }

    /**
     * cancel(), unlike dismiss(), also fires the dialog's cancel listener before closing.
     */
    private fun cancelClick(dialog: AlertDialog, v: View?) {
        dialog.cancel()
    }

    private fun appendDigit1(inputCode: EditText, v: View?) {
        // The digit is appended by rebuilding the whole text through setText rather than inserting
        // at the cursor.
        inputCode.setText(inputCode.text.toString() + "1")
    }

    private fun dismissClick2(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }

    private fun dismissClick3(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }

    private fun selectMatchingAndCancel(callback: (Any?) -> Unit, matchingDialogAdapter: GridMatchingAdapter, dialog: AlertDialog, v: View?) {
        // The selected ids are passed to the callback before cancel(), so a cancel listener runs
        // after the caller already has them.
        callback.invoke(matchingDialogAdapter.getSelectedIds())
        dialog.cancel()
    }

    private fun appendDigit2(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "2")
    }

    private fun dismissClick4(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }

    // 原号码发送验证码
    private fun sendOriginalCode(activity: BaseActivity, tvOriginalPhone: TextView, btnCodeOriginal: Button, v: View?) {
        sendVerificationCode(activity, tvOriginalPhone.text.toString(), btnCodeOriginal)
    }

    private fun loadGiftList(activity: BaseActivity, adapter: GiftAdapter, rvGiftList: ProgressBar, loadingDialog: AlertDialog, callback: (ArrayList<JsonObject>) -> Unit) {
        val apiService = ApiClient.getApiService(activity)
        // If getApiService returns null, no request is sent and callback is never invoked.
        apiService?.findGiftList()?.subscribeObserverWithActivity(
            activity,
            GiftListCallback(activity, rvGiftList, adapter, callback, loadingDialog)
        )
    }

    private fun appendDigit3(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "3")
    }

    private fun onOriginalPhoneVerify(activity: BaseActivity, tvOriginalPhone: TextView, etOriginalCode: EditText, dialogView: View, uuid: Ref.ObjectRef<String>, v: View?) {
        // The value handed to this callback is kept in uuid. verifyAndUpdatePhone later sends it
        // with both codes, so the new-phone step depends on this step having succeeded.
        verifyOriginalPhone(activity, tvOriginalPhone.text.toString(), etOriginalCode.text.toString()) { phone ->
            dialogView.findViewById<LinearLayout>(R.id.ll_original_phone).visibility = View.GONE
            dialogView.findViewById<LinearLayout>(R.id.ll_new_phone).visibility = View.VISIBLE
            uuid.element = phone
        }
    }

    private fun loadLiveGiftList(activity: BaseActivity, loadingDialog: AlertDialog, callback: (ArrayList<JsonObject>) -> Unit) {
        val apiService = ApiClient.getApiService(activity)
        apiService?.findLiveGiftList()?.subscribeObserverWithActivity(
            activity, GiftArrayCallback(activity, callback, loadingDialog)
        )
    }

    private fun appendDigit4(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "4")
    }

    private fun toggleCheck(cbAgree: ImageView, v: View?) {
        // An untagged view reads as unchecked, so the first tap checks it. The tag holds a
        // Boolean, and payWechatOnClick and payAlipayOnClick accept only exactly true.
        if(cbAgree.tag== true) {
            cbAgree.tag=false
            cbAgree.setImageResource(R.mipmap.icn_unchecked_black)
        } else {
            cbAgree.tag=true
            cbAgree.setImageResource(R.mipmap.icn_checked_red)
        }
    }

    private fun clearText(etInput: EditText, v: View?) {
        etInput.setText("")
    }

    private fun loadDiscountGiftList(activity: BaseActivity, callback: (ArrayList<JsonObject>) -> Unit) {
        val apiService = ApiClient.getApiService(activity)
        apiService?.findDiscountGiftList()?.subscribeObserverWithActivity(
            activity, SpecialOfferCallback(activity, callback)
        )
    }

    private fun appendDigit5(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "5")
    }

    private fun showTopUpLevels(activity: BaseActivity, levelAllList: ArrayList<TopUpLevel>, tvSpecialOffer: TextView, rvTopUpLevels: LinearLayout, topUpGridAdapter: TopUpAdapter, v: View?) {
        UserManager.loadTopUpLevels(activity, { lockList, allList->
            levelAllList.addAll(allList)
            tvSpecialOffer.visibility = View.GONE
            rvTopUpLevels.visibility = View.VISIBLE
            // Only lockList is shown at first.
            topUpGridAdapter.replaceItems(lockList)
            // Index 2, the third entry, is preselected.
            topUpGridAdapter.setSelectedPosition(2)
        }, {
            tvSpecialOffer.visibility = View.VISIBLE
            rvTopUpLevels.visibility = View.GONE
        })
    }


    private fun invokeDismissCallback(onDismissListener: () -> Unit, v: View?) {
        onDismissListener.invoke()
    }

    // 新号码发送验证码
    private fun sendNewCode(activity: BaseActivity, etNewCode: EditText, btnCodeNew: Button, v: View?) {
        sendVerificationCode(activity, etNewCode.text.toString(), btnCodeNew)
    }

    private fun appendDigit6(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "6")
    }

    // 显示全部充值档位，并隐藏被点击的视图
    private fun resetTopUpAdapter(topUpGridAdapter: TopUpAdapter, levelAllList: ArrayList<TopUpLevel>, v: View) {
        // The first-time discount is switched off before the full level list replaces the current
        // items.
        topUpGridAdapter.setFirstDiscountAvailable(false)
        topUpGridAdapter.replaceItems(levelAllList)
        v.visibility = View.GONE
    }


    private fun dismissClick5(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }


    private fun verifyAndUpdatePhone(activity: BaseActivity, etOriginalCode: EditText, etNewCode: EditText, uuid: Ref.ObjectRef<String>, onSuccess: (String) -> Unit, dialog: AlertDialog, v: View?) {
        // The phone is saved in UserManager before the caller's onSuccess runs, and the dialog
        // closes last.
        verifyPhoneCode(activity, etOriginalCode.text.toString(), etNewCode.text.toString(), uuid.element) { phone ->
            UserManager.setPhone(phone)
            onSuccess.invoke(phone)
            dialog.dismiss()
        }
    }

    private fun appendDigit7(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "7")
    }

    private fun payWechatOnClick(cbAgree: ImageView, topUpGridAdapter: TopUpAdapter, activity: BaseActivity, dialog: AlertDialog, onSuccess: (String) -> Unit, v: View?) {
        // The agreement check comes before the amount check, so a user with neither done only sees
        // the agreement prompt.
        if(cbAgree.tag!= true) {
            ToastUtils.showShortToast("请先勾选同意协议")
            return
        }
        // 获取选中的金额
        val payingAmount = topUpGridAdapter.getSelectedDiscountAmt()
        // The adapter returns the string "-1" when no top-up level is selected; no payment call is
        // made in that case.
        if(payingAmount== "-1") {
            ToastUtils.showShortToast("请选择充值额度")
            return
        }
        PaymentManager.payWechat(activity,dialog, payingAmount, null, onSuccess)
    }

    private fun invokeOnClick(onClickListener: (() -> Unit)?, v: View?) {
        onClickListener?.invoke()
    }

    // 更新表情选择状态
    private fun updateSatisfactionIcons(context: Context, satisfactionType: String, selectedTextView: View, tvVeryDissatisfaction: TextView, tvDissatisfaction: TextView, tvSoSo: TextView, tvSatisfaction: TextView, tvVerySatisfaction: TextView) {
        // 如果已经选中，则忽略
        if (selectedTextView.tag == satisfactionType) return

        // All five icons and colours are reset to "off" first, so only one can be highlighted
        // afterwards.
        tvVeryDissatisfaction.setCompoundDrawablesWithIntrinsicBounds(null,
            ResourcesCompat.getDrawable(context.resources, R.mipmap.icn_dissatisfaction_very_off, null), null, null)
        tvDissatisfaction.setCompoundDrawablesWithIntrinsicBounds(null,
            ResourcesCompat.getDrawable(context.resources, R.mipmap.icn_dissatisfaction_off, null), null, null)
        tvSoSo.setCompoundDrawablesWithIntrinsicBounds(null,
            ResourcesCompat.getDrawable(context.resources, R.mipmap.icn_so_so_off, null), null, null)
        tvSatisfaction.setCompoundDrawablesWithIntrinsicBounds(null,
            ResourcesCompat.getDrawable(context.resources, R.mipmap.icn_satisfaction_off, null), null, null)
        tvVerySatisfaction.setCompoundDrawablesWithIntrinsicBounds(null,
            ResourcesCompat.getDrawable(context.resources, R.mipmap.icn_satisfaction_very_off, null), null, null)

        tvVeryDissatisfaction.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_minor, null))
        tvDissatisfaction.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_minor, null))
        tvSoSo.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_minor, null))
        tvSatisfaction.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_minor, null))
        tvVerySatisfaction.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_minor, null))

        // 高亮选中的表情
        when (selectedTextView) {
            tvVeryDissatisfaction -> {
                tvVeryDissatisfaction.setCompoundDrawablesWithIntrinsicBounds(null,
                    ResourcesCompat.getDrawable(context.resources, R.mipmap.icn_dissatisfaction_very_on, null), null, null)
                tvVeryDissatisfaction.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_major, null))
            }
            tvDissatisfaction -> {
                tvDissatisfaction.setCompoundDrawablesWithIntrinsicBounds(null,
                    ResourcesCompat.getDrawable(context.resources, R.mipmap.icn_dissatisfaction_on, null), null, null)
                tvDissatisfaction.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_major, null))
            }
            tvSoSo -> {
                tvSoSo.setCompoundDrawablesWithIntrinsicBounds(null,
                    ResourcesCompat.getDrawable(context.resources, R.mipmap.icn_so_so_on, null), null, null)
                tvSoSo.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_major, null))
            }
            tvSatisfaction -> {
                tvSatisfaction.setCompoundDrawablesWithIntrinsicBounds(null,
                    ResourcesCompat.getDrawable(context.resources, R.mipmap.icn_satisfaction_on, null), null, null)
                tvSatisfaction.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_major, null))
            }
            tvVerySatisfaction -> {
                tvVerySatisfaction.setCompoundDrawablesWithIntrinsicBounds(null,
                    ResourcesCompat.getDrawable(context.resources, R.mipmap.icn_satisfaction_very_on, null), null, null)
                tvVerySatisfaction.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_major, null))
            }
        }
    }

    private fun appendDigit8(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "8")
    }

    private fun payAlipayOnClick(cbAgree: ImageView, topUpGridAdapter: TopUpAdapter, activity: BaseActivity, dialog: AlertDialog, onSuccess: (String) -> Unit, v: View?) {
        if(cbAgree.tag!= true) {
            ToastUtils.showShortToast("请先勾选同意协议")
            return
        }
        // 获取选中的金额
        val payingAmount = topUpGridAdapter.getSelectedDiscountAmt()
        if(payingAmount== "-1") {
            ToastUtils.showShortToast("请选择充值额度")
            return
        }
        PaymentManager.payAlipay(activity,dialog, payingAmount, null, onSuccess)
    }

    private fun onLightPinkClick(flLightPink: FrameLayout, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, flAlmond: FrameLayout, flCoral: FrameLayout, flPeachPink: FrameLayout, flLightPurple: FrameLayout, v: View?) {
        // The previous selection is read before applyBlusherColor runs and passed in with the four
        // other colour frames.
        val lastChosen = lastChosenAsBlusher.element
        applyBlusherColor(flLightPink, lastChosen, 98, 67, 73, flAlmond, flCoral, flPeachPink, flLightPurple)
    }

    private fun dismissClick6(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }


    private fun appendDigit9(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "9")
    }

    private fun queryAccountInfo(activity: BaseActivity, userId: String, keyCount: Int, callback: (String, String) -> Unit) {
        // The loading dialog is shown before the service is looked up.
        showLoadingDialog(activity, "解锁中...")
        val apiService = ApiClient.getApiService(activity)
        val params = JsonObject().apply {
            addProperty("pUserId", userId)
            addProperty("keyCount", keyCount)
            // keyCount is sent as a number, while availableDurationFlag is sent as the string "1".
            addProperty("availableDurationFlag","1")
        }
        apiService?.getFreeKeyWUserId(params)?.subscribeObserverWithActivity(activity, AccountInfoCallback(activity, callback))
    }

    private fun onAlmondClick(flAlmond: FrameLayout, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, flLightPink: FrameLayout, flCoral: FrameLayout, flPeachPink: FrameLayout, flLightPurple: FrameLayout, v: View?) {
        val lastChosen = lastChosenAsBlusher.element
        applyBlusherColor(flAlmond, lastChosen, 99, 79, 54, flLightPink, flCoral, flPeachPink, flLightPurple)
    }


    private fun dismissClick7(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }

    /**
     * This takes a DialogInterface instead of a View so it can serve as a dialog listener. Nothing
     * happens when callback is null.
     */
    private fun showGiftPanelWhenReady(callback: GiftCallback?, dialog: AlertDialog, parentLayout: RelativeLayout, tvDiamond: TextView, ivSix: View, tlTitle: TabLayout, v: DialogInterface) {
        callback?.let {
            // The parent height is read at the time this runs and passed on to onLayoutReady.
            val height = parentLayout.height
            it.onLayoutReady(true, dialog, height, tvDiamond, ivSix, tlTitle)
        }
    }

    private fun deleteLastChar(inputCode: EditText, v: View?) {
        val currentText = inputCode.text.toString()
        if (currentText.isEmpty()) return // 防止空字符串删除
        // This drops one UTF-16 char, for example "123" becomes "12".
        val newText = currentText.substring(0, currentText.length - 1) // 删除最后一个字符
        inputCode.setText(newText) // 更新EditText内容
    }
}
