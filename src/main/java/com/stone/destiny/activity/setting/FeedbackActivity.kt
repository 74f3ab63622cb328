/*
 * Sends typed feedback to the server. The submit tap runs onSubmitClicked, which checks the text,
 * shows a loading dialog and posts the trimmed text. Success closes the screen, and failure shows
 * the server's message in a toast.
 */
package com.stone.destiny.activity.setting

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import tang.hlcc.chuchu.R

/**
 * Feedback screen: the typed text is sent to app/user/userFeedback as "feedback".
 */
class FeedbackActivity : BaseActivity() {
    companion object {
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, FeedbackActivity::class.java))
            // This runs right after startActivity, so the feedback screen slides in from the right
            // while the caller slides out to the left.
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    private fun onSubmitClicked(view: View) {
        val feedback = findViewById<EditText>(R.id.et_feedback).text.toString().trim()
        // The text is trimmed first, so input of only spaces counts as empty and nothing is sent.
        if (feedback.isEmpty()) {
            ToastUtils.showShortToast("请输入反馈内容")
            return
        }
        DialogHelper.showLoadingDialog(this, "提交中...")
        val param = JsonObject().apply { addProperty("feedback", feedback) }
        ApiClient.getApiService(this)?.userFeedback(param)?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
            override fun onJsonObject(data: JsonObject) {
                // The dialog is dismissed before finish, so it does not outlive the activity.
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast("反馈成功")
                finish()
            }

            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                // The text stays in the box so it can be sent again.
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }
        })
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Both handlers find their views by id, so activity_feedback must contain iv_back,
        // tv_submit and et_feedback.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this::onSubmitClicked)
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_feedback
    }
}
