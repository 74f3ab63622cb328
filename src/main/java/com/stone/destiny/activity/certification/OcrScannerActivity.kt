/*
 * Captures one side of an identity card with the OCR scanner singleton and returns the cropped
 * picture's path to the caller. launch passes the side in EXTRA_IS_FRONT, and initListener reads
 * it to set the titles and scan type. It then attaches a crop listener and starts scanning after a
 * 500 ms delay. On success the result carries both the side and the path, a timeout shows a toast
 * and goes back, and errors are only logged. onDestroy stops and destroys the scanner.
 */
package com.stone.destiny.activity.certification

import android.app.Activity
import android.content.Intent
import app.support.RxTimers
import app.toast.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.netease.nis.ocr.OcrCropListener
import com.netease.nis.ocr.OcrScanner
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.LogUtils
import kotlinx.android.synthetic.main.activity_ocr_scanner.*
import tang.hlcc.chuchu.R
import java.util.concurrent.TimeUnit

class OcrScannerActivity : BaseActivity() {

    override fun initData() {
        ivBack.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        OcrScanner.getInstance().stop()
        OcrScanner.getInstance().destroy()
        super.onDestroy()
    }

    override fun initListener() {

        // Falls back to the portrait side when the extra is absent.
        val isFront = intent.getBooleanExtra(EXTRA_IS_FRONT, true)

        tv_title.text = if (isFront) "人像面拍摄" else "国徽面拍摄"
        tv_description.text = if (isFront) "将身份证人像面放入采集框中" else "将身份证国徽面放入采集框中"

        OcrScanner.getInstance().init(this, ocr_view, "YOUR_OCR_BUSINESS_ID")
        OcrScanner.getInstance().setDebug(false)
        // Scan type 1 is the portrait side and 0 the emblem side, matching the titles above.
        OcrScanner.getInstance().setScanType(if (isFront) 1 else 0)
        OcrScanner.getInstance().setCropListener(object : OcrCropListener {

            override fun onSuccess(picturePath: String) {
                // The side is echoed back with the path, so one result handler can tell which
                // image arrived.
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(EXTRA_IS_FRONT, isFront)
                    putExtra(EXTRA_PICTURE_PATH, picturePath)
                })
                finish()
            }

            // Errors are only logged; no result is set and the screen stays open.
            override fun onError(errorCode: Int, msg: String) {
                LogUtils.error("ocr扫描出错，原因:${msg}")
            }

            override fun onOverTime() {
                ToastUtils.showLongToast("扫描检测超时")
                // Goes back through ivBack's click handler, which finishes with no result.
                ivBack.callOnClick()

            }
        })
        OcrScanner.getInstance().setTimeOut((1000 * 60).toLong())
        // start is delayed 500 ms after setup, and the timer is handed to addDisposable from
        // BaseActivity.
        addDisposable(RxTimers.startCountdown(500, unit = TimeUnit.MILLISECONDS) {
            OcrScanner.getInstance().start()
        })
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_ocr_scanner
    }

    override fun initView() {
        ImmersionBar.with(this, false).also {
            it.statusBarDarkFont(true)
            it.statusBarColor(R.color.color_background_major)
            it.navigationBarColor(android.R.color.black)
            it.fitsSystemWindows(true)
            it.navigationBarDarkIcon(false)
            it.init()
        }
    }

    companion object {

        const val EXTRA_IS_FRONT = "is_front"
        const val EXTRA_PICTURE_PATH = "picture_path"

        fun launch(activity: BaseActivity, isFront: Boolean, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, OcrScannerActivity::class.java)
                    .apply {
                        putExtra(EXTRA_IS_FRONT, isFront)
                    }, requestCode)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }
}
