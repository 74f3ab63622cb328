/*
 * Lets a user request account cancellation from behind an agreement checkbox. Tapping the check
 * icon flips the checked field, and that field controls whether the cancel button is enabled. The
 * agreement text carries a clickable span that opens the agreement page in WebActivity. The cancel
 * button shows a loading dialog and calls the cancel-account API. On success the saved token is
 * overwritten, the login state is set to false and LoginActivity starts; on failure the server
 * message is shown.
 */
package com.stone.destiny.activity.setting

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.support.PreferencesStore
import app.toast.ToastUtils

import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.LoginActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager

import tang.hlcc.chuchu.R

class CancellationActivity : BaseActivity() {
    companion object {
        /**
         * Opens the screen from another BaseActivity with a slide transition, the new screen
         * coming in from the right and the old one going out to the left.
         */
        fun start(activity: BaseActivity) {
            var intent = Intent(activity, CancellationActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)

        }
    }

    /**
     * Mirrors the agreement checkbox. It starts false, so the first tap on the check icon switches
     * it on and enables the cancel button.
     */
    private var checked = false

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onCancelClicked(view: View) {
        DialogHelper.showLoadingDialog(this, "申请中...")
        // Because of the safe calls, no request is sent when getApiService returns null.
        // subscribeObserverWithActivity ties the observer to this activity.
        ApiClient.getApiService(this)?.cancelAccount()?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
            override fun onRequestFailed(code: String, msg: String, e: Throwable) {
                DialogHelper.dismissLoadingDialog()
                // Only the literal code 30001058 gets a dialog showing the server message. Every
                // other code is shown as a short toast.
                if ("30001058".equals(code)) {
                    DialogHelper.showCancelAccountDialog(this@CancellationActivity, msg)
                } else {
                    ToastUtils.showShortToast(msg)
                }
            }

            override fun onJsonObject(jsonObject: JsonObject) {
                val msg = jsonObject.get("msg").asString
                ToastUtils.showShortToast(msg)
                // The token is overwritten before the login state is dropped and the login screen
                // opens, so anything reading http_token afterwards finds the new value.
                PreferencesStore.putString("http_token", "")
                UserManager.applyLoginState(false,this@CancellationActivity)
                LoginActivity.start(this@CancellationActivity, true)
            }

            override fun onComplete() {
                super.onComplete()
            }
        })
    }

    private fun onAgreeClicked(view: View) {
        // Passes the inverted state, so each tap toggles: the first tap checks the box and enables
        // cancel, and a second tap reverts both.
        updateCheckState(!checked)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).also {
            it.setOnClickListener(this::onBackClicked)
        }
        findViewById<TextView>(R.id.tv_cancellation).also {
            it.setOnClickListener(this::onCancelClicked)
        }
        findViewById<ImageView>(R.id.iv_check).also {
            it.setOnClickListener(this::onAgreeClicked)
        }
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
    }


    override fun initData() {
        findViewById<TextView>(R.id.tv_agree).also {
            // LinkMovementMethod lets the ClickableSpan set below receive taps. Without it the
            // title would be coloured but not clickable.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<TextView>(R.id.tv_agree).also {
            val temp = SpannableStringBuilder()
            temp.append("我已阅读并同意《注销协议》")
            // characters 7..13 are the agreement title: clickable link without underline, highlighted
            temp.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebActivity.start(this@CancellationActivity, "http://www.company.example/homepage/agreement/userCancellation.html")

                }

                override fun updateDrawState(ds: TextPaint) {
                    // Does not call super, so no link colour is applied here; the colour comes
                    // from the ForegroundColorSpan instead.
                    ds.isUnderlineText = false
                }
            }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The end index 13 is exclusive and equals the text's length, so editing the text
            // means updating both spans.
            temp.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.color_FF07082F, null)), 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = temp
        }
    }


    /**
     * Sets the icon and the cancel button's enabled flag together so they always match the field.
     * The parameter shadows the field, which is why the last line assigns through this.
     */
    private fun updateCheckState(checked: Boolean) {
        if (checked) {
            findViewById<ImageView>(R.id.iv_check).also {
                it.setImageResource(R.mipmap.icn_checked_green)
            }
            findViewById<TextView>(R.id.tv_cancellation).also {
                it.isEnabled = true
            }
        } else {
            findViewById<ImageView>(R.id.iv_check).also {
                it.setImageResource(R.mipmap.icn_unchecked_black)
            }
            findViewById<TextView>(R.id.tv_cancellation).also {
                it.isEnabled = false
            }
        }
        this.checked = checked
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter cancellation")
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_cancellation
    }
}
