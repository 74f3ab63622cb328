/*
 * Shows a searchable list of banks and returns the chosen one to the activity that launched it.
 * The full list is fetched once and kept in bankList. Each search keystroke filters that copy
 * locally and pushes the result into the adapter. The adapter is created in initListener but used
 * in initData, so initListener must run first, or the lateinit access throws. Tapping a row
 * finishes with RESULT_OK and the bank's JSON text under EXTRA_DATA.
 */
package com.stone.destiny.activity.finance

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ScreenCardAdapter
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import tang.hlcc.chuchu.R

class ChooseBankActivity : BaseActivity() {

    /**
     * Unfiltered bank list from the last successful load. Searches always filter this copy, so
     * clearing the box restores every bank. It stays empty until the request succeeds, so typing
     * before then shows nothing.
     */
    private var bankList = ArrayList<JsonObject>()

    /**
     * Assigned in initListener. Any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mScreenCardAdapter: ScreenCardAdapter

    companion object {
        /**
         * Result extra key. Its value is the selected bank's JsonObject as a JSON string, so
         * callers must parse it back.
         */
        const val EXTRA_DATA = "data"
        /**
         * Launches for a result so the caller gets the picked bank in onActivityResult under the
         * given requestCode.
         */
        fun start(activity: BaseActivity, requestCode: Int) =
            activity.startActivityForResult(Intent(activity, ChooseBankActivity::class.java), requestCode).apply {
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
            }
    }

    @SuppressLint("NotifyDataSetChanged", "CheckResult")
    private fun loadBankList() {
        // Posts an empty JSON body. If getApiService returns null, the call is skipped and the
        // list stays empty.
        ApiClient.getApiService(this@ChooseBankActivity)?.getBankList(JsonObject())?.subscribeObserverWithActivity(this, object : NetworkObserver(this@ChooseBankActivity) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onJsonArray(data: JsonArray) {
                DialogHelper.dismissLoadingDialog()
                // Each array element must be a JSON object, or asJsonObject throws. The new list
                // replaces bankList, not appends, so repeated loads don't duplicate rows.
                data.map { it.asJsonObject }.apply {
                    bankList = ArrayList(this)
                    mScreenCardAdapter.replaceItems(bankList)
                }
            }
        })
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null or empty text shows the whole list.
                val list = if (s.isNullOrEmpty()) {
                    bankList
                } else {
                    // Keep the banks whose name contains every typed character
                    bankList.filter { ss ->
                        s.all { ss.get("bankCn").asString.contains(it) }
                    }.let {
                        // Characters are checked one by one, not as a substring. Typing "ab" keeps
                        // both "xaby" and "bxa", since each contains 'a' and 'b' somewhere.
                        ArrayList(it)
                    }
                }
                mScreenCardAdapter.replaceItems(list)
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
        // The clicked item is a bank JsonObject. It is serialised with toString and handed back
        // before the screen closes.
        mScreenCardAdapter.setOnItemClickListener {
            val intent = Intent().apply { putExtra(EXTRA_DATA, it.toString()) }
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun initListener() {
        // Must exist before loadBankList and before initData registers listeners on it.
        mScreenCardAdapter = ScreenCardAdapter(this)
        findViewById<RecyclerView>(R.id.rv_bank).adapter = mScreenCardAdapter
        loadBankList()
    }

    override fun initView() {
        ImmersionBar.with(this, false).run {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
    }

    override fun getContentLayoutId() = R.layout.activity_choose_bank
}
