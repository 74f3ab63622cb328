/*
 * A two-step screen for reporting another user. Step one picks a category from a fixed list; step
 * two collects a cause, a contact and optional photos, then posts them. isFirstStep decides which
 * panel is visible and is read by both the back and next handlers, so the system back key walks
 * back a step before closing. Each photo passes through a permission check, then the camera or an
 * image picker, then onActivityResult, where it is compressed, uploaded and its server id kept in
 * pictureIds. The reported user's id arrives in the launching intent under EXTRA_ID.
 */
package com.stone.destiny.activity.communicate

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.PictureListAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserPictureInfo
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.UserManager

import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity

import app.support.RxTimers

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import app.adapter.ReportTypeAdapter

import stone.custom.view.ImagePickerActivity

import tang.hlcc.chuchu.R

import app.toast.ToastUtils

import java.io.File

/**
 * 举报
 */
class ReportActivity : BaseActivity() {

    /**
     * Each of these two codes serves as both a permission request code and an activity result
     * code, so onRequestPermissionsResult and onActivityResult tell the camera and album flows
     * apart by the same values.
     */
    private val cameraRequestCode = 1
    private val albumRequestCode = 2

    /**
     * Updated on every edit of the cause field and true only for six or more characters: 5
     * characters give false and 6 give true. onNextStepClick refuses to submit while it is false.
     */
    private var isCauseValid = false

    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    /**
     * On API 33 and later only READ_MEDIA_IMAGES is requested; older versions ask for both read
     * and write external storage. The array is spread into checkAndRequestPermissions.
     */
    private val storagePermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES
        )
    } else {
        arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Fixed target file the camera app writes into through EXTRA_OUTPUT, so each new capture
     * overwrites the previous one. It is resolved when the activity object is constructed.
     */
    private val photoUri = FileUtils.getFileUri(FileUtils.getExternalDcimFile("prepare_upload_picture" + ".png"))

    // 记录上传成功的照片列表
    private val pictureIds = ArrayList<Int>()

    /**
     * Assigned in initListener; initData sets its listeners, so initListener must run first or the
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var mAlbumAdapter: PictureListAdapter

    private lateinit var mReportTypeAdapter: ReportTypeAdapter

    /**
     * True while the category panel is shown, false on the details panel.
     */
    private var isFirstStep = true

    override fun initListener() {
        mReportTypeAdapter = ReportTypeAdapter(this)
        findViewById<RecyclerView>(R.id.mRvReportType).apply {
            adapter = mReportTypeAdapter
        }
        // submitReport maps these exact strings to report codes, so a label changed here without
        // matching its when branch is sent as R_007.
        mReportTypeAdapter.replaceItems(arrayListOf(
                "诱导礼物消费",
                "涉黄、涉暴",
                "存在骚扰行为",
                "冒充他人",
                "存在欺诈行为",
                "广告、引流",
                "诱导注册、下载其他软件、网站",
                "其他"
        ))
        mAlbumAdapter = PictureListAdapter(this).apply {
            addPosition = PictureListAdapter.AddPosition.FOOTER
            marginType = PictureListAdapter.MarginType.LINEAR
        }
        findViewById<RecyclerView>(R.id.mRvPhotos).apply {
            adapter = mAlbumAdapter
        }
    }

    override fun initView() {
        ImmersionBar.with(this, false).apply {
            statusBarDarkFont(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            fitsSystemWindows(true)
            keyboardEnable(true)
        }.init()

        // Prefills the contact field with the user's phone, or leaves it empty when no user info
        // or phone is available.
        findViewById<EditText>(R.id.et_phone).apply {
            setText(UserManager.getUserInfoOrLoad()?.phone ?: "")
        }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.mIvBack).setOnClickListener {
            onBackStepClick(it)
        }

        findViewById<EditText>(R.id.et_cause).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s?.length ?: 0
                isCauseValid = length > 5
                // The counter only displays the length against 400; nothing in this watcher limits
                // the input.
                findViewById<TextView>(R.id.mTvCount).text = "${length}/400"
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // 查看照片
        mAlbumAdapter.onPictureClickListener = { _, _ ->

        }
        // 添加照片
        mAlbumAdapter.onAddClickListener = {
            DialogHelper.showCardListDialogWithDefaults(this, arrayListOf<String>("拍照","从手机相册中选择")) { choose ->
                when(choose) {
                    "拍照" -> {
                        // When this returns false the permission is being requested, and the flow
                        // resumes in onRequestPermissionsResult, which calls capturePhoto on a
                        // grant.
                        if (PermissionUtils.checkAndRequestPermissions(this, cameraRequestCode, "直接通过拍照来上传图片需要取得摄像头权限才能进行", *cameraPermissions)) {
                            capturePhoto()
                        }
                    }
                    "从手机相册中选择" -> {
                        if (PermissionUtils.checkAndRequestPermissions(this, albumRequestCode, "从相册中选择图片来上传需要取得存储权限才能进行", *storagePermissions)) {
                            pickAlbumImage()
                        }
                    }
                    else -> {
                    }
                }
            }
        }

        // 删除照片
        mAlbumAdapter.onDeleteClickListener = { entity ->
            DialogHelper.showChooseDialog(this, "确定删除当前所选照片？", "删除", {
                // Runs only when the user confirms the delete button; cancelling leaves the photo
                // untouched.
                deletePicture(entity)
            }, "取消")
        }

        findViewById<Button>(R.id.mBtnNext).setOnClickListener {
            onNextStepClick(it)
        }
    }

    /**
     * From step two this restores the step-one panel and the button label instead of finishing,
     * mirroring onNextStepClick.
     */
    private fun onBackStepClick(v: View) {
        if (isFirstStep) {
            finish()
        } else {
            isFirstStep = true
            findViewById<LinearLayout>(R.id.mLlFirstStep).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.mNsvSecondStep).visibility = View.GONE
            findViewById<Button>(R.id.mBtnNext).text = "下一步"
        }
    }

    /**
     * The first click switches panels and copies the chosen category into mTvType, where
     * submitReport later reads it. The second click validates in a fixed order: empty cause, then
     * length, then empty contact. For example, a cause of "abc" passes the empty check but fails
     * isCauseValid and shows the length toast.
     */
    private fun onNextStepClick(v: View) {
        if (isFirstStep) {
            isFirstStep = false
            findViewById<LinearLayout>(R.id.mLlFirstStep).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.mNsvSecondStep).visibility = View.VISIBLE
            LogUtils.error("mReportTypeAdapter.getChosen() = ${mReportTypeAdapter.getChosenItem()}")
            findViewById<TextView>(R.id.mTvType).text = mReportTypeAdapter.getChosenItem()
            findViewById<Button>(R.id.mBtnNext).text = "提交"
        } else {
            val cause = findViewById<EditText>(R.id.et_cause).text
            if (cause.isEmpty()) {
                ToastUtils.showShortToast("请填写原因")
                return
            }
            if (!isCauseValid) {
                ToastUtils.showShortToast("请填写原因（5个字以上）")
                return
            }
            val contact = findViewById<EditText>(R.id.et_phone).text
            if (contact.isEmpty()) {
                ToastUtils.showShortToast("请输入联系方式")
                return
            }
            submitReport()
        }
    }

    /**
     * 提交举报
     */
    private fun submitReport() {
        DialogHelper.showLoadingDialog(this, "加载中...")
        // The loading dialog is shown before the service lookup; the dialog is dismissed in either
        // network callback.
        val apiService = ApiClient.getApiService(this) ?: return
        val params = JsonObject().apply {
            addProperty("beUserId", intent.getStringExtra(EXTRA_ID))
            addProperty("contactInformation", findViewById<EditText>(R.id.et_phone).text.toString())
            addProperty("reportText", findViewById<EditText>(R.id.et_cause).text.toString())
            val reportType = findViewById<TextView>(R.id.mTvType).text.toString()
            // Maps the displayed label to a report code. The codes do not follow list order:
            // "冒充他人" gives R_004 and "诱导礼物消费" gives R_008, while "其他" or any unmatched text falls
            // to R_007.
            addProperty("reportType", when (reportType) {
                "涉黄、涉暴" -> "R_001"
                "存在骚扰行为" -> "R_002"
                "存在欺诈行为" -> "R_003"
                "冒充他人" -> "R_004"
                "广告、引流" -> "R_005"
                "诱导注册、下载其他软件、网站" -> "R_006"
                "诱导礼物消费" -> "R_008"
                else -> "R_007"
            })
            // Sends every uploaded photo id that has not been deleted, as a JSON array of
            // integers; the array is empty when no photo was added.
            val array = JsonArray()
            pictureIds.forEach {
                array.add(it)
            }
            add("supplementImage", array)
        }
        apiService.reportUser(params)?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, e: Throwable) {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            // On success the server's "msg" string is shown and the screen closes; on failure the
            // screen stays so the user can retry.
            override fun onJsonObject(jsonObject: JsonObject) {
                DialogHelper.dismissLoadingDialog()
                val msg = jsonObject.get("msg").asString
                ToastUtils.showShortToast(msg)
                finish()
            }
        })
    }

    /**
     * 直接拍照，照片保存至 [photoUri]
     */
    private fun capturePhoto() {
        // Capturing is refused only when the call screen is visible and its call type is VIDEO;
        // any other state proceeds.
        if (CallService.activityVisible) {
            if (CallService.callType == CallActivity.CallType.VIDEO) {
                ToastUtils.showShortToast("视频通话中无法拍照，请您稍后再试")
                return
            }
        }
        val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Because the camera writes to photoUri, the camera branch of onActivityResult reads
            // no data from the returned intent.
            putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        }
        startActivityForResult(photoIntent, cameraRequestCode)
    }

    /**
     * 选择相册的图片
     */
    private fun pickAlbumImage() {
        ImagePickerActivity.start(this, 1, ImagePickerActivity.Type.IMAGE, albumRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results of either request are ignored without a message.
        if (resultCode != RESULT_OK) {
            return
        }
        try {
            val uri: Uri
            if (requestCode == cameraRequestCode) {
                uri = photoUri
            } else if (requestCode == albumRequestCode) {
                // The picker returns the image uri as a string under "file". A missing extra makes
                // the cast throw, which the catch below turns into a toast.
                val content = data?.getSerializableExtra("file") as String
                val file = FileUtils.getFileFromUri(Uri.parse(content)) ?: return
                // Copied under a name that includes the current time in milliseconds, so each
                // album pick gets its own file, unlike camera captures, which share photoUri.
                val cacheCameraFile = FileUtils.getExternalDcimFile("album_result_${System.currentTimeMillis()}.jpg")
                FileUtils.copyFile(file, cacheCameraFile)
                uri = FileUtils.getFileUri(cacheCameraFile)
            } else {
                return
            }
            DialogHelper.showLoadingDialog(this, "处理中...")
            // 压缩图片（不超过 2MB）后上传
            RxTimers.subscribeWithError({
                // Compresses to at most 2 * 1024 * 1024 = 2,097,152 bytes; a null result is
                // reported as an error so the user sees the processing toast.
                val compressFile = FileUtils.compressImageFile(uri, 2L * 1024 * 1024)
                if (compressFile == null) {
                    it.onError(Throwable())
                    return@subscribeWithError
                }
                it.onNext(compressFile)
            }, { uploadFile: File ->
                DialogHelper.showLoadingDialog(this, "上传中...")
                val apiService = ApiClient.getApiService(this) ?: return@subscribeWithError
                // Wraps the file as one multipart form part named "file" and passes the built
                // parts list to uploadFile.
                val requestFile = uploadFile.asRequestBody("multipart/form-data".toMediaType())
                val requestBody = MultipartBody.Builder()
                        .addFormDataPart("file", "picture.jpg", requestFile)
                        .setType(MultipartBody.FORM)
                        .build()
                        .parts
                // The "S_IMAGE" type is also stored in the entity's fileType, which deletePicture
                // sends back when removing the file.
                apiService.uploadFile(requestBody, "S_IMAGE")?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, e: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                    }

                    override fun onJsonObject(jsonObject: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast("照片上传成功")
                        // The server-assigned id ties together pictureIds, the adapter item and
                        // the later delete request.
                        val id = jsonObject.get("id").asInt
                        val entity = UserPictureInfo(id, UserManager.getUserInfoOrLoad()?.id ?: "",
                                jsonObject.get("name").asString, "S_IMAGE", 0, 0, 1, 0)
                        // pictureIds and the adapter are updated together here and again in
                        // deletePicture, which keeps the submitted ids equal to the photos shown.
                        pictureIds.add(entity.id)
                        mAlbumAdapter.addItem(entity)
                        UserManager.addQiyPicture(entity)
                    }
                })
            }, {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast("处理图片异常，请稍后再试")
            })
        } catch (e: Exception) {
            // Catches failures raised while resolving the image, such as a missing extra or a
            // failed copy, before any upload starts.
            ToastUtils.showShortToast("获取图片异常，请稍后再试")
            LogUtils.error("获取图片异常 error = ${e.stackTraceToString()}")
        }
    }

    /**
     * Routes the system back key through the back icon's handler, so back on step two returns to
     * step one.
     */
    override fun onBackPressed() {
        findViewById<ImageView>(R.id.mIvBack).callOnClick()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == cameraRequestCode || requestCode == albumRequestCode) {
            // Only the first entry of grantResults decides whether the pending action continues.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == cameraRequestCode) {
                    capturePhoto()
                } else if (requestCode == albumRequestCode) {
                    pickAlbumImage()
                }
            } else {
                ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
                // 判断是否勾选禁止后不再询问
                var permanentDenied = false
                // After a denial, a false rationale result is treated as "don't ask again". A
                // single such permission is enough to offer the app settings dialog.
                for (permission in permissions) {
                    val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                    if (!showRationale) {
                        // 用户选择了禁止不再询问
                        permanentDenied = true
                        break
                    }
                }
                if (permanentDenied) {
                    val deniedMessage = if (requestCode == cameraRequestCode) {
                        "该操作需要开启摄像头，没有相机权限将无法开启摄像头"
                    } else {
                        "该操作需要开启存储权限，没有存储权限将无法从相册中选择图片"
                    }
                    DialogHelper.showChooseDialog(this, deniedMessage, "去授权", {
                        PermissionUtils.openAppSettings(this)
                    }, "取消")
                }
            }
        }
    }

    /**
     * 删除照片
     */
    private fun deletePicture(picture: UserPictureInfo) {
        DialogHelper.showLoadingDialog(this, "删除中...")
        // Same pattern as submitReport: the loading dialog is shown before the service lookup.
        val apiService = ApiClient.getApiService(this) ?: return
        val params = JsonObject().apply {
            addProperty("fileId", picture.id.toString())
            addProperty("fileType", picture.fileType)
        }
        apiService.deleteFile(params)?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, e: Throwable) {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onJsonObject(jsonObject: JsonObject) {
                DialogHelper.dismissLoadingDialog()
                // Local state changes only after the server confirms, so a failed delete leaves
                // the photo both listed and included in the report.
                pictureIds.remove(picture.id)
                mAlbumAdapter.removeItem(picture)
                UserManager.removeQiyPicture(picture)
            }
        })
    }

    companion object {
        /**
         * Key shared by start, which writes the reported user's id, and submitReport, which reads
         * it as beUserId.
         */
        private const val EXTRA_ID = "id"
        /**
         * ID 为被举报的用户 ID
         */
        fun start(activity: Context, id: String) {
            val intent = Intent(activity, ReportActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            activity.startActivity(intent)
            // The transition is applied only when the context is an Activity, since
            // overridePendingTransition is an Activity method; other contexts open the screen with
            // the default animation.
            if (activity is Activity) {
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
            }
        }
    }

    override fun getContentLayoutId(): Int = R.layout.activity_report
}
