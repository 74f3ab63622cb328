/*
 * Shows five privacy switches; each is an image whose picture and matching Boolean field are
 * changed together by one set method. When listeners are set up, user info cached or loaded by
 * UserManager seeds four of the switches; the top switch starts off and only flips locally. Each
 * of the other four clicks sends the opposite flag to the server behind a loading dialog. Only on
 * success does it flip the switch and then write the new value back to UserManager. On a failed
 * request the dialog closes, the server message is toasted and the switch keeps its state.
 */
package com.stone.destiny.activity.setting

import android.content.Intent
import android.widget.ImageView
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import kotlinx.android.synthetic.main.activity_privacy.*
import tang.hlcc.chuchu.R
import app.toast.ToastUtils

class PrivacyActivity : BaseActivity() {
    /**
     * Switch states; each changes only through its set method, so it matches the image shown.
     */
    private var topSwitchOn = false
    private var hiddenAddressOn = false
    private var anonymousBroadOn = false
    private var anonymousGiftOn = false
    private var liveGradeOn = false

    override fun getContentLayoutId() = R.layout.activity_privacy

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

    override fun initListener() {
        val ui = UserManager.getUserInfoOrLoad()
        // With no user info, the four switches keep their initial off state.
        ui?.let { userInfo ->
            setHiddenAddress(userInfo.hiddenAddressFlag == 1)
            setAnonymousBroad(userInfo.anonymousBroadFlag == 1)
            setAnonymousGift(userInfo.anonymousGiftFlag == 1)
            // The live grade switch is on while the flag is 0
            setLiveGrade(userInfo.liveGradeFlag == 0)
        }
    }

    override fun initData() {
        ivBack.setOnClickListener { onCloseClicked() }
        ivTopSwitch.setOnClickListener { onTopSwitchClicked() }
        ivHiddenAddress.setOnClickListener { onHiddenAddressClicked() }
        ivAnonymousBroad.setOnClickListener { onAnonymousBroadClicked() }
        ivAnonymousGift.setOnClickListener { onAnonymousGiftClicked() }
        ivLiveGrade.setOnClickListener { onLiveGradeClicked() }
    }

    private fun onCloseClicked() {
        finish()
    }

    private fun onTopSwitchClicked() {
        // Only local: no request is sent and nothing is saved, so it is off again each time the
        // screen opens.
        setTopSwitch(!topSwitchOn)
    }

    private fun onHiddenAddressClicked() {
        // Sends the target value, e.g. on now gives "0"; the flip waits for the callback, after
        // the server accepted the change.
        requestHiddenAddress(if (hiddenAddressOn) "0" else "1") {
            setHiddenAddress(!hiddenAddressOn)
            // Reads the field after the flip, so UserManager gets the new state.
            UserManager.setHiddenAddressFlag(hiddenAddressOn)
        }
    }

    private fun onAnonymousBroadClicked() {
        // Only the broadcast flag is passed; the gift flag stays null and is left out of the
        // request body.
        requestAnonymousFlags(broadFlag = if (anonymousBroadOn) "0" else "1") {
            setAnonymousBroad(!anonymousBroadOn)
            UserManager.setAnonymousBroadFlag(anonymousBroadOn)
        }
    }

    private fun onAnonymousGiftClicked() {
        requestAnonymousFlags(giftFlag = if (anonymousGiftOn) "0" else "1") {
            setAnonymousGift(!anonymousGiftOn)
            UserManager.setAnonymousGiftFlag(anonymousGiftOn)
        }
    }

    private fun onLiveGradeClicked() {
        // Inverted like the loaded flag: while on it sends "1" to turn it off, while off it sends
        // "0".
        requestLiveGrade(if (liveGradeOn) "1" else "0") {
            setLiveGrade(!liveGradeOn)
            UserManager.setLiveGradeEnabled(liveGradeOn)
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter privacy")
    }

    private fun setTopSwitch(isOn: Boolean) {
        val imageView: ImageView = ivTopSwitch
        imageView.setImageResource(if (isOn) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off)
        topSwitchOn = isOn
    }

    private fun setHiddenAddress(isOn: Boolean) {
        val imageView: ImageView = ivHiddenAddress
        imageView.setImageResource(if (isOn) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off)
        hiddenAddressOn = isOn
    }

    private fun setAnonymousBroad(isOn: Boolean) {
        val imageView: ImageView = ivAnonymousBroad
        imageView.setImageResource(if (isOn) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off)
        anonymousBroadOn = isOn
    }

    private fun setAnonymousGift(isOn: Boolean) {
        val imageView: ImageView = ivAnonymousGift
        imageView.setImageResource(if (isOn) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off)
        anonymousGiftOn = isOn
    }

    private fun setLiveGrade(isOn: Boolean) {
        val imageView: ImageView = ivLiveGrade
        imageView.setImageResource(if (isOn) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off)
        liveGradeOn = isOn
    }

    companion object Launcher {
        /**
         * Opens the screen from another BaseActivity with a slide-in-from-right transition.
         */
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, PrivacyActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    /**
     * The body carries the user id, which is null if no user info is available, and the flag; the
     * callback runs only on a successful response, after the dialog closes.
     */
    private fun requestHiddenAddress(hiddenAddressFlag: String, callback: () -> Unit) {
        DialogHelper.showLoadingDialog(this, "设置中...")
        ApiClient.getApiService(this)?.run {
            val json = JsonObject()
            json.addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
            json.addProperty("hiddenAddressFlag", hiddenAddressFlag)
            updateHiddenAddress(json)?.subscribeObserverWithActivity(this@PrivacyActivity, object : NetworkObserver(this@PrivacyActivity) {
                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    callback.invoke()
                }

                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }
            })
        }
    }

    /**
     * The body holds just the flags given, so one call can change either anonymity setting without
     * sending the other.
     */
    private fun requestAnonymousFlags(broadFlag: String? = null, giftFlag: String? = null, callback: () -> Unit) {
        DialogHelper.showLoadingDialog(this, "设置中...")
        ApiClient.getApiService(this)?.run {
            val json = JsonObject()
            broadFlag?.let { json.addProperty("anonymousBroadFlag", it) }
            giftFlag?.let { json.addProperty("anonymousGiftFlag", it) }
            updateAudioVideoFlagSecond(json)?.subscribeObserverWithActivity(this@PrivacyActivity, object : NetworkObserver(this@PrivacyActivity) {
                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    callback.invoke()
                }

                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }
            })
        }
    }

    /**
     * Unlike the hidden-address request, no user id is added to the body.
     */
    private fun requestLiveGrade(liveGradeFlag: String, callback: () -> Unit) {
        DialogHelper.showLoadingDialog(this, "设置中...")
        ApiClient.getApiService(this)?.run {
            val json = JsonObject()
            json.addProperty("liveGradeFlag", liveGradeFlag)
            updateAudioVideoFlag(json)?.subscribeObserverWithActivity(this@PrivacyActivity, object : NetworkObserver(this@PrivacyActivity) {
                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    callback.invoke()
                }

                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }
            })
        }
    }
}
