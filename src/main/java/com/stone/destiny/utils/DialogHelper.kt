package com.stone.destiny.utils

import android.content.Context
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.adapter.BaseListAdapter
import app.api.NetworkObserver
import api.subscribeObserverWithActivity
import app.support.RxTimers
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.network.ApiClient
import io.woong.wheelpicker.ValuePickerAdapter
import tang.hlcc.chuchu.R

/**
 * 各种弹窗展示的入口
 */
object DialogHelper {


    class ErrorDialogCallback(
            private val hostActivity: BaseActivity, private val text: String, private val title: String, private val content: String, private val price: String,
    ) : NetworkObserver(hostActivity) {
        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            // A failure shows nothing to the user; instead the same five values are passed to
            // retryUploadProfile after a delay of 5 through RxTimers.
            RxTimers.schedule(5, modifyAction = {
                retryUploadProfile(hostActivity,text,title,content,price)
            })
        }

        override fun onJsonObject(data: JsonObject) {
            val msg = data["msg"].asString
            ToastUtils.showShortToast(msg)
        }
    }


    /**
     * Reports success with the tag given at construction; the response body is ignored.
     */
    class UuidCallback(activity: BaseActivity, val onSuccess: (tag: String) -> Unit, private val tag: String) :
            NetworkObserver(activity) {

        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            dismissLoadingDialog()
            ToastUtils.showShortToast(errorMsg)
        }


        override fun onJsonObject(data: JsonObject) {
            dismissLoadingDialog()
            onSuccess(tag)
        }
    }


    /**
     * Reports success with the uuid read from the response, which must hold a string uuid.
     */
    class UuidResultCallback(activity: BaseActivity, val onSuccess: (uuid: String) -> Unit) :
            NetworkObserver(activity) {

        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            dismissLoadingDialog()
            ToastUtils.showShortToast(errorMsg)
        }


        override fun onJsonObject(data: JsonObject) {
            dismissLoadingDialog()
            onSuccess(data["uuid"].asString)
        }
    }


    /**
     * Each picker row shows its string item in valueText.
     */
    class WheelPickerAdapter : ValuePickerAdapter<String, View>() {

        override fun createView(parent: ViewGroup): View =
                LayoutInflater.from(parent.context).inflate(R.layout.view_basic_number_picker_item, parent, false)


        override fun bindView(view: View, position: Int) {
            view.findViewById<AppCompatTextView>(R.id.valueText).text = getItem(position)
        }
    }


    /**
     * Saves the phone locally and closes the dialog once the server accepts it; onSuccess may be
     * null.
     */
    class DismissOnSuccessCallback(
            activity: BaseActivity, private val phone: String, private val onSuccess: ((phone: String) -> Unit)?, private val dialog: AlertDialog
    ) : NetworkObserver(activity) {

        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            dismissLoadingDialog()
            ToastUtils.showShortToast(errorMsg)
        }


        /**
         * The phone is stored before onSuccess sees it, and the dialog is cancelled last, so
         * cancel listeners run after the caller's success handling.
         */
        override fun onJsonObject(data: JsonObject) {
            dismissLoadingDialog()
            UserManager.setPhone(phone)
            val msg = data["msg"].asString
            ToastUtils.showShortToast(msg)

            onSuccess?.invoke(phone)

            dialog.cancel()
        }
    }



    /**
     * Toasts the server message and calls onSuccess only for the success code.
     */
    class CodeCheckedCallback(activity: BaseActivity, private val onSuccess: () -> Unit) :
            NetworkObserver(activity) {

        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            dismissLoadingDialog()
            ToastUtils.showShortToast(errorMsg)
        }


        override fun onJsonObject(data: JsonObject) {
            dismissLoadingDialog()
            val msg = data["msg"].asString
            ToastUtils.showShortToast(msg)

            // The server message is shown whatever the code, but onSuccess runs only when code is
            // exactly "00000000".
            if (data["code"].asString == "00000000") {
                onSuccess()
            }
        }
    }



    /**
     * Like CodeCheckedCallback, but one request error code is routed to onFailure instead of a
     * toast.
     */
    class ConditionalSuccessCallback(
            activity: BaseActivity, private val onSuccess: () -> Unit, private val onFailure: (() -> Unit)?
    ) : NetworkObserver(activity) {


        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            dismissLoadingDialog()
            // Only this error code goes to onFailure, and it shows no toast; with a null onFailure
            // that code ends silently.
            if (errorCode == "30001052") {
                onFailure?.invoke()
            } else {
                ToastUtils.showShortToast(errorMsg)
            }
        }


        override fun onJsonObject(data: JsonObject) {
            dismissLoadingDialog()
            val msg = data["msg"].asString
            ToastUtils.showShortToast(msg)

            // As in CodeCheckedCallback, onSuccess needs code "00000000" even though this is the
            // success path.
            if (data["code"].asString == "00000000") {
                onSuccess()
            }
        }
    }



    /**
     * Calls onSuccess for any parsed response, without checking its code.
     */
    class SimpleSuccessCallback(
            activity: BaseActivity, private val onSuccess: () -> Unit
    ) : NetworkObserver(activity) {


        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            dismissLoadingDialog()
            ToastUtils.showShortToast(errorMsg)
        }


        override fun onJsonObject(data: JsonObject) {
            dismissLoadingDialog()
            onSuccess()
        }
    }



    /**
     * Click handler that adds blackUserId to the block list, or removes it when remove is true.
     */
    class BlockClickListener(
            private val activity: BaseActivity, private val remove: Boolean, private val blackUserId: String, private val onSuccess: () -> Unit
    ) : (View) -> Unit {
        override fun invoke(view: View) {
            showLoadingDialog(activity, if (remove) "移除中..." else "添加中...", true)
            ApiClient.getApiService(activity)?.run {
                val body = JsonObject()
                body.addProperty("blackUserId", blackUserId)
                if (remove) {
                    // deleteFlag is sent only when removing; an add request leaves it out
                    // entirely.
                    body.addProperty("deleteFlag", "1")
                }

                blackUser(body)?.subscribeObserverWithActivity(
                        activity,
                        object : NetworkObserver(activity) {
                            override fun onRequestFailed(
                                    errorCode: String, errorMsg: String, error: Throwable
                            ) {
                                dismissLoadingDialog()
                                ToastUtils.showShortToast(errorMsg)
                            }


                            override fun onJsonObject(data: JsonObject) {
                                dismissLoadingDialog()
                                ToastUtils.showShortToast(if (remove) "移除成功" else "添加成功")
                                onSuccess()
                            }
                        })
            }
        }
    }


    /**
     * Click handler that toggles stealth for userId based on the current following state.
     */
    class StealthFollowClickListener(
            private val activity: BaseActivity, private val following: Boolean, private val userId: String
    ) : (View) -> Unit {
        override fun invoke(view: View) {
            showLoadingDialog(activity, if (following) "取消中..." else "添加中...", true)
            ApiClient.getApiService(activity)?.run {
                val body = JsonObject()
                body.addProperty("toUserId", userId)
                // The flag sent is the opposite of the current state, so one click toggles stealth
                // on or off.
                body.addProperty("stealthFlag", !following)

                setStealth(body)?.subscribeObserverWithActivity(
                        activity,
                        object : NetworkObserver(activity) {
                            override fun onRequestFailed(
                                    errorCode: String, errorMsg: String, error: Throwable
                            ) {
                                dismissLoadingDialog()
                                ToastUtils.showShortToast(errorMsg)
                            }


                            override fun onJsonObject(data: JsonObject) {
                                dismissLoadingDialog()
                                ToastUtils.showShortToast(if (following) "取消成功" else "添加成功")
                                // The local stealth state changes only after the server accepts
                                // it, and it mirrors the flag just sent.
                                UserManager.setMyStealth(userId, !following)
                            }
                        })
            }
        }
    }



    class ConfirmTextWatcher(private val textView: TextView,private val activity: BaseActivity) :TextWatcher{
        override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            // The button is enabled only when the input equals this sentence exactly; any extra
            // character or space disables it again.
            if (sequence.toString() == "本人已阅读完提示内容，愿意申请升级消费额度"){
                textView.apply {
                    isClickable = true
                    setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_btn, null))
                    background = ResourcesCompat.getDrawable(activity.resources, R.drawable.bg_btn_male, null)
                }
            }else{
                textView.apply {
                    isClickable = false
                    setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_minor, null))
                    background = ResourcesCompat.getDrawable(activity.resources, R.drawable.bg_btn_unavailable, null)
                }
            }
        }

        override fun afterTextChanged(editable: Editable?) {}
    }


    class AgreementLinkSpan(private val hostActivity: BaseActivity):ClickableSpan() {
        override fun onClick(view: View) {
            WebActivity.start(hostActivity,"http://www.company.example/homepage/agreement/exchangeService.html")
        }

        override fun updateDrawState(ds: TextPaint) {
            // super is not called, so neither the underline nor the link colour is applied and the
            // span keeps the surrounding text style.
            ds.isUnderlineText = false
        }
    }

    class PlatformLinkSpan(private val hostActivity: BaseActivity):ClickableSpan() {
        override fun onClick(view: View) {
            WebActivity.start(hostActivity,"http://www.company.example/homepage/agreement/platformService.html")
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }


    class ItemDialogAdapter(
            context: Context, private val onItemClickListener: (String) -> Unit, private val dialog: AlertDialog
    ) : BaseListAdapter<String>(context) {
        override fun getItemLayoutId(itemViewType: Int): Int = R.layout.item_dialog_list


        override fun bindItemView(view: View, model: String, position: Int, itemViewType: Int) {
            view.findViewById<TextView>(R.id.tv_content).text = model
            // The item's callback runs before the dialog is dismissed.
            view.setOnClickListener {
                onItemClickListener(model)
                dialog.dismiss()
            }
        }
    }


    class ResetAndInvokeAction(private val action: () -> Unit) : () -> Unit {
        override fun invoke() {
            // The matching snackbar is dismissed before the wrapped action runs.
            dismissMatchingSnackbar()
            action()
        }
    }
}
