/*
 * Builds and shows the app's dialogs and floating banners from one process-wide object: confirm
 * and prompt boxes, list and wheel pickers, a six-box password keypad, phone binding and change,
 * top-up and purchase sheets, the gift panel, the beauty settings panel, WeChat unlock and call
 * evaluation. Most flows run in the same order: a click handler checks its input, calls
 * showLoadingDialog, sends a JsonObject body through ApiClient, and a NetworkObserver calls
 * dismissLoadingDialog before it shows a toast or runs the caller's callback. Shared state is held
 * in a few fields: one loading dialog, one beauty panel, and separate Snackbar slots for the call
 * notice, the matching invitation and the message banner, which also decide whether a gift banner
 * may appear. Multi-step dialogs keep their per-dialog state in Kotlin Ref holders captured by
 * their listeners. The beauty panel stores its choices in PreferencesStore and posts every change
 * as an EventHub CameraBeautyInfo event.
 */
package com.stone.destiny.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.subscribeObserverWithActivity
import app.adapter.BankCardAdapter2
import app.adapter.BaseListAdapter
import app.adapter.HeartGridAdapter
import app.adapter.TopUpAdapter
import app.api.NetworkObserver
import app.support.AnalyticsUtil
import app.support.BeautyResetListener
import app.support.ButtonClickListener
import app.support.DialogShowListener
import app.support.FrameClickListener
import app.support.GroupClickListener
import app.support.ImageClickListener
import app.support.InputSubmitClickListener
import app.support.LayoutToggleClickListener
import app.support.LinearClickListener
import app.support.ListClickListener
import app.support.PreferencesStore
import app.support.RxTimers
import app.support.SystemPresetListener
import app.support.TextInputClickListener
import app.support.ViewUtils
import app.toast.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.ImageViewTarget
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.LoginActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.activity.certification.LivingCertifyActivity
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.activity.communicate.ReportActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.adapter.GiftAdapter
import com.stone.destiny.adapter.GridMatchingAdapter
import com.stone.destiny.adapter.LoadMoreAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.GiftMsg
import com.stone.destiny.network.TopUpLevel
import com.stone.destiny.utils.EventHub
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.PermissionUtils
import app.view.binding.dpIntToPx
import gift.GiftCallback
import io.woong.wheelpicker.ValuePickerView
import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.Function0 as ActionCallback
import kotlin.jvm.functions.Function1 as OneArgFunction
import kotlin.Function2 as TwoArgFunction
import kotlin.Function8 as EightArgFunction
import kotlin.jvm.internal.Ref
import io.woong.wheelpicker.ValuePickerAdapter
import app.support.ItemClickListener as WechatClickListener
import tang.hlcc.chuchu.R

/**
 * 各种弹窗展示的入口
 *
 * A single shared slot for the pending message snackbar; it is cleared when that snackbar is
 * tapped.
 *
 * The handlers take their views and dialogs as parameters. The only state held here is snackbar,
 * which is shared by every caller in the process.
 *
 * Holds the dialog and snackbar state and the click handlers for the beauty panel,
 * verification, recharge and identity dialogs.
 *
 * Process-wide singleton. The two Snackbar fields are shared by every caller and every activity.
 */
object DialogHelper {
    private var currentDialog: AlertDialog? = null

    /**
     * Slot for the incoming call notice built by showCallNotice. While it is non-null, a second
     * notice is refused and gift banners are suppressed. dismissCallNotice dismisses it and sets
     * it back to null.
     */
    private var snackbar: Snackbar? = null

    private var secondSnackbar: Snackbar? = null

    private var thirdSnackbar: Snackbar? = null

    private var secondDialog: AlertDialog? = null

    /**
     * Slot for the matching invitation from showMatchingSnackbar. That snackbar's own finish step
     * clears it only if the slot still points at the same instance; dismissMatchingSnackbar clears
     * it too. While it is set, gift banners are blocked.
     */
    private var hintSnackbar: Snackbar? = null
    /**
     * Slot for the chat message banner. showMessageSnackbar reuses it when the next message comes
     * from the same account; a reply tap or dismissMessageSnackbar sets it back to null.
     */
    private var messageSnackbar: Snackbar? = null

    /**
     * The beauty settings dialog currently open. showBeautySettingDialog calls dismissDialog
     * before it creates a new one, so this slot holds at most one panel.
     */
    private var bottomDialog: AlertDialog? = null

    /**
     * The single loading dialog shared by every request flow in this object. showLoadingDialog
     * fills it and dismissLoadingDialog closes and clears it, so overlapping requests share one
     * spinner and the first response to arrive closes it for all of them.
     */
    private var mCurrentDialog: AlertDialog? = null


    /**
     * Observer for the call evaluation request. The four strings after the activity are passed
     * back to submitProfileGrades in order, as user id, channel name, conversation grade and
     * appearance grade, so a failed submission is resent with exactly the same data.
     */
    class ErrorDialogCallback(
            private val hostActivity: BaseActivity, private val text: String, private val title: String, private val content: String, private val price: String,
    ) : NetworkObserver(hostActivity) {
        /**
         * A failure shows nothing to the user. After a countdown of 5 the same grades are
         * submitted again, and this repeats for as long as each attempt fails; the loading dialog
         * is not involved.
         */
        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            RxTimers.startCountdown(5, onFinish = {
                submitProfileGrades(hostActivity,text,title,content,price)
            })
        }

        /**
         * Success only shows the server's "msg" text as a toast. The response must contain that
         * field, because asString is called on it directly.
         */
        override fun onJsonObject(data: JsonObject) {
            val msg = data["msg"].asString
            ToastUtils.showShortToast(msg)
        }
    }


    /**
     * Observer used by verifyPhoneCode. On success it ignores the response body and hands
     * onSuccess the tag given at construction, which there is the new phone number. Both outcomes
     * close the shared loading dialog first.
     */
    class UuidCallback(activity: BaseActivity, val onSuccess: (tag: String) -> Unit, private val tag: String) :
            NetworkObserver(activity) {

        /**
         * Failure shows the server message as a toast and never calls onSuccess, so the calling
         * dialog stays open for another try.
         */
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
     * Observer that closes the loading dialog and then either shows the failure message as a toast
     * or passes the response's "uuid" string to onSuccess.
     */
    class UuidResultCallback(activity: BaseActivity, val onSuccess: (uuid: String) -> Unit) :
            NetworkObserver(activity) {

        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            dismissLoadingDialog()
            ToastUtils.showShortToast(errorMsg)
        }


        override fun onJsonObject(data: JsonObject) {
            dismissLoadingDialog()
            // The response must carry a "uuid" field, because asString is called on it without a
            // check.
            onSuccess(data["uuid"].asString)
        }
    }


    /**
     * Row adapter for the wheel in showListPickerDialog. Each row is inflated from the picker item
     * layout and shows the string at its position.
     */
    class WheelPickerAdapter : ValuePickerAdapter<String, View>() {

        override fun createView(parent: ViewGroup): View =
                LayoutInflater.from(parent.context).inflate(R.layout.view_basic_number_picker_item, parent, false)


        /**
         * createView builds rows empty, and each row gets its text here from getItem(position).
         */
        override fun bindView(view: View, position: Int) {
            view.findViewById<AppCompatTextView>(R.id.valueText).text = getItem(position)
        }
    }


    /**
     * Observer for a phone update request. On success four steps run in order: the phone is stored
     * locally through UserManager.setPhone, the server "msg" is shown as a toast, onSuccess (if
     * given) receives the phone, and the dialog is cancelled.
     */
    class DismissOnSuccessCallback(
            activity: BaseActivity, private val phone: String, private val onSuccess: ((phone: String) -> Unit)?, private val dialog: AlertDialog
    ) : NetworkObserver(activity) {

        /**
         * On failure the dialog stays open and only the server message is shown.
         */
        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            dismissLoadingDialog()
            ToastUtils.showShortToast(errorMsg)
        }


        override fun onJsonObject(data: JsonObject) {
            dismissLoadingDialog()
            UserManager.setPhone(phone)
            val msg = data["msg"].asString
            ToastUtils.showShortToast(msg)

            onSuccess?.invoke(phone)

            // cancel rather than dismiss, so a cancel listener on that dialog also fires.
            dialog.cancel()
        }
    }


    /**
     * Observer that always shows the server "msg" as a toast when a response arrives, but calls
     * onSuccess only when the response "code" is exactly "00000000". Any other code ends with the
     * toast alone.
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

            // A string comparison with the full literal: a missing "code" field throws and a
            // numerically equal but differently written value does not match.
            if (data["code"].asString == "00000000") {
                onSuccess()
            }
        }
    }


    /**
     * Behaves like CodeCheckedCallback on a response. On failure, only error code "30001052" is
     * routed to onFailure instead of a toast; every other failure code shows errorMsg.
     */
    class ConditionalSuccessCallback(
            activity: BaseActivity, private val onSuccess: () -> Unit, private val onFailure: (() -> Unit)?
    ) : NetworkObserver(activity) {


        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            dismissLoadingDialog()
            // When onFailure is null, this one code ends silently, with no toast.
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

            // onSuccess needs the exact code "00000000"; the toast above has already run in either
            // case.
            if (data["code"].asString == "00000000") {
                onSuccess()
            }
        }
    }


    /**
     * Minimal observer: it closes the loading dialog, then either shows the failure message as a
     * toast or runs onSuccess without reading the response.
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
     * Positive-button handler for the blacklist confirmation. One class serves both directions.
     * remove picks the loading text, the success toast and whether the request marks a deletion.
     * onSuccess runs only after the server accepts.
     */
    class BlockClickListener(
            private val activity: BaseActivity, private val remove: Boolean, private val blackUserId: String, private val onSuccess: () -> Unit
    ) : (View) -> Unit {
        override fun invoke(view: View) {
            // The loading dialog is created cancelable, so the user can back out of the wait.
            showLoadingDialog(activity, if (remove) "移除中..." else "添加中...", true)
            ApiClient.getApiService(activity)?.run {
                val body = JsonObject()
                body.addProperty("blackUserId", blackUserId)
                // Adding and removing use the same endpoint. Only the presence of deleteFlag "1"
                // tells them apart; an add sends no flag at all.
                if (remove) {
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
     * Positive-button handler for the stealth confirmation. following is the current stealth
     * state, so the request asks for the opposite, and on success the local cache is flipped to
     * match.
     */
    class StealthFollowClickListener(
            private val activity: BaseActivity, private val following: Boolean, private val userId: String
    ) : (View) -> Unit {
        override fun invoke(view: View) {
            showLoadingDialog(activity, if (following) "取消中..." else "添加中...", true)
            ApiClient.getApiService(activity)?.run {
                val body = JsonObject()
                body.addProperty("toUserId", userId)
                // Sent as the inverse of the current state. When the user is already stealthed
                // (following is true) this value is false, which cancels stealth.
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
                                // Keeps the local flag in step with the server, so the next
                                // showCallCardAndBlock builds the right label from
                                // UserManager.isMyStealth.
                                UserManager.setMyStealth(userId, !following)
                            }
                        })
            }
        }
    }


    /**
     * Makes the expense-limit confirm button clickable only while the input equals one fixed
     * statement exactly. The literal must stay identical to the one fillSelfReadNotice writes, or
     * the quick-fill button would no longer unlock confirm.
     */
    class ConfirmTextWatcher(private val textView: TextView,private val activity: BaseActivity) :TextWatcher{
        override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

        /**
         * The whole text is compared on every change. Extra spaces, a missing character or an
         * empty field all fall into the else branch and lock the button again.
         */
        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            if (sequence.toString() == "本人已阅读完提示内容，愿意申请升级消费额度"){
                textView.apply {
                    // isClickable is toggled rather than isEnabled, so the click listener set in
                    // showExpenseLimitDialog stays attached while taps are refused.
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


    /**
     * Clickable span for the first link in the service agreement text. It opens its page in
     * WebActivity, and updateDrawState removes the underline so only the colour span marks the
     * link.
     */
    class AgreementLinkSpan(private val hostActivity: BaseActivity):ClickableSpan() {
        override fun onClick(view: View) {
            WebActivity.start(hostActivity,"http://www.company.example/homepage/agreement/exchangeService.html")
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Same as AgreementLinkSpan for the second link, which opens a different agreement page.
     */
    class PlatformLinkSpan(private val hostActivity: BaseActivity):ClickableSpan() {
        override fun onClick(view: View) {
            WebActivity.start(hostActivity,"http://www.company.example/homepage/agreement/platformService.html")
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }


    /**
     * Row adapter for showCardListDialog. Each row shows one string. A tap passes that string to
     * the listener before the owning dialog is dismissed, so the listener runs while the sheet is
     * still on screen.
     */
    class ItemDialogAdapter(
            context: Context, private val onItemClickListener: (String) -> Unit, private val dialog: AlertDialog
    ) : BaseListAdapter<String>(context) {
        override fun getItemLayoutId(itemViewType: Int): Int = R.layout.item_dialog_list


        override fun bindItemView(view: View, model: String, position: Int, itemViewType: Int) {
            view.findViewById<TextView>(R.id.tv_content).text = model
            // Each bind replaces the row's listener, so a reused row always reports the text it
            // currently shows.
            view.setOnClickListener {
                onItemClickListener(model)
                dialog.dismiss()
            }
        }
    }


    /**
     * Wraps an action so the matching invitation snackbar is dismissed first. The action still
     * runs when no snackbar was showing.
     */
    class ResetAndInvokeAction(private val action: () -> Unit) : () -> Unit {
        override fun invoke() {
            dismissMatchingSnackbar()
            action()
        }
    }

    /** Handles the option picked in the user action menu. */
    internal class UserActionChoice(private val activity: BaseActivity,
                                    private val userId: String,
                                    private val isBlocked: Boolean,
                                    private val remarkName: String,
                                    private val onRemarkName: (String) -> Unit,
                                    private val isStealthed: Boolean,
                                    private val onChosen: ((String) -> Unit)?,
                                    private val onBlock: () -> Unit) : (String) -> Unit {

        /** 查看对方收费设置 */
        private class PriceSettingCallback(private val activity: BaseActivity) : NetworkObserver(activity) {
            /**
             * A failed lookup only shows a toast; no price dialog appears.
             */
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            /**
             * Builds a three-line price summary and shows it through showCancelAccountDialog. Each
             * price arrives as a string, and only the literal "0" is shown as free; any other
             * value gets its unit appended. For example, word "0", voice "20" and video "30" give
             * free, "20钻/分钟" and "30钻/分钟".
             */
            override fun onJsonObject(data: JsonObject) {
                dismissLoadingDialog()
                // All three fields are read with asString, so the response must contain wordPrice,
                // voicePrice and videoPrice.
                val word = data["wordPrice"].asString
                val voice = data["voicePrice"].asString
                val video = data["videoPrice"].asString
                showCancelAccountDialog(activity, "对方的收费设置为：\n\n私信消息价格："
                        + (if (word == "0") "免费" else word + "钻/条")
                        + "\n语音通话价格："
                        + (if (voice == "0") "免费" else voice + "钻/分钟")
                        + "\n视频通话价格："
                        + (if (video == "0") "免费" else video + "钻/分钟"))
            }
        }

        /**
         * Chooses the action by the tapped row's text, so these labels must stay identical to the
         * ones built in showCallCardAndBlock. Any other label, such as the caller's extra rows,
         * goes to onChosen, and nothing happens when onChosen is null.
         */
        override fun invoke(name: String) {
            when (name) {
                "查看对方收费设置" -> {
                    // The loading dialog comes first; PriceSettingCallback closes it when the
                    // answer or an error arrives.
                    showLoadingDialog(activity, "加载中...")
                    ApiClient.getApiService(activity)?.getUserPrice(JsonObject().apply {
                        addProperty("userId", userId)
                    })?.subscribeObserverWithActivity(activity, PriceSettingCallback(activity))
                }
                "备注昵称" -> showRemarkNicknameDialog(activity, userId, remarkName, onRemarkName)
                "举报" -> ReportActivity.start(activity, userId)
                "拉黑", "取消拉黑" -> {
                    // isBlocked picks the question wording and, through BlockClickListener's
                    // remove flag, whether the request adds or removes. onBlock runs only after
                    // the server confirms.
                    showChooseDialog(activity, "确定要将该用户${if (isBlocked) "移出" else "加入"}黑名单么？",
                            onPositive = BlockClickListener(activity, isBlocked, userId, onBlock))
                }
                "对TA隐身", "取消对TA隐身" -> {
                    // Stealth works the same way: isStealthed picks the wording and tells
                    // StealthFollowClickListener to cancel stealth instead of setting it.
                    showChooseDialog(activity, "确定要${if (isStealthed) "取消" else ""}对该用户隐身么？",
                            onPositive = StealthFollowClickListener(activity, isStealthed, userId))
                }
                else -> onChosen?.invoke(name)
            }
        }
    }

    /**
     * Writes the male preset through UserManager first, then hands the click to the shared preset
     * listener, so that listener runs after the preset is stored.
     */
    private fun onSystemModelClicked(systemModelListener: View.OnClickListener, view: View) {
        UserManager.applyBeautyPresetMale()
        systemModelListener.onClick(view)
    }

    /**
     * Runs the optional callback with the button itself, then closes the dialog.
     */
    private fun onConfirmButtonClicked(callback: ((Button) -> Unit)?, button: Button, dialog: AlertDialog, view: View) {
        callback?.invoke(button)
        dialog.dismiss()
    }

    /**
     * Saves a remark for userId. The text is read once when save is tapped, and that same value
     * goes to the server, the caller and the local cache, so later edits in the field do not
     * change what is stored.
     */
    private fun submitRemark(activity: BaseActivity, api: EditText, userId: String, callback: (String) -> Unit, dialog: AlertDialog, view: View) {
        showLoadingDialog(activity, "保存中...")
        val remark = api.text.toString()
        ApiClient.getApiService(activity)?.setUserRemark(JsonObject().apply {
            addProperty("toUserId", userId)
            addProperty("remark", remark)
        })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            // On success the caller is told first, then UserManager caches the remark and the
            // dialog closes. On failure the dialog stays open with the typed text.
            override fun onJsonObject(data: JsonObject) {
                dismissLoadingDialog()
                callback(remark)
                UserManager.setRemark(userId, remark)
                dialog.dismiss()
            }
        })
    }

    /**
     * Runs the update action, then closes the dialog, whether or not the update is forced.
     */
    private fun onUpdateClicked(onUpdate: () -> Unit, dialog: AlertDialog, view: View) {
        onUpdate.invoke()
        dialog.dismiss()
    }

    /**
     * Handles the four clear items of the beauty panel. Each item's tag has the form
     * "category|name". The part before "|" picks which selection reference, stored values and item
     * labels are reset, and both parts are sent in a CameraBeautyInfo with value 0. A tag without
     * "|" fails at split[1].
     */
    private fun onBeautyTagSelected(lastChosenAsBeauty: Ref.ObjectRef<ViewGroup?>, beautyList: LinearLayout, context: Context, lastChosenAsReshape: Ref.ObjectRef<ViewGroup?>, reshapeList: LinearLayout, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, blusherContrastLayout: LinearLayout, blusherList: LinearLayout, lastChosenAsFilter: Ref.ObjectRef<ViewGroup?>, filterList: LinearLayout, intensitySeekBar: SeekBar, intensityLabel: TextView, view: View) {
        // Logged at error level on every clear tap.
        LogUtils.error("tag = " + view.tag)
        // Only ViewGroup items are handled; any other view is ignored.
        if (view !is ViewGroup) return
        val split = view.tag.toString().split("|")
        var previous: ViewGroup? = null
        // The two reshape effects share the reshape selection and stored file with
        // "reshape_standard". A category not listed here skips the reset, but still clears
        // current_model and posts the event.
        when (split[0]) {
            "beauty_Android_standard" -> {
                val prevSelection = lastChosenAsBeauty.element
                // The reference is set to null before the old item is redrawn below, so a later
                // tap on that item is treated as a fresh selection.
                lastChosenAsBeauty.element = null
                previous = prevSelection as ViewGroup?
                PreferencesStore.clear2("${PreferencesStore.getPrefs()}beauty")
                // Beauty values were wiped as a whole file just above. This loop turns every
                // option label white from index 1, the same range that setupOptionLayouts binds.
                for (i in 1 until beautyList.childCount) {
                    resetItemState(context, beautyList.getChildAt(i) as ViewGroup, false)
                }
            }
            "wocan/manhuayan", "beauty_4Items", "reshape_standard" -> {
                val prevSelection = lastChosenAsReshape.element
                lastChosenAsReshape.element = null
                previous = prevSelection as ViewGroup?
                PreferencesStore.clear2("${PreferencesStore.getPrefs()}reshape")
                for (i in 1 until reshapeList.childCount) {
                    resetItemState(context, reshapeList.getChildAt(i) as ViewGroup, false)
                }
            }
            "blusher" -> {
                val prevSelection = lastChosenAsBlusher.element
                lastChosenAsBlusher.element = null
                previous = prevSelection as ViewGroup?
                blusherContrastLayout.visibility = View.GONE
                // Clearing blusher hides the colour row and only blanks current_blusher. The
                // per-item values stay stored, but setupOptionLayouts then shows no blusher as
                // selected, because it requires the current key to match.
                PreferencesStore.putString("current_blusher", "", PreferencesStore.getPrefs())
                for (i in 1 until blusherList.childCount) {
                    resetItemState(context, blusherList.getChildAt(i) as ViewGroup, false)
                }
            }
            "filter" -> {
                val prevSelection = lastChosenAsFilter.element
                lastChosenAsFilter.element = null
                previous = prevSelection as ViewGroup?
                PreferencesStore.putString("current_filter", "", PreferencesStore.getPrefs())
                for (i in 1 until filterList.childCount) {
                    resetItemState(context, filterList.getChildAt(i) as ViewGroup, false)
                }
            }
        }
        // Any manual clear also drops the system preset choice, so refreshModelSelection will
        // highlight none of the presets.
        PreferencesStore.putString("current_model", "", PreferencesStore.getPrefs())
        // The previously chosen item loses its border only after its reference was set to null
        // above.
        previous?.let { clearSelectedItem(context, it, false) }
        // The slider belongs to a single selected item, so it is hidden once that item is cleared.
        intensitySeekBar.visibility = View.GONE
        intensityLabel.visibility = View.GONE
        // Posts the category and name with value 0 on the event hub; RxBus here is the EventHub
        // import alias.
        RxBus.getInstance().post(RxBus.CameraBeautyInfo(split[0], split[1], 0))
    }

    /**
     * Forwards to showCardListDialog. flag controls whether the cancel row is shown and is true by
     * default.
     */
    fun showCardListDialogWithDefaults(context: Context, int1: ArrayList<String>, flag: Boolean = true, callback: (String) -> Unit): Unit? {
        return showCardListDialog(context, int1, flag, callback)
    }

    /**
     * Runs the wait action before closing the update dialog.
     */
    private fun onWaitClicked(onWait: () -> Unit, dialog: AlertDialog, view: View) {
        onWait.invoke()
        dialog.dismiss()
    }

    /**
     * Switches the beauty panel from the system presets back to custom mode. It clicks the male or
     * female model container depending on the cached profile, clears all four selections and their
     * references, rebinds every option item from stored values and posts "all" with value 0.
     */
    fun onNormalModeClicked(intensitySeekBar: SeekBar, intensityLabel: TextView, systemModelContainer: LinearLayout, manModelContainer: LinearLayout, femaleModelContainer: LinearLayout, lastChosenAsBeauty: Ref.ObjectRef<ViewGroup?>, context: Context, lastChosenAsReshape: Ref.ObjectRef<ViewGroup?>, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, lastChosenAsFilter: Ref.ObjectRef<ViewGroup?>, llBeauty: LinearLayout, llReshape: LinearLayout, llBlusher: LinearLayout, llFilter: LinearLayout, normalListener: View.OnClickListener, view: View) {
        intensitySeekBar.visibility = View.GONE
        intensityLabel.visibility = View.GONE
        systemModelContainer.visibility = View.GONE
        // getUserInfoOrLoad may return null. In that case sex is not "M" and the female container
        // is clicked.
        val userInfo = UserManager.getUserInfoOrLoad()
        if (userInfo?.sex == "M") {
            // callOnClick runs that container's listener synchronously, so it finishes before the
            // rebinding below reads the stored values.
            manModelContainer.callOnClick()
        } else {
            femaleModelContainer.callOnClick()
        }

        // Each previous selection loses its border. Setting all four references to null afterwards
        // makes the next tap in any category a fresh selection.
        val prevBeauty = lastChosenAsBeauty.element
        if (prevBeauty != null) {
            clearSelectedItem(context, prevBeauty as ViewGroup, false)
        }
        val prevReshape = lastChosenAsReshape.element
        if (prevReshape != null) {
            clearSelectedItem(context, prevReshape as ViewGroup, false)
        }
        val prevBlusher = lastChosenAsBlusher.element
        if (prevBlusher != null) {
            clearSelectedItem(context, prevBlusher as ViewGroup, false)
        }
        val prevFilter = lastChosenAsFilter.element
        if (prevFilter != null) {
            clearSelectedItem(context, prevFilter as ViewGroup, false)
        }

        lastChosenAsBeauty.element = null
        lastChosenAsReshape.element = null
        lastChosenAsBlusher.element = null
        lastChosenAsFilter.element = null

        // Reads every stored value again, so the option labels reflect whatever the clicked model
        // container just changed.
        setupOptionLayouts(llBeauty, llReshape, llBlusher, llFilter, normalListener, context)

        // "all" with 0 is also what a contrast release and resetBeautyPanels post.
        RxBus.getInstance().post(RxBus.CameraBeautyInfo("all", "all", 0))
    }

    /**
     * One of several dismiss-only handlers. Each exists only to fit the (dialog, view) shape used
     * by the listeners below.
     */
    private fun onCancelClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun onDismissClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun onCloseClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Used by the update dialog's close icon, so closing behaves exactly like the wait button: the
     * wait action runs, then the dialog closes.
     */
    private fun onRetryClicked(onWait: () -> Unit, dialog: AlertDialog, view: View) {
        onWait.invoke()
        dialog.dismiss()
    }

    /**
     * Switches the beauty panel to its system preset page. The parameter names do not describe the
     * views showBeautySettingDialog passes. In order they receive the reset text, the system
     * button, the title, the custom button, the tab strip, the slider, the value label, the colour
     * row, the system part and the four option parts. The net effect: reset, title, custom button
     * and system part are shown, everything else is hidden, and the preset highlight is redrawn
     * from storage.
     */
    private fun showSystemModelPanel(intensitySeekBar: TextView, btnNormalModel: TextView, mImgIcon1Close: TextView, mImgIcon1: TextView, tabs: TabLayout, systemModelLayout: SeekBar, reliefBlusherContainer: TextView, faceReliefLayout: LinearLayout, beautyContainer: LinearLayout, reshapeContainer: LinearLayout, blusherContainer: LinearLayout, filterContainer: LinearLayout, systemModelContainer: LinearLayout, context: Context, llSystemClear: LinearLayout, llSystemNative: LinearLayout, llSystemClassic: LinearLayout, llSystemFemale: LinearLayout, llSystemMale: LinearLayout, view: View) {
        intensitySeekBar.visibility = View.VISIBLE
        btnNormalModel.visibility = View.GONE
        mImgIcon1Close.visibility = View.VISIBLE
        mImgIcon1.visibility = View.VISIBLE
        tabs.visibility = View.GONE
        systemModelLayout.visibility = View.GONE
        reliefBlusherContainer.visibility = View.GONE
        faceReliefLayout.visibility = View.GONE
        beautyContainer.visibility = View.VISIBLE
        reshapeContainer.visibility = View.GONE
        blusherContainer.visibility = View.GONE
        filterContainer.visibility = View.GONE
        systemModelContainer.visibility = View.GONE
        refreshModelSelection(context, llSystemClear, llSystemNative, llSystemClassic, llSystemFemale, llSystemMale)
    }

    /**
     * Confirms the bank card choice. getChosenIndex returns -1 until a card is picked; in that
     * case a toast is shown and the dialog stays open. Otherwise the card object at that index
     * goes to the callback and the dialog closes.
     */
    private fun onChooseCardConfirmed(chooseCardAdapter: BankCardAdapter2, callback: (JsonObject) -> Unit, cardList: ArrayList<JsonObject>, dialog: AlertDialog, view: View) {
        val adapter = chooseCardAdapter
        if (adapter.getChosenIndex() == -1) {
            ToastUtils.showShortToast("请选择银行卡")
            return
        }
        callback(cardList[adapter.getChosenIndex()])
        dialog.dismiss()
    }

    private fun onBackClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Sends the two call ratings for one channel. When the API service or the request cannot be
     * created, nothing is sent and the same call repeats after a countdown of 5. A request that
     * fails later is retried the same way by ErrorDialogCallback, so evaluation keeps trying
     * without any user action.
     */
    private fun submitProfileGrades(activity: BaseActivity, userId: String, channelName: String, conversationGrade: String, appearanceGrade: String) {
        val apiService2 = ApiClient.getApiService(activity)
        // handled stays false when either step yields null, and that is what schedules the delayed
        // retry below.
        var handled = false
        if (apiService2 != null) {
            val json = JsonObject()
            json.addProperty("userId", userId)
            json.addProperty("channelName", channelName)
            json.addProperty("conversationGrade", conversationGrade)
            json.addProperty("appearanceGrade", appearanceGrade)
            val observable2 = apiService2.audioAndVideoEvaluate(json)
            if (observable2 != null) {
                val observer = ErrorDialogCallback(activity, userId, channelName, conversationGrade, appearanceGrade)
                observable2.subscribeObserverWithActivity(activity, observer)
                handled = true
            }
        }
        // No request could be sent: try again after 5 seconds
        if (!handled) {
            val callback = {
                submitProfileGrades(activity, userId, channelName, conversationGrade, appearanceGrade)
            }
            RxTimers.startCountdown(5, onFinish = callback)
        }
    }

    /**
     * Switches the beauty panel to its custom page and shows the option part of the current tab.
     * As in showSystemModelPanel, the names do not fit the arguments: showBeautySettingDialog
     * passes reset, system button, title, custom button, tabs, system part, beauty part, beauty
     * selection, slider, value label, reshape part, reshape selection, blusher part, blusher
     * selection, colour row, filter part and filter selection.
     */
    private fun updateTabVisibility(btnNormalModel: TextView, reliefBlusherContainer: TextView, mImgIcon1Close: TextView, mImgIcon1: TextView, tabs: TabLayout, manModelLayout: LinearLayout, systemModelContainer: LinearLayout, lastChosenAsBeauty: Ref.ObjectRef<ViewGroup?>, systemModelLayout: SeekBar, reliefBlusherContainer2: TextView, beautyContainer: LinearLayout, lastChosenAsReshape: Ref.ObjectRef<ViewGroup?>, reshapeContainer: LinearLayout, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, blusherContainer: LinearLayout, filterContainer: LinearLayout, lastChosenAsFilter: Ref.ObjectRef<ViewGroup?>, view: View) {
        // With the real arguments, reset, title and custom button are hidden, the system button
        // and tab strip are shown, and the sixth argument, the system part, is hidden.
        btnNormalModel.visibility = View.GONE
        reliefBlusherContainer.visibility = View.VISIBLE
        mImgIcon1Close.visibility = View.GONE
        mImgIcon1.visibility = View.GONE
        tabs.visibility = View.VISIBLE
        manModelLayout.visibility = View.GONE

        // Tab positions follow the order the tabs were added: 0 beauty, 1 reshape, 2 blusher, 3
        // filter. The slider and its label come back only when that tab already has a selected
        // item, and the blusher tab also brings back the colour row. This method only makes views
        // visible; it never hides another tab's part.
        val index = tabs.selectedTabPosition
        when (index) {
            0 -> {
                systemModelContainer.visibility = View.VISIBLE
                if (lastChosenAsBeauty.element != null) {
                    systemModelLayout.visibility = View.VISIBLE
                    reliefBlusherContainer2.visibility = View.VISIBLE
                }
            }
            1 -> {
                beautyContainer.visibility = View.VISIBLE
                if (lastChosenAsReshape.element != null) {
                    systemModelLayout.visibility = View.VISIBLE
                    reliefBlusherContainer2.visibility = View.VISIBLE
                }
            }
            2 -> {
                reshapeContainer.visibility = View.VISIBLE
                if (lastChosenAsBlusher.element != null) {
                    systemModelLayout.visibility = View.VISIBLE
                    reliefBlusherContainer2.visibility = View.VISIBLE
                    blusherContainer.visibility = View.VISIBLE
                }
            }
            3 -> {
                filterContainer.visibility = View.VISIBLE
                if (lastChosenAsFilter.element != null) {
                    systemModelLayout.visibility = View.VISIBLE
                    reliefBlusherContainer2.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Runs onConfirm, then dismisses. The seal notice's acknowledge button uses it.
     */
    private fun onConfirmClicked(onConfirm: () -> Unit, dialog: AlertDialog, view: View) {
        onConfirm.invoke()
        dialog.dismiss()
    }

    /**
     * Checks the new phone and its code with the server. api is the new number, api2 its code, and
     * s the string kept from verifying the original number. Empty inputs stop with a toast before
     * any request. On success UuidCallback passes the new number, not the response, to callback.
     */
    private fun verifyPhoneCode(activity: BaseActivity, api: String, api2: String, s: String, callback: (String) -> Unit) {
        if (api.isEmpty()) {
            ToastUtils.showShortToast("请输入手机号"); return
        }
        if (api2.isEmpty()) {
            ToastUtils.showShortToast("请输入验证码"); return
        }
        // The loading dialog shown here is closed by UuidCallback on either outcome.
        showLoadingDialog(activity, "校验中...")
        val apiService2 = ApiClient.getApiService(activity)
        if (apiService2 != null) {
            val json = JsonObject()
            json.addProperty("newMobileNumber", api)
            json.addProperty("verificationCode", api2)
            json.addProperty("uuid", s)
            val observable2 = apiService2.checkNewMobileNumber(json)
            if (observable2 != null) {
                val observer = UuidCallback(activity, callback, api)
                observable2.subscribeObserverWithActivity(activity, observer)
            }
        }
    }

    /**
     * Press-and-hold comparison: pressing posts "contrast" and releasing posts "all", both with
     * value 0. Returning true consumes the gesture, so the UP event is delivered here. Other
     * actions, including cancel, post nothing.
     */
    private fun onContrastTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                RxBus.getInstance().post(RxBus.CameraBeautyInfo("contrast", "contrast", 0))
            }
            MotionEvent.ACTION_UP -> {
                RxBus.getInstance().post(RxBus.CameraBeautyInfo("all", "all", 0))
            }
        }
        return true
    }

    /**
     * Thin entry point to showSmallChooseDialog, with the confirm and cancel labels taken from
     * string resources by default. onPositive is attached to the confirm button and onNegative to
     * the cancel button.
     */
    fun showChooseDialog(context: Context, msg: String, positive: String = context.getString(R.string.dialog_confirm), onPositive: ((View) -> Unit)? = null, negative: String = context.getString(R.string.dialog_cancel), onNegative: ((View) -> Unit)? = null): AlertDialog {
        return showSmallChooseDialog(context, msg, positive, onPositive, negative, onNegative)
    }

    /**
     * Forwards to showListPickerDialog. Index 0 leaves the wheel at its own starting position.
     */
    fun showOptionListDialogWithDefaults(context: Context, int1: ArrayList<String>, index: Int = 0, callback: (String) -> Unit) {
        showListPickerDialog(context, int1, index, callback)
    }

    /**
     * Requests an SMS code for the phone typed into the bind dialog. Empty numbers, and numbers
     * TextFormatter.isInvalidPhone rejects, stop with a toast before the loading dialog appears.
     * SendCodeCallback receives the send button.
     */
    private fun sendSmsCode(activity: BaseActivity, api: String, sender: Button) {
        if (api.isEmpty()) {
            ToastUtils.showShortToast("请输入手机号"); return
        }
        if (TextFormatter.isInvalidPhone(api)) {
            ToastUtils.showShortToast("请输入合法手机号"); return
        }
        showLoadingDialog(activity, "发送中...")
        val apiService2 = ApiClient.getApiService(activity)
        if (apiService2 != null) {
            val json = JsonObject()
            json.addProperty("phone", api)
            val observable2 = apiService2.sendVerificationCode(json)
            if (observable2 != null) {
                val observer = SendCodeCallback(activity, sender)
                observable2.subscribeObserverWithActivity(activity, observer)
            }
        }
    }

    /**
     * Checks the code sent to the account's current number. Only the code is checked for
     * emptiness, because the number comes from the profile. On success the whole response is
     * turned into a JSON string and handed to onVerified. onOriginalPhoneVerify keeps that string
     * in the Ref whose value verifyPhoneCode later sends as uuid.
     */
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
        apiClient?.checkOriginalMobileNumber(JsonObject().apply {
            addProperty("originalMobileNumber", originalMobile)
            addProperty("verificationCode", captcha)
        })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onJsonObject(data: JsonObject) {
                dismissLoadingDialog()
                onVerified.invoke(data.toString())
            }
        })
    }

    /**
     * Fits the no-argument dismiss callback to setOnDismissListener's shape; the dialog interface
     * is not used.
     */
    private fun invokeOnDismiss(onDismissListener: () -> Unit, dialogInterface: DialogInterface) {
        onDismissListener.invoke()
    }

    private fun onConfirmClick(onClick: ((View) -> Unit)?, dialog: AlertDialog, view: View) {
        onClick?.invoke(view)
        dialog.dismiss()
    }

    /**
     * Keeps the wheel's latest index, so onPickerConfirm reads it at tap time rather than the
     * initial position.
     */
    private fun onPickerValueChanged(
        currentSelectPosition: Ref.IntRef,
        picker: ValuePickerView,
        value: Int
    ) {
        currentSelectPosition.element = value
    }

    /**
     * Sends an SMS code to a number from the change-phone dialog, with the same empty and format
     * checks as sendSmsCode. It handles the answer inline: a failure only shows a toast; a success
     * makes the button unclickable and starts a countdown of 61 steps of 1 that drives the button.
     */
    private fun requestVerificationCode(activity: BaseActivity, phone: String, button: Button) {
        if (phone.isEmpty()) {
            ToastUtils.showShortToast("请输入手机号")
            return
        }
        if (TextFormatter.isInvalidPhone(phone)) {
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

            override fun onJsonObject(data: JsonObject) {
                dismissLoadingDialog()
                // The send button is disabled only after the code is sent, and a countdown
                // enables it again.
                button.isClickable = false
                // The three actions receive the tapped button, so each countdown belongs to its
                // own button and the original and new number buttons count down independently.
                RxTimers.startCountdown(
                    61,
                    1,
                    onStart = DisableButtonAction(button, activity),
                    onTick = CountdownTextUpdater(button),
                    onFinish = EnableCodeButtonAction(button, activity)
                )
            }
        })
    }

    private fun onCancelClick(onClick: ((View) -> Unit)?, dialog: AlertDialog, view: View) {
        onClick?.invoke(view)
        dialog.dismiss()
    }

    /**
     * Confirms the wheel choice: listData[currentSelectPosition.element] goes to the listener,
     * then the dialog closes. The index must lie inside listData, so an empty list throws here.
     */
    private fun <T> onPickerConfirm(
        onItemClickListener: (T) -> Unit,
        listData: ArrayList<T>,
        currentSelectPosition: Ref.IntRef,
        dialog: Dialog,
        view: View
    ) {
        onItemClickListener.invoke(listData[currentSelectPosition.element])
        dialog.dismiss()
    }

    private fun onCloseClick(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Tapping the area outside the wheel closes the picker without a choice.
     */
    private fun onPickerCancel(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Agree runs the caller's action first, then closes the privacy dialog.
     */
    private fun onAgreeClick(onAgreeListener: () -> Unit, dialog: AlertDialog, it: View) {
        onAgreeListener.invoke()
        dialog.dismiss()
    }

    /**
     * Opens the WeChat setup dialog from the summary dialog. key must be a decimal integer string,
     * because it is converted with toInt. On success both summary lines are rewritten, and the new
     * account, QR code URL and key count go to setWechatCallback.
     */
    fun onSetWechatClick(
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
        createWeChatDialog(activity, wechat, qrcode, key.toInt(), mode, uploadQrCode) { account, qrCode, keyCount ->
            wechatText.text = "审核通过的微信号：$account"
            keyCountText.text = "钥匙数量：$keyCount"
            setWechatCallback.invoke(account, qrCode, keyCount)
        }
    }

    private fun onDismissClick(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Refuse runs the caller's action first, then closes the privacy dialog.
     */
    private fun onRefuseClick(onRefuseListener: () -> Unit, dialog: AlertDialog, it: View) {
        onRefuseListener.invoke()
        dialog.dismiss()
    }

    /**
     * Gate for the intimacy setting. A WeChat account must exist and isCanEdit must still be true;
     * either failure only shows a toast. isCanEdit is the summary dialog's Ref and turns false
     * only after a successful save, so one opening allows one change.
     */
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
        if (wechat == "") {
            ToastUtils.showShortToast("请先设置微信号")
            return
        }
        if (!isCanEdit.element) {
            ToastUtils.showShortToast("每周仅可修改一次")
            return
        }
        // The lambda runs only after setWeChatCloseValue succeeds. It updates the summary line and
        // passes the chosen value on.
        showSetHeartDialog(activity, heart, ranks) {
            isCanEdit.element = false
            heartText.text = "亲密度：$it"
            setCloseCallback.invoke(it)
        }
    }

    /**
     * Binds a phone once both fields are filled. The request goes to verifyWeChatCode with the
     * phone and code. A success passes the phone to callback and then closes the bind dialog; a
     * failure leaves it open.
     */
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

            override fun onJsonObject(data: JsonObject) {
                dismissLoadingDialog()
                callback.invoke(phone)
                dialog.dismiss()
            }
        })
    }

    /**
     * cancel rather than dismiss, so a cancel listener on this dialog would also fire.
     */
    private fun onCertifyCancel(dialog: AlertDialog, view: View) {
        dialog.cancel()
    }

    /**
     * Bottom sheet for choosing the intimacy value from ranks, with heart preselected. Save reads
     * the adapter's choice at tap time and sends it. Only on success does the sheet close and
     * report the value; a failure keeps the sheet open.
     */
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
        heartAdapter.replaceItems(ranks)
        heartAdapter.setChosenValue(heart)
        view.findViewById<Button>(R.id.btn_save).setOnClickListener {
            showLoadingDialog(activity, "保存中...")
            // Captured before the request, so the reported value is the one that was sent.
            val closeValue = heartAdapter.getChosenValue()
            val apiClient = ApiClient.getApiService(activity)
            apiClient?.setWeChatCloseValue(JsonObject().apply {
                addProperty("closeValue", closeValue)
            })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    dismissLoadingDialog()
                    dialog.dismiss()
                    onHeartSaved.invoke(closeValue)
                }
            })
        }
        // Zero spacing, so the layout fills the dialog without AlertDialog's default insets.
        dialog.setView(view, 0, 0, 0, 0)
        // The window is changed after show(), as in every dialog here. The transparent background
        // lets the layout draw its own shape, and the width is stretched across the bottom.
        dialog.show()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setDimAmount(0.7F)
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            window.attributes = window.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        return dialog
    }

    /**
     * Checks the exchange password with the server. Success runs onPasswordCheckedListener.
     * Failure shows the message as a toast and then runs the optional onPasswordUncheckedListener,
     * in that order.
     */
    fun checkExchangePassword(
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
                onPasswordUncheckedListener?.invoke()
            }

            override fun onJsonObject(data: JsonObject) {
                dismissLoadingDialog()
                onPasswordCheckedListener.invoke()
            }
        })
    }

    /**
     * Closes the prompt before starting LivingCertifyActivity.
     */
    private fun onCertifyConfirm(dialog: AlertDialog, activity: BaseActivity, view: View) {
        dialog.cancel()
        LivingCertifyActivity.start(activity)
    }

    /**
     * Validates the Alipay account. Empty input, or a format TextFormatter.isValidAccount rejects,
     * only shows a toast. A valid value goes to the callback together with the dialog, which stays
     * open for the caller to close.
     */
    private fun onAlipayConfirm(
        text: EditText,
        callback: (String, AlertDialog) -> Unit,
        dialog: AlertDialog,
        it: View
    ) {
        val inputAlipay = text.text.toString()
        when {
            inputAlipay.isEmpty() -> ToastUtils.showShortToast("请输入支付宝账号")
            !TextFormatter.isValidAccount(inputAlipay) -> ToastUtils.showShortToast("格式不正确，请重新确认支付宝账号是否输入准确")
            else -> callback.invoke(inputAlipay, dialog)
        }
    }

    /**
     * Answers an invitation. joinFlag is sent as given ("0" from the cancel button, "1" from
     * confirm, through submitCodeType0 and submitCodeType1), with the typed code as inviteCode.
     * onRefuseListener runs for either answer once the server accepts.
     */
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
            addProperty("inviteCode", info)
        })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onJsonObject(data: JsonObject) {
                dismissLoadingDialog()
                onRefuseListener.invoke()
            }
        })
    }

    /**
     * Despite the name, true draws the chosen border on the item's first child and false removes
     * it. Every caller relies on child 0 being the view that carries that border.
     */
    private fun clearSelectedItem(context: Context, more: ViewGroup, it: Boolean) {
        more.getChildAt(0).background = if (it) {
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.bg_iv_chosen_border, null
            )
        } else {
            null
        }
    }

    /**
     * Sets a new exchange password. Success runs the listener; a failure only shows a toast and
     * leaves the caller's dialog as it was.
     */
    fun setExchangePassword(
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

            override fun onJsonObject(data: JsonObject) {
                dismissLoadingDialog()
                onPasswordCheckedListener.invoke()
            }
        })
    }

    /**
     * Applies one blusher colour to the currently selected blusher item, passed as more. When no
     * blusher is selected, nothing changes at all, not even the swatch ring. Otherwise the chosen
     * swatch gets the ring, the other four lose theirs, the colour is stored as "R|G|B" under the
     * item's key, and three events carry the components.
     */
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
        // lessExtras are the other swatches; their backgrounds are cleared so only one ring shows.
        imageView.setBackgroundResource(R.drawable.bg_circle_chosen)
        lessExtras.forEach { it.background = null }
        // Stored in the blusher file, for example "98|67|73". onBeautyItemClick matches these
        // exact strings to replay the colour when the item is chosen again.
        PreferencesStore.putString("${key}_color", "$red|$green|$blue", PreferencesStore.getPrefs() + "blusher")
        // Any manual colour change drops the system preset choice.
        PreferencesStore.putString("current_model", "", PreferencesStore.getPrefs())
        // One event per component: "R", "G" and "B" each carry their value as the event value.
        RxBus.getInstance().post(RxBus.CameraBeautyInfo(key, "R", red))
        RxBus.getInstance().post(RxBus.CameraBeautyInfo(key, "G", green))
        RxBus.getInstance().post(RxBus.CameraBeautyInfo(key, "B", blue))
    }

    /**
     * Binds the click listener to every option item of the four lists and colours each label from
     * stored values, so reopening the panel shows what is active. Beauty and reshape may show
     * several items as changed; blusher and filter show at most one, the current item, and only if
     * its stored value is above 0.
     */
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
            var selected = false
            val group = beautyLayout.getChildAt(index) as ViewGroup
            group.setOnClickListener(listener)
            // A beauty item counts as changed when its stored value, keyed by its tag, is above
            // the default 0.
            if (PreferencesStore.getInt2(
                    group.tag.toString(),
                    0,
                    PreferencesStore.getPrefs() + "beauty"
                ) > 0
            ) {
                selected = true
            }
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
                    PreferencesStore.getPrefs() + "reshape"
                ) != if (group.tag.toString().startsWith("reshape_standard")) 50 else 0
            )
        }
        for (index in 1 until blusherLayout.childCount) {
            val group = blusherLayout.getChildAt(index) as ViewGroup
            group.setOnClickListener(listener)
            val tag = group.tag
            // Both conditions are needed: the item must be the stored current_blusher and must
            // have a positive value. A current item at 0 shows as unchanged.
            resetItemState(
                context, group,
                tag == PreferencesStore.getString2(
                    "current_blusher",
                    "",
                    PreferencesStore.getPrefs()
                )
                    && PreferencesStore.getInt2(
                    group.tag.toString(),
                    0,
                    PreferencesStore.getPrefs() + "blusher"
                ) > 0
            )
        }
        for (index in 1 until filterLayout.childCount) {
            val group = filterLayout.getChildAt(index) as ViewGroup
            group.setOnClickListener(listener)
            val tag = group.tag
            // Filter follows the blusher rule, using current_filter and the filter file.
            resetItemState(
                context, group,
                tag == PreferencesStore.getString2(
                    "current_filter",
                    "",
                    PreferencesStore.getPrefs()
                )
                    && PreferencesStore.getInt2(
                    group.tag.toString(),
                    0,
                    PreferencesStore.getPrefs() + "filter"
                ) > 0
            )
        }
    }

    /**
     * Runs the optional callback, then cancels rather than dismisses the bind dialog.
     */
    private fun onCancelWithCallback(callback: (() -> Unit)?, dialog: AlertDialog, view: View) {
        if (callback != null) {
            callback.invoke()
        }
        dialog.cancel()
    }

    /**
     * Redraws the five preset items. Every item first loses its border and label colour, then the
     * one named by current_model is marked. An empty or unknown value, as any manual change leaves
     * it, marks none.
     */
    private fun refreshModelSelection(
        context: Context,
        nothingLayout: LinearLayout,
        nativeLayout: LinearLayout,
        classicLayout: LinearLayout,
        femaleLayout: LinearLayout,
        maleLayout: LinearLayout
    ) {
        // Every item is reset first, so switching presets never leaves two items marked.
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
        when (PreferencesStore.getString2(
            "current_model",
            "",
            PreferencesStore.getPrefs()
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

    /**
     * Logout from the bind dialog: clears the stored token, marks the user logged out, closes the
     * dialog and opens LoginActivity, in that order.
     */
    private fun onLogoutClick(activity: BaseActivity, dialog: AlertDialog, view: View) {
        PreferencesStore.putString("http_token", "")
        UserManager.applyLoginState(false, activity)
        dialog.dismiss()
        LoginActivity.start(activity, true)
    }

    /**
     * Rating tap for the conversation row. The icons are updated against the old value, then the
     * tapped view's tag becomes the new value. Submission waits for the appearance row: a
     * conversation tap while appearance is still "" only lights the icon, and a later appearance
     * tap sends both ratings and closes the dialog.
     */
    private fun onConversationConfirmClick(activity: BaseActivity, conversationValue: Ref.ObjectRef<String>, tvConversation1: TextView, tvConversation2: TextView, tvConversation3: TextView, tvConversation4: TextView, tvConversation5: TextView, appearanceValue: Ref.ObjectRef<String>, userId: String, channelName: String, dialog: AlertDialog, clicked: View) {
        // The old value is passed so that updateSatisfactionIcons returns early when the icon
        // already chosen is tapped again.
        updateSatisfactionIcons(activity, conversationValue.element, clicked, tvConversation1, tvConversation2, tvConversation3, tvConversation4, tvConversation5)
        conversationValue.element = clicked.tag.toString()
        if (appearanceValue.element.isEmpty()) {
            return
        }
        submitProfileGrades(activity, userId, channelName, conversationValue.element, appearanceValue.element)
        dialog.dismiss()
    }

    /**
     * Accept button of the matching invitation. Camera and audio permissions are checked and
     * requested with request code 10; without them a toast explains and the invitation stays. With
     * them a video call from a match starts, then the invitation snackbar is dismissed and
     * onDismissCallback runs.
     */
    private fun onStartCallClick(activity: BaseActivity, userInfo: NimUserInfo, channelName: String, token: String, onDismissCallback: () -> Unit, view: View) {
        if (!PermissionUtils.checkAndRequestPermissions(activity, 10, "接听缘分匹配通话需要取得录音、摄像头权限才能进行", "android.permission.CAMERA", "android.permission.RECORD_AUDIO")) {
            ToastUtils.showShortToast("缺少权限，无法直接接听通话")
            return
        }
        CallActivity.startCallFromActivity(
            activity,
            userInfo,
            CallActivity.CallType.VIDEO,
            channelName,
            CallActivity.CallSource.MATCH,
            true,
            token
        )
        // dismissMatchingSnackbar acts only while hintSnackbar is shown. onDismissCallback here is
        // the snackbar's finish step, which guards itself against running twice.
        dismissMatchingSnackbar()
        onDismissCallback.invoke()
    }

    /**
     * Empties the phone field.
     */
    private fun onClearTextClick(text: EditText, view: View) {
        text.setText("")
    }

    /**
     * Mirror of onConversationConfirmClick for the appearance row; it submits once the
     * conversation row already has a value.
     */
    private fun onAppearanceConfirmClick(activity: BaseActivity, appearanceValue: Ref.ObjectRef<String>, tvAppearance1: TextView, tvAppearance2: TextView, tvAppearance3: TextView, tvAppearance4: TextView, tvAppearance5: TextView, conversationValue: Ref.ObjectRef<String>, userId: String, channelName: String, dialog: AlertDialog, clicked: View) {
        updateSatisfactionIcons(activity, appearanceValue.element, clicked, tvAppearance1, tvAppearance2, tvAppearance3, tvAppearance4, tvAppearance5)
        appearanceValue.element = clicked.tag.toString()
        if (conversationValue.element.isEmpty()) {
            return
        }
        submitProfileGrades(activity, userId, channelName, conversationValue.element, appearanceValue.element)
        dialog.dismiss()
    }

    /**
     * Opens the system page for drawing over other apps through its settings action string.
     */
    private fun onOverlayPermissionClick(activity: BaseActivity, view: View) {
        activity.startActivity(Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"))
    }

    /**
     * Reads the phone field at tap time and passes the tapped button to sendSmsCode.
     */
    private fun onSendCodeClick(activity: BaseActivity, text: EditText, btnCode: Button, view: View) {
        sendSmsCode(activity, text.text.toString(), btnCode)
    }

    /**
     * Colours an option item's label: color_beauty when selected, white otherwise. The item's
     * second child must be a TextView, or the cast fails.
     */
    fun resetItemState(context: Context, group: ViewGroup, selected: Boolean) {
        val childAt = group.getChildAt(1)
        (childAt as TextView).setTextColor(
            ResourcesCompat.getColor(
                context.resources,
                if (selected) R.color.color_beauty else android.R.color.white,
                null
            )
        )
    }

    /**
     * Reads both fields at tap time. The optional callback receives the phone once binding
     * succeeds.
     */
    private fun onSaveClick(activity: BaseActivity, dialog: AlertDialog, text: EditText, text1: EditText, callback: ((String) -> Unit)?, view: View) {
        bindPhoneNumber(activity, dialog, text.text.toString(), text1.text.toString()) { callback?.invoke(it) }
    }

    /**
     * Submits the WeChat account, QR code URL and key count, with keyCount sent as text.
     * SubmitReviewCallback receives every value plus the dialog.
     */
    private fun submitWeChatInfo(activity: BaseActivity, dialog: AlertDialog, weChat: String, weChatUrl: String, keyCount: String, setCallback: (String, String, Int) -> Unit) {
        showLoadingDialog(activity, "提交中...")
        val apiService = ApiClient.getApiService(activity)
        if (apiService != null) {
            val body = JsonObject()
            body.addProperty("weChat", weChat)
            body.addProperty("weChatUrl", weChatUrl)
            body.addProperty("keyCount", keyCount)
            val request = apiService.setWeChat(body)
            if (request != null) {
                request.subscribeObserverWithActivity(activity, SubmitReviewCallback(activity, setCallback, weChat, weChatUrl, keyCount, dialog))
            }
        }
    }

    /**
     * Runs the optional callback with the tapped view, then dismisses. Used by the cancel side of
     * showSmallChooseDialog and the agree side of showServiceAgreementDialog.
     */
    private fun onCallbackDismissClick(callback: ((View) -> Unit)?, dialog: AlertDialog, view: View) {
        if (callback != null) {
            callback.invoke(view)
        }
        dialog.dismiss()
    }

    /**
     * Reply tap on the message banner. A countdown of 100 milliseconds delays the work. Then this
     * snackbar and whatever messageSnackbar holds are dismissed, the slot is cleared and the chat
     * with that user opens.
     */
    private fun onSnackBarClick(snackBar: Snackbar, activity: BaseActivity, userInfo: NimUserInfo, view: View) {
        RxTimers.startCountdown(100L, unit = TimeUnit.MILLISECONDS) {
            snackBar.dismiss()
            // By now the slot may hold a newer banner than snackBar; both are dismissed before the
            // slot is set to null.
            val pending = messageSnackbar
            if (pending != null) {
                pending.dismiss()
            }
            messageSnackbar = null
            TextChatActivity.startChatFromContext(activity, userInfo)
        }
    }

    /**
     * WeChat setup dialog with several pages in one layout: a tip page, an entry page for the
     * account and QR code, a submit page with the key count, and a page showing the approved
     * account. The page shown first depends on whether weChat is empty. The step handlers only
     * swap visibilities, and submit reads the entry fields and the selected key count.
     */
    private fun createWeChatDialog(
        activity: BaseActivity,
        weChat: String,
        qrCodeUrl: String,
        count: Int,
        auditState: Int,
        uploadQrCode: (ImageView) -> Unit,
        setCallback: (String, String, Int) -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(true)
        val view = View.inflate(activity, R.layout.dialog_set_wechat, null)
        val rlLayout = view.findViewById<RelativeLayout>(R.id.rl_layout)
        // Tapping the dim area around the card closes the dialog. rl_dialog consumes its own taps
        // just below, so taps on the card do not reach this listener.
        rlLayout.setOnClickListener { v -> dismissDialogOnClick(dialog, v) }
        val rlDialog = view.findViewById<RelativeLayout>(R.id.rl_dialog)
        rlDialog.setOnClickListener { }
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
        // The key count selected on the submit page; it stays "1" until GroupClickListener changes
        // it.
        val keyCount = Ref.ObjectRef<String>()
        keyCount.element = "1"
        val llChangeWechat = view.findViewById<LinearLayout>(R.id.ll_change_wechat)
        val tvWechat = view.findViewById<TextView>(R.id.tv_wechat)
        tvWechat.text = weChat
        val ivShowQrCode = view.findViewById<ImageView>(R.id.iv_show_qr_code)
        val btnChangeWechat = view.findViewById<Button>(R.id.btn_change_wechat)
        Glide.with(activity).load(qrCodeUrl).override(ivShowQrCode.width, ivShowQrCode.height).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivShowQrCode)
        // Audit icon: 2 and 1 each pick their own icon, and any other value picks the third.
        view.findViewById<ImageView>(R.id.iv_audit_state).setImageResource(when (auditState) {
            2 -> R.mipmap.icn_audit_failed
            1 -> R.mipmap.icn_audit_success
            else -> R.mipmap.icn_audit_doing
        })
        val tvCount = view.findViewById<TextView>(R.id.tv_count)
        tvCount.text = count.toString()
        // With no approved account the tip page is shown; otherwise the approved account page.
        if (weChat == "") {
            llTip.visibility = View.VISIBLE
        } else {
            llChangeWechat.visibility = View.VISIBLE
        }
        // auditState 0 hides the change button, so that state cannot start a change.
        if (auditState == 0) {
            btnChangeWechat.visibility = View.GONE
        } else {
            btnChangeWechat.visibility = View.VISIBLE
        }
        val lastClickListener = LinearClickListener(llTip, tvLast, llChangeWechat, llSetWechat, weChat, llSubmit)
        tvLast.setOnClickListener(lastClickListener)
        val btnTip = view.findViewById<Button>(R.id.btn_tip)
        // Tip button: hides the tip, shows the back text and opens the entry page.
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
        // Change button: leaves the approved account page for the tip page and shows the back
        // text.
        btnChangeWechat.setOnClickListener { v -> showPrevStep(llChangeWechat, tvLast, llTip, v) }
        val btnSetWechat = view.findViewById<Button>(R.id.btn_set_wechat)
        // Moves on only when an account is typed and the QR image view's tag is non-empty; that
        // tag is read again as the image URL at submit.
        btnSetWechat.setOnClickListener { v -> validateWechatStep(etWechat, ivAddQrCode, llSetWechat, llSubmit, v) }
        val btnSubmit = view.findViewById<Button>(R.id.btn_submit)
        // Submit sends the typed account, the QR view's tag as URL and the chosen key count.
        btnSubmit.setOnClickListener { v -> confirmPasswordSet(activity, dialog, etWechat, ivAddQrCode, keyCount, setCallback, v) }
        dialog.setView(view, 0, 0, 0, 0)
        dialog.show()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setDimAmount(0.7f)
            val attributes: WindowManager.LayoutParams? = window.attributes
            if (attributes == null) {
                null
            } else {
                // -1 is MATCH_PARENT, so the dialog covers the whole screen and the layout draws
                // its own surround.
                attributes.width = -1
                attributes.height = -1
            }
            window.attributes = attributes
        }
        return dialog
    }

    private fun onCancelDialogClick(dialog: AlertDialog, view: View) {
        dialog.cancel()
    }

    /**
     * Runs the optional callback with the tapped view, then dismisses. Used by the confirm button
     * of showSmallChooseDialog and the cancel button of showServiceAgreementDialog.
     */
    private fun onConfirmDismissClick(callback: ((View) -> Unit)?, dialog: AlertDialog, view: View) {
        if (callback != null) {
            callback.invoke(view)
        }
        dialog.dismiss()
    }

    /**
     * Keypad digit. The whole text is rewritten with the digit appended, which fires the password
     * field's text watcher once per key.
     */
    private fun appendDigitZero(text: EditText, clickedView: View) {
        text.setText(text.text.toString() + "0")
    }

    private fun dismissDialogOnClick(dialog: AlertDialog, clickedView: View) {
        dialog.dismiss()
    }

    private fun onAgreementPayConfirmClick(checkbox: ImageView, activity: BaseActivity, dialog: AlertDialog, price: String, name: String, onSuccess: () -> Unit, clickedView: View) {
        if (checkbox.tag != true) {
            ToastUtils.showShortToast("请先勾选同意协议")
            return
        }
        PaymentManager.payWechat(activity, dialog, price, name) {
            onSuccess.invoke()
        }
    }

    private fun dismissWithCallback(callback: (() -> Unit)?, dialog: AlertDialog, clickedView: View) {
        callback?.invoke()
        dialog.dismiss()
    }

    /**
     * Alipay payment for a fixed price. The agreement image's tag must be exactly the Boolean
     * true; otherwise a toast asks for consent and nothing is paid. onSuccess runs when
     * PaymentManager reports success.
     */
    fun onAgreementPayClick(checkbox: ImageView, activity: BaseActivity, dialog: AlertDialog, price: String, name: String, onSuccess: () -> Unit, clickedView: View) {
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
        if (checkbox.tag == true) {
            checkbox.tag = false
            checkbox.setImageResource(R.mipmap.icn_unchecked_black)
        } else {
            checkbox.tag = true
            checkbox.setImageResource(R.mipmap.icn_checked_red)
        }
    }

    /**
     * Marks all messages as read, then closes the menu.
     */
    private fun onAllReadClick(allReadCallback: () -> Unit, dialog: AlertDialog, clickedView: View) {
        allReadCallback.invoke()
        dialog.dismiss()
    }

    /**
     * Runs batch delete, then closes the menu.
     */
    private fun onBatchDeleteClick(batchDeleteCallback: () -> Unit, dialog: AlertDialog, clickedView: View) {
        batchDeleteCallback.invoke()
        dialog.dismiss()
    }

    /**
     * Submit step of the WeChat setup. The typed account, the QR image tag as text and the
     * selected key count go to submitWeChatInfo.
     */
    private fun confirmPasswordSet(activity: BaseActivity, dialog: AlertDialog, edContact: EditText, ivQrcode: ImageView, keyCount: Ref.ObjectRef<String>, setCallback: (String, String, Int) -> Unit, clickedView: View) {
        submitWeChatInfo(activity, dialog, edContact.text.toString(), ivQrcode.tag.toString(), keyCount.element, setCallback)
    }

    // 返回上一步
    fun toggleStepVisibility(stepOne: LinearLayout, tvTips: TextView, llOne: LinearLayout, llTwo: LinearLayout, account: String, llThree: LinearLayout, clickedView: View) {
        // The checks run in sequence, not as alternatives. First, leaving stepOne shows llOne.
        // Then llTwo goes back to stepOne, or else llThree goes back to llTwo. The back text is
        // hidden on the first page only when no account exists. For example, with only llThree
        // visible, just the last branch runs and llTwo reappears.
        if (stepOne.visibility == View.VISIBLE) {
            tvTips.visibility = View.GONE
            stepOne.visibility = View.GONE
            llOne.visibility = View.VISIBLE
        }

        if (llTwo.visibility == View.VISIBLE) {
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

    /**
     * Despite its name, stores the tapped text's tag in keyCount. All six options get the
     * unavailable style and minor colour, then the tapped one gets the highlighted style. Taps on
     * a view that is not a TextView are ignored.
     */
    fun selectGender(maleBtn: TextView, activity: BaseActivity, femaleBtn: TextView, maleBtnBg: TextView, femaleBtnBg: TextView, neutralBtn: TextView, neutralBtnBg: TextView, keyCount: Ref.ObjectRef<String>, clickedView: View) {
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
                keyCount.element = clickedView.tag.toString()
                clickedView.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_btn, null))
                clickedView.setBackgroundResource(R.drawable.bg_btn_female_ellipse)
            }
        }
    }

    /**
     * Entry page check. An empty account or an empty QR tag stops with a toast; otherwise the
     * entry page hides and the next page shows.
     */
    private fun validateWechatStep(edWechat: EditText, ivQrcode: ImageView, stepOne: LinearLayout, llWechat: LinearLayout, clickedView: View) {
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
     * Hides stepInfo and shows titleView and stepPay. The body is identical to showNextStep; only
     * the views passed decide the direction.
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
        tvTip.visibility = View.INVISIBLE
    }

    private fun switchToContentStep(stepInfo: LinearLayout, titleView: TextView, tvDesc: TextView, stepPay: LinearLayout, descView: TextView, tvTip: TextView, clickedView: View) {
        stepInfo.visibility = View.GONE
        titleView.visibility = View.INVISIBLE
        tvDesc.visibility = View.GONE
        stepPay.visibility = View.VISIBLE
        descView.visibility = View.VISIBLE
        tvTip.visibility = View.VISIBLE
    }

    /**
     * Writes the exact statement that ConfirmTextWatcher compares, which makes the confirm button
     * clickable in one tap.
     */
    private fun fillSelfReadNotice(editText: EditText, clickedView: View) {
        editText.setText("本人已阅读完提示内容，愿意申请升级消费额度")
    }

    /**
     * Picks the notification route by Android version. On Android 13 and later the runtime
     * permission is requested with request code 100; on 8 to 12 the app's notification settings
     * open; older versions get the app settings page. The dialog is dismissed in every case.
     */
    private fun requestNotificationPermission(activity: BaseActivity, dialog: AlertDialog, clickedView: View) {
        // 按系统版本申请通知权限或打开设置页
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.checkAndRequestPermissions(activity, 100, "启用通知栏消息需要取得系统通知权限才能进行", android.Manifest.permission.POST_NOTIFICATIONS)
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            PermissionUtils.openNotificationSettings(activity)
        } else {
            PermissionUtils.openAppSettings(activity)
        }
        dialog.dismiss()
    }

    /**
     * Two-step confirm of the expense-limit dialog. While the tip page (targetLayout) is hidden,
     * it sends the removal request with the user's phone, the other id and, when given,
     * applyIconId as systemMessageId; success hides the back text and statement and shows the tip
     * page. Once the tip page is visible, the next tap runs applyInfoCallback and closes the
     * dialog.
     */
    private fun validateInputs(activity: BaseActivity, applyInfoCallback: (() -> Unit)?, dialog: AlertDialog, otherId: String, applyIconId: Int?, statusText: TextView, statusLayout: LinearLayout, targetLayout: LinearLayout, clickedView: View) {
        val currentLayout = targetLayout
        if (currentLayout.visibility != View.VISIBLE) {
            showLoadingDialog(activity, "提交中...", true)
            ApiClient.getApiService(activity)?.let { apiService ->
                val params = JsonObject().apply {
                    addProperty("phone", UserManager.getUserInfoOrLoad()?.phone)
                    addProperty("pUserId", otherId)
                    // systemMessageId is added only when applyIconId is not null.
                    applyIconId?.let { addProperty("systemMessageId", it) }
                }
                apiService.lmtRemoveGift(params)?.let { observable ->
                    observable.subscribeObserverWithActivity(
                        activity,
                        object : NetworkObserver(activity) {
                            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                                dismissLoadingDialog()
                                ToastUtils.showShortToast(errorMsg)
                            }

                            override fun onJsonObject(data: JsonObject) {
                                dismissLoadingDialog()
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

    /**
     * Builds the bottom keypad dialog used for exchange passwords and identity checks. Keys append
     * or remove characters in et_password. PinLengthWatcher receives the six boxes,
     * onPasswordComplete, the dialog and the field. The close icon calls onDismissListener with
     * the dialog and does not close it itself.
     */
    fun createPasswordDialog(
        activity: BaseActivity,
        title: String?,
        content: String?,
        onPasswordComplete: (AlertDialog, String) -> Unit,
        onDismissListener: (AlertDialog) -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity).create()
        // Not cancelable: back and outside taps do nothing, so the close icon is the only exit the
        // dialog offers.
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
        etPassword.addTextChangedListener(PinLengthWatcher(tvPwd1, tvPwd2, tvPwd3, tvPwd4, tvPwd5, tvPwd6, onPasswordComplete, dialog, etPassword))
        // 数字键盘
        dialogView.findViewById<TextView>(R.id.tv_number_0).setOnClickListener { appendDigitZero(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_1).setOnClickListener { appendDigit1(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_2).setOnClickListener { appendDigit2(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_3).setOnClickListener { appendDigit3(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_4).setOnClickListener { appendDigit4(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_5).setOnClickListener { appendDigit5(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_6).setOnClickListener { appendDigit6(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_7).setOnClickListener { appendDigit7(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_8).setOnClickListener { appendDigit8(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_9).setOnClickListener { appendDigit9(etPassword, it) }
        dialogView.findViewById<TextView>(R.id.tv_number_back).setOnClickListener { deleteLastChar(etPassword, it) }
        // 5 dp of spacing below the keypad.
        dialog.setView(dialogView, 0, 0, 0, ViewUtils.dp2px(activity, 5))
        dialog.show()
        // 底部全宽显示，透明背景
        val params = dialog.window?.attributes
        // Full width at the bottom; the attributes are written back after show.
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = params
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.7f)
            // The decor view's background and padding are cleared too, so no default inset shows
            // around the keypad.
            window.decorView.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.decorView.setPadding(0, 0, 0, 0)
        }
        return dialog
    }

    /**
     * Hands the dialog to the listener without dismissing it.
     */
    private fun onPasswordCloseClick(onDismissListener: (AlertDialog) -> Unit, dialog: AlertDialog, clickedView: View) {
        onDismissListener.invoke(dialog)
    }

    /**
     * Switches the unlock dialog to its unlocked state. At both call sites the parameters receive
     * the unlock section, the info section, the diamond balance, the top-up text, the WeChat text
     * and the QR image view. So unlock, balance and top-up are hidden, the info section is shown,
     * the account is written and the QR code is loaded.
     */
    private fun BaseActivity.showLoadedImage(llNoLoadLayout: LinearLayout, rlLoadOkLayout: LinearLayout, tvLoadImage: TextView, tvRefresh: TextView, tvTitle: TextView, ivImage: ImageView, title: String, imageUrl: String) {
        llNoLoadLayout.visibility = View.GONE
        tvLoadImage.visibility = View.GONE
        tvRefresh.visibility = View.GONE

        rlLoadOkLayout.visibility = View.VISIBLE
        tvTitle.text = title
        // The second override replaces override(250), so the view's current width and height
        // decide the decoded size.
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
     * cancel instead of dismiss, which also fires a cancel listener. The gift dialog's dismiss
     * listener runs either way.
     */
    private fun cancelClick(dialog: AlertDialog, v: View?) {
        dialog.cancel()
    }

    /**
     * Same pattern as appendDigitZero, for digit 1; digits 2 to 9 below follow it.
     */
    private fun appendDigit1(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "1")
    }

    private fun dismissClick2(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }

    private fun dismissClick3(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }

    /**
     * Passes the adapter's selected ids to the callback, then cancels the dialog.
     */
    private fun selectMatchingAndCancel(callback: (ArrayList<String>) -> Unit, matchingDialogAdapter: GridMatchingAdapter, dialog: AlertDialog, v: View?) {
        callback.invoke(matchingDialogAdapter.selectedIds)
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
        // The original number is read from a text view filled from the profile, but it still
        // passes requestVerificationCode's empty and format checks.
        requestVerificationCode(activity, tvOriginalPhone.text.toString(), btnCodeOriginal)
    }

    /**
     * Loads the main gift list. rvGiftList is the loading ProgressBar, and GiftListCallback
     * receives it together with the adapter, the callback and the gift dialog.
     */
    fun loadGiftList(activity: BaseActivity, adapter: GiftAdapter, rvGiftList: ProgressBar, loadingDialog: AlertDialog, callback: (ArrayList<JsonObject>) -> Unit) {
        val apiService = ApiClient.getApiService(activity)
        apiService?.findGiftList()?.subscribeObserverWithActivity(
            activity,
            GiftListCallback(activity, rvGiftList, adapter, callback, loadingDialog)
        )
    }

    private fun appendDigit3(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "3")
    }

    /**
     * First step of the phone change. On success the original number section is hidden, the new
     * number section is shown, and the verification response string is stored in uuid for
     * verifyAndUpdatePhone.
     */
    fun onOriginalPhoneVerify(activity: BaseActivity, tvOriginalPhone: TextView, etOriginalCode: EditText, dialogView: View, uuid: Ref.ObjectRef<String>, v: View?) {
        verifyOriginalMobile(activity, tvOriginalPhone.text.toString(), etOriginalCode.text.toString()) { phone ->
            dialogView.findViewById<LinearLayout>(R.id.ll_original_phone).visibility = View.GONE
            dialogView.findViewById<LinearLayout>(R.id.ll_new_phone).visibility = View.VISIBLE
            uuid.element = phone
        }
    }

    /**
     * Loads the exclusive gift list; createGiftDialog calls this only when a GiftCallback exists.
     */
    fun loadLiveGiftList(activity: BaseActivity, loadingDialog: AlertDialog, callback: (ArrayList<JsonObject>) -> Unit) {
        val apiService = ApiClient.getApiService(activity)
        apiService?.findLiveGiftList()?.subscribeObserverWithActivity(
            activity, GiftArrayCallback(activity, callback, loadingDialog)
        )
    }

    private fun appendDigit4(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "4")
    }

    /**
     * The agreement image's tag holds a Boolean. Each tap flips it and swaps the checked and
     * unchecked images; showTopUpDialog starts it as true.
     */
    private fun toggleCheck(cbAgree: ImageView, v: View?) {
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

    /**
     * Loads discounted gifts; SpecialOfferCallback receives the callback that handles them.
     */
    fun loadDiscountGiftList(activity: BaseActivity, callback: (ArrayList<JsonObject>) -> Unit) {
        val apiService = ApiClient.getApiService(activity)
        apiService?.findDiscountGiftList()?.subscribeObserverWithActivity(
            activity, SpecialOfferCallback(activity, callback)
        )
    }

    private fun appendDigit5(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "5")
    }

    /**
     * Loads top-up levels. On success every level is appended to levelAllList, and the level list
     * is shown with lockList and position 2 preselected. On failure tvSpecialOffer shows and the
     * list hides. levelAllList is appended to, not replaced, so a second successful load adds the
     * levels again.
     */
    fun showTopUpLevels(activity: BaseActivity, levelAllList: ArrayList<TopUpLevel>, tvSpecialOffer: TextView, rvTopUpLevels: LinearLayout, topUpGridAdapter: TopUpAdapter, v: View?) {
        UserManager.loadTopUpLevels(activity, { lockList, allList->
            levelAllList.addAll(allList)
            tvSpecialOffer.visibility = View.GONE
            rvTopUpLevels.visibility = View.VISIBLE
            topUpGridAdapter.replaceItems(lockList)
            topUpGridAdapter.setSelectedPosition(2)
        }, {
            tvSpecialOffer.visibility = View.VISIBLE
            rvTopUpLevels.visibility = View.GONE
        })
    }


    /**
     * Back icon of the beauty panel: only the caller's listener runs; the dialog itself is not
     * dismissed here.
     */
    private fun invokeDismissCallback(onDismissListener: () -> Unit, v: View?) {
        onDismissListener.invoke()
    }

    // 新号码发送验证码
    private fun sendNewCode(activity: BaseActivity, etNewCode: EditText, btnCodeNew: Button, v: View?) {
        // The new number is typed by the user, so requestVerificationCode's empty and format
        // checks apply to real input here.
        requestVerificationCode(activity, etNewCode.text.toString(), btnCodeNew)
    }

    private fun appendDigit6(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "6")
    }

    // 显示全部充值档位，并隐藏被点击的视图
    private fun resetTopUpAdapter(topUpGridAdapter: TopUpAdapter, levelAllList: ArrayList<TopUpLevel>, v: View) {
        // The show-all icon turns off the first-time discount and shows the full list collected by
        // showTopUpLevels.
        topUpGridAdapter.setFirstDiscountAvailable(false)
        topUpGridAdapter.replaceItems(levelAllList)
        v.visibility = View.GONE
    }


    private fun dismissClick5(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }


    /**
     * Final step of the phone change. verifyPhoneCode checks the new number and code with the
     * stored uuid. On success the number is saved locally, onSuccess receives it and the dialog
     * closes.
     */
    private fun verifyAndUpdatePhone(activity: BaseActivity, etOriginalCode: EditText, etNewCode: EditText, uuid: Ref.ObjectRef<String>, onSuccess: (String) -> Unit, dialog: AlertDialog, v: View?) {
        verifyPhoneCode(activity, etOriginalCode.text.toString(), etNewCode.text.toString(), uuid.element) { phone ->
            UserManager.setPhone(phone)
            onSuccess.invoke(phone)
            dialog.dismiss()
        }
    }

    private fun appendDigit7(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "7")
    }

    /**
     * WeChat top-up. Consent must be ticked and an amount chosen; getSelectedDiscountAmt returns
     * "-1" when nothing is selected. The amount string goes to PaymentManager with no item name.
     */
    private fun payWechatOnClick(cbAgree: ImageView, topUpGridAdapter: TopUpAdapter, activity: BaseActivity, dialog: AlertDialog, onSuccess: (String) -> Unit, v: View?) {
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
        PaymentManager.payWechat(activity,dialog, payingAmount, null, onSuccess)
    }

    /**
     * Optional "more" action of the beauty panel; nothing happens when it is null.
     */
    private fun invokeOnClick(onClickListener: (() -> Unit)?, v: View?) {
        onClickListener?.invoke()
    }

    // 更新表情选择状态
    private fun updateSatisfactionIcons(context: Context, satisfactionType: String, selectedTextView: View, tvVeryDissatisfaction: TextView, tvDissatisfaction: TextView, tvSoSo: TextView, tvSatisfaction: TextView, tvVerySatisfaction: TextView) {
        // 如果已经选中，则忽略
        if (selectedTextView.tag == satisfactionType) return

        // Every icon and label goes to its off state first, then only the tapped one is lit, so
        // exactly one stays highlighted.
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

    /**
     * Alipay version of payWechatOnClick, with the same consent and amount checks.
     */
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

    /**
     * Light pink swatch with components 98, 67 and 73. "98|67|73" is also onBeautyItemClick's
     * default colour string, so a blusher with no stored colour starts on this swatch.
     */
    fun onLightPinkClick(flLightPink: FrameLayout, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, flAlmond: FrameLayout, flCoral: FrameLayout, flPeachPink: FrameLayout, flLightPurple: FrameLayout, v: View?) {
        val lastChosen = lastChosenAsBlusher.element
        applyBlusherColor(flLightPink, lastChosen, 98, 67, 73, flAlmond, flCoral, flPeachPink, flLightPurple)
    }

    private fun dismissClick6(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }


    private fun appendDigit9(inputCode: EditText, v: View?) {
        inputCode.setText(inputCode.text.toString() + "9")
    }

    /**
     * Unlocks the other user's WeChat. keyCount is the price passed from the unlock dialog, and
     * availableDurationFlag is always "1". AccountInfoCallback passes two strings to callback,
     * which showUnlockCodeDialog uses as account and QR URL.
     */
    private fun queryAccountInfo(activity: BaseActivity, userId: String, keyCount: Int, callback: (String, String) -> Unit) {
        showLoadingDialog(activity, "解锁中...")
        val apiService = ApiClient.getApiService(activity)
        val params = JsonObject().apply {
            addProperty("pUserId", userId)
            addProperty("keyCount", keyCount)
            addProperty("availableDurationFlag","1")
        }
        apiService?.getFreeKeyWUserId(params)?.subscribeObserverWithActivity(activity, AccountInfoCallback(activity, callback))
    }

    /**
     * Almond swatch, stored and posted as 99, 79, 54.
     */
    private fun onAlmondClick(flAlmond: FrameLayout, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, flLightPink: FrameLayout, flCoral: FrameLayout, flPeachPink: FrameLayout, flLightPurple: FrameLayout, v: View?) {
        val lastChosen = lastChosenAsBlusher.element
        applyBlusherColor(flAlmond, lastChosen, 99, 79, 54, flLightPink, flCoral, flPeachPink, flLightPurple)
    }


    private fun dismissClick7(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }

    /**
     * Show listener of the gift dialog: reports the panel as shown, with the gift area's current
     * height. Without a GiftCallback it does nothing.
     */
    fun showGiftPanelWhenReady(callback: GiftCallback?, dialog: AlertDialog, parentLayout: RelativeLayout, tvDiamond: TextView, ivSix: View, tlTitle: TabLayout, v: DialogInterface) {
        callback?.let {
            val height = parentLayout.height
            it.onDialogShown(true, dialog, height, tvDiamond, ivSix, tlTitle)
        }
    }

    /**
     * Backspace key: removes the last character and leaves an empty field untouched.
     */
    private fun deleteLastChar(inputCode: EditText, v: View?) {
        val currentText = inputCode.text.toString()
        if (currentText.isEmpty()) return // 防止空字符串删除
        val newText = currentText.substring(0, currentText.length - 1) // 删除最后一个字符
        inputCode.setText(newText) // 更新EditText内容
    }

    /**
     * Coral swatch, stored and posted as 100, 56, 44.
     */
    private fun onCoralClick(
        finalFaceLayout3: FrameLayout,
        lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>,
        finalFaceLayout1: FrameLayout,
        finalFaceLayout2: FrameLayout,
        finalFaceLayout4: FrameLayout,
        finalFaceLayout5: FrameLayout,
        view3: View
    ) {
        val lastClickedblusher = lastChosenAsBlusher.element as ViewGroup?
        //更新被点击条目的状态
        applyBlusherColor(finalFaceLayout3,lastClickedblusher,100,56,44, finalFaceLayout1,finalFaceLayout2,finalFaceLayout4,finalFaceLayout5)

    }

    /**
     * Requests the SMS code for bank card verification. The response's xfileId and yfileId are
     * kept in the caller's Refs for submitSmsVerification, and the button runs the same 61-step
     * countdown as requestVerificationCode.
     */
    fun submitRealNameVerification(
        activity: BaseActivity,
        realName: String,
        idCard: String,
        mobile: String,
        xFileId: Ref.ObjectRef<String>,
        yFileId: Ref.ObjectRef<String>,
        btnGetVerifyCode: Button,
        dialog: View
    ) {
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
                    request.subscribeObserverWithActivity(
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
                                // Both fields must be present in the response. They are the only
                                // link between this request and the later verification.
                                xFileId.element = data["xfileId"].asString
                                yFileId.element = data["yfileId"].asString
                                //禁用按钮
                                btnGetVerifyCode.isClickable = false

                                // 倒计时
                                RxTimers.startCountdown(
                                    61,
                                    1,
                                    onStart = DisableButtonAction(btnGetVerifyCode,activity),
                                    onTick = CountdownTextUpdater(btnGetVerifyCode),
                                    onFinish = EnableCodeButtonAction(btnGetVerifyCode,activity)
                                )
                            }


                        })
                }

            }

    }

    /**
     * Dismiss listener of the gift dialog: reports the panel as hidden, with the gift area's
     * height, which the local named isKeyboardShowing holds.
     */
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
            val isKeyboardShowing = view.height
            it.onDialogShown(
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

    /**
     * Peach pink swatch, stored and posted as 100, 50, 52.
     */
    private fun onPeachPinkClick(
        finalFaceLayout3: FrameLayout,
        lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>,
        finalFaceLayout1: FrameLayout,
        finalFaceLayout2: FrameLayout,
        finalFaceLayout4: FrameLayout,
        finalFaceLayout5: FrameLayout,
        view2: View
    ) {
        val lastClickedblusher = lastChosenAsBlusher.element as ViewGroup?
        //更新被点击条目的状态
        applyBlusherColor(finalFaceLayout3,lastClickedblusher,100,50,52, finalFaceLayout1,finalFaceLayout2,finalFaceLayout4,finalFaceLayout5)
    }

    /**
     * Final bank card check. The typed code, the card's payNum, identity data, the user id and the
     * two ids from submitRealNameVerification are sent together; success closes the dialog and
     * runs onSuccess. Until a code has been requested, the ids are still the empty values
     * showCheckCardDialog starts them with.
     */
    fun submitSmsVerification(
        inputEt: EditText,
        activity: BaseActivity,
        bankCard: JsonObject,
        idCard: String,
        mobile: String,
        realName: String,
        xFileId: Ref.ObjectRef<String>,
        yFileId: Ref.ObjectRef<String>,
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
                    addProperty("bankAccount", bankCard["payNum"].asString)
                    addProperty("identityCode", idCard)
                    addProperty("mobile", mobile)
                    addProperty("realName", realName)
                    addProperty("smsCode", smsCode)
                    addProperty("thirdUserId", UserManager.getUserInfoOrLoad()?.id)
                    addProperty("xfileId", xFileId.element)
                    addProperty("yfileId", yFileId.element)
                }
                verifyXfs(jsonObject)?.let { request ->
                    request.subscribeObserverWithActivity(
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
                                dialog.dismiss()
                                onSuccess.invoke()
                            }
                        })
                }

            }
    }


    /**
     * Top-up from the gift dialog: opens showTopUpDialog with the shown diamond text as balance,
     * then closes the gift dialog. The new balance is only printed.
     */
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
        dialog.dismiss()
    }

    /**
     * Light purple swatch, stored and posted as 98, 72, 85.
     */
    private fun onLightPurpleClick(
        flLightPurple: FrameLayout,
        lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>,
        flAlmond: FrameLayout,
        flCoral: FrameLayout,
        flPeachPink: FrameLayout,
        flLightPink: FrameLayout,
        view: View
    ) {
        val lastClickedblusher = lastChosenAsBlusher.element as ViewGroup?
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
        // The dialog cannot be cancelled; the close icon's listener decides what happens.
        dl.setCancelable(false)

        // 创建对话框内容视图

        var view = View.inflate(context, R.layout.dialog_check_identity, null)

        // The close icon hands the dialog to onDismissListener without dismissing it.
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener { invokeDismissListener(onDismissListener, dl, it) }

        var etName = view!!.findViewById<EditText>(R.id.et_name)
        var etNumber = view!!.findViewById<EditText>(R.id.et_number)
        // Both expected values come from the cached profile and fall back to empty text when the
        // profile is missing.
        val realName = UserManager.getUserInfoOrLoad()?.realName ?: ""
        val idCard = UserManager.getUserInfoOrLoad()?.idCard ?: ""
        // The hint shows the masked real name, so the user knows whose full name to type.
        etName.hint = TextFormatter.maskName(realName) + "（请输入完整姓名）"

        // The check happens on tap. onVerified receives the dialog and decides whether to close
        // it.
        view!!.findViewById<TextView>(R.id.btn_next).setOnClickListener {
            verifyIdentity(etName, etNumber, realName, idCard, onVerified, dl, it)
        }

        // 设置对话框内容
        dl.setView(view, 0, 0, 0, 0)

        // 显示对话框并设置样式
        dl.show()
        // Full width at the bottom with a transparent decor, the same window setup as
        // createPasswordDialog.
        var params = dl.window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.BOTTOM
        dl.window?.setAttributes(params)
        dl.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            decorView.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(0, 0, 0, 0)
        }

        return  dl
    }

    /**
     * Abandon prompt for changing the exchange password. The confirm button ("继续修改") just closes
     * the prompt. The cancel button ("放弃修改") runs DismissWindowClickListener with the password
     * dialog, which arrives here as density.
     */
    fun confirmAbandonPasswordChange(context: BaseActivity, density: AlertDialog) {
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


    /**
     * Handles a tap on any option item of the beauty panel. The tag's first part picks the
     * category, its selection Ref and its preferences file. The tapped item becomes the selection
     * and gets the border, and the slider shows the stored value or the category default. A second
     * tap on the current item ends before any redraw, because the Ref already points at it. For
     * blusher, the stored colour is replayed through its swatch.
     */
    private fun onBeautyItemClick(lastChosenAsBeauty: Ref.ObjectRef<ViewGroup?>,lastChosenAsReshape: Ref.ObjectRef<ViewGroup?>,  lastChosenAsFilter: Ref.ObjectRef<ViewGroup?>, greenColor: Int, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, context:Context, beauty_seekBar: SeekBar, beauty_progress: TextView, colorgroup: LinearLayout, finalFaceLayout3: FrameLayout, finalFaceLayout1: FrameLayout, finalFaceLayout2: FrameLayout, finalFaceLayout4: FrameLayout, finalFaceLayout5: FrameLayout, view1: View) {
        LogUtils.debug("tag = ${view1.tag}")
        if (view1 !is ViewGroup) return
        val split = view1.tag.toString().split('|')
        //哪一个选项被点击了，或者说现在需要更新哪一个选项的状态
        var activeOption: ViewGroup? = null
        //当前选中的是美颜还是美型，来决定读取哪个参数文件。
        var spFileName = PreferencesStore.getPrefs()
        //当前选项的默认值。美型从50开始，其他从0开始
        var beauty_progressbar_defRatio = 0
        // Beauty values default to 0 and live in the beauty file.
        if (split[0] == "beauty_Android_standard") {   //美颜
            activeOption = lastChosenAsBeauty.element as ViewGroup?
            lastChosenAsBeauty.element = view1
            spFileName += "beauty"
        } else if (split[0] == "reshape_standard") {  //美型
            // reshape_standard is the only category with default 50, matching setupOptionLayouts
            // and the -50 shift of its label below.
            beauty_progressbar_defRatio = 50
            activeOption = lastChosenAsReshape.element as ViewGroup?
            lastChosenAsReshape.element = view1
            spFileName += "reshape"
        } else if (split[0] == "beauty_4Items" || split[0] == "wocan/manhuayan") { //哈哈镜  在美型里面
            // These two effects share the reshape selection and file, but keep default 0.
            activeOption = lastChosenAsReshape.element as ViewGroup?
            lastChosenAsReshape.element = view1
            spFileName += "reshape"
        } else if (split[0] == "filter") {   //滤镜
            // For filter and blusher, the old item's label is set to greenColor, which
            // showBeautySettingDialog passes as white.
            activeOption = lastChosenAsFilter.element as ViewGroup?
            lastChosenAsFilter.element = view1
            (activeOption?.getChildAt(1) as TextView?)?.setTextColor(greenColor)
            spFileName += "filter"
        } else if (split[0].startsWith("blush/standard/")) { //腮红面颊
            // Any first part starting with "blush/standard/" counts as blusher. An unmatched
            // category keeps the base file name and has no previous item.
            activeOption = lastChosenAsBlusher.element as ViewGroup?
            lastChosenAsBlusher.element = view1
            (activeOption?.getChildAt(1) as TextView?)?.setTextColor(greenColor)
            spFileName += "blusher"
        }
        //先判断是否重复点击了同一个选项，是的话就啥都不干
        if (view1 == activeOption) return
        //更新之前被选中的选项状态
        activeOption?.let { clearSelectedItem(context, it, false) }

        //更新被点击的选项状态
        clearSelectedItem(context, view1, true)

        // The slider and its label are shown for every selection.
        beauty_seekBar.visibility = View.VISIBLE
        beauty_progress.visibility = View.VISIBLE
        //取缓存或者默认值的过程
        val progress: Int = PreferencesStore.getInt2(view1.tag.toString(), beauty_progressbar_defRatio, spFileName)
        // A missing value gives the category default: 50 for reshape_standard, the slider's
        // middle, and 0 otherwise.
        beauty_seekBar.progress = progress
        // The reshape_standard label is shifted by -50, so a stored 70 shows "20", 50 shows "0"
        // and 0 shows "-50". Other labels show the stored value unchanged.
        beauty_progress.text = (progress + if (split[0] == "reshape_standard") -50 else 0).toString()

        //数值不是默认值时更新选项状态
        if (progress != beauty_progressbar_defRatio) {
            // The label turns coloured only when the value differs from the default.
            resetItemState(context, view1, true)
        }

        // The stored, unshifted value is posted; for example, 70 for a reshape label of "20".
        RxBus.getInstance()
            .post(RxBus.CameraBeautyInfo(split[0], split[1], progress))
        //腮红颜色选项。单独处理
        if (spFileName.contains("blusher")) {
            // The colour row appears only for blusher, the only category whose file name contains
            // "blusher".
            colorgroup.visibility = View.VISIBLE
            LogUtils.debug("split[0] + \"_color\" = ${split[0] + "_color"}")
            LogUtils.debug("spFileName = $spFileName")
            LogUtils.debug("sputil = " + PreferencesStore.getString2(
                    split[0] + "_color",
                    "98|67|73",
                    spFileName))
            // The stored colour string picks which swatch to click. callOnClick runs that swatch's
            // handler again, which redraws the rings, stores the colour again and posts R, G and
            // B. A string matching none of the five clicks nothing.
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
    fun confirmAbandonPasswordRecovery(context: BaseActivity, dialog: AlertDialog) {
        // Abandon prompt for recovering the exchange password. Confirm ("继续找回") only closes it;
        // cancel ("放弃找回") runs DismissClickListener with the recovery dialog.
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
        // The top-up dialog gets the balance the unlock dialog opened with. After payment the new
        // balance is written into the unlock dialog's diamond text.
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

    /**
     * Bottom list sheet. Rows come from listData; a tap reports the row text and closes the sheet;
     * showCancel toggles the divider and cancel row; tapping outside the card also closes it.
     * Returns null only when the window is missing after show, and Unit otherwise.
     */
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

        // The window setup needs the shown window. Without one the method ends here with null.
        val window = dialog.window ?: return null
        val params = window.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.BOTTOM
        window.attributes = params
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setDimAmount(0.7f)
        window.decorView.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setPadding(0, 0, 0, 0)
        return Unit
    }

    /**
     * Fixed-size card chooser of 300 by 350 dp. It cannot be cancelled: only the reset icon or a
     * confirmed choice closes it.
     */
    fun showChooseCardDialog(context: Context, cardList: ArrayList<JsonObject>, callback: (JsonObject) -> Unit): Unit? {
        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(false)

        val rootView = View.inflate(context, R.layout.dialog_choose_card, null)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.rv_list)
        val adapter = BankCardAdapter2(context)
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
        params?.width = ViewUtils.dp2px(context, 300)
        params?.height = ViewUtils.dp2px(context, 350)
        window.attributes = params
        return Unit
    }

    /**
     * Safety notice. The "text" array is joined line by line and "button" becomes the dismiss
     * label; both fields must exist. The dialog is 490 dp tall, has 20 dp side spacing and cannot
     * be cancelled.
     */
    fun showSafeChatTips(context: Context, tips: JsonObject): Unit? {
        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(false)

        val rootView = View.inflate(context, R.layout.dialog_safe_chat, null)
        val tvContent = rootView.findViewById<TextView>(R.id.tv_content)
        val tvDismiss = rootView.findViewById<TextView>(R.id.tv_dismiss)

        // Each array element is read with asString, so every entry must be a string.
        val textArray = tips.get("text").asJsonArray
        tvContent.text = textArray.joinToString("\n") { it.asString }
        tvDismiss.text = tips.get("button").asString
        tvDismiss.setOnClickListener { view -> dismissClick4(dialog, view) }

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

    /**
     * Remark dialog prefilled with the current remark. Save sends the text through submitRemark;
     * the close control only dismisses. The dialog is returned so callers can keep it.
     */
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

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(0.7f)
        val params = window?.attributes
        params?.width = ViewUtils.dp2px(activity, 300)
        window?.attributes = params
        return dialog
    }

    /**
     * Checks the typed name and id number against the profile values. Both fields must be filled.
     * The name must match exactly; the id must match after uppercasing, so a profile id ending in
     * "X" also accepts a typed "x". A match passes the dialog on; a mismatch only shows a toast.
     */
    private fun verifyIdentity(nameEt: EditText, idEt: EditText, realName: String, idCardNumber: String, onFinishedListener: (AlertDialog) -> Unit, dialog: AlertDialog, view: View) {
        val inputName = nameEt.text.toString()
        if (inputName.isEmpty()) {
            ToastUtils.showShortToast("请输入完整姓名")
            return
        }
        val inputId = idEt.text.toString()
        if (inputId.isEmpty()) {
            ToastUtils.showShortToast("请输入证件号")
            return
        }
        val isValid = realName == inputName && idCardNumber == inputId.uppercase(Locale.ROOT)
        if (isValid) {
            onFinishedListener(dialog)
        } else {
            ToastUtils.showShortToast("信息错误，请重新输入")
        }
    }

    // The file name is the part of the URL after its last '/'
    private fun saveQrCodeImage(activity: BaseActivity, codeUrl: Ref.ObjectRef<String>, view: View) {
        // The loading dialog is cancelable, so the user can leave while the download runs.
        showLoadingDialog(activity, "保存中...", true)
        // With no '/' in the URL, lastIndexOf gives -1 and the whole URL becomes the file name. For
        // "a/b/c.png" the name is "c.png".
        val fileName = codeUrl.element.substring(codeUrl.element.lastIndexOf('/') + 1)
        // The file is saved to the gallery before the loading dialog closes and the success toast
        // shows.
        ApiClient.ApiClientHelper.downloadFile(activity, codeUrl.element, fileName, object : ApiClient.DownloadListener {
            override fun onSuccess(file: File) {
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

    /**
     * Copies the shown WeChat account with the label "wechat"; the toast runs from the copy
     * callback.
     */
    private fun copyWechatNumber(activity: BaseActivity, tvWechat: TextView, view: View) {
        UserManager.copyToClipboard(activity, tvWechat.text.toString(), "wechat") { showWechatCopiedToast() }
    }

    private fun showWechatCopiedToast() {
        ToastUtils.showShortToast("已将微信号复制进剪贴板")
    }

    /**
     * Full reset from the panel: redraws the preset highlight from storage, clears all four
     * selections and references, rebinds every option from stored values, and posts "all" with 0.
     * Only ViewGroup taps are handled.
     */
    fun resetBeautyPanels(context: Context, llSystemClear: LinearLayout, llSystemNative: LinearLayout, llSystemClassic: LinearLayout, llSystemFemale: LinearLayout, llSystemMale: LinearLayout, lastChosenAsBeauty: Ref.ObjectRef<ViewGroup?>, lastChosenAsReshape: Ref.ObjectRef<ViewGroup?>, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, lastChosenAsFilter: Ref.ObjectRef<ViewGroup?>, llBeauty: LinearLayout, llReshape: LinearLayout, llBlusher: LinearLayout, llFilter: LinearLayout, normalListener: View.OnClickListener, view: View) {
        if (view !is ViewGroup) return
        refreshModelSelection(context, llSystemClear, llSystemNative, llSystemClassic, llSystemFemale, llSystemMale)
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
        lastChosenAsBeauty.element = null
        lastChosenAsReshape.element = null
        lastChosenAsBlusher.element = null
        lastChosenAsFilter.element = null
        setupOptionLayouts(llBeauty, llReshape, llBlusher, llFilter, normalListener, context)
        EventHub.getInstance().post(EventHub.CameraBeautyInfo("all", "all", 0))
    }

    /**
     * Clears the presets through UserManager before the shared listener runs.
     */
    private fun clickSystemClear(systemModelListener: View.OnClickListener, view: View) {
        UserManager.clearBeautyPresets()
        systemModelListener.onClick(view)
    }

    /**
     * Same order as clickSystemClear: the preset is written first, then the shared listener runs;
     * the female and native handlers below follow it.
     */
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

    /**
     * Refuse side of the invitation: reads et_code from the dialog view and answers with joinFlag
     * "0". On success the dialog closes and the callback runs.
     */
    private fun submitCodeType0(view: View, activity: BaseActivity, messageId: String, dialog: AlertDialog, callback: () -> Unit, view2: View) {
        val etCode = view.findViewById<EditText>(R.id.et_code)
        val inputCode = etCode.text.toString()
        submitSystemMessage(activity, messageId, "0", inputCode) {
            dialog.dismiss()
            callback()
        }
    }

    /**
     * Accept side of the invitation: the same flow with joinFlag "1".
     */
    private fun submitCodeType1(view: View, activity: BaseActivity, messageId: String, dialog: AlertDialog, callback: () -> Unit, view2: View) {
        val etCode = view.findViewById<EditText>(R.id.et_code)
        val inputCode = etCode.text.toString()
        submitSystemMessage(activity, messageId, "1", inputCode) {
            dialog.dismiss()
            callback()
        }
    }

    /**
     * Abandon prompt when setting the exchange password. "继续设置" only closes the prompt; "放弃设置"
     * runs OkDismissClickListener with the callback and the password dialog.
     */
    fun showGiveUpSettingsDialog(activity: BaseActivity, dialog: AlertDialog, callback: () -> Unit) {
        showSmallChooseDialog(activity, "是否放弃设置兑换密码", "继续设置", null, "放弃设置", OkDismissClickListener(activity, callback, dialog))
    }

    /**
     * Unlock button action, with coins passed on as keyCount. On success the QR URL is stored in
     * codeUrl for saving, unlockCallback is told, and the dialog switches to the unlocked view.
     */
    fun showUnlockCodeDialog(activity: BaseActivity, userId: String, coins: Int, codeUrl: Ref.ObjectRef<String>, unlockCallback: (String, String) -> Unit, llUnlock: LinearLayout, llInfo: LinearLayout, tvDiamond: TextView, tvTopUp: TextView, tvWechat: TextView, ivQrCode: ImageView, view: View) {
        queryAccountInfo(activity, userId, coins) { account, url ->
            codeUrl.element = url
            unlockCallback(account, url)
            activity.showLoadedImage(llUnlock, llInfo, tvDiamond, tvTopUp, tvWechat, ivQrCode, account, codeUrl.element)
        }
    }

    private fun confirmButtonClicked(callback: ((Button) -> Unit)?, button: Button, dialog: AlertDialog, view: View) {
        callback?.invoke(button)
        dialog.dismiss()
    }

    private fun dismissDialogWithCallback(callback: ((View) -> Unit)?, dialog: AlertDialog, view: View) {
        callback?.invoke(view)
        dialog.dismiss()
    }

    private fun dismissDialogOnTap2(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Ban notice filled from sealId, sealReason and sealTime; all three must be present. The only
     * button runs onConfirm and closes the notice.
     */
    fun showSealTipDialog(
        context: Context, sealJson: JsonObject, onConfirm: () -> Unit
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val dialog = builder.create()
        dialog.setCancelable(false)

        val contentView = View.inflate(context, R.layout.dialog_seal_tip, null)
        contentView.findViewById<TextView>(R.id.tv_seal_id).text =
            "违规ID    ：" + sealJson["sealId"].asString
        contentView.findViewById<TextView>(R.id.tv_seal_reason).text =
            "被封原因：" + sealJson["sealReason"].asString
        val sealTime = sealJson["sealTime"].asString
        contentView.findViewById<TextView>(R.id.tv_unseal_date).text = "解封时间：" + sealTime
        // The ban is shown as permanent only when sealTime equals one fixed literal; any other
        // value is shown as not permanent.
        val isForever = if (sealTime == "2999-01-01 00:00:00") "是" else "否"
        contentView.findViewById<TextView>(R.id.tv_is_forever).text = "永久封禁：" + isForever
        contentView.findViewById<Button>(R.id.btn_known).setOnClickListener { v -> onConfirmClicked(onConfirm, dialog, v) }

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
        cancelCallback: ((View) -> Unit)? = null
    ): AlertDialog {
        // The dialog is created before the finishing check, so a dialog object is always returned.
        // For a finishing activity it is never shown, so callers cannot assume the returned dialog
        // is visible.
        val builder = AlertDialog.Builder(context)
        val dialog = builder.create()
        if (context is Activity && context.isFinishing) {
            return dialog
        }
        // No back or outside dismissal: one of the two buttons must be tapped.
        dialog.setCancelable(false)

        val contentView = View.inflate(context, R.layout.dialog_small_choose, null)
        contentView.findViewById<TextView>(R.id.tv_content).text = content

        val btnConfirm = contentView.findViewById<TextView>(R.id.tv_confirm)
        btnConfirm.text = strConfirmBtn
        // Confirm runs callback first, then dismisses. Cancel below does the same with
        // cancelCallback.
        btnConfirm.setOnClickListener { v -> this.onConfirmDismissClick(callback, dialog, v) }

        val btnCancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        btnCancel.text = strCancelBtn
        btnCancel.setOnClickListener { v -> this.onCallbackDismissClick(cancelCallback, dialog, v) }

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
        // A plain Dialog rather than an AlertDialog, so the content is set with setContentView at
        // full size.
        val dialog = Dialog(context)
        dialog.setCancelable(true)
        val contentView = View.inflate(context, R.layout.dialog_list2, null)
        val picker = contentView.findViewById<ValuePickerView>(R.id.picker)
        val adapter: ValuePickerAdapter<String, View> = WheelPickerAdapter()
        // Position 0 is the wheel's own start, so only a positive position is applied, and before
        // the adapter is attached.
        if (selectPosition > 0) {
            picker.setSelectedIndex(selectPosition)
        }
        picker.setAdapter(adapter)
        // Cyclic: scrolling past the last entry wraps to the first.
        picker.setCyclic(true)
        // 记录当前选中的位置，供点击时取值
        val currentSelectPosition = Ref.IntRef()
        // Starts at the requested position, so confirming without scrolling picks that entry.
        currentSelectPosition.element = selectPosition
        picker.setOnValueSelectedListener { pickerView, value -> onPickerValueChanged(currentSelectPosition, pickerView, value) }
        adapter.setData(listData)
        // The view with id tv_cancel is the confirm control here: it reports the current entry and
        // closes the picker.
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { v ->
            onPickerConfirm(onItemClickListener, listData, currentSelectPosition, dialog, v)
        }
        // Tapping outside the wheel closes the picker without a choice.
        contentView.findViewById<RelativeLayout>(R.id.rl_layout).setOnClickListener { v -> onPickerCancel(dialog, v) }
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
        // Summary dialog for the WeChat account and intimacy setting, shown at the bottom and
        // cancelable.
        val builder = AlertDialog.Builder(activity)
        val dialog = builder.create()
        dialog.setCancelable(true)
        val contentView = View.inflate(activity, R.layout.dialog_before_setup, null)
        // When heartEnabled is true, one intimacy edit is allowed per opening; onSetHeartClick
        // clears the flag after a successful save.
        val heartState = Ref.BooleanRef()
        heartState.element = heartEnabled
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { v -> dismissClick1(dialog, v) }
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
        // The summary lines show the old values; the WeChat and heart handlers rewrite them after
        // their own saves.
        tvWechat.text = "审核通过的微信号：$oldWechat"
        tvKey.text = "钥匙数量：$oldKey"
        tvHeart.text = "亲密度：$heart"
        // The WeChat button gets the current values and the two summary views. WechatClickListener
        // is the import alias of app.support.ItemClickListener.
        contentView.findViewById<Button>(R.id.btn_wechat).setOnClickListener(
            WechatClickListener(activity, wechat, qrcode, key, wechatType, uploadQrCode, tvWechat, tvKey, setWechatCallback)
        )
        // The intimacy button uses wechat, not oldWechat, for its "set WeChat first" check.
        contentView.findViewById<Button>(R.id.btn_heart).setOnClickListener { v ->
            onSetHeartClick(wechat, heartState, activity, heart, ranks, tvHeart, setCloseCallback, v)
        }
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
     * 隐私协议政策
     */
    fun showPrivacyAgreementDialog(
        activity: BaseActivity, onAgreeListener: () -> Unit, onRefuseListener: () -> Unit
    ): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        val dialog = builder.create()
        // Cannot be dismissed without a choice: the user must agree or refuse.
        dialog.setCancelable(false)
        val contentView = View.inflate(activity, R.layout.dialog_service_privacy_agreement, null)
        val tvAgreement: TextView = contentView.findViewById(R.id.tv_agreement) as TextView
        // LinkMovementMethod lets the ClickableSpans below receive taps.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()

        // 设置协议内容
        val content = "查看《服务协议》与《隐私政策》"
        val spannableString = SpannableStringBuilder()
        spannableString.append(content)
        // In "查看《服务协议》与《隐私政策》", indices 2 to 8 cover 《服务协议》 and 9 to 15 cover 《隐私政策》, with the end
        // exclusive. Any change to the text needs new indices.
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

    /**
     * Notice that the other user's content needs a given intimacy level. It can be dismissed by
     * back, an outside tap or the close icon.
     */
    fun showCloseLimitDialog(activity: BaseActivity, closeLimit: String): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        val dialog = builder.create()
        dialog.setCancelable(true)
        val contentView = View.inflate(activity, R.layout.dialog_close_limit, null)
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { v -> dismissClick2(dialog, v) }
        val tvContent = contentView.findViewById<TextView>(R.id.tv_content)
        val content = "对方设置${closeLimit}亲密度可查看\n请先提升亲密度至对方要求"
        val spannableString = SpannableStringBuilder()
        spannableString.append(content)
        // The span starts after the first four characters and ends at closeLimit.length + 7,
        // covering the level and the three characters after it. For closeLimit "50" it colours
        // indices 4 to 9, that is "50亲密度".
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
        // Cannot be cancelled. The close icon cancels it explicitly; certify closes it and opens
        // the liveness activity.
        dialog.setCancelable(false)
        val contentView = View.inflate(activity, R.layout.dialog_living_certify, null)
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { v -> onCertifyCancel(dialog, v) }
        contentView.findViewById<Button>(R.id.btn_certify).setOnClickListener { v -> onCertifyConfirm(dialog, activity, v) }
        dialog.setView(contentView, 0, 0, 0, 0)
        dialog.show()
        val win = dialog.window
        // Returns Unit when the window exists and null otherwise; the result carries no other
        // meaning.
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
        // Prefilled with the last account, which may be empty.
        val text = contentView.findViewById<EditText>(R.id.et_account)
        text.setText(lastAlipayNum)
        // 已经保存了支付宝账号
        if (lastAlipayNum.isNotEmpty()) {
            // A saved account is shown but cannot be edited, and next still checks and submits it.
            text.isEnabled = false
            text.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_minor, null))
        }
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { v -> dismissClick3(dialog, v) }
        contentView.findViewById<TextView>(R.id.tl_title).text = title
        contentView.findViewById<TextView>(R.id.tv_name).text = "姓名：$realName"
        contentView.findViewById<TextView>(R.id.tv_id_card).text = "身份证号：$idCard"
        // The dialog stays open after next; the callback receives it and closes it itself.
        contentView.findViewById<Button>(R.id.btn_next).setOnClickListener { v -> onAlipayConfirm(text, callback, dialog, v) }
        dialog.setView(contentView, 0, 0, 0, 0)
        dialog.show()
        val win = dialog.window
        return win?.run {
            setBackgroundDrawable(ColorDrawable(0))
            setDimAmount(0.7f)
        }
    }

    /**
     * 关闭loading Dialog.
     */
    fun dismissLoadingDialog() {
        // Any exception during dismissal is printed and swallowed, so it never reaches the network
        // callbacks that call this.
        try {
            if (mCurrentDialog == null) {
                return
            }
            if (mCurrentDialog!!.isShowing) {
                mCurrentDialog!!.dismiss()
            }
            // The reference is cleared even if the dialog was no longer showing, so the next
            // showLoadingDialog builds a fresh one.
            mCurrentDialog = null
        } catch(e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * 显示加载Dialog
     */
    fun showLoadingDialog(context: Context, content: String, cancelable: Boolean = false) {
        try {
            //如果已经弹出对话框了，修改提示语
            if (mCurrentDialog != null && mCurrentDialog!!.isShowing) {
                // Only the text changes. The new context and cancelable flag are ignored while the
                // old dialog is still showing.
                val tvContent = mCurrentDialog!!.findViewById<TextView>(R.id.tv_content)
                tvContent?.text = content
                return
            }
            // A stored dialog that is no longer showing is simply replaced by the new one.
            val builder = AlertDialog.Builder(context)
            val dialog = builder.create()
            dialog.setCancelable(cancelable)
            val contentView = View.inflate(context, R.layout.dialog_loading, null)
            contentView.findViewById<TextView>(R.id.tv_content).text = content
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
            // Stored only after show succeeds; if show throws, the field keeps its previous value.
            mCurrentDialog = dialog
        } catch(e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * 绑定手机
     */
    fun showBindPhoneDialog(activity: BaseActivity, hadPhone: Boolean, hadLogin: Boolean, callback: (() -> Unit)? = null, smsPermissionCallback: ((String?) -> Unit)? = null): Unit? {
        val alertDialog = AlertDialog.Builder(activity).create()
        alertDialog.setCancelable(false)
        @SuppressLint("InflateParams") val contentView = View.inflate(activity, R.layout.dialog_bind_phone, null)
        // The reset icon shows only for a logged-in user and the logout button only otherwise, so
        // exactly one of the two exits is visible.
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
        // ClearIconWatcher receives the clear icon and follows the phone field's text.
        phoneET.addTextChangedListener(ClearIconWatcher(imgClear))
        imgClear.setOnClickListener {
            onClearTextClick(phoneET, it)
        }
        val smsCodeET = contentView.findViewById<EditText>(R.id.et_code)
        // Inside apply, this is the code button, so sendSmsCode gets the button that was tapped.
        contentView.findViewById<Button>(R.id.btn_code).apply {
            setOnClickListener {
                onSendCodeClick(activity, phoneET, this, it)
            }
        }
        contentView.findViewById<Button>(R.id.btn_bind).apply {
            setOnClickListener {
                // smsPermissionCallback receives the bound phone. callback is used only by the
                // reset icon.
                onSaveClick(activity, alertDialog, phoneET, smsCodeET, smsPermissionCallback, it)
            }
        }
        alertDialog.setView(contentView, 0, 0, 0, 0)
        alertDialog.show()
        // Returns Unit when the window exists and null otherwise.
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
        // Both ratings start as "", which marks "not chosen". The dialog closes itself once both
        // are set and submitted.
        val conversationHandler = Ref.ObjectRef<String>()
        conversationHandler.element = ""
        val appearanceHandler = Ref.ObjectRef<String>()
        appearanceHandler.element = ""
        val conversationTV1 = contentView.findViewById<TextView>(R.id.tv_conversation_1)
        val conversationTV2 = contentView.findViewById<TextView>(R.id.tv_conversation_2)
        val conversationTV3 = contentView.findViewById<TextView>(R.id.tv_conversation_3)
        val conversationTV4 = contentView.findViewById<TextView>(R.id.tv_conversation_4)
        val conversationTV5 = contentView.findViewById<TextView>(R.id.tv_conversation_5)
        // All five conversation icons share one handler; the tapped view's tag is the rating that
        // gets stored.
        conversationTV1.apply {
            setOnClickListener {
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
        // The appearance icons mirror the conversation row, storing into appearanceHandler.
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
        // 160 dp of spacing below the content lifts the centred card.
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
        // Attached to the decor view, so the snackbar draws over the activity's whole window.
        val snackbar = Snackbar.make(activity.window.decorView, "", Snackbar.LENGTH_INDEFINITE)
        // Ends this snackbar once, from the accept tap or the 8 s timer, whichever comes first:
        // the callback runs exactly once and only this snackbar is dismissed.
        var finished = false
        val finish = {
            if (!finished) {
                finished = true
                if (snackbar.isShown) snackbar.dismiss()
                // Identity check: an older invitation finishing does not clear a newer one stored
                // in hintSnackbar.
                if (hintSnackbar === snackbar) hintSnackbar = null
                onDismissCallback()
            }
        }
        // Transparent and without padding, so only the inflated card is visible.
        snackbar.view.setPadding(0, 0, 0, 0)
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        snackbar.view.layoutParams = (snackbar.view.layoutParams as FrameLayout.LayoutParams).also {
            it.width = FrameLayout.LayoutParams.WRAP_CONTENT
            it.height = FrameLayout.LayoutParams.WRAP_CONTENT
            // Wraps its content at the start edge, centred vertically.
            it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        (snackbar.view as Snackbar.SnackbarLayout).run {
            val contentView = LayoutInflater.from(snackbar.view.context).inflate(R.layout.window_matching_message_single, null)
            val avatarIV = contentView.findViewById<ImageView>(R.id.iv_avatar)
            // Gender picks the default avatar used as placeholder and on error; both lines yield
            // the same image.
            val isMale = userInfo.genderEnum == GenderEnum.MALE
            val avatarRes = if (isMale) R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female
            val replaceRes = if (!isMale) R.mipmap.icn_default_avatar_female else R.mipmap.icn_default_avatar_male
            Glide.with(activity)
                .load(userInfo.avatar)
                .override(200, 200)
                .error(avatarRes)
                .placeholder(replaceRes)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(avatarIV)

            // Accept hands finish to onStartCallClick, so a started call also ends the invitation,
            // and the later timer then does nothing.
            contentView.findViewById<ImageView>(R.id.iv_accept).setOnClickListener {
                onStartCallClick(activity, userInfo, channelName, token, finish, it)
            }
            // This text opens the overlay permission settings.
            contentView.findViewById<TextView>(R.id.tv_layout).setOnClickListener {
                onOverlayPermissionClick(activity, it)
            }
            addView(contentView)
        }
        snackbar.show()
        // The snackbar is LENGTH_INDEFINITE and never times out by itself; the countdown of 8
        // ends it through finish.
        RxTimers.startCountdown(8L, onFinish = finish)
        // Stored after show, so dismissMatchingSnackbar and ResetAndInvokeAction can reach it.
        hintSnackbar = snackbar
    }

    /**
     * Dismisses the stored invitation only if it is on screen. One that is no longer shown keeps
     * its reference until its finish step or the next invitation replaces it.
     */
    fun dismissMatchingSnackbar() {
        hintSnackbar?.let {
            if (it.isShown) {
                it.dismiss()
                hintSnackbar = null
            }
        }
    }

    /**
     * 设置新兑换密码
     */
    fun showSetExchangePasswordDialog(activity: BaseActivity, isInit: Boolean, callback: () -> Unit = {}) {
        // Both handlers receive isInit and the callback: FirstPasswordHandler handles the
        // completed entry, and ConfirmDialogCallback handles the close icon.
        createPasswordDialog(activity, "设置新兑换密码", "请输入新密码，用于兑换验证", FirstPasswordHandler(activity, isInit, callback), ConfirmDialogCallback(isInit, activity, callback))
    }

    /**
     * 显示用户服务协议
     */
    fun showServiceAgreementDialog(activity: BaseActivity, positiveCallback: ((View) -> Unit)? = null, negativeCallback: ((View) -> Unit)? = null): AlertDialog {
        val alertDialog = AlertDialog.Builder(activity).create()
        alertDialog.setCancelable(false)
        val contentView = View.inflate(activity, R.layout.dialog_small_choose, null)
        // Needed so the two link spans respond to taps.
        val contentTV = contentView.findViewById<TextView>(R.id.tv_content).apply {
            movementMethod = LinkMovementMethod.getInstance()
        }
        val contentText = "服务协议签署\n\n尊敬的用户，感谢您选择用友薪福社。为了更高地为您提供服务，我们将获取您的部分个人信息，包含姓名、身份证号、银行卡号、身份证正反面照等；请您认真阅读《服务协议》、《平台服务协议》（尤其是字体加粗及/或下划线的内容），一旦点击确认或勾选即表示您同意协议约束，如您不点击确认，我们将无法为您提供服务。"
        val ssb = SpannableStringBuilder()
        ssb.append(contentText)

        // 《服务协议》
        val contentSpanStartIndex01 = 81
        // The first span covers six characters, 81 up to 87, which must match the position of
        // 《服务协议》 in contentText. Editing any text before it shifts both spans.
        val contentSpanEndIndex01 = 87
        val span01 = AgreementLinkSpan(activity)
        ssb.setSpan(span01, contentSpanStartIndex01, contentSpanEndIndex01, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(activity.resources, R.color.color_theme_major, null)), contentSpanStartIndex01, contentSpanEndIndex01, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 《平台服务协议》
        val contentSpanStartIndex02 = contentSpanEndIndex01 + 1
        // The second span starts one character after the first ends, skipping the separator, and
        // covers eight characters, the length of 《平台服务协议》.
        val contentSpanEndIndex02 = contentSpanEndIndex01 + 9
        val span02 = PlatformLinkSpan(activity)
        ssb.setSpan(span02, contentSpanStartIndex02, contentSpanEndIndex02, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(activity.resources, R.color.color_theme_major, null)), contentSpanStartIndex02, contentSpanEndIndex02, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        contentTV.text = ssb

        contentView.findViewById<TextView>(R.id.tv_confirm).apply {
            text = "同意"
            setOnClickListener {
                // Agree runs positiveCallback, then closes; cancel runs negativeCallback, then
                // closes. The two handlers behave the same.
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
     * Dismisses and forgets the message banner; nothing happens when none is stored.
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
        // A banner from the same account is kept and only its text is replaced; the account is
        // read from the nickname view's tag set below. A banner from anyone else is dismissed
        // first.
        if (messageSnackbar != null) {
            val snackbarView = messageSnackbar?.view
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
            // Placed at the top centre.
            it.gravity = Gravity.CENTER or Gravity.TOP
        }
        (snackbar.view as Snackbar.SnackbarLayout).run {
            val contentView = LayoutInflater.from(snackbar.view.context).inflate(R.layout.window_normal_message, null)
            // Padded by the status bar height, so the card sits below the status bar.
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
                // The literal "customerService" in the display name is replaced by the customer
                // service label; the tag keeps the real account.
                text = userInfo.name.replace("customerService", "客服")
                tag = userInfo.account
            }
            contentView.findViewById<TextView>(R.id.tv_message).text = content
            // The reply tap goes through onSnackBarClick, which clears this slot and opens the
            // chat.
            contentView.findViewById<TextView>(R.id.tv_reply).setOnClickListener {
                onSnackBarClick(snackbar, activity, userInfo, it)
            }
            addView(contentView)
        }
        snackbar.show()
        // Stored for the same-account check and for onSnackBarClick.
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
        // Lets long rule text scroll inside the fixed card.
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
        // 45 dp top and 15 dp right spacing place the menu near the top-right corner.
        alertDialog.setView(contentView, 0, ViewUtils.dp2px(context, 45), ViewUtils.dp2px(context, 15), 0)
        alertDialog.show()
        alertDialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // A lighter dim than the other dialogs, anchored top-right.
            setDimAmount(0.3f)
            setGravity(Gravity.END or Gravity.TOP)
        }
        return alertDialog
    }

    /**
     * Purchase sheet for a fixed price and item name. Consent starts ticked. Alipay goes through
     * ImageClickListener, while the WeChat button only checks consent and then says that only
     * Alipay is supported.
     */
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
            // Only the first character, the currency symbol from ViewUtils.getYenSymbol, is set to
            // 20 dp.
            this.append(ViewUtils.getYenSymbol() + price)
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
        // The tag is a Boolean starting at true, and both payment buttons read it.
        ivAgreement.tag = true
        ivAgreement.setOnClickListener {
            // Each tap flips the tag and swaps the image to match.
            val flag: Boolean = ivAgreement.tag as Boolean
            ivAgreement.tag = !flag
            if (!flag) {
                ivAgreement.setImageResource(R.mipmap.bg_checked)
            } else {
                // The unchecked state shows a transparent colour resource, hiding the tick.
                ivAgreement.setImageResource(R.color.transparent)
            }
        }

        val tvAgreement: TextView = view.findViewById(R.id.tv_agreement)
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        SpannableStringBuilder().apply {
            append("同意星辰用户充值协议")
            val userRechargeSpan = UserRechargeSpan(activity)
            // Indices 2 to 10 colour and link everything after the first two characters of the
            // ten-character text.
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

        // ImageClickListener receives the consent image, price, name and onSuccess.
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
            // The cast requires the tag to be a Boolean, which the setup above guarantees.
            if (!(ivAgreement.tag as Boolean)) {
                ToastUtils.showShortToast("请先阅读并同意充值协议")
                return@setOnClickListener
            }
            ToastUtils.showShortToast("暂时只支持支付宝")
        }

        dialog.setView(view, 0, 0, 0, 0)
        dialog.show()
        return dialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            attributes = attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    /**
     * Two-page dialog for lifting a spending limit on another user: an account info page, then a
     * statement page with a web page, a typed statement and a confirm button, followed by a tip
     * page once the server accepts. The close icon runs onDone when given, otherwise it dismisses;
     * with onDone, the caller must close the dialog.
     */
    fun showExpenseLimitDialog(
        activity: BaseActivity,
        otherId: String,
        initType: Int?,
        onDone: (() -> Unit)?
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .create()
        dialog.setCancelable(false)
        val view = View.inflate(activity, R.layout.dialog_expense_limit, null)

        val ivClose: ImageView = view.findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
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
        // isSelected switches the drawable state of back, title and next; the info page starts
        // with all three selected.
        tvBack.isSelected = true
        tvTitle.isSelected = true
        btnNext.isSelected = true
        UserManager.getUserInfoOrLoad()?.let {
            val tvMyId: TextView = view.findViewById(R.id.tv_my_id)
            tvMyId.text = "账号ID：${it.id}"
            val tvMyPhone: TextView = view.findViewById(R.id.tv_my_phone)
            tvMyPhone.text = "手机号：${it.phone}"
        }
        val tvOtherId = view.findViewById<TextView>(R.id.tv_other_id)
        tvOtherId.text = "账号ID：$otherId"

        val wvView: WebView = view.findViewById(R.id.wv_view)
        // JavaScript and DOM storage on, file access off, mixed content refused and no cache for
        // the agreement page.
        wvView.settings.apply {
            allowFileAccess = false
            cacheMode = WebSettings.LOAD_NO_CACHE;
            domStorageEnabled = true
            blockNetworkImage = false
            javaScriptEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // Long presses are consumed, so no text selection or context menu appears.
        wvView.setOnLongClickListener {
            true
        }
        // Cache, history and form data are cleared before loading, so each opening fetches a fresh
        // page.
        wvView.clearCache(true)
        wvView.clearHistory()
        wvView.clearFormData()
        wvView.loadUrl("https://www.app-host.example/homepage/agreement/removeExpenseLimit.html")

        val tcTip: TextView = view.findViewById(R.id.tc_tip)
        SpannableStringBuilder()
            .apply {
                append("您对 ID:$otherId 用户的消费限制已解除。")

                // Colours " ID:" plus the id. Start 2 is the space after the first two characters,
                // and 6 + otherId.length ends right after the id, so id "123" spans 2 to 9.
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

        // The watcher switches btnConfirm's clickability and look on every change of the statement
        // field.
        etInput.addTextChangedListener(ConfirmTextWatcher(btnConfirm, activity))

        val tvQuick: TextView = view.findViewById(R.id.tv_quick)
        tvQuick.setOnClickListener { v -> fillSelfReadNotice(etInput, v) }
        // Back to the account info page
        tvBack.setOnClickListener {
            // Back restores the info page and its selected states and hides confirm.
            llInfo.visibility = View.VISIBLE
            tvTitle.isSelected = true
            btnNext.isSelected = true
            llStatement.visibility = View.GONE
            btnConfirm.visibility = View.GONE
            tvBack.isSelected = true
        }
        // Forward to the statement page
        btnNext.setOnClickListener {
            // Next shows the statement page and confirm, and clears the selected states.
            llInfo.visibility = View.GONE
            tvTitle.isSelected = false
            btnNext.isSelected = false
            llStatement.visibility = View.VISIBLE
            btnConfirm.visibility = View.VISIBLE
            tvBack.isSelected = false
        }
        // Confirm works in two steps: the first click applies on the server (app/gift/lmtRemove) and, once
        // it succeeds, swaps the statement for the tip page and hides back. The second click finishes.
        btnConfirm.setOnClickListener { v -> validateInputs(activity, onDone, dialog, otherId, initType, tvBack, llStatement, llTip, v) }
        // Set after setOnClickListener, which makes the view clickable. In the other order,
        // confirm would be usable before the statement is typed.
        btnConfirm.isClickable = false

        dialog.setView(view, 0, 0, 0, 0)
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
        }
        return dialog
    }

    /**
     * User action menu for a call or chat partner. Labels reflect the current blacklist and
     * stealth state, extra rows are appended after the five fixed ones, UserActionChoice handles
     * the tap, and the cancel row is hidden.
     */
    fun showCallCardAndBlock(
        activity: BaseActivity,
        oppositeId: String,
        isInBlacklist: Boolean,
        blackListCallback: () -> Unit,
        userRemark: String,
        remarkCallback: Function1<String, Unit>,
        supplyCards: ArrayList<String>? = null,
        supplyItemClick: Function1<String, Unit>? = null
    ) {
        // Read from the local cache that StealthFollowClickListener updates.
        val isMyStealth = UserManager.isMyStealth(oppositeId)
        arrayListOf("举报", if (isInBlacklist) "取消拉黑" else "拉黑", "备注昵称", if (isMyStealth) "取消对TA隐身" else "对TA隐身", "查看对方收费设置")
            .apply {
                supplyCards?.let { addAll(it) }
            }.let {
                showCardListDialogWithDefaults(
                    activity, it, flag = false,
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

    /** The user's profile page, opened from the account. */
    fun showUserProfile(context: Context, account: String) = UserUtils.openUserInfo(context, account)

    /**
     * Ends the incoming call notice and clears its slot, whether or not one was showing.
     */
    fun dismissCallNotice(isCleanUnReadMessage: Boolean, isMatching: Boolean) {
        LogUtils.error("CallNoticeDialog dismiss")
        snackbar?.dismiss()
        snackbar = null

        if (isCleanUnReadMessage) {
            // Posted only when the caller asks for unread call messages to be cleared.
            RxBus.getInstance().post(RxBus.MessageServiceInfo(RxBus.MessageServiceType.CALL_CLEAR))
        }
        // The matching-clear event is posted only when the cached user's sex is "W" and isMatching
        // is true.
        if (UserManager.getUserInfoOrLoad()?.sex == "W" && isMatching) {
            RxBus.getInstance().post(
                RxBus.MessageServiceInfo(
                    RxBus.MessageServiceType.MATCHING_CLEAR
                )
            )
        }
    }

    /**
     * Permission prompt for notifications. Close only dismisses; agree dismisses and then opens
     * the permission route for the Android version.
     */
    fun showNotifyTipDialog(activity: BaseActivity): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .create()
        dialog.setCancelable(false)
        val view = View.inflate(activity, R.layout.dialog_notify_tip, null)
        val ivClose: ImageView = view.findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        val btnAgree: Button = view.findViewById(R.id.btn_agree)
        btnAgree.setOnClickListener {
            dialog.dismiss()
            requestNotificationPermission(activity, dialog, it)
        }

        dialog.setView(view, 0, 0, 0, 0)
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            attributes = attributes?.apply {
                width = ViewUtils.dp2px(activity, 300)
            }
        }

        return dialog
    }


    /**
     * Shows the incoming call notice at the top. Only one can exist: while snackbar is set, the
     * call is ignored. UserManager fills the card and receives three dismiss actions bound to this
     * snackbar.
     */
    fun showCallNotice(
        activity: BaseActivity,
        userInfo: NimUserInfo,
        callType: CallActivity.CallType,
        channelName: String
    ) {
        if (snackbar != null) {
            return
        }
        // The notice@ label lets the dismiss actions inside the nested apply refer to the snackbar
        // rather than the inflated view.
        Snackbar.make(activity.window.decorView, "", Snackbar.LENGTH_INDEFINITE).apply notice@{
            view.setPadding(0, 0, 0, 0)
            view.setBackgroundColor(Color.TRANSPARENT)
            val layoutParams = view.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            view.layoutParams = layoutParams
            (view as Snackbar.SnackbarLayout).addView(
                LayoutInflater.from(view.context)
                    .inflate(R.layout.window_call_message, null).apply {
                        // Padded by the status bar height, so the card starts below the status
                        // bar.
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
            // Stored after show; from then on showGiftFloating stays quiet and a second call is
            // ignored until dismissCallNotice.
            snackbar = this
        }
    }

    /**
     * Plain message dialog with one dismiss control and 48 dp side spacing that narrows the card.
     */
    fun showCancelAccountDialog(context: Context, content: String, onDismiss: ((View) -> Unit)? = null): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .create()
        dialog.setCancelable(false)
        val view = View.inflate(context, R.layout.dialog_cancel_account, null)
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val tvDismiss: TextView = view.findViewById(R.id.tv_dismiss)
        // The dialog closes before onDismiss runs.
        tvDismiss.setOnClickListener {
            dialog.dismiss()
            onDismiss?.invoke(it)
        }
        tvContent.text = content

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

    /**
     * Avatar source sheet. The sample image depends on the cached sex: "W" picks the female one,
     * and anything else, including a missing profile, picks the male one.
     */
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
        // Camera and album close the sheet before running their action.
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
        // Tapping outside the card closes the sheet.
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

    /**
     * Two-step phone change in one dialog: verify the current number by SMS, then bind a new
     * number. currentVerifyId carries the string from the first step into the second.
     */
    fun showChangePhoneDialog(activity: BaseActivity, onSuccess: Function1<String, Unit>): Unit? {
        val dialog = AlertDialog.Builder(activity)
            .create()
        dialog.setCancelable(false)
        val view = View.inflate(activity, R.layout.dialog_change_phone, null)

        val rlLayout: RelativeLayout = view.findViewById<RelativeLayout>(R.id.rl_layout)
        // Tapping outside the card closes the dialog even though it is not cancelable.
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
        val currentVerifyId = Ref.ObjectRef<String>()
        currentVerifyId.element = ""
        // The current number comes from the cached profile and is not editable.
        tvPhone.text = UserManager.getUserInfoOrLoad()?.phone
        btnCodeOriginal.setOnClickListener {
            sendOriginalCode(activity, tvPhone, btnCodeOriginal, it)
        }
        // TextInputClickListener receives the current number, its code field, the dialog view and
        // the shared Ref for the first step.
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
        // Clears the new number field.
        ivClear.setOnClickListener {
            etPhone.text.clear()
        }
        // Sends the code to the typed new number.
        btnCodeNew.setOnClickListener {
            sendNewCode(activity, etPhone, btnCodeNew, it)
        }
        view.findViewById<Button>(R.id.btn_change).setOnClickListener {

            // The empty checks use trimmed text, while verifyAndUpdatePhone reads both fields
            // again as typed.
            val newPhone = etPhone.text.toString().trim()
            val newVerifyCode = etCodeNew.text.toString().trim()
            when {
                TextUtils.isEmpty(newPhone) -> {
                    ToastUtils.showShortToast("请输入新的手机号码")
                }
                TextUtils.isEmpty(newVerifyCode) -> {
                    ToastUtils.showShortToast("请输入验证码")
                }
                else -> {
                    // The server checks the new phone's code with the old phone's uuid; the
                    // dialog closes after onSuccess.
                    verifyAndUpdatePhone(activity, etPhone, etCodeNew, currentVerifyId, onSuccess, dialog, it)
                }
            }
        }

        dialog.setView(view, 0, 0, 0, 0)
        dialog.show()
        return dialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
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
        // The confirm action gets the caller's callback and type; ApplyDialogAction handles the
        // close icon.
        showCheckIdentityDialog(
            activity,
            ConfirmCertifyAction(onIdentityDialogCallback, activity, type),
            ApplyDialogAction(activity)
        )
    }

    /**
     * Free matching card offering up to six users. An empty list shows nothing. The match button
     * reports the adapter's selected ids and cancels; the reset icon only dismisses.
     */
    fun showMatchingDialog(activity: BaseActivity, matchingData: List<JsonObject>, callback: (ArrayList<String>) -> Unit) {
        if (matchingData.isEmpty()) {
            return
        }
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(false)
        val view = View.inflate(activity, R.layout.dialog_free_matching, null)
        view.findViewById<ImageView>(R.id.iv_reset).setOnClickListener { view -> dismissClick5(dialog, view) }
        val adapter = GridMatchingAdapter(activity)
        view.findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        // only the first six entries are offered
        val matching = ArrayList(matchingData.filterIndexed { index, _ -> index < 6 })
        // The adapter gets a copy of the first six entries, so the caller's list is untouched.
        adapter.replaceItems(matching)
        view.findViewById<TextView>(R.id.btn_matching).setOnClickListener { view -> selectMatchingAndCancel(callback, adapter, dialog, view) }
        dialog.setView(view)
        dialog.show()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.7f)
            val params = window.attributes
            params?.width = ViewUtils.dp2px(activity, 300)
            window.attributes = params
        }
    }

    /**
     * Top-up sheet. The level list loads by clicking the reload text from code, so the first load
     * and a retry share ListClickListener, and the shared levelList feeds the show-all icon. The
     * payment buttons check consent and the chosen amount, and each opening is logged with title.
     */
    fun showTopUpDialog(activity: BaseActivity, title: String, balance: String, onSuccess: (String) -> Unit) {
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(true)
        val view = View.inflate(activity, R.layout.dialog_top_up, null)
        view.findViewById<RelativeLayout>(R.id.rl_layout).setOnClickListener { view -> dismissClick6(dialog, view) }
        view.findViewById<LinearLayout>(R.id.ll_layout).setOnClickListener { }
        view.findViewById<TextView>(R.id.tv_balance).text = balance
        val agreement = view.findViewById<ImageView>(R.id.iv_agreement)
        // Consent starts ticked.
        agreement.tag = true
        agreement.setOnClickListener { view -> toggleCheck(agreement, view) }
        val agreementTv = view.findViewById<TextView>(R.id.tv_agreement)
        agreementTv.movementMethod = LinkMovementMethod.getInstance()
        val spannable = SpannableStringBuilder()
        spannable.append(agreementTv.context.getString(R.string.text_pay_xieyi))
        // Indices 2 to 10 of the agreement string resource are linked and coloured; they must
        // match that text.
        spannable.setSpan(RechargeSpan(activity), 2, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(agreementTv.context.resources, R.color.color_FF07082F, null)), 2, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementTv.text = spannable
        val reload = view.findViewById<TextView>(R.id.tv_reload)
        val list = view.findViewById<RecyclerView>(R.id.rv_top_up)
        val adapter = TopUpAdapter(activity)
        list.adapter = adapter
        val payLayout = view.findViewById<LinearLayout>(R.id.ll_level)
        val levelList = ArrayList<TopUpLevel>()
        // levelList is filled by the reload listener and read by the show-all icon.
        val reloadListener = ListClickListener(activity, levelList, reload, payLayout, adapter)
        reload.setOnClickListener(reloadListener)
        // Starts the first load right away.
        reload.callOnClick()
        // Show-all swaps in the full level list and hides the icon.
        view.findViewById<ImageView>(R.id.iv_all).setOnClickListener { view -> resetTopUpAdapter(adapter, levelList, view) }
        val wechatBtn = view.findViewById<TextView>(R.id.btn_wechat)
        // Both payment buttons pass onSuccess on, so it receives the result string from either
        // payment.
        wechatBtn.setOnClickListener { view -> payWechatOnClick(agreement, adapter, activity, dialog, onSuccess, view) }
        view.findViewById<TextView>(R.id.btn_alipay).setOnClickListener { view -> payAlipayOnClick(agreement, adapter, activity, dialog, onSuccess, view) }
        dialog.setView(view)
        dialog.show()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.7f)
            val params = window.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
        }
        // Logged once per opening with the given title.
        AnalyticsUtil.logEvent(AnalyticsEvent.DialogRecharge, title)
    }

    /**
     * Closes the beauty panel if it is showing and forgets it; exceptions are printed and
     * swallowed.
     */
    fun dismissDialog() {
        try {
        val dialog = bottomDialog
        if (dialog != null) {
            dialog.run {
                if (isShowing) {
                    dismiss()
                }
            }
            bottomDialog = null
        }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Beauty settings panel. Four Refs hold the selected item per category and are shared by every
     * handler, and seekIndex is shared by the tab and slider listeners. Option taps go through
     * onBeautyItemClick, presets through SystemPresetListener, and clear items through
     * onBeautyTagSelected. Every change is stored in PreferencesStore and posted on EventHub.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showBeautySettingDialog(context: Context, showContrast: Boolean = false, showBackIcon: Boolean = true, onMore: (() -> Unit)? = null, onDismissListener: () -> Unit) {
        // Any previous panel is closed first, so bottomDialog never holds two.
        dismissDialog()
        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(true)
        val view = View.inflate(context, R.layout.dialog_beauty_setting, null)
        val seekIndex = Ref.IntRef()
        val beautyLevel = Ref.ObjectRef<ViewGroup?>()
        val reshapeLevel = Ref.ObjectRef<ViewGroup?>()
        val lastChosenAsBlusher = Ref.ObjectRef<ViewGroup?>()
        val filterLevel = Ref.ObjectRef<ViewGroup?>()
        // color marks the selected tab; white marks the others and the unselected labels.
        val color = ResourcesCompat.getColor(context.resources, R.color.color_beauty, null)
        val white = ResourcesCompat.getColor(context.resources, android.R.color.white, null)
        // Only one exit is wired. Without showBackIcon the back icon runs onDismissListener; with
        // it, tapping the surround dismisses, which also triggers the dismiss listener below.
        if (!showBackIcon) {
            view.findViewById<ImageView>(R.id.iv_back).setOnClickListener { view -> invokeDismissCallback(onDismissListener, view) }
        } else {
            view.findViewById<RelativeLayout>(R.id.rl_layout).setOnClickListener { view -> dismissClick7(dialog, view) }
        }
        view.findViewById<ImageView>(R.id.iv_more).setOnClickListener { view -> invokeOnClick(onMore, view) }
        val seekBar = view.findViewById<SeekBar>(R.id.sb_setting)
        val process = view.findViewById<TextView>(R.id.tv_process)
        // The slider listener gets every selection Ref and the label, so a drag changes the item
        // of the current tab.
        seekBar.setOnSeekBarChangeListener(BeautySeekListener(seekIndex, beautyLevel, reshapeLevel, lastChosenAsBlusher, filterLevel, process, context))
        val colorPart = view.findViewById<LinearLayout>(R.id.ll_color)
        val lightPink = view.findViewById<FrameLayout>(R.id.fl_light_pink)
        val almond = view.findViewById<FrameLayout>(R.id.fl_almond)
        val coral = view.findViewById<FrameLayout>(R.id.fl_coral)
        val peachPink = view.findViewById<FrameLayout>(R.id.fl_peach_pink)
        val lightPurple = view.findViewById<FrameLayout>(R.id.fl_light_purple)
        // Light pink uses FrameClickListener; the other four swatches call their handlers
        // directly.
        val listener = FrameClickListener(lightPink, lastChosenAsBlusher, almond, coral, peachPink, lightPurple)
        lightPink.setOnClickListener(listener)
        almond.setOnClickListener { view -> onAlmondClick(almond, lastChosenAsBlusher, lightPink, coral, peachPink, lightPurple, view) }
        coral.setOnClickListener { view -> onCoralClick(coral, lastChosenAsBlusher, lightPink, almond, peachPink, lightPurple, view) }
        peachPink.setOnClickListener { view -> onPeachPinkClick(peachPink, lastChosenAsBlusher, lightPink, almond, coral, lightPurple, view) }
        lightPurple.setOnClickListener { view -> onLightPurpleClick(lightPurple, lastChosenAsBlusher, almond, coral, peachPink, lightPink, view) }
        val systemPart = view.findViewById<LinearLayout>(R.id.ll_system)
        val beautyPart = view.findViewById<LinearLayout>(R.id.ll_beauty)
        val reshapePart = view.findViewById<LinearLayout>(R.id.ll_reshape)
        val blusherPart = view.findViewById<LinearLayout>(R.id.ll_blusher)
        val filterPart = view.findViewById<LinearLayout>(R.id.ll_filter)
        val tabLayout = view.findViewById<TabLayout>(R.id.tl_tab)

        // Tabs are added in the order beauty, reshape, blusher, filter, and updateTabVisibility
        // relies on these positions. The first tab starts in the highlight colour.
        val beautyTab = tabLayout.newTab()
        val beautyTabView = View.inflate(context, R.layout.item_tab, null)
        val beautyTabTv = beautyTabView.findViewById<TextView>(R.id.tv_tab)
        beautyTabTv.text = "美颜"
        beautyTabTv.setTextColor(color)
        tabLayout.addTab(beautyTab.setCustomView(beautyTabView))

        val reshapeTab = tabLayout.newTab()
        val reshapeTabView = View.inflate(context, R.layout.item_tab, null)
        val reshapeTabTv = reshapeTabView.findViewById<TextView>(R.id.tv_tab)
        reshapeTabTv.text = "微整形"
        reshapeTabTv.setTextColor(white)
        tabLayout.addTab(reshapeTab.setCustomView(reshapeTabView))

        val blusherTab = tabLayout.newTab()
        val blusherTabView = View.inflate(context, R.layout.item_tab, null)
        val blusherTabTv = blusherTabView.findViewById<TextView>(R.id.tv_tab)
        blusherTabTv.text = "腮红"
        blusherTabTv.setTextColor(white)
        tabLayout.addTab(blusherTab.setCustomView(blusherTabView))

        val filterTab = tabLayout.newTab()
        val filterTabView = View.inflate(context, R.layout.item_tab, null)
        val filterTabTv = filterTabView.findViewById<TextView>(R.id.tv_tab)
        filterTabTv.text = "滤镜"
        filterTabTv.setTextColor(white)
        tabLayout.addTab(filterTab.setCustomView(filterTabView))
        // The tab listener receives every part, Ref and colour needed to switch option lists and
        // the slider.
        tabLayout.addOnTabSelectedListener(BeautyTabListener(color, seekIndex, beautyPart, reshapePart, blusherPart, filterPart, colorPart, beautyLevel, seekBar, process, reshapeLevel, lastChosenAsBlusher, filterLevel, white))

        // One listener serves every option item. It is also handed to setupOptionLayouts, the
        // preset listener and the reset listener, so rebinding keeps the same handler.
        val itemClick = View.OnClickListener { view -> onBeautyItemClick(beautyLevel, reshapeLevel, filterLevel, white, lastChosenAsBlusher, context, seekBar, process, colorPart, lightPink, almond, coral, peachPink, lightPurple, view) }
        setupOptionLayouts(beautyPart, reshapePart, blusherPart, filterPart, itemClick, context)

        val systemClear = view.findViewById<LinearLayout>(R.id.ll_system_clear)
        val systemNative = view.findViewById<LinearLayout>(R.id.ll_system_native)
        val systemClassic = view.findViewById<LinearLayout>(R.id.ll_system_classic)
        val systemFemale = view.findViewById<LinearLayout>(R.id.ll_system_female)
        val systemMale = view.findViewById<LinearLayout>(R.id.ll_system_male)
        // The preset listener receives the five presets, the Refs and the option lists, so it can
        // redraw after a preset is written.
        val modelClick = SystemPresetListener(context, systemClear, systemNative, systemClassic, systemFemale, systemMale, beautyLevel, reshapeLevel, lastChosenAsBlusher, filterLevel, beautyPart, reshapePart, blusherPart, filterPart, itemClick)
        systemClear.setOnClickListener { view -> clickSystemClear(modelClick, view) }
        systemNative.setOnClickListener { view -> clickSystemNative(modelClick, view) }
        systemClassic.setOnClickListener { view -> clickSystemClassic(modelClick, view) }
        systemFemale.setOnClickListener { view -> clickSystemFemale(modelClick, view) }
        systemMale.setOnClickListener { view -> onSystemModelClicked(modelClick, view) }
        // The preset highlight is drawn from current_model when the panel opens.
        refreshModelSelection(context, systemClear, systemNative, systemClassic, systemFemale, systemMale)

        val tags = View.OnClickListener { view -> onBeautyTagSelected(beautyLevel, beautyPart, context, reshapeLevel, reshapePart, lastChosenAsBlusher, colorPart, blusherPart, filterLevel, filterPart, seekBar, process, view) }
        // The four clear items share one handler, which reads the category from each item's tag.
        view.findViewById<LinearLayout>(R.id.ll_beauty_clear).setOnClickListener(tags)
        view.findViewById<LinearLayout>(R.id.ll_reshape_clear).setOnClickListener(tags)
        view.findViewById<LinearLayout>(R.id.ll_blusher_clear).setOnClickListener(tags)
        view.findViewById<LinearLayout>(R.id.ll_filter_clear).setOnClickListener(tags)

        val reset = view.findViewById<TextView>(R.id.tv_reset)
        // Reset receives the slider, label, colour row, the male and female presets and every Ref
        // and list.
        reset.setOnClickListener(BeautyResetListener(seekBar, process, colorPart, systemMale, systemFemale, beautyLevel, context, reshapeLevel, lastChosenAsBlusher, filterLevel, beautyPart, reshapePart, blusherPart, filterPart, itemClick))

        val systemSelect = view.findViewById<TextView>(R.id.tv_system_parameter)
        val customSelect = view.findViewById<TextView>(R.id.tv_custom_parameter)
        val title = view.findViewById<TextView>(R.id.tl_title)
        // System and custom buttons switch pages; see those methods for how their arguments map to
        // views.
        systemSelect.setOnClickListener { view -> showSystemModelPanel(reset, systemSelect, title, customSelect, tabLayout, seekBar, process, colorPart, systemPart, beautyPart, reshapePart, blusherPart, filterPart, context, systemClear, systemNative, systemClassic, systemFemale, systemMale, view) }
        customSelect.setOnClickListener { view -> updateTabVisibility(reset, systemSelect, title, customSelect, tabLayout, systemPart, beautyPart, beautyLevel, seekBar, process, reshapePart, reshapeLevel, blusherPart, lastChosenAsBlusher, colorPart, filterPart, filterLevel, view) }

        val contrast = view.findViewById<ImageView>(R.id.iv_contrast)
        // The contrast button appears only when requested. Its touch handler posts the press and
        // release events.
        contrast.visibility = if (showContrast) View.VISIBLE else View.GONE
        contrast.setOnTouchListener { view, motionEvent -> onContrastTouch(view, motionEvent) }
        dialog.setView(view, 0, 0, 0, 0)
        // onDismissListener runs however the panel closes.
        dialog.setOnDismissListener { dialogInterface -> invokeOnDismiss(onDismissListener, dialogInterface) }
        dialog.show()

        val window = dialog.window
        if (window != null) {
            // the panel is shown without dimming what lies behind it
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0f)
            val params = window.attributes
            // Full-screen window; the layout's own surround receives the outside taps.
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
        }
        // Kept so that dismissDialog and the next call can close it.
        bottomDialog = dialog
    }

    /**
     * 礼物飘窗
     *
     * @param activity 活动上下文
     * @param giftMsg 礼物信息
     * @param type 显示样式：1、2 在上方显示礼物，3 在下方显示礼物
     */
    fun showGiftFloating(activity: BaseActivity, giftMsg: GiftMsg, type: Int) {
        // Gift banners are skipped while a call notice or matching invitation is held; they are
        // not queued.
        if (snackbar == null && hintSnackbar == null) {
            // LENGTH_SHORT: this banner is stored nowhere and closes itself.
            val giftSnackbar = Snackbar.make(activity.window.decorView, "", BaseTransientBottomBar.LENGTH_SHORT)
            giftSnackbar.view.setPadding(0, 0, 0, 0)
            giftSnackbar.view.setBackgroundColor(Color.TRANSPARENT)
            val params = giftSnackbar.view.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            // 100 dp from the top, with 48 dp side margins.
            params.topMargin = ViewUtils.dp2px(activity, 100)
            params.leftMargin = ViewUtils.dp2px(activity, 48)
            params.rightMargin = ViewUtils.dp2px(activity, 48)
            giftSnackbar.view.layoutParams = params
            val group = giftSnackbar.view as Snackbar.SnackbarLayout
            val inflate = LayoutInflater.from(giftSnackbar.view.context)
                .inflate(R.layout.window_gift_across, null)
            val tvLeft = inflate.findViewById<TextView>(R.id.tv_name_left)
            val tvRight = inflate.findViewById<TextView>(R.id.tv_name_right)
            tvLeft.text = giftMsg.giftSendName
            tvRight.text = giftMsg.giftAcceptName
            // For the mystery-person name no avatar is loaded, so the layout's default image
            // stays.
            if (giftMsg.giftSendName != "神秘人") {
                val ivLeft = inflate.findViewById<ImageView>(R.id.iv_avatar_left)
                Glide.with(activity).load(giftMsg.giftSendLogo)
                    .override(100, 100)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(object : ImageViewTarget<Drawable>(ivLeft) {
                        // ImageViewTarget requires setResource; here it only sets the loaded
                        // drawable on the view.
                        override fun setResource(drawable: Drawable?) {
                            ivLeft.setImageDrawable(drawable)
                        }
                    })
            }
            if (giftMsg.giftAcceptName != "神秘人") {
                val ivRight = inflate.findViewById<ImageView>(R.id.iv_avatar_right)
                Glide.with(activity).load(giftMsg.giftAcceptLogo)
                    .override(100, 100)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(object : ImageViewTarget<Drawable>(ivRight) {
                        override fun setResource(drawable: Drawable?) {
                            ivRight.setImageDrawable(drawable)
                        }
                    })
            }
            val tvTop = inflate.findViewById<TextView>(R.id.tv_gift_top)
            val tvBottom = inflate.findViewById<TextView>(R.id.tv_gift_bottom)
            val llBackground = inflate.findViewById<LinearLayout>(R.id.ll_background)
            // Types 1 and 2 both fill the top line and type 3 the bottom line. Any other type
            // shows no background and no gift text, but the banner still appears.
            when (type) {
                1 -> {
                    llBackground.background = ResourcesCompat.getDrawable(activity.resources, R.mipmap.icon_gift_floating_bg, null)
                    tvTop.visibility = TextView.VISIBLE
                    tvTop.text = "${giftMsg.giftName} x ${giftMsg.giftCount}"
                }

                2 -> {
                    llBackground.background = ResourcesCompat.getDrawable(activity.resources, R.mipmap.icon_gift_floating_bg, null)
                    tvTop.visibility = TextView.VISIBLE
                    tvTop.text = "${giftMsg.giftName} x ${giftMsg.giftCount}"
                }

                3 -> {
                    llBackground.background = ResourcesCompat.getDrawable(activity.resources, R.mipmap.icon_gift_floating_bg, null)
                    tvBottom.visibility = TextView.VISIBLE
                    tvBottom.text = "${giftMsg.giftName} x ${giftMsg.giftCount}"
                }
            }
            group.addView(inflate)
            // Fades rather than slides.
            giftSnackbar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_FADE
            giftSnackbar.show()
        }
    }

    /**
     * 礼物列表弹窗
     *
     * @param activity 活动上下文
     * @param balance 钻石余额
     * @param iGiftViewCallback 礼物视图回调
     * @param purchaseMethod 购买方法回调
     * @return 自定义弹窗
     */
    fun createGiftDialog(
        activity: BaseActivity,
        balance: String,
        iGiftViewCallback: GiftCallback?,
        purchaseMethod: EightArgFunction<String, String, String, String, String, AlertDialog, ViewGroup, Boolean, Unit>?
    ): AlertDialog {
        val alertDialog = AlertDialog.Builder(activity).create()
        alertDialog.setCancelable(true)
        val inflate = View.inflate(activity, R.layout.dialog_gifts, null)
        val rlTab = inflate.findViewById<RelativeLayout>(R.id.rl_layout)
        // Tapping outside the panel cancels it.
        rlTab.setOnClickListener { view: View -> this.cancelClick(alertDialog, view) }
        val tlTitle = inflate.findViewById<TabLayout>(R.id.tl_title)
        val llGift = inflate.findViewById<RelativeLayout>(R.id.rl_gift)
        val tvDiamond = inflate.findViewById<TextView>(R.id.tv_diamond)
        val rvGift = inflate.findViewById<RecyclerView>(R.id.rv_gift)
        val pbLoading = inflate.findViewById<ProgressBar>(R.id.pb_loading)
        val viewSix = inflate.findViewById<View>(R.id.iv_six)
        // The show and dismiss listeners report the panel's state and height to the GiftCallback.
        alertDialog.setOnShowListener(
            DialogShowListener(
                iGiftViewCallback,
                alertDialog,
                llGift,
                tvDiamond,
                viewSix,
                tlTitle
            )
        )
        alertDialog.setOnDismissListener { dialog: DialogInterface ->
            onDialogDismiss(
                iGiftViewCallback,
                alertDialog,
                llGift,
                tvDiamond,
                viewSix,
                tlTitle,
                dialog
            )
        }
        val giftAdapter = GiftAdapter(activity)
        // LoadState.NULL is the adapter's state before any data arrives.
        giftAdapter.setLoadState(LoadMoreAdapter.LoadState.NULL)
        val giftTabList = ArrayList<JsonObject>()
        val nobleTabList = ArrayList<JsonObject>()
        val loveTabList = ArrayList<JsonObject>()
        rvGift.adapter = giftAdapter
        // Four columns; GridSpanSizeLookup decides how many spans each item takes.
        val gridLayoutManager = GridLayoutManager(activity, 4)
        gridLayoutManager.spanSizeLookup = GridSpanSizeLookup(giftAdapter)
        rvGift.layoutManager = gridLayoutManager
        val giftTab = tlTitle.newTab()
        val inflate2 = View.inflate(activity, R.layout.item_tab, null)
        val tvGift = inflate2.findViewById<TextView>(R.id.tv_tab)
        tvGift.text = "礼物"
        tvGift.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_btn, null))
        tvGift.textSize = 19f
        tvGift.typeface = Typeface.DEFAULT_BOLD
        giftTab.customView = inflate2
        // The gift tab is added first and selected. AddSpecialTab and AddExclusiveTab receive the
        // tab layout for the other two lists.
        tlTitle.addTab(giftTab, true)
        tlTitle.addOnTabSelectedListener(
            ShopTabSelectedListener(
                activity = activity,
                adapter = giftAdapter,
                bar = pbLoading,
                dialog = alertDialog,
                recyclerView = rvGift
            )
        )
        tvDiamond.text = balance
        inflate.findViewById<TextView>(R.id.tv_top_up)
            .setOnClickListener { view: View -> this.onRechargeClick(activity, tvDiamond, alertDialog, view) }
        // Send taps go through PurchaseItemClickHandler, with purchaseMethod as its fallback.
        giftAdapter.setSendClickListener(
            PurchaseItemClickHandler(
                giftCallback = iGiftViewCallback,
                tabLayout = tlTitle,
                activity = activity,
                dialog = alertDialog,
                tvDiamond = tvDiamond,
                fallback = purchaseMethod
            )
        )
        giftAdapter.setItemChangeClickListener(GiftViewCallback(iGiftViewCallback))
        // The three loads are started one after another without waiting. Each list goes to its own
        // callback.
        loadGiftList(
            activity = activity,
            adapter = giftAdapter,
            rvGiftList = pbLoading,
            loadingDialog = alertDialog,
            callback = AddAllConsumer(list = giftTabList)
        )
        loadDiscountGiftList(
            activity = activity,
            callback = AddSpecialTab(
                list = loveTabList,
                layout = tlTitle,
                activity = activity
            )
        )
        // The exclusive list is requested only when a GiftCallback is given.
        if (iGiftViewCallback != null) {
            loadLiveGiftList(
                activity = activity,
                loadingDialog = alertDialog,
                callback = AddExclusiveTab(
                    list = nobleTabList,
                    layout = tlTitle,
                    activity = activity
                )
            )
        }
        alertDialog.setView(inflate)
        alertDialog.show()
        alertDialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // No dim, so the screen behind stays fully visible.
            it.setDimAmount(0f)
            val layoutParams = it.attributes
            layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = layoutParams
        }
        // Each opening is logged.
        AnalyticsUtil.logEvent(AnalyticsEvent.DialogGift)
        return alertDialog
    }

    /**
     * 显示信息核对弹窗
     *
     * @param activity 活动上下文
     * @param realName 真实姓名
     * @param idCard 身份证号码
     * @param bankCard 银行卡信息
     * @param onSuccess 成功回调
     * @return 调用结果
     */
    fun showCheckCardDialog(
        activity: BaseActivity,
        realName: String,
        idCard: String,
        bankCard: JsonObject,
        onSuccess: ActionCallback<Unit>
    ): Unit? {
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(false)
        val inflate = View.inflate(activity, R.layout.dialog_check_card_phone, null)
        // The card must have "signPhone"; that number is shown and used for the code.
        val phone = bankCard.get("signPhone").asString
        // Both Refs start empty and are shared by the code and confirm listeners.
        val codeId = Ref.ObjectRef<String>().apply { element = "" }
        val verificationCode = Ref.ObjectRef<String>().apply { element = "" }
        val ivReset = inflate.findViewById<ImageView>(R.id.iv_reset)
        val tvName = inflate.findViewById<TextView>(R.id.tv_name)
        val tvIdCard = inflate.findViewById<TextView>(R.id.tv_id_card)
        val tvPhone = inflate.findViewById<TextView>(R.id.tv_phone)
        val etCode = inflate.findViewById<EditText>(R.id.et_code)
        val btnCode = inflate.findViewById<Button>(R.id.btn_code)
        val btnConfirm = inflate.findViewById<Button>(R.id.btn_confirm)
        ivReset.setOnClickListener { view: View -> 
            this.onCloseClick(dialog, view)
        }
        tvName.text = "姓名：$realName"
        tvIdCard.text = "身份证号：$idCard"
        tvPhone.text = "手机号：$phone"
        // ButtonClickListener receives the identity data, the phone, both Refs and the code
        // button.
        btnCode.setOnClickListener(
            ButtonClickListener(
                activity,
                realName,
                idCard,
                phone,
                codeId,
                verificationCode,
                btnCode
            )
        )
        // InputSubmitClickListener receives the code field, card, identity data, both Refs, the
        // dialog and onSuccess.
        btnConfirm.setOnClickListener(
            InputSubmitClickListener(
                etCode,
                activity,
                bankCard,
                idCard,
                phone,
                realName,
                codeId,
                verificationCode,
                dialog,
                onSuccess
            )
        )
        dialog.setView(inflate, 0, 0, 0, 0)
        dialog.show()
        // Returns Unit when the window exists and null otherwise.
        return dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setDimAmount(0.7f)
            Unit
        }
    }

    /**
     * 显示微信解锁弹窗
     *
     * @param activity 活动上下文
     * @param userId 用户ID
     * @param balance 钻石余额
     * @param price 价格
     * @param wechatAccount 微信号
     * @param qrCode 微信二维码图片
     * @param unlockCallback 解锁回调
     * @return 自定义弹窗
     */
    fun showUnlockWechatDialog(
        activity: BaseActivity,
        userId: String,
        balance: String,
        price: Int,
        wechatAccount: String,
        qrCode: String,
        unlockCallback: TwoArgFunction<String, String, Unit>
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(true)
        val inflate = View.inflate(activity, R.layout.dialog_unlock_wechat, null)
        // Holds the QR URL. It starts as qrCode and is shared with the unlock listener and the
        // save action.
        val wxImg = Ref.ObjectRef<String>().apply { element = qrCode }
        inflate.findViewById<RelativeLayout>(R.id.rl_layout)
            .setOnClickListener { view: View -> this.dismissDialog(dialog, view) }
        // Taps on the card are consumed, so they do not reach the dismissing surround.
        inflate.findViewById<RelativeLayout>(R.id.rl_dialog).setOnClickListener { }
        inflate.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener { view: View -> this.dismissDialogOnTap(dialog, view) }
        inflate.findViewById<TextView>(R.id.tv_count).text = price.toString()
        val llUnlock = inflate.findViewById<LinearLayout>(R.id.ll_unlock)
        val tvDiamond = inflate.findViewById<TextView>(R.id.tv_diamond)
        val tvTopUp = inflate.findViewById<TextView>(R.id.tv_top_up)
        val llInfo = inflate.findViewById<LinearLayout>(R.id.ll_info)
        val tvWeChat = inflate.findViewById<TextView>(R.id.tv_wechat)
        val ivQrCode = inflate.findViewById<ImageView>(R.id.iv_qr_code)
        tvDiamond.text = balance
        // When both account and QR URL are known, the dialog opens already unlocked.
        if (wechatAccount != "" && wxImg.element != "") {
            activity.showLoadedImage(
                llUnlock,
                llInfo,
                tvDiamond,
                tvTopUp,
                tvWeChat,
                ivQrCode,
                wechatAccount,
                wxImg.element
            )
        }
        // Top-up passes the balance given at opening; the new balance lands in the diamond text.
        tvTopUp.setOnClickListener { view: View -> this.startRechargeWithBalance(activity, balance, dialog, tvDiamond, view) }
        // LayoutToggleClickListener receives the price, the shared URL Ref, the callback and every
        // view that showLoadedImage switches.
        inflate.findViewById<Button>(R.id.btn_unlock).setOnClickListener(
            LayoutToggleClickListener(
                activity,
                userId,
                price,
                wxImg,
                unlockCallback,
                llUnlock,
                llInfo,
                tvDiamond,
                tvTopUp,
                tvWeChat,
                ivQrCode
            )
        )
        // Copy reads the account text at tap time.
        inflate.findViewById<TextView>(R.id.tv_copy).setOnClickListener { view: View -> this.copyWechatNumber(activity, tvWeChat, view) }
        // Save downloads whatever URL the Ref holds at tap time.
        inflate.findViewById<TextView>(R.id.tv_save).setOnClickListener { view: View -> this.saveQrCodeImage(activity, wxImg, view) }
        dialog.setView(inflate, 0, 0, 0, 0)
        dialog.show()
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setDimAmount(0.7f)
            val layoutParams = it.attributes
            layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = layoutParams
        }
        return dialog
    }

    /**
     * 显示大提示弹窗
     *
     * @param context 上下文
     * @param title 标题
     * @param iconRes 图片，为空时隐藏
     * @param content 消息内容
     * @param strConfirmBtn 确认按钮文本，为空时不显示按钮
     * @param callback 按钮点击回调
     * @return 调用结果
     */
    fun showBigPrompt(
        context: Context,
        title: String,
        iconRes: Drawable?,
        content: String,
        strConfirmBtn: String,
        callback: ((View?) -> Unit)? = null
    ): Unit? {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setCancelable(false)
        val inflate = View.inflate(context, R.layout.dialog_big_prompt, null)
        inflate.findViewById<TextView>(R.id.tl_title).text = title
        val imageView = inflate.findViewById<ImageView>(R.id.iv_image)
        // A null drawable hides the image.
        if (iconRes == null) {
            imageView.visibility = View.GONE
        } else {
            imageView.setImageDrawable(iconRes)
        }
        inflate.findViewById<TextView>(R.id.tv_content).text = content
        // The reset icon is always shown and only dismisses.
        inflate.findViewById<ImageView>(R.id.iv_reset).apply {
            visibility = View.VISIBLE
            setOnClickListener { view: View -> dismissDialogOnClick2(alertDialog, view) }
        }

        // With an empty label, the button row is left as the layout defines it, and the reset icon
        // is the only exit.
        if (strConfirmBtn.isNotEmpty()) {
            inflate.findViewById<LinearLayout>(R.id.ll_buttons).visibility = View.VISIBLE
            // Only the confirm button is used in this variant.
            inflate.findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
            inflate.findViewById<Button>(R.id.btn_confirm).apply {
                visibility = View.VISIBLE
                text = strConfirmBtn
                setOnClickListener { view: View -> onDialogButtonClick(callback, alertDialog, view) }
            }
        }

        alertDialog.setView(inflate, 0, 0, 0, 0)
        alertDialog.show()
        return alertDialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setDimAmount(0.7f)
            val layoutParams = it.attributes
            layoutParams?.width = ViewUtils.dp2px(context, 300)
            it.attributes = layoutParams
            Unit
        }
    }

    /**
     * 显示确认弹窗
     */
    fun showSmallPrompt(
        context: Context,
        content: String,
        strConfirmBtn: String,
        confirmCallBack: ((View) -> Unit)? = null
    ): Unit? {
        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(false)

        val v = View.inflate(context, R.layout.dialog_small_prompt, null)

        val tvContent: TextView = v.findViewById(R.id.tv_content)
        tvContent.text = content

        val tvConfirm: TextView = v.findViewById(R.id.tv_confirm)
        tvConfirm.text = strConfirmBtn
        // Runs the optional callback, then dismisses.
        tvConfirm.setOnClickListener { dismissDialogWithCallback(confirmCallBack, dialog, it) }

        dialog.setView(v, 0, 0, 0, 0)
        dialog.show()

        return dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.7f)
            val lp = window.attributes
            lp?.width = ViewUtils.dp2px(context, 300)
            window.attributes = lp
        }
    }

    /**
     * 显示身份验证弹窗
     */
    fun showIdentityVerify(
        activity: BaseActivity,
        title: String,
        content: String,
        i: Int,
        onSuccess: () -> Unit,
        onIdentityDialogCallback: (AlertDialog) -> Unit
    ) {

        // PasswordEntryCallback receives onSuccess, the type and the identity dialog callback;
        // DismissDialogAction handles the close icon.
        createPasswordDialog(
            activity = activity,
            title = title,
            content = content,
            onPasswordComplete = PasswordEntryCallback(
                activity = activity,
                onConfirmed = onSuccess,
                identityType = i,
                onIdentitySelected = onIdentityDialogCallback
            ),
            onDismissListener = DismissDialogAction(activity)
        )
    }

    /**
     * 邀请加入
     */
    fun showInviteDialog(
        activity: BaseActivity,
        messageId: String,
        inviterName: String,
        i: Int,
        callback: () -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setCancelable(true)

        val v = View.inflate(activity, R.layout.dialog_invite, null)

        val llButtons: LinearLayout = v.findViewById(R.id.ll_buttons)
        // Type 1 hides the buttons but keeps their space; other types show both buttons.
        if (i == 1) {
            llButtons.visibility = View.INVISIBLE
        } else {
            llButtons.visibility = View.VISIBLE
        }

        if (i == 1) {
            val etCode: EditText = v.findViewById(R.id.et_code)
            etCode.clearFocus() // 取消任何可能的焦点
            // inputType 0 means no keyboard input, so the fixed text cannot be edited.
            etCode.inputType = 0
            etCode.setText("您已同意加入")
        }

        val tvTitle: TextView = v.findViewById(R.id.tl_title)
        tvTitle.text = inviterName

        val ivClose: ImageView = v.findViewById(R.id.iv_close)
        ivClose.setOnClickListener { dismissClick4(dialog, it) }
        val cancel: TextView = v.findViewById(R.id.btn_cancel)
        // Both buttons read the code field; cancel answers "0" and confirm answers "1".
        cancel.setOnClickListener {
            submitCodeType0(v, activity, messageId, dialog, callback, it)
        }

        val confirm: TextView = v.findViewById(R.id.btn_confirm)
        confirm.setOnClickListener {
            submitCodeType1(v, activity, messageId, dialog, callback, it)
        }

        dialog.setView(v, 0, 0, 0, 0)
        dialog.show()

        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // A darker dim than the other dialogs.
            window.setDimAmount(0.85f)
            window.setGravity(Gravity.CENTER)
            window.decorView.setPadding(0, 0, 0, 0)

            val lp = window.attributes
            lp?.gravity = Gravity.CENTER
            lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }
        return dialog
    }

    /**
     * 显示带有确定和取消按钮的提示框
     * @param context 上下文
     * @param title 弹窗标题
     * @param content 弹窗内容
     * @param drawable 图片（可为null）
     * @param strCancelBtn 取消按钮文本
     * @param cancelCallBack 取消按钮回调
     * @param strConfirmBtn 确定按钮文本
     * @param confirmCallBack 确定按钮回调
     * @param bold 内容是否居中
     */
    fun showBigPrompt(
        context: Context,
        title: String,
        drawable: Drawable?,
        content: String,
        strCancelBtn: String,
        cancelCallBack: ((View) -> Unit)?,
        strConfirmBtn: String,
        confirmCallBack: ((View) -> Unit)?,
        bold: Boolean = false
    ): AlertDialog {
        // 创建对话框
        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(false)

        // 创建对话框视图
        val v = View.inflate(context, R.layout.dialog_big_prompt, null)

        // 设置标题
        val tvTitle: TextView = v.findViewById(R.id.tl_title)
        tvTitle.text = title

        // 设置图片
        val image: ImageView = v.findViewById(R.id.iv_image)
        if (drawable == null) {
            // 隐藏图片
            image.visibility = View.GONE
        } else {
            // 显示图片
            image.setImageDrawable(drawable)
        }

        // 设置内容
        val tvContent: TextView = v.findViewById(R.id.tv_content)
        // bold only chooses centred or start alignment; the text weight is unchanged.
        tvContent.gravity = if (bold) Gravity.CENTER else Gravity.START
        tvContent.text = content


        val llButtons: LinearLayout = v.findViewById(R.id.ll_buttons)
        llButtons.visibility = View.VISIBLE

        // 设置取消按钮
        val btnCancel: Button = v.findViewById(R.id.btn_cancel)
        btnCancel.text = strCancelBtn
        // The cancel and confirm handlers behave the same: the callback with the button, then
        // dismiss.
        btnCancel.setOnClickListener { confirmButtonClicked(cancelCallBack, btnCancel, dialog, it) }

        // 设置确定按钮
        val btnConfirm: Button = v.findViewById(R.id.btn_confirm)
        btnConfirm.text = strConfirmBtn
        btnConfirm.setOnClickListener { onConfirmButtonClicked(confirmCallBack, btnConfirm, dialog, it) }

        // 设置对话框视图
        dialog.setView(v, 0, 0, 0, 0)
        dialog.show()

        // 设置对话框窗口属性
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.7f)
            val lp = window.attributes
            lp?.width = ViewUtils.dp2px(context,  300)
            window.attributes = lp
        }

        return dialog
    }

    /**
     * 显示升级弹窗
     */
    fun showUpdateDialog(
        context: Context,
        title: String,
        content: String,
        isForce: Boolean,
        onUpdate: () -> Unit,
        onWait: () -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context).create()
        // Cannot be dismissed by back or outside taps.
        dialog.setCancelable(false)
        val v = View.inflate(context, R.layout.dialog_update, null)


        val tvTitleText: TextView = v.findViewById(R.id.tl_title)
        tvTitleText.text = title

        val tvContent: TextView = v.findViewById(R.id.tv_content)
        tvContent.text = content

        val btnUpdate: TextView = v.findViewById(R.id.btn_update)
        btnUpdate.setOnClickListener { onUpdateClicked(onUpdate, dialog, it) }

        val tvWait: TextView = v.findViewById(R.id.tv_wait)
        // A forced update hides the wait text but keeps its space, and removes the close icon
        // entirely.
        tvWait.visibility = if (isForce) View.INVISIBLE else View.VISIBLE
        tvWait.setOnClickListener { onWaitClicked(onWait, dialog, it) }


        val ivClose: ImageView = v.findViewById(R.id.iv_close)
        ivClose.visibility = if (isForce) View.GONE else View.VISIBLE
        // Close behaves like wait: onWait runs, then the dialog closes.
        ivClose.setOnClickListener { onRetryClicked(onWait, dialog, it) }


        dialog.setView(v, 0, 0, 0, 0)
        dialog.show()

        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0.7f)
            val lp = window.attributes
            lp?.width = ViewUtils.dp2px(context,  300)
            window.attributes = lp
        }

        return dialog
    }

    /**
     * 进度弹窗
     */
    class ProgressDialog(context: Context, private val message: String) : Dialog(context, R.style.downloadDialog) {

        /**
         * Posts to the bar's message queue, so it can be called from another thread. The views
         * exist only after onCreate has set the layout, so call it after show.
         */
        fun setProgress(progress: Int) {
            val bar = findViewById<ProgressBar>(R.id.pb_progress)
            bar.post {
                bar.progress = progress
                // The label shows the whole number with a percent sign; for example, 42 gives
                // "42%".
                findViewById<TextView>(R.id.tv_progress).text = "$progress%"
            }
        }

        /**
         * The layout, message and window are set up here, when the dialog is first shown.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            setContentView(R.layout.dialog_progress)

            findViewById<TextView>(R.id.tv_tip).text = message
            // Cannot be cancelled; whoever shows it must dismiss it.
            setCancelable(false)

            window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.setDimAmount(0.7f)
                val lp = window.attributes
                lp?.width = ViewUtils.dp2px(context,  300)
                window.attributes = lp
            }
        }
    }
}
