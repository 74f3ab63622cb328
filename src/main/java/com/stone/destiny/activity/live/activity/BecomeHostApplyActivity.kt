/*
 * Lets a user apply to become a host by choosing one video and submitting it. The picker callback
 * stores the chosen file name and path, then refreshes a preview and the submit button. The submit
 * button sends those same two fields to the presenter's uploadVideo. The presenter reports back
 * through onVideoUploaded, and a result code of 0 closes the screen.
 */
package com.stone.destiny.activity.live.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import app.binding.CardBinding
import com.gyf.immersionbar.ImmersionBar
import com.brideno.common.ext.debounce as setDebouncedClickListener
import com.brideno.common.image.glide.GlideEngine
import com.brideno.live.mvp.bean.BaseRespData
import com.brideno.live.mvp.presenter.LivePresenter
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.stone.destiny.activity.BaseMvpActivity
import com.stone.destiny.utils.DialogHelper
import contract.LiveRoomListener
import image.loadImage
import app.toast.ToastUtils
import app.view.binding.activityViewBinding

class BecomeHostApplyActivity : BaseMvpActivity<LivePresenter>(), LiveRoomListener {

    /**
     * Stays empty until a video is picked; the submit button sends whatever is here.
     */
    private var videoName = ""

    private var videoPath = ""

    private val binding: CardBinding by activityViewBinding(BindingInflater)

    private object BindingInflater : (LayoutInflater) -> CardBinding {
        override fun invoke(inflater: LayoutInflater): CardBinding {
            return CardBinding.inflate(inflater)
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this, false).run {
            this.fitsSystemWindows(false)
            // ImmersionBar pads fifthIcon below the transparent status bar, so it acts as the
            // title bar.
            this.titleBar(binding.fifthIcon)
            this.navigationBarColor(getStatusBarColor(this))
            this.statusBarDarkFont(true, 0.2f)
            transparentStatusBar()
            init()
        }
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        // All three click handlers are debounced: secondIcon closes, fourthIcon opens the picker,
        // and actionButton submits.
        binding.secondIcon.setDebouncedClickListener {
            finish()
        }

        binding.fourthIcon.setDebouncedClickListener {

            pickVideo()
        }

        binding.actionButton.setDebouncedClickListener {
            presenter.uploadVideo(videoName, videoPath)
        }
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, BecomeHostApplyActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onVideoUploaded(result: BaseRespData) {

        ToastUtils.showShortToast(result.msg)
        // Any code other than 0 shows the message and leaves the screen open for another try.
        if (result.code == 0) {
            finish()
        }
    }

    override fun dismissLoading() {
        DialogHelper.dismissLoadingDialog()
    }

    override fun showLoading() {
        DialogHelper.showLoadingDialog(this, "正在提交申请")
    }

    private fun pickVideo() {
        // Opens the gallery for a single video no larger than 20 * 1024 * 1024 = 20,971,520 bytes,
        // with thumbnails loaded through Glide.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofVideo())
            .isEmptyResultReturn(false)
            .isFastSlidingSelect(true)
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setFilterMaxFileSize(20 * 1024 * 1024L)
            .setImageEngine(GlideEngine.getInstance())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // A null or empty result keeps the previous selection.
                    if (result.isNullOrEmpty()) return
                    // Only the first item is used, which fits single selection mode.
                    videoName = result[0].fileName
                    videoPath = result[0].availablePath
                    refreshVideoPreview()
                }

                override fun onCancel() {

                }

            })
    }

    private fun refreshVideoPreview() {

        // Loads the chosen video's path into thirdIcon as a preview.
        loadImage(this@BecomeHostApplyActivity, videoPath, binding.thirdIcon, 20)

        // Enables submitting only once a non-empty path is held.
        binding.actionButton.isEnabled = !TextUtils.isEmpty(videoPath)
    }
}
