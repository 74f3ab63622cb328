/*
 * Collects the settings for starting a live broadcast: a picked and cropped cover image, a title,
 * an optional notice taken from the nickname label, and one or more live-type tags. initData asks
 * the presenter for live types; onLiveTypesLoaded fills liveTypes and refreshes the tag adapter
 * set up in onRestoreState. updateCoverPreview enables the submit button only once a cover path
 * exists. Submitting checks camera and microphone permission first, and a granted permission
 * result re-enters submitLive. A zero result code from startLive closes this screen and opens
 * HostActivity with the returned room info.
 */
package com.stone.destiny.activity.live.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.widget.EditText
import androidx.core.app.ActivityCompat
import com.gyf.immersionbar.ImmersionBar
import com.brideno.common.ext.debounce as setDebouncedClickListener
import com.brideno.common.image.glide.GlideEngine
import com.brideno.common.mvp.exception.WrapperException
import app.binding.AddressSwitchBinding as ActivityLivebeforeSettingsBinding
import app.binding.AddressSwitchBinding
import app.binding.ItemCheckedBinding
import com.brideno.live.mvp.bean.AppGiftData
import com.brideno.live.mvp.bean.BaseRespData
import com.brideno.live.mvp.bean.LiveTaskDetailResp
import com.brideno.live.mvp.bean.LiveTypeResp
import com.brideno.live.mvp.bean.StartUpLiveResp
import com.brideno.live.mvp.bean.WishGiftResp
import com.brideno.live.mvp.presenter.LivePresenter
import com.brideno.live.services.DiamondServiceFacade
import com.brideno.live.services.UserServiceFacade
import com.brideno.live.ui.dialog.LiveLevelLowDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.stone.destiny.activity.BaseMvpActivity
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.PermissionUtils
import com.yalantis.ucrop.UCrop
import image.ImageLoader
import contract.LiveRoomListener
import tang.hlcc.chuchu.R
import app.textfilter.StripNewlineWatcher
import app.toast.AppUtils
import app.toast.ToastUtils
import app.user.GuestUserInfo
import com.smallmarker.tagflowlayout.TagFlowAdapter
import app.view.binding.activityViewBinding

/**
 * 启动直播设置参数
 */
class LiveSettingsActivity : BaseMvpActivity<LivePresenter>(), LiveRoomListener {

    private val binding: AddressSwitchBinding by activityViewBinding(AddressSwitchBinding::inflate)

    // 用户选择的封面图片路径
    private var coverPath: String = ""
    private val requiredPermissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    /**
     * Request code passed along with the camera and microphone request in submitLive.
     */
    private val requestCode = 100

    /**
     * The tag adapter is built over this same list, so it must be changed in place and then
     * notified, and checked tag positions index into it in submitLive.
     */
    private val liveTypes: MutableList<String> = mutableListOf()


    override fun onWishGiftLoaded(gifts: WishGiftResp) {
        super.onWishGiftLoaded(gifts)
    }

    override fun onGiftListLoaded(gifts: List<AppGiftData>) {
        super.onGiftListLoaded(gifts)
    }

    override fun dismissLoading() {
        DiamondServiceFacade.reset()
    }

    override fun onUserGradesLoaded(user: GuestUserInfo) {
        super.onUserGradesLoaded(user)
    }

    override fun onVideoUploaded(data: BaseRespData) {
        super.onVideoUploaded(data)
    }

    override fun onTaskDetailLoaded(taskDetailResp: LiveTaskDetailResp) {
        super.onTaskDetailLoaded(taskDetailResp)
    }

    fun onBaseResult(data: BaseRespData) {
    }

    /**
     * Loading state goes through DiamondServiceFacade: showMessage with an empty text here, and
     * reset in dismissLoading.
     */
    override fun showLoading() {
        DiamondServiceFacade.showMessage(this, "")
    }

    override fun onError(throwable: WrapperException) {
        super.onError(throwable)
    }

    override fun useScreenAdapt() = true

    /**
     * titleBar pads contentFrame so content sits below the transparent status bar, which uses dark
     * icons; the navigation bar takes getStatusBarColor's color.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(false)
            titleBar(binding.contentFrame)
            navigationBarColor(getStatusBarColor(this))
            statusBarDarkFont(true, 0.2f)
            transparentStatusBar()
        }.init()


    }

    override fun finish() {
        super.finish()
        // The exit animation is set after super.finish so it applies to this closing transition.
        overridePendingTransition(R.anim.no_anim_xxx, R.anim.bottom_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation is set before super.onCreate, pairing bottom_enter here with
        // bottom_exit in finish.
        overridePendingTransition(R.anim.bottom_enter, R.anim.no_anim_xxx)
        super.onCreate(savedInstanceState)

    }

    override fun onRestoreState(savedInstanceState: Bundle?) {

        binding.iconLeft.setOnClickListener { finish() }

        binding.container.setOnClickListener {
            openGallery2()
        }
        // Debounced so quick repeated taps don't send several startLive requests.
        binding.labelFive.setDebouncedClickListener {
            submitLive()
        }

        binding.labelThree.text = UserServiceFacade.getNickname()
        bindDescriptionWatcher()
        setupTagFlow()
    }

    /**
     * Opens a single-image picker with a size filter of 20*1024*1024 and crops each pick to a 3:4
     * ratio with UCrop before the result callback gets it.
     */
    private fun openGallery2() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .isEmptyResultReturn(false)
            .isFastSlidingSelect(true)
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setFilterMaxFileSize(20L*1024*1024)
            .setImageEngine(GlideEngine.getInstance())
            .setCropEngine { fragment, srcUri, destinationUri, dataSource, requestCode ->
                val options = UCrop.Options().apply {
                    setHideBottomControls(true)


                }

                UCrop.of(srcUri, destinationUri, dataSource).apply {
                    withOptions(options)
                    withAspectRatio(3f, 4f)
                    start(fragment.requireActivity(), fragment, requestCode)
                }
             }
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // A null or empty result leaves any earlier cover and the button state
                    // unchanged.
                    if (result==null || result.isEmpty()){
                        return
                    }
                    val localMedia = result[0]
                    coverPath = localMedia.availablePath
                    updateCoverPreview()
                }

                override fun onCancel() {

                }
            })
    }


    override fun initData() {
        presenter.fetchLiveTypes()
    }

    override fun onLiveTypesLoaded(result: LiveTypeResp) {
        // An empty list returns early, leaving the tags as they were.
        if (result.liveTypeList.isEmpty()){
            return
        }
        // Types are appended, not replaced, so each successful load adds its entries after any
        // already present.
        liveTypes.addAll(result.liveTypeList)
        binding.tagFlowLayout.adapter?.notifyDataChanged()
    }

    /**
     * Keeps the "n/10" counter in subtitleText in step with the description field. Both branches
     * write the untrimmed length, so three spaces show "3/10", the same as "abc".
     */
    class DescriptionWatcher(private val activity: LiveSettingsActivity, private val text: EditText) :
        StripNewlineWatcher(text) {
        override fun afterTextChanged(s: Editable) {
            // Empty or whitespace-only text updates the counter with its raw length and returns.
            if (TextUtils.isEmpty(s.trim())) {
                activity.binding.subtitleText.setText(s.length.toString() + "/10")
                return
            }
            val length = s.length.toString() + "/10"
            activity.binding.subtitleText.setText(length)
        }
    }

    /**
     * 检查权限（麦克风、摄像头） 发布
     */
    private fun submitLive() {
        val reason = AppUtils.getAppName(this@LiveSettingsActivity).toString() + "需要访问您的摄像头、麦克风等权限，用于直播连麦等场景"
        // When this is false, submission stops here; a granted result in
        // onRequestPermissionsResult calls submitLive again.
        val isAllowed = PermissionUtils.checkAndRequestPermissions(this@LiveSettingsActivity, requestCode, reason, *requiredPermissions)
        if (!isAllowed) {
            return
        }

        // Checked positions map to names in liveTypes; with [A, B, C] and positions 0 and 2
        // checked, type becomes "A,C".
        val type: String = binding.tagFlowLayout.checkedTagOrders.joinToString(separator = ",") { liveTypes[it] }
        val title = binding.inputEdit.text.toString()
        // The nickname label is sent as the notice only while the address switch reports it shown;
        // otherwise the notice is null.
        val notice = if (!binding.addressSwitch.isShowAddress()) null else binding.labelThree.text.toString()

        presenter.startLive(notice,title,coverPath,type)
    }

    override fun onStartLiveSuccess(result: StartUpLiveResp) {

        // A non-zero code shows the server message in LiveLevelLowDialog and keeps this screen
        // open.
        if (result.code != 0 ){
            LiveLevelLowDialog.show(this,result.msg)
            return
        }
        finish()
        // The current user's id is set as owner on the returned room info before HostActivity
        // receives it.
        result.liveInfoDTO.setOwnerId(GuestUserInfo.createCurrentUser().userId.toInt())
        HostActivity.start(this, result.liveInfoDTO)

    }

    /**
     * 绑定描述输入框
     */
    private fun bindDescriptionWatcher() {
        binding.inputEdit.addTextChangedListener(DescriptionWatcher(this, binding.inputEdit))
    }

    /**
     * 处理标签点击
     */
    private fun setupTagFlow() {
        // Each tag view is inflated from ItemCheckedBinding and shows its own text.
        binding.tagFlowLayout.adapter = TagFlowAdapter.create(liveTypes) {
            setViewFactory { _, _, tagText ->
                val textView = ItemCheckedBinding.inflate(layoutInflater).root
                textView.text = tagText
                textView
            }
        }
        binding.tagFlowLayout.setOnTagClickListener { _, position, parent ->
            if (!parent.checkedTagOrders.contains(position) && parent.isMaxChecked()) {
                ToastUtils.showShortToast(this@LiveSettingsActivity.getString(R.string.live_text_live_type_num))
            }
        }
    }

    /**
     * 更新封面预览
     */
    private fun updateCoverPreview() {
        binding.labelFive.isEnabled = !TextUtils.isEmpty(coverPath)
        ImageLoader.load(this@LiveSettingsActivity,coverPath,binding.iconRight)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is looked at; when granted, submitLive runs again and
        // re-checks every permission.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            submitLive()
        } else {
            ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
            // For a denied permission the system gives no rationale for, one dialog offers to open
            // app settings; break keeps it to a single dialog.
            for (permission in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    DialogHelper.showChooseDialog(
                        this,
                        "该操作需要取得对应权限，否则无法继续操作",
                        "去授权",
                        { PermissionUtils.openAppSettings(this@LiveSettingsActivity) },
                        "取消"
                    )
                    break
                }
            }
        }
    }

}
