/*
 * Shows three switches for voice, video and message, drawn inverted, so an enabled setting shows
 * the off image. Voice and video are read again from UserManager's user info on every resume. They
 * are changed through UserManager.updateCallSettings and flip only in its success callback.
 * Message lives only in local preferences under messageKey, defaulting to true, and changes at
 * once without a server call.
 */
package com.stone.destiny.activity.setting

import android.content.Intent
import android.widget.ImageView
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import kotlinx.android.synthetic.main.activity_quiet.*
import app.support.PreferencesStore
import tang.hlcc.chuchu.R

class QuietActivity : BaseActivity() {

    override fun getContentLayoutId() = R.layout.activity_quiet

    /**
     * All start true; onResume replaces voice and video from user info, and initListener replaces
     * message from preferences.
     */
    private var voiceEnabled = true
    private var videoEnabled = true
    private var messageEnabled = true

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
        // Setting the loaded value also writes the same value back to preferences.
        setMessageEnabled(PreferencesStore.getBoolean2(messageKey, true, PreferencesStore.getPrefs()))
    }

    override fun initData() {
        ivBack.setOnClickListener { onCloseClicked() }
        ivVoice.setOnClickListener { onVoiceClicked() }
        ivVideo.setOnClickListener { onVideoClicked() }
        ivMessage.setOnClickListener { onMessageClicked() }
    }

    private fun onCloseClicked() {
        finish()
    }

    private fun onVoiceClicked() {

        // The new voice value goes in the first argument, e.g. enabled now sends "0"; the flip and
        // the UserManager write run only when the update callback fires.
        UserManager.updateCallSettings(this, if (voiceEnabled) "0" else "1") {
            setVoiceEnabled(!voiceEnabled)
            UserManager.setVoiceFlag(voiceEnabled)
        }
    }

    private fun onVideoClicked() {
        // Passed by name so that only the video argument is set.
        UserManager.updateCallSettings(this, video = if (videoEnabled) "0" else "1") {
            setVideoEnabled(!videoEnabled)
            UserManager.setVideoFlag(videoEnabled)
        }
    }

    private fun onMessageClicked() {
        // No server call; the switch and its stored value change at once.
        setMessageEnabled(!messageEnabled)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter quiet")
        val ui = UserManager.getUserInfoOrLoad()
        // Runs on every resume, so changes made elsewhere show on return; with no user info the
        // current states stay.
        ui?.let{
            setVoiceEnabled(it.voiceFlag == 1)
            setVideoEnabled(it.videoFlag == 1)
        }

    }

    // The switches show "off" while the setting is enabled
    private fun setVoiceEnabled(isOn: Boolean) {
        val imageView: ImageView = ivVoice
        imageView.setImageResource(if (isOn) R.mipmap.icn_switch_off else R.mipmap.icn_switch_on)
        voiceEnabled = isOn
    }
    private fun setVideoEnabled(isOn: Boolean) {
        val imageView: ImageView = ivVideo
        imageView.setImageResource(if (isOn) R.mipmap.icn_switch_off else R.mipmap.icn_switch_on)
        videoEnabled = isOn
    }

    private fun setMessageEnabled(isOn: Boolean) {
        val imageView: ImageView = ivMessage
        imageView.setImageResource(if (isOn) R.mipmap.icn_switch_off else R.mipmap.icn_switch_on)
        // Every change is persisted here, so the value outlives the screen.
        PreferencesStore.putBoolean(messageKey, isOn, PreferencesStore.getPrefs())
        messageEnabled = isOn
    }


    companion object Launcher {
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, QuietActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }

        /**
         * Preferences key for the message switch, read with a default of true.
         */
        const val messageKey = "message"
    }
}
