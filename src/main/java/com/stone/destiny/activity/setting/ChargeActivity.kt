/*
 * Lets the user set text, voice and video prices and switch voice, video and fate matching on or
 * off, depending on verification status read from UserManager. onResume works out bodyVerified
 * from the loaded user info. It then either fills in the price labels and switch rows or replaces
 * them with verify prompts, and the tap handlers set up in initData read that flag. A price tap
 * shows an option list, scales the chosen value and sends it through submitPrices, which updates
 * the label and UserManager only after a JSON response. A switch tap goes through
 * UserManager.updateCallSettings and flips the matching boolean field through the set*Enabled
 * helpers, which also keep the icons and price rows in step.
 */
package com.stone.destiny.activity.setting

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.certification.CertifyCenterActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import tang.hlcc.chuchu.R

class ChargeActivity : BaseActivity() {
    /**
     * Starts false, so price taps open the certification screen until onResume finds user info
     * that passes the check.
     */
    private var bodyVerified = false
    /**
     * These start true, and onResume overwrites them from the user info once the user is verified;
     * each switch handler reads the current value to decide what to send.
     */
    private var voiceEnabled = true
    private var videoEnabled = true
    private var fateMatchEnabled = true

    override fun getContentLayoutId(): Int = R.layout.activity_charge

    override fun initView() {
        // Sets the bar colours and dark icons; init() applies the settings chained before it.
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
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_word_price).setOnClickListener {
            // With no user info the sex is empty, so isFemale is false and the larger option list
            // is used.
            val gender = UserManager.getUserInfoOrLoad()?.sex ?: ""
            val isFemale = gender == "M"
            // The labels differ, but the values sent are the same set: for isFemale the label is
            // doubled, so "2", "4", "6" send 4, 8, 12, matching the other list.
            val options = if (isFemale) arrayListOf("免费", "2", "4", "6") else arrayListOf("免费", "4", "8", "12")

            // Price taps check bodyVerified, which onResume sets using its isBody, isReal and sex rule.
            if (bodyVerified) {
                // The callback gets the chosen label: "免费" maps to "0", and any other label goes
                // through toInt and is doubled when isFemale; the label and the stored price
                // change only inside onDone.
                DialogHelper.showCardListDialogWithDefaults(this, options) { value ->
                    submitPrices(wordPrice = if (value == "免费") "0" else (value.toInt() * if (isFemale) 2 else 1).toString()) {
                        findViewById<TextView>(R.id.tv_word_price).text = value
                        // The stored value is the scaled amount, not the label: with isFemale,
                        // picking "6" shows "6" but stores 12.
                        UserManager.setWordPrice(if (value == "免费") 0 else value.toInt() * if (isFemale) 2 else 1)
                    }
                }
            } else {
                // Unverified users are sent to certification instead of seeing the options.
                CertifyCenterActivity.start(this)
            }
        }

        findViewById<ImageView>(R.id.iv_voice_switch).setOnClickListener {
            // Sends the opposite of the current state ("0" when enabled, "1" when disabled); the
            // local flag flips only inside the callback.
            UserManager.updateCallSettings(this, voice = if (voiceEnabled) "0" else "1") {
                // setVoiceEnabled updates voiceEnabled first, so setVoiceFlag then saves the new
                // value.
                setVoiceEnabled(!voiceEnabled)
                UserManager.setVoiceFlag(voiceEnabled)
            }
        }

        findViewById<TextView>(R.id.tv_voice_price).setOnClickListener {
            val gender = UserManager.getUserInfoOrLoad()?.sex ?: ""
            val isFemale = gender == "M"
            val options = if (isFemale) arrayListOf("免费", "20", "40", "60", "80") else arrayListOf("免费", "40", "80", "120", "160")

            if (bodyVerified) {
                DialogHelper.showCardListDialogWithDefaults(this, options) { value ->
                    submitPrices(voicePrice = if (value == "免费") "0" else (value.toInt() * if (isFemale) 2 else 1).toString()) {
                        findViewById<TextView>(R.id.tv_voice_price).text = value
                        UserManager.setVoicePrice(if (value == "免费") 0 else value.toInt() * if (isFemale) 2 else 1)
                    }
                }
            } else {
                CertifyCenterActivity.start(this)
            }
        }

        findViewById<ImageView>(R.id.iv_video_switch).setOnClickListener {
            // Same toggle pattern as voice; the flag and the video price row change only in the
            // callback.
            UserManager.updateCallSettings(this, video = if (videoEnabled) "0" else "1") {
                setVideoEnabled(!videoEnabled)
                UserManager.setVideoFlag(videoEnabled)
            }
        }

        findViewById<TextView>(R.id.tv_video_price).setOnClickListener {
            val gender = UserManager.getUserInfoOrLoad()?.sex ?: ""
            val isFemale = gender == "M"
            val options = if (isFemale) arrayListOf("免费", "20", "40", "60", "80", "100") else arrayListOf("免费", "40", "80", "120", "160", "200")

            if (bodyVerified) {
                DialogHelper.showCardListDialogWithDefaults(this, options) { value ->
                    submitPrices(videoPrice = if (value == "免费") "0" else (value.toInt() * if (isFemale) 2 else 1).toString()) {
                        findViewById<TextView>(R.id.tv_video_price).text = value
                        UserManager.setVideoPrice(if (value == "免费") 0 else value.toInt() * if (isFemale) 2 else 1)
                    }
                }
            } else {
                CertifyCenterActivity.start(this)
            }
        }

        findViewById<ImageView>(R.id.iv_fate_match_switch).setOnClickListener {
            // This switch's row is visible only when the sex is "W" (see onResume).
            UserManager.updateCallSettings(this, fateMatch = if (fateMatchEnabled) "0" else "1") {
                setFateMatchEnabled(!fateMatchEnabled)
                UserManager.setFateMatchFlag(fateMatchEnabled)
            }
        }
    }

    /**
     * Runs on every return to this screen, such as coming back from CertifyCenterActivity, so
     * verification and prices are read again each time. When getUserInfoOrLoad returns null,
     * nothing changes and bodyVerified keeps its last value.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.error("enter charge")

        val userInfo = UserManager.getUserInfoOrLoad()
        if (userInfo != null) {
            // isBody 1 with sex "W" passes whatever isReal is; isBody 1 with another sex also
            // needs isReal 1; isBody 0 never passes.
            bodyVerified = userInfo.isBody == 1 && (userInfo.sex == "W" || userInfo.isReal == 1)
            if (bodyVerified && (userInfo.sex == "W" || userInfo.isReal == 1)) {
                // Show prices and toggles
                val gender = UserManager.getUserInfoOrLoad()?.sex ?: ""
                val isFemale = gender == "M"
                // Stored prices are divided by 2 for isFemale to get back the option label, using
                // integer division (8 shows "4"); a price of zero or below shows "免费".
                findViewById<TextView>(R.id.tv_word_price).text = if (userInfo.wordPrice > 0) (userInfo.wordPrice / if (isFemale) 2 else 1).toString() else "免费"
                findViewById<TextView>(R.id.tv_word_price).setTextColor(ResourcesCompat.getColor(resources, R.color.color_ffb2b3ba, null))
                findViewById<TextView>(R.id.tv_voice_price).text = if (userInfo.voicePrice > 0) (userInfo.voicePrice / if (isFemale) 2 else 1).toString() else "免费"
                findViewById<TextView>(R.id.tv_voice_price).setTextColor(ResourcesCompat.getColor(resources, R.color.color_ffb2b3ba, null))
                findViewById<TextView>(R.id.tv_video_price).text = if (userInfo.videoPrice > 0) (userInfo.videoPrice / if (isFemale) 2 else 1).toString() else "免费"
                findViewById<TextView>(R.id.tv_video_price).setTextColor(ResourcesCompat.getColor(resources, R.color.color_ffb2b3ba, null))

                // Only a flag equal to 1 turns a switch on; any other value turns it off and hides
                // the matching price row.
                setVoiceEnabled(userInfo.voiceFlag == 1)
                setVideoEnabled(userInfo.videoFlag == 1)
                setFateMatchEnabled(userInfo.fateMatchFlag == 1)

                findViewById<RelativeLayout>(R.id.rl_voice_switch).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_video_switch).visibility = View.VISIBLE
                // The fate match row and its divider are shown only for sex "W" and hidden
                // otherwise.
                if (userInfo.sex == "W") {
                    findViewById<RelativeLayout>(R.id.rl_fate_match_switch).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_fate_match_line).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.rl_fate_match_switch).visibility = View.GONE
                    findViewById<View>(R.id.view_fate_match_line).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tv_certify_tip).visibility = View.GONE
            } else {
                // Show verify prompts
                findViewById<TextView>(R.id.tv_word_price).text = "请先认证"
                // Unverified users see a prompt in each price label, in the report colour, with
                // all switch rows hidden and the certify tip shown.
                findViewById<TextView>(R.id.tv_word_price).setTextColor(ResourcesCompat.getColor(resources, R.color.text_report, null))
                findViewById<TextView>(R.id.tv_voice_price).text = "请先认证"
                findViewById<TextView>(R.id.tv_voice_price).setTextColor(ResourcesCompat.getColor(resources, R.color.text_report, null))
                findViewById<TextView>(R.id.tv_video_price).text = "请先认证"
                findViewById<TextView>(R.id.tv_video_price).setTextColor(ResourcesCompat.getColor(resources, R.color.text_report, null))
                findViewById<RelativeLayout>(R.id.rl_voice_switch).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_video_switch).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_fate_match_switch).visibility = View.GONE
                findViewById<View>(R.id.view_fate_match_line).visibility = View.GONE
                findViewById<TextView>(R.id.tv_certify_tip).visibility = View.VISIBLE
            }
        }
    }

    private fun submitPrices(
        wordPrice: String? = null,
        voicePrice: String? = null,
        videoPrice: String? = null,
        onDone: () -> Unit
    ) {
        // While CallService reports its activity visible, price changes are refused with a toast,
        // before any loading dialog or request.
        if (CallService.activityVisible) {
            ToastUtils.showShortToast("通话中无法调整，请您稍后再试")
            return
        }
        DialogHelper.showLoadingDialog(this, "设置中...")
        val apiService = ApiClient.ApiClientHelper.getApiService(this) ?: return
        // Only non-null arguments become properties, so each caller sends just the one price it
        // changed, as a string.
        val params = JsonObject().apply {
            wordPrice?.let { addProperty("wordPrice", it) }
            voicePrice?.let { addProperty("voicePrice", it) }
            videoPrice?.let { addProperty("videoPrice", it) }
        }
        val observable = apiService.updatePrice(params) ?: return
        // Both outcomes dismiss the loading dialog, but onDone runs only on a JSON object
        // response, so after a failure the label and stored price stay as they were.
        observable.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }
            override fun onJsonObject(data: JsonObject) {
                DialogHelper.dismissLoadingDialog()
                onDone()
            }
        })
    }

    /**
     * Each set*Enabled helper updates the icon and then the field; the click handlers read that
     * field to pick the next value.
     */
    private fun setFateMatchEnabled(enabled: Boolean) {
        findViewById<ImageView>(R.id.iv_fate_match_switch).setImageResource(if (enabled) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off)
        fateMatchEnabled = enabled
    }

    private fun setVideoEnabled(enabled: Boolean) {
        findViewById<ImageView>(R.id.iv_video_switch).setImageResource(if (enabled) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off)
        // Turning video off hides its price row, so the price can't be tapped while calls are off.
        findViewById<LinearLayout>(R.id.ll_video_price).visibility = if (enabled) View.VISIBLE else View.GONE
        videoEnabled = enabled
    }

    private fun setVoiceEnabled(enabled: Boolean) {
        findViewById<ImageView>(R.id.iv_voice_switch).setImageResource(if (enabled) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off)
        findViewById<LinearLayout>(R.id.ll_voice_price).visibility = if (enabled) View.VISIBLE else View.GONE
        voiceEnabled = enabled
    }

    /**
     * All click handlers are set up in initData instead.
     */
    override fun initListener() {}

    companion object ChargeLauncher {
        /**
         * Opens this screen from any BaseActivity with the slide transitions below.
         */
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, ChargeActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }
}
