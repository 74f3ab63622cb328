package com.stone.destiny.utils

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.adapter.BankCardAdapter2
import app.api.NetworkObserver
import api.subscribeObserverWithActivity
import app.support.RxTimers
import toast.ToastUtils
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import app.support.PreferencesStore
import tang.hlcc.chuchu.R

object DialogHelper {

    /**
     * Held in a singleton object, so each of these slots holds one dialog or snackbar at a time
     * for the whole app.
     */
    private var currentDialog: AlertDialog? = null

    private var snackbar: Snackbar? = null

    private var secondSnackbar: Snackbar? = null

    private var thirdSnackbar: Snackbar? = null

    private var secondDialog: AlertDialog? = null

    private fun onSystemModelClicked(systemModelListener: View.OnClickListener, view: View) {
        // The choice is recorded before the caller's listener runs, so the listener sees it.
        UserManager.onSystemModelSelected()
        systemModelListener.onClick(view)
    }

    private fun onConfirmButtonClicked(callback: ((Button) -> Unit)?, button: Button, dialog: AlertDialog, view: View) {
        // The callback is optional; the dialog is dismissed whether or not one is given.
        callback?.invoke(button)
        dialog.dismiss()
    }

    private fun submitRemark(activity: BaseActivity, api: EditText, userId: String, callback: (String) -> Unit, dialog: AlertDialog, view: View) {
        showLoadingDialog(activity, "保存中...")
        // Read once, so the request, callback and cached remark all use the same text.
        val remark = api.text.toString()
        ApiClient.getApiService(activity)?.setUserRemark(JsonObject().apply {
            addProperty("toUserId", userId)
            addProperty("remark", remark)
        })?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
            // On failure the dialog stays open with the typed text, so the user can retry.
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onJsonObject(data: JsonObject) {
                dismissLoadingDialog()
                // The callback and the cached remark are updated only after the server accepts the
                // change.
                callback(remark)
                UserManager.setRemark(userId, remark)
                dialog.dismiss()
            }
        })
    }

    private fun onUpdateClicked(onUpdate: () -> Unit, dialog: AlertDialog, view: View) {
        onUpdate.invoke()
        dialog.dismiss()
    }

    private fun onBeautyTagSelected(lastChosenAsBeauty: Ref.ObjectRef<ViewGroup?>, beautyList: LinearLayout, context: Context, lastChosenAsReshape: Ref.ObjectRef<ViewGroup?>, reshapeList: LinearLayout, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, blusherContrastLayout: LinearLayout, blusherList: LinearLayout, lastChosenAsFilter: Ref.ObjectRef<ViewGroup?>, filterList: LinearLayout, intensitySeekBar: SeekBar, intensityLabel: TextView, view: View) {
        LogUtils.error("tag = " + view.tag)
        if (view !is ViewGroup) return
        // Tags are "category|value"; split[1] is read for the event below, so a tag without "|"
        // throws there.
        val split = view.tag.toString().split("|")
        // Stays null for an unknown category, so nothing is un-highlighted, but the model reset
        // and event below still run.
        var previous: ViewGroup? = null
        when (split[0]) {
            "beauty_Android_standard" -> {
                // The old selection is read before the slot is cleared so it can still be
                // un-highlighted after the when block.
                val prevSelection = lastChosenAsBeauty.element
                lastChosenAsBeauty.element = null
                previous = prevSelection as ViewGroup?
                PreferencesStore.clear2("${PreferencesStore.getUserInfoKey()}beauty")
                // Starts at 1, so child 0 is never reset.
                for (i in 1 until beautyList.childCount) {
                    resetItemState(context, beautyList.getChildAt(i) as ViewGroup, false)
                }
            }
            "wocan/manhuayan", "beauty_4Items", "reshape_standard" -> {
                val prevSelection = lastChosenAsReshape.element
                lastChosenAsReshape.element = null
                previous = prevSelection as ViewGroup?
                PreferencesStore.clear2("${PreferencesStore.getUserInfoKey()}reshape")
                for (i in 1 until reshapeList.childCount) {
                    resetItemState(context, reshapeList.getChildAt(i) as ViewGroup, false)
                }
            }
            "blusher" -> {
                val prevSelection = lastChosenAsBlusher.element
                lastChosenAsBlusher.element = null
                previous = prevSelection as ViewGroup?
                blusherContrastLayout.visibility = View.GONE
                PreferencesStore.putString("current_blusher", "", PreferencesStore.getUserInfoKey())
                for (i in 1 until blusherList.childCount) {
                    resetItemState(context, blusherList.getChildAt(i) as ViewGroup, false)
                }
            }
            "filter" -> {
                val prevSelection = lastChosenAsFilter.element
                lastChosenAsFilter.element = null
                previous = prevSelection as ViewGroup?
                PreferencesStore.putString("current_filter", "", PreferencesStore.getUserInfoKey())
                for (i in 1 until filterList.childCount) {
                    resetItemState(context, filterList.getChildAt(i) as ViewGroup, false)
                }
            }
        }
        // Any category pick drops the stored model choice.
        PreferencesStore.putString("current_model", "", PreferencesStore.getUserInfoKey())
        previous?.let { clearSelectedItem(context, it, false) }
        intensitySeekBar.visibility = View.GONE
        intensityLabel.visibility = View.GONE
        // Posts the category and value from the tag with intensity 0.
        RxBus.getInstance().post(RxBus.CameraBeautyInfo(split[0], split[1], 0))
    }

    fun showCardListDialogWithDefaults(context: Context, int1: ArrayList<String>, flag: Boolean = true, callback: (String) -> Unit): Unit? {
        return showCardListDialog(context, int1, flag, callback)
    }

    private fun onWaitClicked(onWait: () -> Unit, dialog: AlertDialog, view: View) {
        onWait.invoke()
        dialog.dismiss()
    }

    private fun onNormalModeClicked(intensitySeekBar: SeekBar, intensityLabel: TextView, systemModelContainer: LinearLayout, manModelContainer: LinearLayout, femaleModelContainer: LinearLayout, lastChosenAsBeauty: Ref.ObjectRef<ViewGroup?>, context: Context, lastChosenAsReshape: Ref.ObjectRef<ViewGroup?>, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, lastChosenAsFilter: Ref.ObjectRef<ViewGroup?>, llBeauty: LinearLayout, llReshape: LinearLayout, llBlusher: LinearLayout, llFilter: LinearLayout, normalListener: View.OnClickListener, view: View) {
        intensitySeekBar.visibility = View.GONE
        intensityLabel.visibility = View.GONE
        systemModelContainer.visibility = View.GONE
        val userInfo = UserManager.getUserInfoOrLoad()
        // Only "M" picks the male set; any other value, or no user info, falls back to female.
        if (userInfo?.sex == "M") {
            manModelContainer.callOnClick()
        } else {
            femaleModelContainer.callOnClick()
        }

        // Each stale highlight is cleared before its slot is nulled below; nulling first would
        // lose the view to clear.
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

        // Rebuilds the option rows after all four slots are empty, so no row comes back
        // highlighted.
        setupOptionLayouts(llBeauty, llReshape, llBlusher, llFilter, normalListener, context)

        // "all" is the same event the contrast button posts on release.
        RxBus.getInstance().post(RxBus.CameraBeautyInfo("all", "all", 0))
    }

    private fun onCancelClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun onDismissClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun onCloseClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun onRetryClicked(onWait: () -> Unit, dialog: AlertDialog, view: View) {
        onWait.invoke()
        dialog.dismiss()
    }

    private fun showSystemModelPanel(intensitySeekBar: TextView, btnNormalModel: TextView, mImgIcon1Close: TextView, mImgIcon1: TextView, tabs: TabLayout, systemModelLayout: SeekBar, reliefBlusherContainer: TextView, faceReliefLayout: LinearLayout, beautyContainer: LinearLayout, reshapeContainer: LinearLayout, blusherContainer: LinearLayout, filterContainer: LinearLayout, systemModelContainer: LinearLayout, context: Context, llSystemClear: LinearLayout, llSystemNative: LinearLayout, llSystemClassic: LinearLayout, llSystemFemale: LinearLayout, llSystemMale: LinearLayout, view: View) {
        // Switches from tab view to the system model view; the visibility changes here are the
        // reverse of updateTabVisibility.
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
        // Runs after the layout change so the model rows show the current choice.
        refreshModelSelection(context, llSystemClear, llSystemNative, llSystemClassic, llSystemFemale, llSystemMale)
    }

    private fun onChooseCardConfirmed(chooseCardAdapter: BankCardAdapter2, callback: (Any?) -> Unit, cardList: ArrayList<Any?>, dialog: AlertDialog, view: View) {
        val adapter = chooseCardAdapter
        // -1 means no card is chosen; the dialog stays open so the user can pick one.
        if (adapter.chosenIndex == -1) {
            ToastUtils.showShortToast("请选择银行卡")
            return
        }
        // chosenIndex is used as an index into cardList, so the adapter and the list must hold the
        // same order.
        callback(cardList[adapter.chosenIndex])
        dialog.dismiss()
    }

    private fun onBackClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun submitProfileGrades(activity: BaseActivity, userId: String, channelName: String, conversationGrade: String, appearanceGrade: String) {
        val apiService2 = ApiClient.getApiService(activity)
        // Set only once a request is actually subscribed; the ErrorDialogCallback observer handles
        // what comes after that.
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
                retryUploadProfile(activity, userId, channelName, conversationGrade, appearanceGrade)
            }
            // Counts 5 and then calls retryUploadProfile with the same arguments.
            RxTimers.startCountdown(5, onFinish = callback)
        }
    }

    private fun updateTabVisibility(btnNormalModel: TextView, reliefBlusherContainer: TextView, mImgIcon1Close: TextView, mImgIcon1: TextView, tabs: TabLayout, manModelLayout: LinearLayout, systemModelContainer: LinearLayout, lastChosenAsBeauty: Ref.ObjectRef<ViewGroup?>, systemModelLayout: SeekBar, reliefBlusherContainer2: TextView, beautyContainer: LinearLayout, lastChosenAsReshape: Ref.ObjectRef<ViewGroup?>, reshapeContainer: LinearLayout, lastChosenAsBlusher: Ref.ObjectRef<ViewGroup?>, blusherContainer: LinearLayout, filterContainer: LinearLayout, lastChosenAsFilter: Ref.ObjectRef<ViewGroup?>, view: View) {
        btnNormalModel.visibility = View.GONE
        reliefBlusherContainer.visibility = View.VISIBLE
        mImgIcon1Close.visibility = View.GONE
        mImgIcon1.visibility = View.GONE
        tabs.visibility = View.VISIBLE
        manModelLayout.visibility = View.GONE

        // Tabs 0 to 3 map to one container each, and the intensity controls show only when that
        // tab's slot has a choice. Any other index only gets the shared changes above.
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
                    // Tab 2 also shows the blusher container when its slot holds a choice.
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

    private fun onConfirmClicked(onConfirm: () -> Unit, dialog: AlertDialog, view: View) {
        onConfirm.invoke()
        dialog.dismiss()
    }

    private fun verifyPhoneCode(activity: BaseActivity, api: String, api2: String, s: String, callback: (String) -> Unit) {
        // Checked in this order, so an empty phone number is reported before an empty code.
        if (api.isEmpty()) {
            ToastUtils.showShortToast("请输入手机号"); return
        }
        if (api2.isEmpty()) {
            ToastUtils.showShortToast("请输入验证码"); return
        }
        showLoadingDialog(activity, "校验中...")
        val apiService2 = ApiClient.getApiService(activity)
        if (apiService2 != null) {
            val json = JsonObject()
            json.addProperty("newMobileNumber", api)
            json.addProperty("verificationCode", api2)
            // s is sent as the uuid for the code being checked.
            json.addProperty("uuid", s)
            val observable2 = apiService2.checkNewMobileNumber(json)
            if (observable2 != null) {
                // The observer gets the number so the callback can be given it.
                val observer = UuidCallback(activity, callback, api)
                observable2.subscribeObserverWithActivity(activity, observer)
            }
        }
    }

    /**
     * Press-and-hold compare: down posts "contrast", up posts "all".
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
        // Returning true keeps the gesture, so ACTION_UP is delivered to this listener.
        return true
    }

    fun showChooseDialog(context: Context, msg: String, positive: String = context.getString(R.string.dialog_confirm), onPositive: ((String) -> Unit)? = null, negative: String = context.getString(R.string.dialog_cancel), onNegative: ((String) -> Unit)? = null): AlertDialog {
        return chooseDialogShow(context, msg, positive, onPositive, negative, onNegative)
    }

    fun showOptionListDialogWithDefaults(context: Context, int1: ArrayList<String>, index: Int = 0, callback: (String) -> Unit) {
        showListPickerDialog(context, int1, index, callback)
    }

    private fun sendSmsCode(activity: BaseActivity, api: String, sender: Button) {
        // The empty check comes first so it gets its own message before the format check.
        if (api.isEmpty()) {
            ToastUtils.showShortToast("请输入手机号"); return
        }
        if (ValidationUtils.isInvalidPhone(api)) {
            ToastUtils.showShortToast("请输入合法手机号"); return
        }
        showLoadingDialog(activity, "发送中...")
        val apiService2 = ApiClient.getApiService(activity)
        if (apiService2 != null) {
            val json = JsonObject()
            json.addProperty("phone", api)
            val observable2 = apiService2.sendVerificationCode(json)
            if (observable2 != null) {
                // The observer gets the button that sent the request.
                val observer = SendCodeCallback(activity, sender)
                observable2.subscribeObserverWithActivity(activity, observer)
            }
        }
    }
}
