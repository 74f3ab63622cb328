/*
 * Runs the registration screen: the user picks a sex, fills extra fields when female, and the form
 * data is posted to the registration endpoint, opening the main screen on success. initView sets
 * layout visibility by channel, initListener prefills data, and initData attaches the click
 * handlers. updateSubmitState recomputes the submit button after each sex, nickname or age change.
 * For the avatar, a chooser leads to camera or album (asking permission first), the image is
 * written to mUploadFile, system-cropped, compressed and uploaded. Request codes 1 to 3 route each
 * launched screen or permission request back to its branch.
 */
package com.stone.destiny.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.DestinyApplication
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.AnalyticsEvent
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.TextFormatter
import com.stone.destiny.utils.UserManager
import com.stone.destiny.view.CircleImageView
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.support.AnalyticsUtil
import app.support.CredibleIdReporter
import app.support.RxTimers
import app.toast.ToastUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import stone.custom.view.ImagePickerActivity
import tang.hlcc.chuchu.R
import java.io.File

class RegisterActivity : BaseActivity() {
    /**
     * Shared by the camera launch and the camera permission request, so both onActivityResult and
     * onRequestPermissionsResult use this value to tell the camera flow apart.
     */
    private val cameraRequestCode = 1
    private val albumRequestCode = 2
    /**
     * Any RESULT_OK code that is neither album nor camera, in practice this crop code, falls into
     * the compress-and-upload branch of onActivityResult.
     */
    private val cropRequestCode = 3
    /**
     * Filled once in initListener with 83 labels, "18岁" through "100岁", and shown by the age
     * picker dialog.
     */
    private val ageOptions = ArrayList<String>()
    /**
     * Working image file, set by openCamera or the album branch; the crop writes back into it and
     * the upload branch reads it, so it must be assigned before any crop result arrives.
     */
    private lateinit var mUploadFile: File
    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    /**
     * On API 33 and above only the media-images permission is requested; older versions ask for
     * both read and write external storage.
     */
    private val storagePermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    /**
     * Starts true, so the form opens in the male state, where submit needs no nickname, age or
     * avatar.
     */
    private var isMale = true
    /**
     * Set true only after a successful upload in onActivityResult or when initListener finds an
     * existing avatar URL; the female submit path refuses to continue while it is false.
     */
    private var avatarUploaded = false

    override fun initData() {
        // This shortcut skips the form and submits an empty name, age "28", sex "M" and whatever
        // invite code is typed. It is only visible while the male option is selected.
        findViewById<TextView>(R.id.tvWomanWeiXinLogin).setOnClickListener {
            submitRegister(
                "",
                "28",
                "M",
                findViewById<EditText>(R.id.etInviteCode).text.toString()
            )
        }
        // Switching to male hides the avatar, nickname-review and age controls, which the male
        // path does not send, and then re-evaluates the submit button.
        findViewById<ImageView>(R.id.ivMale).setOnClickListener {
            isMale = true
            AnalyticsUtil.logEvent(AnalyticsEvent.CkSexMan)
            findViewById<TextView>(R.id.tvWomanWeiXinLogin).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivMale).setImageResource(R.mipmap.icn_register_male_checked)
            findViewById<CircleImageView>(R.id.ivFemale).setImageResource(R.mipmap.icn_register_female_unchecked)
            findViewById<TextView>(R.id.tvAvatarUpload).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.llNameAudit).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_age).visibility = View.INVISIBLE
            updateSubmitState()
        }
        // Switching to female reveals the extra fields and hides the quick-submit shortcut;
        // updateSubmitState will then disable submit until nickname and age are both filled.
        findViewById<CircleImageView>(R.id.ivFemale).setOnClickListener {
            isMale = false
            AnalyticsUtil.logEvent(AnalyticsEvent.CkSexWomen)
            findViewById<TextView>(R.id.tvWomanWeiXinLogin).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivMale).setImageResource(R.mipmap.icn_register_male_unchecked)
            findViewById<CircleImageView>(R.id.ivFemale).setImageResource(R.mipmap.icn_register_female_checked)
            findViewById<TextView>(R.id.tvAvatarUpload).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llNameAudit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_age).visibility = View.VISIBLE
            updateSubmitState()
        }
        findViewById<TextView>(R.id.tvAvatarUpload).setOnClickListener {
            val list2 = arrayListOf("拍照", "从手机相册中选择")
            // The callback receives the chosen label. The first option goes to the camera and the
            // second to the image picker, each only after its permissions are granted. Otherwise
            // onRequestPermissionsResult resumes the same action.
            DialogHelper.showCardListDialogWithDefaults(this, list2) {
                if (it == "拍照") {
                    val permissionsGranted = PermissionUtils.checkAndRequestPermissions(this, cameraRequestCode, "直接通过拍照来上传图片需要取得摄像头权限才能进行", *cameraPermissions)
                    if (permissionsGranted) {
                        openCamera()
                    }
                } else if (it == "从手机相册中选择") {
                    val permissionsGranted = PermissionUtils.checkAndRequestPermissions(this, albumRequestCode, "从相册中选择图片来上传需要取得存储权限才能进行", *storagePermissions)
                    if (permissionsGranted) {
                        // Asks the picker for a single image; its result comes back under
                        // albumRequestCode with the path in the "file" extra.
                        ImagePickerActivity.start(this, 1, ImagePickerActivity.Type.IMAGE, albumRequestCode)
                    }
                }
            }
        }
        // Each keystroke, including text set by generateNickname, re-runs updateSubmitState so the
        // button tracks whether a nickname is present.
        findViewById<EditText>(R.id.et_nickname).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        findViewById<TextView>(R.id.tvRandomName).setOnClickListener {
            generateNickname()
        }
        findViewById<TextView>(R.id.tv_age).setOnClickListener {
            DialogHelper.showCardListDialogWithDefaults(this, ageOptions) {
                findViewById<TextView>(R.id.tv_age).text = it
                updateSubmitState()
            }
        }
        // Tapping this link swaps it for the invite-code field, for channels where initView hid
        // the field by default.
        findViewById<TextView>(R.id.tvBackNotInputInviteCode).setOnClickListener {
            findViewById<TextView>(R.id.tvBackNotInputInviteCode).visibility = View.GONE
            findViewById<EditText>(R.id.etInviteCode).visibility = View.VISIBLE
        }
        val tvSubmit = findViewById<Button>(R.id.tvSubmit)
        tvSubmit.setOnClickListener {
            val inviteCode = findViewById<EditText>(R.id.etInviteCode).text.toString()
            var userName = ""
            var sex = "M"
            var age = "28岁"
            // 女性注册需上传头像并填写昵称和年龄
            if (!isMale) {
                if (!avatarUploaded) {
                    ToastUtils.showShortToast("请上传头像")
                    return@setOnClickListener
                }
                userName = findViewById<EditText>(R.id.et_nickname).text.toString()
                if (userName.isEmpty()) {
                    ToastUtils.showShortToast("请输入昵称")
                    return@setOnClickListener
                }
                // The submit is blocked when TextFormatter.isValidNickname returns true for the
                // entered name.
                if (TextFormatter.isValidNickname(userName)) {
                    ToastUtils.showShortToast("软件不支持以纯英文、纯数字为用户昵称")
                    return@setOnClickListener
                }
                sex = "W"
                age = findViewById<TextView>(R.id.tv_age).text.toString()
                if(age.isEmpty()){
                    ToastUtils.showShortToast("请输入年龄")
                    return@setOnClickListener
                }
                // Drops the one-character unit suffix before parsing, for example "25岁" becomes
                // 25. A label without a numeric prefix would throw here.
                val ageInt = age.substring(0, age.length - 1).toInt()
                if (ageInt < 18 || ageInt > 100) {
                    ToastUtils.showShortToast("软件仅支持18岁及以上与100岁及以下用户注册使用")
                    return@setOnClickListener
                }
            }
            // Runs for both sexes, so every path reaches submitRegister with a bare number string
            // such as "28" or "25".
            age = age.substring(0, age.length - 1)
            submitRegister(userName, age, sex, inviteCode)
        }
        // The button starts non-clickable; updateSubmitState enables it once the current sex's
        // requirements are met.
        tvSubmit.isClickable = false
    }

    private fun openCamera() {
        // A timestamp in the name gives each capture its own file in the DCIM directory. The
        // camera writes to this file through EXTRA_OUTPUT, and it is later passed to startCrop.
        mUploadFile = FileUtils.getExternalDcimFile("camera_result_${System.currentTimeMillis()}.jpg")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7 and later the output is passed as a content URI from
            // FileUtils.getFileUri, and the camera app needs read access to that URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(mUploadFile))
        startActivityForResult(intent, cameraRequestCode)
    }


    private fun submitRegister(userName: String, age: String, sex: String, inviteCode: String) {
        // Reports the current user id through CredibleIdReporter before sending the registration
        // request.
        CredibleIdReporter.requestQueryId(UserManager.getUserId())
        AnalyticsUtil.logEvent(AnalyticsEvent.CkRegister)
        DialogHelper.showLoadingDialog(this, "提交中...")
        val body = JsonObject().apply {
            addProperty("userName", userName)
            addProperty("age", age)
            addProperty("sex", sex)
            addProperty("inviteCode", inviteCode)
        }

        // If getApiService or loginReginfo returns null, nothing is sent and the loading dialog
        // stays open.
        ApiClient.getApiService(this)?.loginReginfo(body)?.let {
            it.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    AnalyticsUtil.logEvent(AnalyticsEvent.RegisterSuccess)
                    // After registration succeeds, UserManager.loginSubsequent runs first; only in
                    // its callback is the login state saved, the main screen opened and this
                    // screen finished.
                    UserManager.loginSubsequent(this@RegisterActivity) {
                        UserManager.applyLoginState(true)
                        MainActivity.start(this@RegisterActivity)
                        this@RegisterActivity.finishSilently()
                    }
                }
            })
        }
    }


    private fun generateNickname() {
        AnalyticsUtil.logEvent(AnalyticsEvent.RanName)
        DialogHelper.showLoadingDialog(this, "生成中...")
        val body = JsonObject().apply {
            // The nickname is requested for the currently selected sex, so pressing the
            // random-name button after switching sex gives a name for the new choice.
            addProperty("sex", if(isMale) "M" else "W")
        }
        ApiClient.getApiService(this)?.randomNickname(body)?.let {
            it.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    // Reads the "nickName" field of the response as a string and fills the
                    // nickname box, which fires the TextWatcher and updates the submit button.
                    findViewById<EditText>(R.id.et_nickname).setText(data["nickName"].asString)
                }
            })
        }
    }


    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored. Any exception in the branches below is caught
        // at the end and reported with a generic toast and a logged stack trace.
        if (resultCode == RESULT_OK) {
            try {
                when (requestCode) {
                    albumRequestCode -> {
                        // The picker returns a URI string in the "file" extra. A missing extra
                        // makes the cast throw, which the catch block handles.
                        val uri = Uri.parse(data?.getSerializableExtra("file") as String)
                        val file = FileUtils.getFileFromUri(uri) ?: return
                        mUploadFile = FileUtils.getExternalDcimFile("album_result_${System.currentTimeMillis()}.jpg")
                        LogUtils.error("result | A = ${file.absoluteFile} | B = ${mUploadFile.absoluteFile}")
                        // The picked image is copied into a fresh DCIM file so the crop overwrites
                        // the copy and not the user's original.
                        FileUtils.copyFile(file, mUploadFile)
                        startCrop(FileUtils.getFileUri(mUploadFile))
                    }
                    else -> {
                        // In this branch mUploadFile already holds the camera capture or the
                        // cropped image, depending on which result arrived.
                        val file = FileUtils.getFileUri(mUploadFile)
                        // A camera capture still needs cropping, so it goes to startCrop and
                        // returns; only the crop result goes on to upload.
                        if(requestCode == cameraRequestCode) {
                            startCrop(file)
                            return
                        }
                        AnalyticsUtil.logEvent(AnalyticsEvent.SelectedAvatar)
                        DialogHelper.showLoadingDialog(this, "处理中...")
                        // Compression runs in observeAction. A null result becomes an error routed
                        // to subscribeError, and a compressed file goes to subscribeAction for
                        // upload. The size limit is 2 * 1024 * 1024 = 2,097,152 bytes.
                        RxTimers.subscribeWithError(
                            observeAction = { emitter ->
                                val bytes = 2 * 1024 * 1024L
                                val compressImage = FileUtils.compressImageFile(file, bytes)
                                if(compressImage == null) emitter.onError(Throwable()) else emitter.onNext(compressImage)
                            },
                            subscribeAction = {uploadFile ->
                                DialogHelper.showLoadingDialog(this, "上传中...")
                                ApiClient.getApiService(this)?.uploadFile(MultipartBody.Builder()
                                    .addFormDataPart("file", "avatar.jpg", uploadFile.asRequestBody("multipart/form-data".toMediaType()))
                                    .setType(MultipartBody.FORM)
                                    .build()
                                    .parts, "H"
                                )?.let {
                                    // The upload is sent as a single multipart "file" part named
                                    // avatar.jpg, together with the extra argument "H".
                                    it.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                                        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                                            DialogHelper.dismissLoadingDialog()
                                            ToastUtils.showShortToast(errorMsg)
                                        }

                                        override fun onJsonObject(data: JsonObject) {
                                            AnalyticsUtil.logEvent(AnalyticsEvent.UploadedAvatar)
                                            DialogHelper.dismissLoadingDialog()
                                            // Marks the avatar as done and shows the compressed
                                            // file decoded as the female avatar, so the female
                                            // submit check passes from now on.
                                            avatarUploaded = true
                                            val bitmap = BitmapFactory.decodeFile(uploadFile.path)
                                            findViewById<CircleImageView>(R.id.ivFemale).setImageBitmap(bitmap)
                                        }
                                    })
                                }
                            },
                            subscribeError = {
                                DialogHelper.dismissLoadingDialog()
                                ToastUtils.showShortToast("处理图片异常，请稍后再试")
                            })
                    }
                }
            } catch (e: java.lang.Exception) {
                ToastUtils.showShortToast("获取图片异常，请稍后再试")
                LogUtils.error("获取图片异常 error = ${e.stackTraceToString()}")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        AnalyticsUtil.onPageEnd("Register")
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_register
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Ignores permission results that do not belong to the camera or album flows.
        if(requestCode != cameraRequestCode && requestCode != albumRequestCode) return
        // Only the first grant result is checked. For the album, which may request two storage
        // permissions, the first one alone decides whether the picker opens.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(requestCode == cameraRequestCode) openCamera() else if (requestCode == albumRequestCode) {
                ImagePickerActivity.start(this, 1, ImagePickerActivity.Type.IMAGE, albumRequestCode)
            }
        } else {
            ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
            // Skips every permission for which the system would still show a rationale. The first
            // one that would not show one opens a single dialog linking to app settings, and the
            // method then returns, so at most one dialog appears.
            permissions.forEach {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                    return@forEach
                }
                DialogHelper.showChooseDialog(this, "该操作需要取得对应权限，否则无法继续操作", "去授权", { PermissionUtils.openAppSettings(this) }, "取消")
                return
            }
        }
    }
    override fun onResume() {
        super.onResume()
        LogUtils.error("enter register")
        AnalyticsUtil.onPageStart("Register")
    }

    override fun initListener() {
        // If the stored user info already has an avatar URL, it is shown in the female image and
        // counted as uploaded, so the female path does not require a new upload.
        val avatarUrl = UserManager.getUserInfoOrLoad()?.avatarUrl ?: ""
        if (avatarUrl.isNotEmpty()) {
            val imageView = findViewById<CircleImageView>(R.id.ivFemale)
            Glide.with(this)
                .load(avatarUrl)
                .override(imageView.width, imageView.height)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView)
            avatarUploaded = true
        }
        // Every space in typed or pasted invite-code input is removed as it is entered.
        findViewById<EditText>(R.id.etInviteCode).filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
            val filteredString = source.toString().replace(" ", "")
            filteredString
        })
        // Prefills the invite code from application data; the filter above runs on this text as
        // well.
        findViewById<EditText>(R.id.etInviteCode).setText(DestinyApplication.extraData)
        // The range is inclusive, giving 83 options, "18岁" to "100岁", all of which pass the 18 to
        // 100 check at submit.
        for (i in 18..100) {
            ageOptions.add("${i}岁")
        }
        // Requests a nickname as soon as the screen opens, for the default male selection.
        generateNickname()
    }

    override fun initView() {

        ImmersionBar.with(this, false)
            .apply {
                fitsSystemWindows(false)
                navigationBarColor(R.color.color_background_major)
                statusBarDarkFont(true)
                navigationBarDarkIcon(true)
            }
            .init()

        // The channel decides how the invite code is shown. The first group hides the reveal link
        // and keeps whatever the layout sets for the field. The second group shows the link and
        // hides the field until tapped. All other channels show the field directly.
        when (DestinyApplication.channelName) {
            getString(R.string.channel_douyin), getString(R.string.channel_baidu), getString(R.string.channel_kuaishou) -> {
                findViewById<TextView>(R.id.tvBackNotInputInviteCode).visibility = View.INVISIBLE
            }
            getString(R.string.channel_xiaomi),
                getString(R.string.channel_huawei),
                getString(R.string.channel_oppo),
                getString(R.string.channel_vivo),
                getString(R.string.channel_tencent) -> {
                findViewById<TextView>(R.id.tvBackNotInputInviteCode).visibility = View.VISIBLE
                findViewById<EditText>(R.id.etInviteCode).visibility = View.GONE
            }
            else -> {
                findViewById<TextView>(R.id.tvBackNotInputInviteCode).visibility = View.GONE
                findViewById<EditText>(R.id.etInviteCode).visibility = View.VISIBLE
            }
        }
    }

    // 男性可直接提交；女性需填写昵称和年龄后才可提交
    private fun updateSubmitState() {
        fun setNotClickable() {
            findViewById<Button>(R.id.tvSubmit).apply {
                isClickable = false
                setTextColor(ResourcesCompat.getColor(resources, R.color.text_minor, null))
                background = ResourcesCompat.getDrawable(resources, R.drawable.bg_btn_unavailable_ellipse, null)
            }
        }

        fun setClickable() {
            findViewById<Button>(R.id.tvSubmit).apply {
                isClickable = true
                setTextColor(ResourcesCompat.getColor(resources, R.color.color_FF07082F, null))
                background = ResourcesCompat.getDrawable(resources, R.drawable.common_btn_selector, null)
            }
        }

        // Male is always submittable. Female needs non-empty nickname and age text, while the
        // avatar and the content checks are enforced only when submit is tapped.
        when (isMale) {
            true -> {
                setClickable()
            }
            false -> {
                val nickNameInput = findViewById<EditText>(R.id.et_nickname).text
                val ageHintView = findViewById<TextView>(R.id.tv_age).text
                if (nickNameInput.isEmpty() || ageHintView.isEmpty()) {
                    setNotClickable()
                } else {
                    setClickable()
                }
            }
        }
    }

    private fun startCrop(uri: Uri) {
        // Uses the system crop action with a 1:1 aspect ratio, and returns data through
        // EXTRA_OUTPUT instead of an inline bitmap.
        val cropIntent = Intent("com.android.camera.action.CROP")
        cropIntent.setDataAndType(uri, "image/*")
        cropIntent.putExtra("crop", "true")
        cropIntent.putExtra("aspectX", 1)
        cropIntent.putExtra("aspectY", 1)
        cropIntent.putExtra("scale", true)
        cropIntent.putExtra("return-data", false)
        // The output URI is the same as the input, so the crop overwrites mUploadFile in place,
        // and that file is what the upload branch compresses.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
        // Grants URI permissions to the crop handler through FileUtils so the crop app can use the
        // file before the activity is started.
        FileUtils.grantFilePermission(this, cropIntent, uri)
        startActivityForResult(cropIntent, cropRequestCode)
    }

    companion object LAUNCHER {
        /**
         * Opens the registration screen from another BaseActivity with a slide-in-from-right
         * transition.
         */
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, RegisterActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }
}
