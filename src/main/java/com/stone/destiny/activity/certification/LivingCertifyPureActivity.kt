/*
 * Runs a face liveness check on a camera preview, then sends the resulting token to the server,
 * and finishes with RESULT_OK only when the server replies with the expected code. startDetection
 * sets up the detector singleton and a listener whose callbacks all switch to the UI thread.
 * onReady and onStateTipChanged drive progress_bar through an RxTimers countdown held in
 * countdown, and onPassed hands the token to verifyToken. Every failure path shows a toast and
 * finishes without a result: a detector error, a timeout, a failed check, a wrong code or a failed
 * request. onDestroy disposes the countdown and stops and destroys the detector.
 */
package com.stone.destiny.activity.certification

import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.support.RxTimers
import app.toast.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.netease.nis.alivedetected.ActionType
import com.netease.nis.alivedetected.AliveDetector
import com.netease.nis.alivedetected.DetectedListener
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_living_certify_pure.*
import tang.hlcc.chuchu.R
import java.util.concurrent.TimeUnit

class LivingCertifyPureActivity : BaseActivity() {

    /**
     * Assigned right after startDetect in startDetection, so onDestroy can stop and release the
     * same singleton instance.
     */
    private var detector: AliveDetector? = null

    /**
     * The running progress-bar timer. onStateTipChanged disposes the old one before replacing it,
     * onReady assigns without disposing, and onDestroy disposes whatever is left.
     */
    private var countdown: Disposable? = null

    override fun initData() {
        ivBack.setOnClickListener { finish() }
    }

    override fun initListener() {
        // Detection begins as soon as the screen sets up its listeners, with no user action
        // needed.
        startDetection()
    }

    override fun onDestroy() {
        // Disposing first stops further ticks from writing to progress_bar while the screen is
        // torn down.
        countdown?.takeIf { !it.isDisposed }?.dispose()
        detector?.stopDetect()
        detector?.destroy()
        super.onDestroy()
    }

    private fun startDetection() {
        DialogHelper.showLoadingDialog(this, "加载中...")
        // The preview holder gets a translucent format before init hands camera_preview to the
        // detector.
        camera_preview.holder.setFormat(PixelFormat.TRANSLUCENT)
        AliveDetector.getInstance().also {
            it.init(this, camera_preview, "YOUR_ALIVE_DETECT_BUSINESS_ID")
            // Timeout of 1000 * 60; on expiry the detector calls onOverTime, which ends the
            // screen.
            it.setTimeOut(1000 * 60)
            it.setDetectedListener(object : DetectedListener {

                // actionId of the last tip handled, so repeated tips for one action run the setup
                // below once; -1 means none has arrived yet.
                private var lastActionId = -1

                // Any detector error ends the screen with no result set, so the caller never sees
                // RESULT_OK.
                override fun onError(errorCode: Int, msg: String, token: String) {
                    runOnUiThread {
                        ToastUtils.showShortToast("活体检测失败(${msg})，请重试")
                        finish()
                    }
                }

                override fun onOverTime() {
                    runOnUiThread {
                        ToastUtils.showShortToast("活体检测超时，请重试")
                        finish()
                    }
                }

                // This loading dialog stays up until onPassed dismisses it.
                override fun onCheck() {
                    runOnUiThread {
                        DialogHelper.showLoadingDialog(this@LivingCertifyPureActivity, "检测中...")
                    }
                }

                override fun onActionCommands(actionType: Array<out ActionType>) {

                }

                // A local pass alone sets no result; the token goes to verifyToken and the server
                // reply decides.
                override fun onPassed(passed: Boolean, token: String) {
                    runOnUiThread {
                        DialogHelper.dismissLoadingDialog()
                        if (!passed) {
                            ToastUtils.showShortToast("活体检测失败，请重试")
                            finish()
                            return@runOnUiThread
                        }
                        verifyToken(token)
                    }
                }

                // Dismisses the initial loading dialog. If the camera is not ready the detector is
                // stopped, but the screen stays open.
                override fun onReady(isReady: Boolean) {
                    runOnUiThread {
                        DialogHelper.dismissLoadingDialog()
                        if (!isReady) {
                            detector?.stopDetect()
                            return@runOnUiThread
                        }

                        // Worked numbers: a 1000 * 60 ms span ticking every 100 ms gives 600
                        // ticks, each adding 100, so the bar climbs from 0 to 60 000.
                        countdown = RxTimers.startCountdown(1000 * 60L, 100, TimeUnit.MILLISECONDS, onStart = {
                            progress_bar.progress = 0
                        }, onTick = {
                            progress_bar.progress += 100
                        }, onFinish = {})
                    }
                }

                override fun onStateTipChanged(actionType: ActionType, stateTip: String) {
                    runOnUiThread {
                        // ignore repeated tips for the same action
                        if (lastActionId == actionType.actionId.toInt()) return@runOnUiThread
                        lastActionId = actionType.actionId.toInt()
                        // Each new action restarts the bar from 0 with a fresh countdown; onFinish
                        // sets it to 60 000 whatever the ticks added up to.
                        countdown?.takeIf { !it.isDisposed }?.dispose()
                        countdown = RxTimers.startCountdown(1000 * 60L, 100, TimeUnit.MILLISECONDS, onStart = {
                            progress_bar.progress = 0
                        }, onTick = {
                            progress_bar.progress += 100
                        }, onFinish = {
                            progress_bar.progress = 1000 * 60
                        })
                        // The tip text is set before the icon branch, so it updates even for
                        // PASSED and ERROR.
                        tv_action_tip.text = stateTip
                        Glide.with(this@LivingCertifyPureActivity)
                                .load(when (actionType) {
                                    ActionType.ACTION_BLINK_EYES -> R.drawable.icn_blink_eyes
                                    ActionType.ACTION_OPEN_MOUTH -> R.drawable.icn_open_mouth
                                    ActionType.ACTION_TURN_HEAD_TO_LEFT -> R.drawable.icn_turn_left
                                    ActionType.ACTION_TURN_HEAD_TO_RIGHT -> R.drawable.icn_turn_right
                                    ActionType.ACTION_STRAIGHT_AHEAD -> null
                                    // PASSED and ERROR leave the lambda before Glide runs, so
                                    // iv_action keeps its last icon; PASSED also stops the timer
                                    // and resets the bar to 0.
                                    ActionType.ACTION_PASSED -> {
                                        countdown?.takeIf { !it.isDisposed }?.dispose()
                                        progress_bar.progress = 0
                                        return@runOnUiThread
                                    }
                                    ActionType.ACTION_ERROR -> return@runOnUiThread
                                })
                                .into(iv_action)
                    }
                }
            })
            it.startDetect()
            detector = it
        }
    }

    /**
     * Posts the token as a JSON body with a single "token" property. Only code "00000000" counts
     * as success; any other code shows the server's msg if present, else a generic failure toast,
     * and finishes with no result.
     */
    private fun verifyToken(token: String) {
        DialogHelper.showLoadingDialog(this@LivingCertifyPureActivity, "校验中...")
        ApiClient.getApiService(this)?.checkForgotPasswordBody(JsonObject().apply {
            addProperty("token", token)
        })?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {

            override fun onJsonObject(data: JsonObject) {
                DialogHelper.dismissLoadingDialog()
                if (data["code"].asString != "00000000") {
                    ToastUtils.showShortToast(if (data.has("msg")) data["msg"].asString else "活体检测失败，请重试")
                    finish()
                    return
                }
                ToastUtils.showShortToast("活体检测通过")
                // RESULT_OK with no extras is the whole answer the caller receives for its
                // requestCode.
                setResult(Activity.RESULT_OK)
                finish()
            }

            // Request failures show the observer's errorMsg as given and end the screen without a
            // result.
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
                finish()
            }
        })
    }


    override fun getContentLayoutId(): Int {
        return R.layout.activity_living_certify_pure
    }

    override fun initView() {
        // Dark status-bar text and dark navigation icons over the app's background colours;
        // fitsSystemWindows keeps content out from under the bars.
        ImmersionBar.with(this, false).also {
            it.statusBarDarkFont(true)
            it.statusBarColor(R.color.color_background_major)
            it.navigationBarColor(R.color.color_background_minor)
            it.fitsSystemWindows(true)
            it.navigationBarDarkIcon(true)
            it.init()
        }
    }

    companion object {

        /**
         * Started for a result, so the caller learns of a pass through onActivityResult with this
         * requestCode.
         */
        fun launch(activity: BaseActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, LivingCertifyPureActivity::class.java), requestCode)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }
}
