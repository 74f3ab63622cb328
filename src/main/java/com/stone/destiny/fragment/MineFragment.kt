/*
 * Drives the profile tab by fetching the current user's profile and drawing it: name, id, grade,
 * sex, avatar with its review state, today's gold, diamond balance and five counters, the last
 * three each from their own request. Changing the avatar runs in a chain of steps. A tap on the
 * avatar opens an option dialog, which calls requestPermissionsAndPick, which opens the camera or
 * an image picker. Each result comes back through onActivityResult, goes to the system crop
 * screen, is compressed off the main thread and is uploaded, after which loadUserInfo redraws the
 * screen. The lateinit uploadFile is shared state: takePhoto or the album branch must assign it
 * before the camera and crop results read it. The banner carousel is loaded from initListener, and
 * handleVisibility, onPause and onResume start and stop its auto-scroll.
 */
package com.stone.destiny.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.gyf.immersionbar.ImmersionBar
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.MainActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.activity.certification.CertifyCenterActivity
import com.stone.destiny.activity.comment.CommentListActivity
import com.stone.destiny.activity.comment.RegardListActivity
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.finance.EarningActivity
import com.stone.destiny.activity.finance.TopUpActivity
import com.stone.destiny.activity.info.BeLovedActivity
import com.stone.destiny.activity.info.CouponActivity
import com.stone.destiny.activity.info.EditInfoActivity
import com.stone.destiny.activity.info.TouchedActivity
import com.stone.destiny.activity.info.VisitorActivity
import com.stone.destiny.activity.live.activity.MineLiveDataActivity
import com.stone.destiny.activity.setting.GuardListActivity
import com.stone.destiny.activity.setting.SettingActivity
import com.stone.destiny.activity.setting.TouchedGreetingActivity
import com.stone.destiny.adapter.comment.RegardType
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserDiamondBalance
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.AnalyticsEvent
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.UserManager
import com.stone.destiny.view.CircleImageView
import com.stone.destiny.view.MineTabLinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.fragment.BaseFragment
import app.support.AnalyticsUtil
import app.support.PreferencesStore
import app.support.RxTimers
import ge.BankLogos
import app.toast.ToastUtils
import tang.hlcc.chuchu.R
import io.reactivex.ObservableEmitter
import com.stfalcon.imageviewer.StfalconImageViewer
import java.io.File
import java.util.ArrayList
import stone.custom.view.BannerIndicator
import stone.custom.view.BannerView
import stone.custom.view.ImagePickerActivity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class MineFragment : BaseFragment() {

    /**
     * cameraRequestCode and albumRequestCode each serve both as a permission request code and as
     * an activity result code, so onRequestPermissionsResult and onActivityResult both branch on
     * them. All four codes must stay distinct.
     */
    private var cameraRequestCode = 1

    private var albumRequestCode = 2

    /**
     * onActivityResult never compares against this value. A crop result is handled as whatever is
     * left after the settings, album and camera checks, so any new result type must be tested
     * before that last step.
     */
    private var cropRequestCode = 3

    /**
     * A result with this code reopens the camera/album choice whatever its result code, because
     * onActivityResult checks it before the RESULT_OK filter.
     */
    private var settingsRequestCode = 4

    /**
     * 拍照权限
     */
    private var cameraPermissions = arrayOf(Manifest.permission.CAMERA)

    /**
     * 相册权限
     */
    private var storagePermissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 (TIRAMISU) on, images are read with READ_MEDIA_IMAGES. Older
            // versions ask for the read and write external storage pair instead, so the album
            // request covers two permissions there.
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

    /**
     * 待上传的头像文件
     */
    private lateinit var uploadFile: File

    /**
     * Wires every click handler through requireView(), so it must run only while the fragment's
     * view exists.
     */
    override fun initData() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setOnRefreshListener {
                // Pull to refresh only reloads the profile. loadUserInfo clears the spinner in
                // both of its callbacks, and also when no request could be started.
                loadUserInfo()
            }
        }
        requireView().findViewById<CircleImageView>(R.id.avatarImage).apply {
            // 点击头像
            setOnClickListener {
                // getUserInfoOrLoad can return null. In that case the tap does nothing.
                var info = UserManager.getUserInfoOrLoad()
                if (info != null) {
                    // 判断头像审核通过没
                    if (info.isAvatarOk == 0) {
                        ToastUtils.showShortToast("头像审核中，请稍后更换")
                        return@setOnClickListener
                    }

                    // 查看大图
                    val tempList = ArrayList<String>()
                    tempList.add("更换头像")
                    // "更换头像" is always offered first. "查看大图" is added only when avatarUrl is not
                    // empty, so a user without an avatar gets a one-entry dialog.
                    if (info.avatarUrl.isNotEmpty()) {
                        tempList.add("查看大图")
                    }
                    if (tempList.isEmpty()) return@setOnClickListener
                    // The callback matches the chosen text against the same literals that were
                    // added to tempList, so the labels must stay identical in both places.
                    DialogHelper.showCardListDialogWithDefaults(
                        getBaseActivity(),
                        tempList
                    ) { text ->
                        if (TextUtils.equals(text, "查看大图")) {
                            // 跳转图片浏览
                            showImagePreview(info.sex, info.avatarUrl)
                        } else if (TextUtils.equals(text, "更换头像")) {
                            // 更换头像
                            requestPermissionsAndPick()
                        }
                    }
                }
            }
        }

        // 编辑个人信息
        requireView().findViewById<ImageView>(R.id.editInfoButton).setOnClickListener {
            EditInfoActivity.launch(getBaseActivity())
        }

        // 复制id
        requireView().findViewById<ImageView>(R.id.copyIdButton).setOnClickListener {
            // Without a cached user the empty string is copied, and the toast still shows if
            // copyToClipboard calls its callback.
            UserManager.copyToClipboard(
                context = getBaseActivity(),
                content = UserManager.getUserInfoOrLoad()?.id ?: "",
                label = "id",
            ) { ToastUtils.showShortToast("已将ID复制进剪贴板") }
        }

        // 统计
        requireView().findViewById<MineTabLinearLayout>(R.id.touchedTab).setOnClickListener {
            TouchedActivity.start(getBaseActivity())
        }
        requireView().findViewById<MineTabLinearLayout>(R.id.belovedTab).setOnClickListener {
            BeLovedActivity.start(getBaseActivity())
        }
        requireView().findViewById<MineTabLinearLayout>(R.id.visitorTab).setOnClickListener {
            VisitorActivity.start(getBaseActivity())
        }
        requireView().findViewById<MineTabLinearLayout>(R.id.myRegardTab).setOnClickListener {
            RegardListActivity.start(getBaseActivity(), RegardType.ME_REGARD)
        }
        requireView().findViewById<MineTabLinearLayout>(R.id.regardMeTab).setOnClickListener {
            RegardListActivity.start(getBaseActivity(), RegardType.REGARD_ME)
        }

        // 收益
        requireView().findViewById<RelativeLayout>(R.id.earningLayout).setOnClickListener {
            EarningActivity.start(getBaseActivity())
        }

        // 充值
        requireView().findViewById<RelativeLayout>(R.id.topUpLayout).setOnClickListener {
            TopUpActivity.start(getBaseActivity())
        }

        // 去认证
        requireView().findViewById<TextView>(R.id.certifyText).setOnClickListener {
            CertifyCenterActivity.start(getBaseActivity())
        }

        // 邀请
        requireView().findViewById<TextView>(R.id.inviteText).setOnClickListener {
            // Opens the invite page at the URL from BankLogos.getInvitePageUrl(), then logs
            // CkInvitePage whether or not the page loads.
            WebActivity.start(getBaseActivity(), BankLogos.getInvitePageUrl())

            // 统计
            AnalyticsUtil.logEvent(AnalyticsEvent.CkInvitePage)
        }

        // 卡券
        requireView().findViewById<TextView>(R.id.couponText).setOnClickListener {
            CouponActivity.start(getBaseActivity())
        }

        // 守护
        requireView().findViewById<TextView>(R.id.guardText).setOnClickListener {
            GuardListActivity.start(getBaseActivity())
        }

        // 个性化招呼语
        requireView().findViewById<TextView>(R.id.greetingText).setOnClickListener {
            // 去设置
            TouchedGreetingActivity.start(getBaseActivity())
        }

        // 点击无操作
        requireView().findViewById<TextView>(R.id.inactiveEntryText).setOnClickListener {

        }

        // 客服
        requireView().findViewById<LinearLayout>(R.id.customerServiceLayout).setOnClickListener {
            openCustomerService()
        }

        // 设置
        requireView().findViewById<LinearLayout>(R.id.settingLayout).setOnClickListener {
            SettingActivity.start(getBaseActivity())
        }

        // 动态
        requireView().findViewById<TextView>(R.id.myDynamicText).setOnClickListener {
            // With a null user, userInfo?.id.toString() gives the literal string "null" as the id
            // passed to CommentListActivity.
            var userInfo = UserManager.getUserInfoOrLoad()
            CommentListActivity.start(
                requireContext(),
                userInfo?.id.toString(),
                "我的动态"
            )
        }

        // 直播数据
        requireView().findViewById<TextView>(R.id.liveDataText).setOnClickListener {
            MineLiveDataActivity.start(requireContext())
        }
    }

    /**
     * Requests the banners and calls requestIgnoreBatteryOptimization through a cast of the host
     * to MainActivity, so this fragment needs a MainActivity host or the cast throws.
     */
    override fun initListener() {
        loadBanners()
        (getBaseActivity() as MainActivity).requestIgnoreBatteryOptimization()

        // Applies the visible-state setup once now. onHiddenChanged fires only when the hidden
        // flag changes, so it does not run for the first show.
        handleVisibility(hidden = false)
    }

    override fun initView() {
        // The banner pages are hosted on childFragmentManager. Each slide animates for 1000 and
        // waits 3000 ms before the next, with accelerate/decelerate easing.
        requireView().findViewById<BannerView>(R.id.bannerView).apply {
            setFragmentManager(childFragmentManager)
            setScrollDuration(1000)
            setIntervalMillis(3000)
            setInterpolatorType(BannerView.InterpolatorType.ACCELERATE_DECELERATE)
        }
    }

    /**
     * Shown: redraw from the cached user, toggle the feature label and resume banner scrolling.
     * Hidden: only stop scrolling.
     */
    private fun handleVisibility(hidden: Boolean) {
        if (!hidden) {
            LogUtils.error("enter mine")
            refreshUserInfo()

            requireView().findViewById<TextView>(R.id.featureText).apply {
                // INVISIBLE rather than GONE keeps the label's space in the layout, so the rows
                // around it do not shift when the flag changes.
                visibility = if (DateUtils2.isFeatureEnabled()) View.VISIBLE else View.INVISIBLE
            }

            // 开始滚动
            requireView().findViewById<BannerView>(R.id.bannerView).apply {
                startAutoScroll()
            }

        } else {
            // 停止滚动
            requireView().findViewById<BannerView>(R.id.bannerView).apply {
                stopAutoScroll()
            }

        }
    }

    /**
     * Routes results in a fixed order: settings return, RESULT_OK filter, album, camera, and then
     * crop as the remaining case. Moving a check changes which branch a code reaches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Returning from app settings restarts the choice dialog, so that the permission check
            // runs again against whatever the user changed there.
            if (requestCode == settingsRequestCode) {
                requestPermissionsAndPick()
                return
            }

            // A cancelled camera, picker or crop ends the flow silently. uploadFile keeps its last
            // value until the next takePhoto or album pick assigns it again.
            if (resultCode != Activity.RESULT_OK) {
                return
            }

            // 选择照片
            if (requestCode == albumRequestCode) {
                // The picker returns the image as a URI string under the "file" extra. If the
                // extra is missing, the cast throws, and the catch below shows the image error
                // toast.
                val file = data?.getSerializableExtra("file") as String
                // The flow stops quietly when FileUtils cannot resolve a local file from that URI.
                val localFile = FileUtils.getFileFromUri(Uri.parse(file)) ?: return
                // The pick is copied into a new timestamped DCIM file so that the crop screen can
                // overwrite a file this fragment created. uploadFile then points to it for the
                // crop result.
                uploadFile = FileUtils.getExternalDcimFile("album_result_${System.currentTimeMillis()}.jpg")
                FileUtils.copyFile(localFile, uploadFile)
                // Cropping writes back into the same URI, see cropImage, so uploadFile ends up
                // holding the cropped picture.
                cropImage(FileUtils.getFileUri(uploadFile))
                return
            }

            // 拍摄照片
            val uri = FileUtils.getFileUri(uploadFile)
            // The camera wrote the photo into uploadFile through EXTRA_OUTPUT, so the same URI
            // goes straight to cropping.
            if (requestCode == cameraRequestCode) {
                cropImage(uri)
                return
            }

            // 裁剪完成
            DialogHelper.showLoadingDialog(getBaseActivity(), "处理中...")
            // Compression runs in the observeAction of RxTimers.subscribeWithError with a size
            // argument of 2 * 1024 * 1024 = 2,097,152 bytes. A null result becomes onError, which
            // reaches subscribeError and its "处理图片异常" toast.
            RxTimers.subscribeWithError(
                observeAction = { emitter: ObservableEmitter<File> ->
                    val compressFile = FileUtils.compressImageFile(uri, 2 * 1024 * 1024L) // 压缩体积
                    if (compressFile != null) {
                        // The compressed file is uploaded as one multipart form part named "file"
                        // with the file name avatar.jpg, along with the extra argument "H".
                        emitter.onNext(compressFile)
                    } else {
                        emitter.onError(Throwable())
                    }
                },
                subscribeAction = { compressFile ->
                    // 上传头像
                    DialogHelper.showLoadingDialog(getBaseActivity(), "上传中...")
                    ApiClient.getApiService(getBaseActivity())?.uploadFile(
                        MultipartBody.Builder().addFormDataPart(
                            "file",
                            "avatar.jpg",
                            compressFile.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                        ).setType(MultipartBody.FORM).build().parts, "H")?.subscribeObserverWithActivity(
                            getBaseActivity(), object : NetworkObserver(getBaseActivity()) {
                                // An upload failure closes the "上传中..." dialog and shows the
                                // server's message. The profile is not reloaded, so the old avatar
                                // stays on screen.
                                override fun onRequestFailed(
                                    errorCode: String,
                                    errorMsg: String,
                                    error: Throwable
                                ) {
                                    DialogHelper.dismissLoadingDialog()
                                    ToastUtils.showShortToast(errorMsg)
                                }

                                // On success the upload dialog is swapped for a loading one.
                                // loadUserInfo dismisses it in either of its callbacks, but not
                                // when it cannot start a request at all.
                                override fun onJsonObject(jsonObject: JsonObject) {
                                    DialogHelper.dismissLoadingDialog()
                                    DialogHelper.showLoadingDialog(getBaseActivity(), "加载中...")
                                    loadUserInfo()
                                }
                            })
                },
                subscribeError = {
                    it.printStackTrace()
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast("处理图片异常，请稍后再试")
                }
            )
        } catch (e: Exception) {
            // Only synchronous failures land here, such as the cast, the lateinit access, or the
            // copy or crop launch. Failures inside the asynchronous chain go to subscribeError or
            // onRequestFailed instead.
            ToastUtils.showShortToast("获取图片异常，请稍后再试")
            LogUtils.error("获取图片异常 error = ${e.stackTraceToString()}")
        }
    }

    override fun getLayoutResId() = R.layout.fragment_mine

    /**
     * Fires when a show/hide transaction toggles this fragment, for example when the host switches
     * tabs.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        handleVisibility(hidden)
    }

    /**
     * Calling handleVisibility(true) here only stops the banner scrolling. No profile state is
     * touched.
     */
    override fun onPause() {
        super.onPause()
        // Scrolling stops on pause. onResume restarts it while the fragment is not hidden.
        handleVisibility(hidden = true)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // Only the camera and album codes are handled. Only the first grant result decides, so on
        // older Android, where the storage set has two permissions, the second permission's result
        // is not read.
        if (requestCode == cameraRequestCode || requestCode == albumRequestCode) {
            // An empty grantResults array counts as a refusal and falls through to the toast
            // below.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 已经授权
                if (requestCode == cameraRequestCode) {
                    takePhoto()
                } else if (requestCode == albumRequestCode) {
                    openImagePicker()
                }
                return
            }

            // 授权失败
            ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
            // 是否选择不授权
            for (permission in permissions) {
                // When a rationale can still be shown, the system may ask again, so that
                // permission is skipped. The first permission that returns false gets the settings
                // dialog, and the return ensures no more than one dialog appears.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getBaseActivity(), permission)) {
                    continue
                }

                // 已拒绝且不再询问，引导去设置授权
                DialogHelper.showChooseDialog(getBaseActivity(),
                    if (requestCode == cameraRequestCode) "该操作需要开启摄像头，没有相机权限将无法开启摄像头"
                    else "该操作需要开启存储权限，没有存储权限将无法从相册中选择图片",
                    "去授权",
                    { PermissionUtils.openAppSettings(getBaseActivity()) },
                    "取消",
                )
                return
            }
        }
    }

    /**
     * The profile is reloaded on every resume, including right after returning from edit, top-up
     * or crop screens. Scrolling restarts only if the fragment is not hidden, which pairs with the
     * stop in onPause.
     */
    override fun onResume() {
        super.onResume()
        loadUserInfo()
        if (!isHidden) {
            requireView().findViewById<BannerView>(R.id.bannerView).startAutoScroll()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The status bar is made transparent and fitsSystemWindows is off, so content draws under
        // the status bar. The header's top padding equal to the status bar height keeps it visible
        // below.
        requireView().findViewById<RelativeLayout>(R.id.headerLayout)
            .setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0)


        // Dark status bar font and dark navigation icons are set so they read against the light
        // bar and the major background color given to the navigation bar.
        val immersionBar = ImmersionBar.with(this, false)
        immersionBar.fitsSystemWindows(false)
        immersionBar.transparentStatusBar()
        immersionBar.navigationBarColor(R.color.color_background_major)
        immersionBar.statusBarDarkFont(true)
        immersionBar.navigationBarDarkIcon(true)
        immersionBar.init()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showImagePreview(sex: String?, url: String) {
        // String?.equals is null safe, so a null or non-"M" sex picks the female placeholder.
        val defaultResId = if (sex.equals("M")) R.mipmap.icn_default_avatar_male
        else R.mipmap.icn_default_avatar_female
        // The viewer gets a single-element array, so it shows exactly one page. Each page loads
        // through loadPicture with the sex-based fallback.
        StfalconImageViewer.Builder(getContext(), arrayOf(url)) { view, url ->
            loadPicture(defaultResId, view, url) // 加载图片
        }
            .withBackgroundColor(Color.parseColor("#B0000000"))
            .show()
    }

    /**
     * Glide shows the default avatar when loading fails. RESOURCE disk caching keeps the decoded
     * and transformed image rather than the source data.
     */
    private fun loadPicture(defaultResId: Int, view: ImageView, url: String) {
        // 加载图片
        Glide.with(view).load(url).error(defaultResId)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(view)
    }

    // 选择拍照或相册来更换头像
    private fun requestPermissionsAndPick() {
        // The first lambda handles the camera choice and the second the album choice. When a
        // permission check returns false, the action stops. onRequestPermissionsResult, keyed by
        // the same request code, then calls takePhoto or openImagePicker once access is granted.
        DialogHelper.showAvatarDialog(getBaseActivity(), {
            // 选择拍照, 请求权限
            if (!PermissionUtils.checkAndRequestPermissionsForFragment(
                    getBaseActivity(),
                    this,
                    cameraRequestCode,
                    "直接通过拍照来上传图片需要取得摄像头权限才能进行",
                    *cameraPermissions
                )
            ) {
                return@showAvatarDialog
            }
            takePhoto()
        }, {
            // 选择相册, 请求权限
            if (!PermissionUtils.checkAndRequestPermissionsForFragment(
                    getBaseActivity(),
                    this,
                    albumRequestCode,
                    "从相册中选择图片来上传需要取得存储权限才能进行",
                    *storagePermissions
                )
            ) {
                return@showAvatarDialog
            }
            openImagePicker()
        })
    }

    /**
     * 裁剪图片方法实现
     */
    private fun cropImage(uri: Uri) {
        // 调用系统中自带的图片剪裁
        val i = Intent("com.android.camera.action.CROP")
        // The system crop action reads from and writes back to the same URI, with a 1:1 aspect
        // ratio and scaling enabled.
        i.setDataAndType(uri, "image/*")
        i.putExtra("crop", "true")
        // X方向上的比例
        i.putExtra("aspectX", 1)
        // Y方向上的比例
        i.putExtra("aspectY", 1)
        i.putExtra("scale", true)

        // 是否将数据保留在Bitmap中返回
        i.putExtra("return-data", false)
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // The crop app must be granted access to this URI, or it cannot read the source image or
        // write the result.
        FileUtils.grantFilePermission(getBaseActivity(), i, uri)
        // This result reaches onActivityResult as neither the album nor the camera code, so it is
        // handled by the crop branch there.
        startActivityForResult(i, cropRequestCode)
    }

    /**
     * This is a two-step lookup: the server picks a customer service account id, then
     * fetchUserInfoBatch loads that user's profile before the chat opens with linkCustomer set.
     */
    private fun openCustomerService() {
        DialogHelper.showLoadingDialog(getBaseActivity(), "加载中...", true)
        ApiClient.getApiService(getBaseActivity())?.randomSelectServer(JsonObject().apply {
            // The token is read from the "http_token" preference and defaults to the empty string
            // if it was never stored.
            addProperty("token", PreferencesStore.getString2("http_token", ""))
        })?.subscribeObserverWithActivity(
            getBaseActivity(), object : NetworkObserver(getBaseActivity()) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(jsonObject: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    DialogHelper.showLoadingDialog(getBaseActivity(), "加载中...", true)
                    val customerServiceId = jsonObject.get("customerServiceId").asString
                    UserManager.fetchUserInfoBatch(
                        listOf(customerServiceId), 0,
                        onSuccess = { list, _ ->
                            if (list.isEmpty()) {
                                ToastUtils.showShortToast("查询不到在线客服，请稍后再试")
                                return@fetchUserInfoBatch
                            }
                            TextChatActivity.startChatFromContext(
                                activity = getBaseActivity(),
                                userInfo = list[0],
                                linkCustomer = true,
                            )
                        },
                        cannotFetchAllData = {
                            DialogHelper.dismissLoadingDialog()
                        }
                    )
                }
            })
    }

    /**
     * 打开系统相机拍摄
     */
    private fun takePhoto() {
        // CallService是否正在服务中
        val callService = CallService
        // While CallService reports a visible video call, the camera is not launched. Audio calls
        // do not block taking a photo.
        if (callService.activityVisible && callService.callType == CallActivity.CallType.VIDEO) {
            ToastUtils.showShortToast("视频通话中无法拍照，请您稍后再试")
            return
        }

        // Each shot gets a new file, such as camera_result_<current millis>.jpg. It is assigned
        // before launching the camera so that onActivityResult can find the photo when the result
        // arrives.
        uploadFile = FileUtils.getExternalDcimFile("camera_result_${System.currentTimeMillis()}.jpg")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // From Android N on, the camera app receives read access to the file URI through this
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(uploadFile))
        startActivityForResult(intent, cameraRequestCode)
    }

    /**
     * getApiService or getUserInfo can return null. The handled flag records whether a request was
     * actually started, so the spinner can still be stopped when none was.
     */
    private fun loadUserInfo() {
        var handled = false
        ApiClient.getApiService(getBaseActivity())?.getUserInfo()?.apply {
            handled = true
            subscribeObserverWithActivity(
                getBaseActivity(), object : NetworkObserver(getBaseActivity()) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        ToastUtils.showShortToast(errorMsg)
                        DialogHelper.dismissLoadingDialog()
                        // view may already be null once the request finishes after onDestroyView,
                        // so it is reached through safe calls instead of requireView().
                        this@MineFragment.view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    }

                    override fun onJsonObject(jsonObject: JsonObject) {
                        // The cache is updated first, so that refreshUserInfo, which reads only
                        // UserManager, draws the new values.
                        UserManager.updateUserInfoFromJson(jsonObject)
                        DialogHelper.dismissLoadingDialog()
                        this@MineFragment.view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing = false
                        // Redrawing is posted to the UI thread because refreshUserInfo touches
                        // views. If the activity is gone, the redraw is skipped.
                        getBaseActivity()?.runOnUiThread {
                            refreshUserInfo()
                        }
                    }
                })
        }
        if (!handled) {
            view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing = false
        }
    }

    /**
     * 打开图片选择弹窗
     */
    private fun openImagePicker() {
        LogUtils.error("doTakePhoto")
        // Opens the picker limited to one image of type IMAGE. Its result returns to this fragment
        // under albumRequestCode.
        ImagePickerActivity.startFromFragment(
            getBaseActivity(),
            this,
            1,
            ImagePickerActivity.Type.IMAGE,
            albumRequestCode,
        )
    }

    /**
     * Fills the five counters from one response, mapping iLikeCount, loveMeCount, visitorCount,
     * iRegardCount and regardMeCount to their tabs in that order. There is no failure override, so
     * a failed request leaves the old numbers.
     */
    private fun loadStatistics() {
        ApiClient.getApiService(getBaseActivity())?.queryBeckoningCount()
            ?.subscribeObserverWithActivity(
                getBaseActivity(), object : NetworkObserver(getBaseActivity()) {
                    override fun onJsonObject(jsonObject: JsonObject) {
                        jsonObject.apply {
                            requireView().findViewById<MineTabLinearLayout>(R.id.touchedTab).apply {
                                setContentText(get("iLikeCount").asString)
                            }
                            requireView().findViewById<MineTabLinearLayout>(R.id.belovedTab).apply {
                                setContentText(get("loveMeCount").asString)
                            }
                            requireView().findViewById<MineTabLinearLayout>(R.id.visitorTab).apply {
                                setContentText(get("visitorCount").asString)
                            }
                            requireView().findViewById<MineTabLinearLayout>(R.id.myRegardTab).apply {
                                setContentText(get("iRegardCount").asString)
                            }
                            requireView().findViewById<MineTabLinearLayout>(R.id.regardMeTab).apply {
                                setContentText(get("regardMeCount").asString)
                            }
                        }
                    }
                })
    }

    /**
     * The request carries the "mine" placement, the user's sex, the app version and the channel,
     * so the server can choose which banners to return.
     */
    private fun loadBanners() {
        var handled = false
        ApiClient.getApiService(getBaseActivity())?.getBanner(JsonObject().apply {
            addProperty("type", "mine")
            // Without a cached user, the male banner set is requested.
            addProperty("sex", UserManager.getUserInfoOrLoad()?.sex ?: "M")
            addProperty("version", DestinyApplication.getVersionName())
            addProperty("channel", DestinyApplication.getChannelName())
        })?.apply {
            handled = true
            subscribeObserverWithActivity(
                getBaseActivity(), object : NetworkObserver(getBaseActivity()) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        // A failure schedules the whole request again after a countdown of 1,
                        // repeating until a response succeeds.
                        RxTimers.startCountdown(1, onFinish = { loadBanners() })
                    }

                    override fun onJsonArray(jsonArray: JsonArray) {
                        jsonArray.let {
                            // An empty array leaves the carousel and indicator as they were and
                            // stops here.
                            if (it.size() == 0) {
                                return
                            }

                            // 只有一个banner不展示指示器
                            if (it.size() == 1) {
                                // With exactly one banner the indicator is hidden, and below,
                                // looping is turned off and the indicator is set up without
                                // looping.
                                requireView().findViewById<BannerIndicator>(R.id.bannerIndicator).apply {
                                    visibility = View.GONE
                                }
                            }

                            requireView().findViewById<BannerView>(R.id.bannerView).apply {
                                val list = mutableListOf<Pair<String, String>>()
                                it.forEach { el ->
                                    el.asJsonObject.apply {
                                        // Each element must have iconPath (the image) and url (the
                                        // link), read as the pair's first and second values.
                                        list.add(Pair(get("iconPath").asString, get("url").asString))
                                    }
                                }
                                setUrls(list)
                                // The carousel starts from the first item. For example, three
                                // banners loop, while one banner shows as a still image.
                                setInitialItem(0)
                                setLoop(it.size() > 1)
                            }

                            // 初始化指示器
                            requireView().findViewById<BannerIndicator>(R.id.bannerIndicator).apply {
                                setupWithViewPager(
                                    requireView().findViewById<BannerView>(R.id.bannerView).getViewPager(),
                                    it.size() > 1
                                )
                            }

                            // 开始自动滑动
                            requireView().findViewById<BannerView>(R.id.bannerView).apply {
                                startAutoScroll()
                            }
                        }
                    }
                }
            )
        }

        // When no request could be created, the same retry countdown starts, so banners keep being
        // requested until a service becomes available.
        if (!handled) {
            RxTimers.startCountdown(1, onFinish = { loadBanners() })
        }
    }

    /**
     * Reads only the cached user, so loadUserInfo must update UserManager first to show fresh
     * data. With no cached user, only the balance and counter parts below run.
     */
    private fun refreshUserInfo() {
        UserManager.getUserInfoOrLoad()?.apply info@{
            requireView().findViewById<TextView?>(R.id.userNameText)?.text = this.userName
            requireView().findViewById<TextView?>(R.id.userIdText)?.text = this.id
            requireView().findViewById<TextView>(R.id.gradeText).text = this.currGrade.toString()

            // Sex "M" picks the male icon, hides the greeting entry and uses the male placeholder.
            // Any other value, null included, takes the female branch and shows the greeting
            // entry.
            val defaultResId = if (this.sex == "M") {
                requireView().findViewById<ImageView>(R.id.sexIcon).apply {
                    setImageResource(R.mipmap.icn_male)
                }
                requireView().findViewById<TextView>(R.id.greetingText).apply {
                    visibility = View.GONE
                }
                R.mipmap.icn_default_avatar_male
            } else {
                requireView().findViewById<ImageView>(R.id.sexIcon).apply {
                    setImageResource(R.mipmap.icn_female)
                }
                requireView().findViewById<TextView>(R.id.greetingText).apply {
                    visibility = View.VISIBLE
                }
                R.mipmap.icn_default_avatar_female
            }

            // 今日金币
            ApiClient.getApiService(getBaseActivity())?.getGoldInfo(JsonObject().apply {
                // Today's gold is requested for this user's id. The reply writes the value with a
                // trailing space into todayGoldText.
                addProperty("userId", this@info.id)
            })?.apply {
                subscribeObserverWithActivity(
                    getBaseActivity(), object : NetworkObserver(getBaseActivity()) {
                        override fun onJsonObject(jsonObject: JsonObject) {
                            val todayGold = jsonObject.get("todayGold").asString
                            requireView().findViewById<TextView>(R.id.todayGoldText).apply {
                                text = "$todayGold "
                            }
                        }
                    })
            }

            // 先显示默认头像，再按控件尺寸加载头像
            val circleImageView = requireView().findViewById<CircleImageView>(R.id.avatarImage)
            // The default avatar is drawn before Glide starts, so an old image never stays on
            // screen while the new one loads. Glide is sized to the view's current width and
            // height.
            circleImageView.setImageResource(defaultResId)
            Glide.with(getBaseActivity())
                .load(this.avatarUrl)
                .override(circleImageView.width, circleImageView.height)
                .error(defaultResId)
                .placeholder(defaultResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(circleImageView)
            // 0 shows "审核中" with the review hint, and 1 hides both labels. 2 shows an error icon
            // only when avatarUrl is empty. Any other value leaves both labels as they were.
            when (isAvatarOk) {
                0 -> {
                    requireView().findViewById<TextView>(R.id.avatarStatusText).apply {
                        visibility = View.VISIBLE
                        // Clears any error icon left over from an earlier state-2 draw, since the
                        // same TextView is reused for both looks.
                        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                        text = "审核中"
                    }
                    requireView().findViewById<TextView>(R.id.avatarReviewText).apply {
                        visibility = View.VISIBLE
                    }
                }
                1 -> {
                    requireView().findViewById<TextView>(R.id.avatarStatusText).apply {
                        visibility = View.GONE
                    }
                    requireView().findViewById<TextView>(R.id.avatarReviewText).apply {
                        visibility = View.GONE
                    }
                }
                2 -> {
                    if (this.avatarUrl.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.avatarStatusText).apply {
                            visibility = View.VISIBLE
                            val drawable = ResourcesCompat.getDrawable(
                                this@MineFragment.resources,
                                R.mipmap.icn_error,
                                null
                            )
                            // For state 2 without an avatar, the error icon sits above the empty
                            // text, with the review hint hidden.
                            setCompoundDrawablesRelativeWithIntrinsicBounds(
                                null,
                                drawable,
                                null,
                                null
                            )
                            text = ""
                        }
                        requireView().findViewById<TextView>(R.id.avatarReviewText).apply {
                            visibility = View.GONE
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.avatarStatusText).apply {
                            visibility = View.GONE
                        }
                        requireView().findViewById<TextView>(R.id.avatarReviewText).apply {
                            visibility = View.GONE
                        }
                    }
                }
            }

        }


        // 余额
        val coinText = UserManager.getDiamondBalanceText()
        // The cached balance text is shown first and clamped at zero. For example, "-5" shows "0"
        // and "120" shows "120". A value that is not an integer makes toInt() throw.
        requireView().findViewById<TextView>(R.id.diamondBalanceText).text =
            if (coinText.toInt() < 0) "0" else coinText

        // The cached balance is then refreshed from the network, with the same zero clamp applied
        // to alreadyDiamondBal. After this request is started, loadStatistics refreshes the
        // counters, so every redraw sends the gold, balance and statistics requests again.
        ApiClient.getApiService(getBaseActivity())?.getUserAccountBalance()
            ?.subscribeObserverWithActivity(
                getBaseActivity(), object : NetworkObserver(getBaseActivity()) {
                    override fun onJsonObject(jsonObject: JsonObject) {
                        // The parsed balance is stored in UserManager before it is displayed, so
                        // the next redraw's cached text matches what the server returned.
                        val balance = Gson().fromJson(jsonObject, UserDiamondBalance::class.java)
                        UserManager.setDiamondBalanceObject(balance)
                        balance.alreadyDiamondBal.also {
                            requireView().findViewById<TextView>(R.id.diamondBalanceText).text = if (it < 0) "0" else it.toString()
                        }
                    }
                })

        // 加载统计
        loadStatistics()
    }
}
