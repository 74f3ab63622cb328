/*
 * Builds the About screen. It shows the app name and version, a new-version marker that is
 * rechecked on every resume, agreement pages opened in WebActivity, and an account-cancellation
 * entry. Tapping check-update downloads the APK with a percentage progress dialog and then
 * installs it. On SDK 26 and above, onActivityResult handles results carrying the shared request
 * code. If install permission is now granted, it either repeats the update click or installs the
 * file that was already downloaded. Otherwise it prompts the user to open the unknown-sources
 * settings.
 */
package com.stone.destiny.activity.setting

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import app.toast.ToastUtils
import tang.hlcc.chuchu.R
import java.io.File

class AboutActivity : BaseActivity() {
    /**
     * The same value is passed to checkUpdate and installApk and is compared in onActivityResult,
     * so all three must agree.
     */
    private val requestCode = 1

    override fun getContentLayoutId() = tang.hlcc.chuchu.R.layout.activity_about

    override fun initView() {
        ImmersionBar.with(this, false)
            .fitsSystemWindows(true)
            .statusBarColor(tang.hlcc.chuchu.R.color.color_background_major)
            .navigationBarColor(tang.hlcc.chuchu.R.color.color_background_minor).statusBarDarkFont(true)
            .navigationBarDarkIcon(true).init()
    }

    companion object {
        /**
         * Uses the caller's overridePendingTransition so the screen slides in from the right.
         */
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, AboutActivity::class.java))
            activity.overridePendingTransition(
                tang.hlcc.chuchu.R.anim.slide_right_in,
                tang.hlcc.chuchu.R.anim.slide_left_out
            )
        }
    }

    override fun initListener() {
        // The text is the app name followed by " v" and DestinyApplication.versionName.
        findViewById<TextView>(R.id.tvVersion).text = "${getString(R.string.app_name)} v${
            DestinyApplication.versionName
        }"
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter about")
        // Checked in onResume so the marker updates after returning from an install or update
        // flow; INVISIBLE keeps the view's layout space.
        findViewById<TextView>(R.id.tvNewVersion).visibility =
            if (DateUtils2.hasNewVersion()) View.VISIBLE else View.INVISIBLE
    }


    override fun initData() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tvUserService).setOnClickListener {
            WebActivity.start(this, "http://www.company.example/homepage/agreement/userService.html")
        }

        findViewById<TextView>(R.id.tvUserPrivacy).setOnClickListener {
            WebActivity.start(this, "http://www.company.example/homepage/agreement/userPrivacy.html")
        }

        findViewById<TextView>(R.id.tvThirdPartySdk).setOnClickListener {
            WebActivity.start(this, "http://www.company.example/agreement/thirdPartySdk.html")
        }

        findViewById<TextView>(R.id.tvConductCode).setOnClickListener {
            WebActivity.start(this, "http://www.company.example/homepage/agreement/conductCode.html")
        }

        findViewById<TextView>(R.id.tvCancellation).setOnClickListener {
            CancellationActivity.start(this)

        }

        findViewById<LinearLayout>(R.id.llCheckUpdate).setOnClickListener {
            // A new dialog is built on every click but is only shown once netWorkStartedBlock
            // runs.
            val progressDialog =
                DialogHelper.ProgressDialog(
                    this,
                    "正在为您下载新版APK..."
                )
            // Callbacks: an error hides the dialog and toasts the message; success marks the APK
            // as downloaded and starts installation; block and onVersionNewlyBlock only dismiss
            // the loading dialog.
            DateUtils2.checkUpdate(this,
                requestCode,
                true,
                object :
                    ApiClient.DownloadListener {
                    override fun onError(errorCode: String, errorMsg: String) {
                        progressDialog.dismiss()
                        ToastUtils.showShortToast(errorMsg)
                    }

                    override fun onSuccess(file: File) {
                        progressDialog.dismiss()
                        // This flag lets onActivityResult install the existing file instead of
                        // downloading it again.
                        DateUtils2.setApkDownloaded(true)
                        DateUtils2.installApk(this@AboutActivity, file, requestCode)
                    }

                    override fun onProgress(
                        downLoad: Long,
                        totalSize: Long
                    ) {
                        // Converts bytes to a whole percentage; for example, 512 of 2048 bytes
                        // gives 25.
                        progressDialog.setProgress(((downLoad * 100.0f) / totalSize).toInt())
                    }

                },
                block = {
                    DialogHelper.dismissLoadingDialog()
                },
                netWorkStartedBlock = {
                    progressDialog.show()

                },
                onVersionNewlyBlock = {
                    DialogHelper.dismissLoadingDialog()
                }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are only handled on SDK levels 26 and above. Below 26 this method does
        // nothing beyond super.
        if (Build.VERSION.SDK_INT >= 26) {
            // Results with any other request code are ignored.
            if (requestCode == this.requestCode) {
                if (packageManager.canRequestPackageInstalls()) {
                    if (!DateUtils2.isApkDownloaded()) {
                        // Re-runs the check-update click handler, which starts the download flow
                        // again.
                        findViewById<LinearLayout>(R.id.llCheckUpdate).callOnClick()
                    } else {
                        // Installs from the external download file named by getApkName, using the
                        // same request code so the next result returns here.
                        DateUtils2.installApk(
                            this@AboutActivity, FileUtils.getExternalDownloadFile(
                                DateUtils2.getApkName()
                            ), this.requestCode
                        )
                    }
                } else {
                    // Shown when install permission is still missing; the button opens the
                    // unknown-sources settings screen.
                    DialogHelper.showSmallPrompt(
                        this,
                        "缺乏权限\n进行更新需要开启安装未知应用权限",
                        "前往开启"
                    ) {
                        PermissionUtils.openUnknownSourcesSettings(
                            this
                        )
                    }
                }
            }
        }
    }
}
