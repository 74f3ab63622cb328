/*
 * Shows the user's bank cards in a swipeable list and lets them add or delete cards. The shared
 * cards list always ends with an empty JsonObject that stands for the add entry. reloadCards fills
 * the list from getBankInfo on first load, on pull-to-refresh, after a card is added and after a
 * delete succeeds. Adding and deleting both open a password-verify dialog first, and
 * onActivityResult routes the results by request code. initListener must run before initData,
 * because initData uses the adapter that initListener creates.
 */
package com.stone.destiny.activity.finance

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.BankCardAdapter
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils
import cn.we.swipe.helper.WeSwipe
import com.gyf.immersionbar.ImmersionBar
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R

class BankCardActivity : BaseActivity() {
    companion object {
        /**
         * Opens the list with a slide-in animation; the caller must be a BaseActivity.
         */
        fun start(activity: BaseActivity){
            val intent = Intent(activity,BankCardActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * onActivityResult uses this code to recognise an OK return from AddCardActivity.
     */
    private val addCardRequestCode = 1
    /**
     * Passed to showIdentityVerify; an OK result with this code dismisses the stored verify
     * dialog.
     */
    private val passwordRequestCode = 2
    // The trailing empty object is the "add card" entry of the list
    private  val cards:ArrayList<JsonObject> = arrayListOf<JsonObject>(JsonObject())
    /**
     * Holds the verify dialog that showIdentityVerify hands back through its last callback, so
     * onActivityResult can dismiss it later.
     */
    private  var dialog: AlertDialog? = null

    /**
     * Set in initListener, and read by initData and reloadCards. Reading it before initListener
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var mBankCardAdapter:BankCardAdapter
    private lateinit var mWeSwipe: WeSwipe
    override fun getContentLayoutId(): Int {
        return R.layout.activity_bank_card
    }

    override fun initView() {
        //设置状态栏
        ImmersionBar.with(this, false).run {
            statusBarDarkFont(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            navigationBarDarkIcon(true)
            autoDarkModeEnable(true)
            init()
        }

        findViewById<TextView>(R.id.tv_title).setText("我的银行卡")
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener {
            finish()
        })

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            reloadCards()
        })

        this.mBankCardAdapter.setOnCardActionListener(object:BankCardAdapter.OnCardActionListener{
            override fun onCardSelected(cardData: JsonObject) {
                // One real card plus the "add card" entry: the last card cannot be deleted
                if(cards.size<=2){
                    ToastUtils.showShortToast("无法删除\n至少保留一张银行卡")
                    return
                }
                // Flow: a warning prompt, then on confirm the password-verify dialog, and after
                // verification a delete of this card's payNum. With cards [A, B, add], the size is
                // 3, so the delete can proceed.
                DialogHelper.showBigPrompt(this@BankCardActivity, "提示", ResourcesCompat.getDrawable(resources, R.mipmap.icn_dialog_warning, null), "若您此卡有兑换中的金额，\n删除此卡会影响您的到账，\n是否确认删除？\n\n", "取消", null, "确认", {
                    // FLAG_SECURE is set before the password dialog opens, so this window's
                    // content is kept out of screenshots and non-secure displays.
                    this@BankCardActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    DialogHelper.showIdentityVerify(this@BankCardActivity, "", "请输入兑换密码", passwordRequestCode, {
                        deleteCardByPayNum(cardData.get("payNum").asString)
                    }, object:(AlertDialog)->Unit{
                        override fun invoke(dialog: AlertDialog) {
                            this@BankCardActivity.dialog = dialog
                        }
                    })
                })
            }

            override fun onAddRequested() {
                this@BankCardActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                DialogHelper.showIdentityVerify(this@BankCardActivity, "", "请输入兑换密码", passwordRequestCode, {
                    // Runs only after the password is verified. AddCardActivity returns to
                    // onActivityResult with addCardRequestCode, which reloads the list.
                    AddCardActivity.navigator.start(this@BankCardActivity, addCardRequestCode)
                }, object : (AlertDialog) -> Unit {
                    override fun invoke(dialog: AlertDialog) {
                        this@BankCardActivity.dialog = dialog
                    }
                })
            }
        })
    }

    override fun initListener() {
        mBankCardAdapter = BankCardAdapter(this)
        findViewById<RecyclerView>(R.id.rv_list).setAdapter(mBankCardAdapter)
        mWeSwipe = WeSwipe.attach(findViewById<RecyclerView>(R.id.rv_list))
        // Multi-swipe is turned off on the list.
        mWeSwipe.setMultiSwipe(false)
        mBankCardAdapter.setWeSwipe(mWeSwipe)
        // The adapter gets the cards list, which starts as just the add entry. reloadCards refills
        // this list in place, so the adapter is given it only this once.
        mBankCardAdapter.setBankCards(cards)

        // The loading dialog appears only on first load; both reloadCards callbacks dismiss it.
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        reloadCards()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if(resultCode!=Activity.RESULT_OK){
            return
        }
        if(requestCode==this.addCardRequestCode){
            reloadCards()
        }else if(requestCode==this.passwordRequestCode){
            // The dialog stays null until showIdentityVerify's callback has run, so the safe call
            // does nothing before then.
            dialog?.dismiss()
            DialogHelper.showSetExchangePasswordDialog(this, false)
        }
    }

    /**
     * Sends userId, payNum and type BANK to deleteBank. On success it toasts the server's msg and
     * reloads the list; on failure it dismisses the loading dialog and toasts the error message.
     */
    private fun deleteCardByPayNum(str:String) {
        DialogHelper.showLoadingDialog(this, "删除中...")
        val apiService = ApiClient.getApiService(this)
        val param = JsonObject().apply {
            addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
            addProperty("payNum", str)
            addProperty("type", "BANK")
        }
        // The request is null when getApiService returns null; then no call is made.
        val request = apiService?.deleteBank(param)
        if(request!=null){
            request.subscribeObserverWithActivity(this, object:NetworkObserver(this){
                override fun onRequestFailed(
                    errorCode: String,
                    errorMsg: String,
                    error: Throwable
                ) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    val msg = data.get("msg").asString
                    ToastUtils.showShortToast(msg)
                    reloadCards()
                }
            })
        }
    }

    /**
     * Posts userId and type BANK to getBankInfo. Either outcome stops the refresh spinner and
     * dismisses the loading dialog, and a JSON array reply replaces the list contents.
     */
    private fun reloadCards() {
        val apiService = ApiClient.getApiService(this)
        val param = JsonObject().apply {
            addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
            addProperty("type", "BANK")
        }
        val request = apiService?.getBankInfo(param)
        if(request!=null){
            request.subscribeObserverWithActivity(this, object:NetworkObserver(this){
                override fun onRequestFailed(
                    errorCode: String,
                    errorMsg: String,
                    error: Throwable
                ) {
                    DialogHelper.dismissLoadingDialog()
                    val swipe = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
                    swipe?.isRefreshing=false
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonArray(data: JsonArray) {
                    DialogHelper.dismissLoadingDialog()
                    val swipe = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
                    swipe?.isRefreshing=false
                    // Each array element is converted with asJsonObject.
                    var list = data.map {
                        it.asJsonObject
                    }
                    // Order matters here: clear, then append the add entry, then insert the server
                    // cards at index 0, so the add entry stays last. Example: a reply [A, B] gives
                    // [] then [add] then [A, B, add]. An empty reply leaves only [add].
                    this@BankCardActivity.cards.clear()
                    this@BankCardActivity.cards.add(JsonObject())
                    this@BankCardActivity.cards.addAll(0, list)
                    // The list object itself is never replaced, so a full-dataset notify is enough
                    // to redraw it.
                    mBankCardAdapter.notifyDataSetChanged()
                }
            })
        }else{
            // With no API service, only the pull-to-refresh spinner is stopped.
            val swipe = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            swipe?.isRefreshing=false
        }
    }
}
