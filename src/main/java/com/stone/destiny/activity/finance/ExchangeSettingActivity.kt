/*
 * Settings screen for exchange: change the exchange password, set a bank card, or set an Alipay
 * account. A password change goes one of two ways. Entering the old password leads to
 * showSetExchangePasswordDialog with true. Face verification needs the camera permission, runs
 * DialogHelper.startIdentityDialog, and when a RESULT_OK for request code 1 comes back, leads to
 * the same dialog with false. passwordDialog holds the dialog DialogHelper hands back, so it can
 * be dismissed once the result arrives. The window is marked FLAG_SECURE before each identity or
 * password dialog.
 */
package com.stone.destiny.activity.finance

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import app.toast.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.PermissionUtils
import tang.hlcc.chuchu.R

class ExchangeSettingActivity : BaseActivity() {
    companion object {
        fun start(activity: BaseActivity) =
            activity.startActivity(Intent(activity, ExchangeSettingActivity::class.java)).apply {
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
            }
    }

    /**
     * Set through DialogHelper callbacks. It is still null if no dialog was reported, and then the
     * dismiss is skipped.
     */
    private var passwordDialog: AlertDialog? = null
    /**
     * Request code given to both identity flows. onActivityResult reacts to any RESULT_OK that
     * carries it.
     */
    private val requestCode = 1

    /**
     * Despite its name, this doesn't ask for the permission. Callers must already hold the camera
     * permission. It secures the window and starts the identity dialog, recording the dialog for
     * later dismissal.
     */
    private fun requestCameraPermission() {
        // FLAG_SECURE blocks screenshots and screen recording of this window while sensitive
        // dialogs are shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        DialogHelper.startIdentityDialog(this, requestCode) {
            passwordDialog = it
        }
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

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_modify_password).setOnClickListener {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            DialogHelper.showIdentityVerify(
                this@ExchangeSettingActivity,
                "修改兑换密码",
                "请输入旧密码，以验证身份",
                requestCode,
                onSuccess = {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    DialogHelper.showSetExchangePasswordDialog(this@ExchangeSettingActivity, true)
                },
                onIdentityDialogCallback = {
                    passwordDialog = it
                }
            )
        }
        findViewById<TextView>(R.id.tv_face_verify).setOnClickListener {
            // If the helper reports the permission as not yet granted, the click stops here. The
            // flow then continues in onRequestPermissionsResult under code 200.
            if (!PermissionUtils.checkAndRequestPermissions(this, 200, "修改兑换密码需通过活体认证，需要取得摄像头权限才能进行", Manifest.permission.CAMERA)) {
                return@setOnClickListener
            }
            requestCameraPermission()
        }
        findViewById<TextView>(R.id.tv_bank_card).setOnClickListener {
            BankCardActivity.start(this)
        }
        findViewById<TextView>(R.id.tv_alipay).setOnClickListener {
            AlipayActivity.start(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dismisses the verification dialog before showing the new-password dialog, so the two
        // don't stack.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            passwordDialog?.dismiss()
            DialogHelper.showSetExchangePasswordDialog(this@ExchangeSettingActivity, false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            200 -> {
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 200) {
                        requestCameraPermission()
                    }
                } else {
                    ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
                    permissions.forEach {
                        // shouldShowRequestPermissionRationale is false after a permanent denial,
                        // so the only route left is app settings. The return stops the loop after
                        // the first such permission, so at most one dialog appears.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                            DialogHelper.showChooseDialog(
                                this,
                                "该操作需要取得对应权限，否则无法继续操作",
                                "去授权",
                                {
                                    PermissionUtils.openAppSettings(this)
                                },
                                "取消"
                            )
                            return
                        }
                    }
                }
            }
        }
    }

    override fun getContentLayoutId() = R.layout.activity_exchange_setting

    override fun initListener() {}
}
