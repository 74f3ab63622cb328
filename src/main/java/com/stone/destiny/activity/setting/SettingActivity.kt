/*
 * Runs the settings screen: initData wires each row to a target screen or action, initView styles
 * the system bars and the about hint, initListener builds the two tappable agreement links, and
 * onResume refreshes the package hint. Opening the beauty screen first needs camera permission,
 * and the answer comes back through onRequestPermissionsResult, matched by permissionRequestCode.
 * After that, checks against CallService and CallManager block it during a call, a live stream or
 * a mic session. Logging out publishes an offline event through NIM before the stored token and
 * login state are cleared.
 */
package com.stone.destiny.activity.setting

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.event.EventSubscribeService
import com.netease.nimlib.sdk.event.model.Event
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.LoginActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.UserManager
import app.support.PreferencesStore
import call.CallManager
import app.toast.ToastUtils
import tang.hlcc.chuchu.R

class SettingActivity : BaseActivity() {

    /**
     * Request code shared by the camera request in the beauty click and the filter in
     * onRequestPermissionsResult, so results carrying any other code are ignored.
     */
    private val permissionRequestCode = 1

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_device_manage).setOnClickListener {
            BlacklistActivity.start(this)
        }

        findViewById<TextView>(R.id.tv_privacy_settings).setOnClickListener {
            PrivacyActivity.start(this)
        }

        findViewById<TextView>(R.id.tv_charge_settings).setOnClickListener {
            ChargeActivity.start(this)
        }

        findViewById<TextView>(R.id.tv_beautiful_settings).setOnClickListener {
            // When the check returns false the click stops here; the grant result arrives later in
            // onRequestPermissionsResult, which opens the beauty screen itself on success.
            if (!PermissionUtils.checkAndRequestPermissions(this, permissionRequestCode, "美颜设置需要取得摄像头权限才能进行", Manifest.permission.CAMERA)) {
                return@setOnClickListener
            }

            // Checked in the order call, live, then mic, so only the first blocking state is
            // toasted and the beauty screen opens only when none of them applies.
            if (CallService.activityVisible) {
                ToastUtils.showShortToast("通话中无法进行设置，请先结束通话")
                return@setOnClickListener
            }

            if (CallManager.isLive()) {
                ToastUtils.showShortToast("直播中无法进行设置，请先结束直播")
                return@setOnClickListener
            }

            if (CallManager.isOnMic()) {
                ToastUtils.showShortToast("上麦中无法进行设置，请先结束上麦")
                return@setOnClickListener
            }

            BeautyActivity.start(this)
        }

        findViewById<TextView>(R.id.tv_quiet_settings).setOnClickListener {
            QuietActivity.start(this)
        }

        findViewById<LinearLayout>(R.id.ll_new_msg_settings).setOnClickListener {
            // From API 26 notifications are set per channel, so the system page for this package's
            // nim_notification channel is opened; older versions fall back to the in-app screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // android 8.0引导
                val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", "nim_notification")
                startActivity(intent)
            } else {
                NewMessageActivity.start(this)
            }
        }

        findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            AboutActivity.start(this)
        }

        findViewById<TextView>(R.id.tv_feedback).setOnClickListener {
            FeedbackActivity.start(this)
        }

        findViewById<TextView>(R.id.tv_exit_account).setOnClickListener {
            DialogHelper.showChooseDialog(this, "您确定要退出当前账号么？", "确定退出", {
                // Runs only when the dialog is confirmed; it publishes the offline event first,
                // then overwrites the stored token, applies the logged-out state and opens the
                // login screen, in that order.
                NIMClient.getService(EventSubscribeService::class.java).publishEvent(
                    Event(1, UserManager.OnlineState.OFFLINE.getCode(), 86400L))
                PreferencesStore.putString("http_token", "")
                UserManager.applyLoginState(false, this)
                LoginActivity.start(this, true)
            })
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode != permissionRequestCode) {
            return
        }
        // Only the first grant result is examined; an empty array, as the platform delivers for an
        // interrupted request, counts as denied.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
            // Shows the go-to-settings dialog for the first permission whose rationale the system
            // no longer offers, then breaks so at most one dialog appears per denial.
            for (permission in permissions) {
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    DialogHelper.showChooseDialog(this, "该操作需要开启摄像头进行预览，没有相机权限将无法开启摄像头", "去授权", {
                        PermissionUtils.openAppSettings(this)
                    }, "取消")
                    break
                }
            }
        } else {
            BeautyActivity.start(this)
        }
    }

    override fun onResume() {
        super.onResume()

        LogUtils.error("enter setting")
        // Re-evaluated on every resume so a change made on another screen shows on return;
        // INVISIBLE keeps the hint's space in the layout.
        findViewById<TextView>(R.id.tv_change_package_hint).visibility = if (DateUtils2.shouldShowHint()) View.VISIBLE else View.INVISIBLE
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        val bar = ImmersionBar.with(this, false)
        bar.fitsSystemWindows(true)
        bar.statusBarColor(R.color.color_background_major)
        bar.navigationBarColor(R.color.color_background_minor)
        bar.statusBarDarkFont(true)
        bar.navigationBarDarkIcon(true)
        bar.init()

        // Uses the same API 26 check as the new message click, so the hint appears only on
        // versions where that row leads to system settings.
        findViewById<TextView>(R.id.tv_about_hint).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) "前往系统设置" else ""
    }

    override fun initListener() {
        // LinkMovementMethod lets the ClickableSpans below receive taps; without it the links
        // would draw but not respond.
        findViewById<TextView>(R.id.tv_about_user_protocol).movementMethod = LinkMovementMethod.getInstance()
        val textView = findViewById<TextView>(R.id.tv_about_user_protocol)
        val spannableString = SpannableStringBuilder()
        // Span offsets come from string lengths: the first title is 8 characters, so its spans
        // cover 0 to 8; the joining character at 8 stays plain; the second title covers 9 to 17 of
        // the 17-character text.
        spannableString.append("《用户服务协议》和《用户隐私协议》")
        var icon: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.start(this@SettingActivity, "http://www.company.example/homepage/agreement/userService.html")
            }

            // Overriding without calling super skips the default underline and link colour, so the
            // colour comes from the ForegroundColorSpan set over the same range.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        spannableString.setSpan(icon, 0, "《用户服务协议》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.color_FF07082F, null)), 0, "《用户服务协议》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Reassigning icon does not touch the first link, whose span object is already attached to
        // the text.
        icon = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.start(this@SettingActivity, "http://www.company.example/homepage/agreement/userPrivacy.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        spannableString.setSpan(icon, "《用户服务协议》和".length, "《用户服务协议》和《用户隐私协议》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.color_FF07082F, null)), "《用户服务协议》和".length, "《用户服务协议》和《用户隐私协议》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    companion object Launcher {
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, SettingActivity::class.java)
            activity.startActivity(intent)
            // The slide animation must be set right after startActivity to apply to this launch.
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }
}
