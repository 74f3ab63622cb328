/*
 * Lets the user turn new-message sound and vibration on or off, storing each setting as a boolean
 * in PreferencesStore under SOUND_KEY and VIBRATION_KEY. initListener reads the stored values,
 * which default to true, into the two switches. Each tap flips the in-memory flag through its
 * update method and then writes the new value.
 */
package com.stone.destiny.activity.setting

import android.content.Intent
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.LogUtils
import kotlinx.android.synthetic.main.activity_new_message.*
import app.support.PreferencesStore
import tang.hlcc.chuchu.R

class NewMessageActivity : BaseActivity() {

    companion object Launcher {
        const val SOUND_KEY = "sound"
        const val VIBRATION_KEY = "vibration"
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, NewMessageActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    /**
     * Mirrors the switch icons; they change only through the update methods, so the flag and the
     * image stay in step.
     */
    private var soundOn = true
    private var vibrationOn = true

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        iv_sound_switch.setOnClickListener{
            updateSoundSwitch(!soundOn)
            // Written after the update call, so the stored value is the newly flipped state.
            PreferencesStore.putBoolean(SOUND_KEY, soundOn)
        }
        iv_vibration_switch.setOnClickListener{
            updateVibrationSwitch(!vibrationOn)
            PreferencesStore.putBoolean(VIBRATION_KEY, vibrationOn)
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter new message")
    }

    override fun initListener() {
        // When nothing is stored yet, true is used, matching the fields' initial values.
        updateSoundSwitch(PreferencesStore.getBoolean2(SOUND_KEY, true))
        updateVibrationSwitch(PreferencesStore.getBoolean2(VIBRATION_KEY, true))
    }

    private fun updateSoundSwitch(isOn: Boolean) {
        iv_sound_switch.setImageResource(if (isOn) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off)
        soundOn = isOn
    }

    private fun updateVibrationSwitch(isOn: Boolean) {
        iv_vibration_switch.setImageResource(if (isOn) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off)
        vibrationOn = isOn
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_new_message
    }

    override fun initView() {
        val immersionBar = ImmersionBar.with(this, false)
        immersionBar.apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
    }

}
