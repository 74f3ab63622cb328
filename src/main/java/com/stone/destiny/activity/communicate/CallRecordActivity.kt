/*
 * Shows the current user's call records in a list with two tabs, all and blocked; each tab click
 * recolours the tab labels, switches the indicator and reloads from the database. initListener
 * builds the adapter and makes the first load of all records, and initData wires the clicks. Each
 * load shows a loading dialog and queries the DAO in the first lambda of RxTimers.subscribeSimple.
 * It then passes the list to the second lambda, which dismisses the dialog, picks the list or the
 * empty hint and replaces the adapter items. Tapping a record fetches that user's info and opens
 * their profile.
 */
package com.stone.destiny.activity.communicate

import android.content.Intent
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.adapter.CallRecordAdapter
import app.entity.CallRecord
import app.support.RxTimers
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.database.DestinyDatabase
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.UserManager
import kotlinx.android.synthetic.main.activity_call_record.*
import tang.hlcc.chuchu.R

class CallRecordActivity : BaseActivity() {

    companion object {
        /**
         * Opens this screen with the right-in, left-out slide; overridePendingTransition is called
         * right after startActivity so that this transition applies.
         */
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, CallRecordActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    override fun initView() {
        ImmersionBar.with(this, false)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.color_background_major)
            .navigationBarColor(R.color.color_background_minor)
            .fitsSystemWindows(true)
            .navigationBarDarkIcon(true)
            .init()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_call_record
    }

    /**
     * Assigned in initListener and read in initData, so initListener has to run before initData,
     * or this lateinit access throws UninitializedPropertyAccessException.
     */
    private lateinit var mCallRecordAdapter: CallRecordAdapter

    override fun initData() {
        iv_back.setOnClickListener(::onBackClicked)
        tv_all.setOnClickListener(::onAllTabClicked)
        tv_blocked.setOnClickListener(::onBlockedTabClicked)
        // The clicked record is wrapped in a one-element list for the batch fetch, so the success
        // lambda opens the profile of userInfoList[0]. The second lambda dismisses the loading
        // dialog shown here.
        mCallRecordAdapter.setOnItemClickListener {
            DialogHelper.showLoadingDialog(this, "加载中...", true)
            UserManager.fetchUserInfoBatch(arrayListOf(it), 0, { userInfoList, _ ->
                UserInfoActivity.launch(this, userInfoList[0])
            }, { DialogHelper.dismissLoadingDialog() })
        }
    }

    override fun initListener() {
        mCallRecordAdapter = CallRecordAdapter(this)
        rv_call_record.adapter = mCallRecordAdapter
        // Gives the screen its first content, the records of the all tab.
        loadAllRecords()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onAllTabClicked(view: View) {
        // The active tab gets color_FF07082F and the other gets color_ffb2b3ba;
        // onBlockedTabClicked swaps the pair, so the two handlers must stay mirrored.
        tv_all.setTextColor(ResourcesCompat.getColor(resources, R.color.color_FF07082F, null))
        tv_blocked.setTextColor(ResourcesCompat.getColor(resources, R.color.color_ffb2b3ba, null))
        all_indicator.visibility = View.VISIBLE
        blocked_indicator.visibility = View.GONE
        loadAllRecords()
    }

    // Reads all call records from the database and shows them, or the empty hint if there are none
    private fun loadAllRecords() {
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        RxTimers.subscribeSimple({
            // The query takes the current time and the user id, and falls back to an empty id when
            // getUserInfoOrLoad returns null.
            val callRecords = DestinyDatabase.getDatabase(this).getDao().getAllCallRecord(System.currentTimeMillis(), UserManager.getUserInfoOrLoad()?.id ?: "")
            // A null result is emitted as an empty list, so the second lambda still runs and shows
            // the empty hint.
            if (callRecords == null) {
                it.onNext(arrayListOf())
                return@subscribeSimple
            }
            // Null entries are dropped, so a result of [a, null, b] is shown as two rows.
            it.onNext(arrayListOf<CallRecord>().apply { addAll(callRecords.filterNotNull()) })
        }, {
            DialogHelper.dismissLoadingDialog()
            // With zero records the list is hidden and tv_empty is shown; the adapter is still
            // replaced below, so rows from the other tab don't stay behind.
            if (it.size == 0) {
                rv_call_record.visibility = View.GONE
                tv_empty.visibility = View.VISIBLE
            } else {
                rv_call_record.visibility = View.VISIBLE
                tv_empty.visibility = View.GONE
            }
            mCallRecordAdapter.replaceItems(it)
        })
    }

    private fun onBlockedTabClicked(view: View) {
        tv_all.setTextColor(ResourcesCompat.getColor(resources, R.color.color_ffb2b3ba, null))
        tv_blocked.setTextColor(ResourcesCompat.getColor(resources, R.color.color_FF07082F, null))
        all_indicator.visibility = View.GONE
        blocked_indicator.visibility = View.VISIBLE
        loadBlockedRecords()
    }

    // Reads the blocked call records from the database and shows them, or the empty hint if there are none
    private fun loadBlockedRecords() {
        DialogHelper.showLoadingDialog(this, "加载中...")
        RxTimers.subscribeSimple ({
            // Same flow as loadAllRecords but through getBlockedCallRecord; the null handling,
            // filtering and visibility switch below mirror it.
            val callRecords = DestinyDatabase.getDatabase(this).getDao().getBlockedCallRecord(System.currentTimeMillis(), UserManager.getUserInfoOrLoad()?.id ?: "")
            if (callRecords == null) {
                it.onNext(arrayListOf())
                return@subscribeSimple
            }
            it.onNext(arrayListOf<CallRecord>().apply { addAll(callRecords.filterNotNull()) })
        }, {
            DialogHelper.dismissLoadingDialog()
            if (it.size == 0) {
                rv_call_record.visibility = View.GONE
                tv_empty.visibility = View.VISIBLE
            } else {
                rv_call_record.visibility = View.VISIBLE
                tv_empty.visibility = View.GONE
            }
            mCallRecordAdapter.replaceItems(it)
        })
    }
}
