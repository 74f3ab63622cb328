/*
 * Shows the signed-in user's Alipay accounts in a swipeable list and reloads them from the server
 * each time the screen resumes or is pulled to refresh. alipayList is the one shared list: it is
 * given to the adapter once, and each successful load refills it in place so that the server's
 * accounts come first and a single empty JsonObject is always last. Deleting an account needs a
 * confirmation prompt and then an exchange-password check. Adding one needs the same password
 * check and then opens AddAlipayActivity. initListener must run before initData, because initData
 * uses the lateinit adapter that initListener creates.
 */
package com.stone.destiny.activity.finance

import android.app.Activity
import android.content.Intent
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import app.adapter.AlipayAccountAdapter
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils
import cn.we.swipe.helper.WeSwipe
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager
import kotlinx.android.synthetic.main.activity_list.*
import tang.hlcc.chuchu.R

class AlipayActivity : BaseActivity() {

    /**
     * Entry point for other screens; it also plays a slide-in transition in place of the default
     * animation.
     */
    companion object {
        fun start(activity: BaseActivity) {
            val starter = Intent(activity, AlipayActivity::class.java)
            activity.startActivity(starter)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    /**
     * Request code passed to the identity-verification dialog; onActivityResult matches it to
     * learn that the verification flow returned.
     */
    private val requestCode: Int = 0x01
    /**
     * Holds the most recent identity-verification dialog, so onActivityResult can close it before
     * showing the set-password dialog.
     */
    private var addAccountDialog: AlertDialog? = null
    /**
     * Starts with one empty JsonObject so the adapter has an entry before the first load finishes;
     * loadAccounts keeps that trailing empty entry.
     */
    private val alipayList: ArrayList<JsonObject> = arrayListOf(JsonObject())
    private lateinit var mAlipayAdapter: AlipayAccountAdapter
    private lateinit var mWeSwipe: WeSwipe

    override fun getContentLayoutId(): Int = R.layout.activity_list

    override fun initListener() {
        mAlipayAdapter = AlipayAccountAdapter(this)
        rv_list.apply {
            adapter = mAlipayAdapter
        }
        // The swipe helper is given to the adapter after it is attached to rv_list, so list rows
        // can use it.
        mWeSwipe = WeSwipe.attach(rv_list)
        mWeSwipe.setMultiSwipe(false)
        mAlipayAdapter.setWeSwipe(mWeSwipe)
        mAlipayAdapter.setData(alipayList)
    }

    private fun showAccountDialog(isAdd: Boolean) {
        val title = if (isAdd) "添加支付宝信息" else "更换支付宝信息"
        DialogHelper.showAlipayAccountDialog(this,
            title,
            UserManager.getUserInfoOrLoad()?.realName ?: "",
            UserManager.getUserInfoOrLoad()?.idCard ?: "",
            "",
            callback = { account,  dialog ->
                DialogHelper.showLoadingDialog(this, "加载中...")
                ApiClient.getApiService(this)?.run {
                    addBank(JsonObject().apply {
                        addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                        addProperty("payNum", account)
                        addProperty("payType", "ALIPAY")
                    })?.subscribeObserverWithActivity(this@AlipayActivity,
                        object : NetworkObserver(this@AlipayActivity) {
                            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                                DialogHelper.dismissLoadingDialog()
                                ToastUtils.showShortToast(errorMsg)
                            }

                            override fun onJsonObject(data: JsonObject) {
                                DialogHelper.dismissLoadingDialog()
                                dialog.dismiss()
                                loadAccounts()
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Sends the delete request for one Alipay number. On success it reloads the list rather than
     * removing the row locally, so the list always mirrors the server.
     */
    private fun deleteAccount(payNum: String) {
        DialogHelper.showLoadingDialog(this, "删除中...")
        ApiClient.getApiService(this)?.run {
            deleteBank(JsonObject().apply {
                addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                addProperty("payNum", payNum)
                addProperty("type", "ALIPAY")
            })?.subscribeObserverWithActivity(this@AlipayActivity,
                object : NetworkObserver(this@AlipayActivity) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                    }

                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast("删除支付宝成功!")
                        loadAccounts()
                    }
                }
            )
        }
    }

    /**
     * Fetches the user's ALIPAY entries, then replaces alipayList's contents and redraws the list.
     * Both the success and failure paths hide the loading dialog and stop the pull-to-refresh
     * spinner.
     */
    private fun loadAccounts() {
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        ApiClient.getApiService(this)?.run {
            getBankInfo(JsonObject().apply {
                addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
                addProperty("type", "ALIPAY")
            })?.subscribeObserverWithActivity(this@AlipayActivity,
                object : NetworkObserver(this@AlipayActivity) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        srl_refresh?.isRefreshing = false
                        ToastUtils.showShortToast(errorMsg)
                    }

                    override fun onJsonArray(data: JsonArray) {
                        DialogHelper.dismissLoadingDialog()
                        srl_refresh?.isRefreshing = false
                        // The empty object is added first, and the server items are then inserted
                        // at index 0 ahead of it. For example, two accounts a and b give [a, b,
                        // {}].
                        val dataList = arrayListOf<JsonObject>().apply {
                            add(JsonObject())
                            // Gson's asJsonObject throws if any element of the array is not a JSON
                            // object.
                            addAll(0, ArrayList(data.toList().map { it.asJsonObject }))
                        }
                        // The list is refilled in place because it is a val that was handed to the
                        // adapter in initListener. Swapping in a new list would not reach the
                        // adapter.
                        alipayList.run {
                            clear()
                            addAll(dataList)
                        }
                        mAlipayAdapter.notifyDataSetChanged()
                    }
                }
            )
        } ?: run {
            // No request was sent, so stop the refresh indicator here
            srl_refresh?.isRefreshing = false
        }
    }

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        srl_refresh.setOnRefreshListener {
            loadAccounts()
        }
        // onPay starts the delete flow: a warning prompt, then password verification, then
        // deleteAccount for that row.
        mAlipayAdapter.setListener(object : AlipayAccountAdapter.ActionListener {
            override fun onPay(alipayData: JsonObject) {
                DialogHelper.showBigPrompt(
                    this@AlipayActivity,
                    "提示",
                    ResourcesCompat.getDrawable(resources, R.mipmap.icn_dialog_warning, null),
                    content = "若您此账户有兑换中的金额，\n删除此账户会影响您的到账，\n是否确认删除？\n\n",
                    strCancelBtn = "取消",
                    cancelCallBack = null,
                    strConfirmBtn = "确认",
                    confirmCallBack = {
                        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                        DialogHelper.showIdentityVerify(
                            this@AlipayActivity,
                            "",
                            "请输入兑换密码",
                            requestCode,
                            onSuccess = {
                                deleteAccount(alipayData.get("payNum").asString)
                            },
                            onIdentityDialogCallback = {
                                addAccountDialog = it
                            }
                        )
                    }
                )
            }

            // Adding an account is gated by the same exchange-password check and requestCode as
            // deleting one.
            override fun onAdd(isEmpty: Boolean) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                DialogHelper.showIdentityVerify(
                    activity = this@AlipayActivity,
                    title = "",
                    content = "请输入兑换密码",
                    i  = requestCode,
                    onSuccess = {
                        AddAlipayActivity.navigator.start(this@AlipayActivity)
                    },
                    onIdentityDialogCallback = {
                        addAccountDialog = it
                    }
                )
            }
        })
    }

    override fun initView() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
        tv_title.text = "我的支付宝"
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored, so a cancelled verification leaves the
        // stored dialog open.
        if (resultCode != Activity.RESULT_OK) return
        when(requestCode) {
            // The qualified name is needed because the requestCode parameter hides the field of
            // the same name.
            this@AlipayActivity.requestCode -> {
                addAccountDialog?.dismiss()
                DialogHelper.showSetExchangePasswordDialog(this, false)
            }
        }
    }

    /**
     * Reloading here covers the first display and also the return from AddAlipayActivity, so a
     * newly added account appears without a manual refresh.
     */
    public override fun onResume() {
        super.onResume()
        loadAccounts()
    }

}
