/*
 * Shows a screen whose button opens a verification-result prompt with a success icon, without
 * sending or checking anything first. It borrows the activity_text_chat layout for ivBack and
 * btnOfficialVerify, and the back button simply finishes.
 */
package com.stone.destiny.activity.certification

import android.content.Intent
import androidx.core.content.res.ResourcesCompat
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.DialogHelper
import kotlinx.android.synthetic.main.activity_text_chat.*
import tang.hlcc.chuchu.R

class OfficialVerifyActivity : BaseActivity() {

    override fun initData() {
        ivBack.setOnClickListener { finish() }
        // Each tap shows the same prompt; no result is set and the screen stays open.
        btnOfficialVerify.setOnClickListener {
            DialogHelper.showBigPrompt(this, "验证结果", ResourcesCompat.getDrawable(resources, R.mipmap.icn_verify_success, null), "", "")
        }
    }

    override fun initListener() {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_text_chat
    }

    /**
     * Same bar styling as the other certification screens: dark status text and dark navigation
     * icons.
     */
    override fun initView() {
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
         * Plain startActivity, so unlike the other two launchers nothing is returned to the
         * caller.
         */
        fun launch(activity: BaseActivity) {
            activity.startActivity(Intent(activity, OfficialVerifyActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }
}
