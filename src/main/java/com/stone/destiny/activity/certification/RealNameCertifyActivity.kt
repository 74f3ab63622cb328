/*
 * Collects photos of both sides of an identity card and uploads them for real-name verification.
 * Tapping a card image opens a source dialog, and the chosen source (camera scan or album) is
 * gated by a permission check. If that check fails, onRequestPermissionsResult resumes the same
 * launch, using the request code to know which side. Results come back in onActivityResult, which
 * stores the image in frontFile or backFile and shows it; album images are first copied and
 * compressed. Submitting requires both files, and uploadIdCard sends them as two multipart parts;
 * a success code records the recognised name and card number and closes the screen.
 */
package com.stone.destiny.activity.certification

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.api.subscribeWithoutActivity
import app.support.RxTimers
import app.toast.ToastUtils
import io.reactivex.disposables.Disposable
import tang.hlcc.chuchu.R
import stone.custom.view.ImagePickerActivity
import java.io.File

/**
 * 用户实名认证
 */
class RealNameCertifyActivity : BaseActivity() {

    /**
     * Assigned in initListener and disposed in onDestroy; onDestroy reads it unconditionally, so
     * initListener must have run first or the lateinit access throws.
     */
    private lateinit var mSystemNoticeSubscriber: Disposable

    /**
     * 身份证人像面
     */
    private var frontFile: File? = null
    /**
     * 身份证国徽面
     */
    private var backFile: File? = null
    /**
     * 申请摄像头和存储权限输入到的值
     */
    private val requestFrontScan = 1
    /**
     * Codes 1 and 2 are permission request codes only; onRequestPermissionsResult maps them back
     * to a front or back scan.
     */
    private val requestBackScan = 2

    /**
     * One activity request code covers scans of both sides; the side comes back in the result's
     * "is_front" extra instead.
     */
    private val requestOcrScan = 3

    /**
     * Codes 4 and 5 serve as both permission request codes and image-picker request codes, so
     * onActivityResult can tell the side from the code alone. All five codes must stay distinct
     * for the branches to work.
     */
    private val requestFrontAlbum = 4
    private val requestBackAlbum = 5

    private val cameraPermissions = arrayOf(android.Manifest.permission.CAMERA)
    /**
     * From API 33 only READ_MEDIA_IMAGES is requested; older versions request both read and write
     * external storage.
     */
    private val storagePermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES)
    } else {
        arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * 弹出图片来源选择对话框
     */
    private fun showImageSourceDialog(isFront: Boolean) {
        // The callback compares the selected label against the same literal strings passed in, so
        // any label change must be made in both places.
        DialogHelper.showCardListDialogWithDefaults(
            context = this,
            int1 = arrayListOf("摄像头扫描", "从手机相册中选择"),
            callback = { pickBehavior ->
                if (pickBehavior == "摄像头扫描") {
                    // On a false return the dialog callback stops here; the launch is repeated in
                    // onRequestPermissionsResult if the request with this code is granted.
                    if (!PermissionUtils.checkAndRequestPermissions(this, if(isFront) requestFrontScan else requestBackScan, "直接扫描身份证需要取得摄像头权限才能进行", *cameraPermissions)) {
                        return@showCardListDialogWithDefaults
                    }
                    launchOcrScanner(isFront)
                } else if (pickBehavior == "从手机相册中选择") {
                    if (!PermissionUtils.checkAndRequestPermissions(this, if (isFront) requestFrontAlbum else requestBackAlbum, "从相册中选择图片来上传需要取得存储权限才能进行", *storagePermissions)) {
                        return@showCardListDialogWithDefaults
                    }
                    launchImagePicker(isFront)
                }
            }
        )
    }

    /**
     * Builds one multipart part per side, then subscribes to the upload. A missing file dismisses
     * the loading dialog and returns before any request is made, even though onSubmitClick already
     * checks both files.
     */
    private fun uploadIdCard() {
        // Shared by both progress listeners; each holds half a percentage (0..50), so their sum is
        // the overall 0..100. Example: front at 60 of 100 bytes gives 60 / 2 = 30; back not
        // started gives 0; the dialog shows 30%.
        var fileUploadProgressFront = 0
        var fileUploadProgressBack = 0
        DialogHelper.showLoadingDialog(this, "认证中...")
        ApiClient.getApiService(this)?.let { apiService ->
            val filePartFront = frontFile?.let {
                ApiClient.createFilePart(
                    paramName = "filePros",
                    fileName = "idCardFront.jpg",
                    file = it,
                    mediaType = "image/jpeg",
                    progressListener = { bytesWritten, contentLength ->
                        fileUploadProgressFront = (bytesWritten * 100.0f / contentLength).toInt() / 2
                        runOnUiThread {
                            // Re-shows the loading dialog with the new percentage on each progress
                            // callback, posted to the UI thread through runOnUiThread.
                            DialogHelper.showLoadingDialog(this, "认证中...\n(上传进度${fileUploadProgressFront + fileUploadProgressBack}%)")
                        }
                    }
                )
            } ?: let {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast("请上传身份证的人像面")
                // Because let is inline, this return leaves uploadIdCard itself, not just the
                // lambda.
                return
            }
            val filePartBack = backFile?.let {
                ApiClient.createFilePart(
                    paramName = "fileCons",
                    fileName = "idCardBack.jpg",
                    file = it,
                    mediaType = "image/jpeg",
                    progressListener = { bytesWritten, contentLength ->
                        fileUploadProgressBack = (bytesWritten * 100.0f / contentLength).toInt() / 2
                        runOnUiThread {
                            DialogHelper.showLoadingDialog(this, "认证中...\n(上传进度${fileUploadProgressFront + fileUploadProgressBack}%)")
                        }
                    }
                )
            } ?: let {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showShortToast("请上传身份证的国徽面")
                return
            }
            // The front part is sent under "filePros" and the back part under "fileCons", both as
            // image/jpeg.
            val uploadObserverable = apiService.uploadIdCardOcr(
                filePartFront,
                filePartBack
            )
            uploadObserverable?.let {
                it.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                    }

                    // The server message is always toasted. Only code "00000000" saves the
                    // verified state with ocrName and ocrCardNo and closes the screen; any other
                    // code leaves it open for another attempt.
                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()
                        val msg = data.get("msg").asString
                        ToastUtils.showShortToast(msg)
                        val code = data.get("code").asString
                        if (code == "00000000") {
                            val ocrName = data.get("ocrName").asString
                            val ocrCardNo = data.get("ocrCardNo").asString
                            UserManager.setRealNameVerify(true, ocrName, ocrCardNo)
                            finish()
                        }
                    }
                })
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_real_name_certify
    }

    /**
     * Listens on the event bus for the lifetime of the screen. Only a SystemMessageInfo whose
     * message has jumpLink "<living>" reacts: a prompt is shown, and confirming it closes the
     * screen. Other events and stream errors are ignored.
     */
    override fun initListener() {
        this.mSystemNoticeSubscriber =
            RxBus.getInstance().observe().subscribeWithoutActivity({
                when (it) {
                    is RxBus.SystemMessageInfo -> {
                        val jumpLink = it.message?.get("jumpLink")?.asString
                        if (jumpLink == "<living>") {
                            DialogHelper.showSmallPrompt(this, "您的真人认证结果发生变化，请稍后再进行实名认证", "明白", {
                                finish()
                            })
                        }
                    }
                    else -> {

                    }
                }
            }, {} )
    }

    /**
     * Configures status and navigation bar colours and dark icons, with content fitted inside the
     * system bars.
     */
    override fun initView() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
        }.init()
    }

    /**
     * 打开扫描界面
     */
    private fun launchOcrScanner(isFront: Boolean) {
        // The scanner answers under requestOcrScan with "picture_path" and "is_front" extras.
        OcrScannerActivity.launch(this, isFront, requestOcrScan)
    }

    /**
     * 打开相册选图
     */
    private fun launchImagePicker(isFront: Boolean) {
        // The picked item comes back in the "file" extra under the side-specific request code.
        ImagePickerActivity.start(
            activity = this,
            ceiling = 1,
            type = ImagePickerActivity.Type.IMAGE,
            requestCode = if (isFront) requestFrontAlbum else requestBackAlbum
        )
    }

    override fun initData() {
        findViewById<ImageView>(R.id.ivBack).apply {
            setOnClickListener {
                finishOnClick(it)
            }
        }
        findViewById<ImageView>(R.id.ivIdCardFront).apply {
            setOnClickListener {
                onFrontScanClick(it)
            }
        }
        findViewById<ImageView>(R.id.ivIdCardBack).apply {
            setOnClickListener {
                onBackScanClick(it)
            }
        }
        // The empty handler makes the layout clickable, so taps on it are consumed and do not
        // reach views underneath.
        findViewById<LinearLayout>(R.id.llClickBlocker).apply {
            setOnClickListener {
                ignoreClick(it)
            }
        }
        findViewById<Button>(R.id.dateTime).apply {
            setOnClickListener {
                onSubmitClick(it)
            }
        }
    }

    private fun finishOnClick(view: View) {
        finish()
    }

    private fun onFrontScanClick(view: View) {
        showImageSourceDialog(true)
    }

    private fun onBackScanClick(view: View) {
        showImageSourceDialog(false)
    }

    private fun ignoreClick(view: View) {

    }

    /**
     * Guards the upload: both sides must already have an image.
     */
    private fun onSubmitClick(view: View) {
        if (frontFile == null || backFile == null) {
            ToastUtils.showShortToast("请先进行身份证拍摄")
            return
        }
        uploadIdCard()
    }

    /**
     * Handles both image sources. OCR scan: a missing path becomes an empty string and a missing
     * "is_front" defaults to front. Album: the URI string is resolved to a file, copied to a
     * timestamped DCIM file and compressed before being stored. Any exception in the album branch
     * ends in a toast and a log entry.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestOcrScan) {
            if (data != null && resultCode == RESULT_OK) {
                val picturePath = data.getStringExtra("picture_path") ?: ""
                val isFront = data.getBooleanExtra("is_front", true)
                if (isFront) {
                    this.frontFile = File(picturePath)
                    findViewById<ImageView>(R.id.ivIdCardFront).apply {
                        this.setImageBitmap(BitmapFactory.decodeFile(picturePath))
                    }
                } else {
                    this.backFile = File(picturePath)
                    findViewById<ImageView>(R.id.ivIdCardBack).apply {
                        this.setImageBitmap(BitmapFactory.decodeFile(picturePath))
                    }
                }
            } else {
                ToastUtils.showShortToast("已取消扫描")
            }
        } else if (requestCode == requestFrontAlbum || requestCode == requestBackAlbum) {
            try {
                if (data != null && resultCode == RESULT_OK) {
                    // The extra is cast to String; a non-String value throws here and is handled
                    // by the catch below.
                    val picturePath = data.getSerializableExtra("file")
                    val uri = Uri.parse(picturePath as String)
                    // If the URI cannot be resolved to a file, nothing further happens and neither
                    // file changes.
                    FileUtils.getFileFromUri(uri)?.let { file ->
                        val destinationFile = FileUtils.getExternalDcimFile("album_result_${System.currentTimeMillis()}.jpg")
                        FileUtils.copyFile(
                            oldFile = file,
                            newFile = destinationFile
                        )
                        val newUri = FileUtils.getFileUri(destinationFile)
                        DialogHelper.showLoadingDialog(this, "处理中...")
                        // Compression of the copied file gets 5 * 1024 * 1024 = 5,242,880 as its
                        // size argument. The side is chosen by the captured requestCode: 4 sets
                        // frontFile, 5 sets backFile.
                        RxTimers.subscribeWithError(
                            observeAction = {
                                FileUtils.compressImageFile(newUri, 5 * 1024 * 1024)?.let { compressFile ->
                                    it.onNext(compressFile)
                                } ?: kotlin.run {
                                    // A null compression result goes to subscribeError, which
                                    // dismisses the dialog and shows a toast.
                                    it.onError(Throwable())
                                }
                            },
                            subscribeAction = {
                                DialogHelper.dismissLoadingDialog()
                                if (requestCode == requestFrontAlbum) {
                                    frontFile = it
                                    findViewById<ImageView>(R.id.ivIdCardFront).apply {
                                        this.setImageBitmap(BitmapFactory.decodeFile(it.absolutePath))
                                    }
                                } else {
                                    backFile = it
                                    findViewById<ImageView>(R.id.ivIdCardBack).apply {
                                        this.setImageBitmap(BitmapFactory.decodeFile(it.absolutePath))
                                    }
                                }
                            },
                            subscribeError = {
                                DialogHelper.dismissLoadingDialog()
                                ToastUtils.showShortToast("处理图片异常，请稍后再试")
                            }
                        )
                    }
                } else {
                    ToastUtils.showShortToast("已取消上传")
                }
            } catch (e: Exception) {
                ToastUtils.showShortToast("获取图片异常，请稍后再试")
                LogUtils.error("获取图片异常 error = " + e.stackTraceToString())
            }
        }
    }

    /**
     * Back presses are routed through ivBack's click handler, so the hardware back and the
     * on-screen back both just call finish.
     */
    override fun onBackPressed() {
        findViewById<ImageView>(R.id.ivBack).callOnClick()
    }

    /**
     * Disposing stops bus callbacks from reaching this activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!this.mSystemNoticeSubscriber.isDisposed()) {
            this.mSystemNoticeSubscriber.dispose()
        }
    }

    /**
     * Only grantResults[0] decides. Example: below API 33 the album request asks for two storage
     * permissions; if the first is granted, the picker opens whatever the second result is.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == requestFrontScan) {
                launchOcrScanner(true)
            } else if (requestCode == requestBackScan) {
                launchOcrScanner(false)
            } else if (requestCode == requestFrontAlbum) {
                launchImagePicker(true)
            } else if (requestCode == requestBackAlbum) {
                launchImagePicker(false)
            }
        } else {
            // The first permission for which no rationale should be shown triggers one settings
            // dialog. The return stops the loop, so at most one dialog appears.
            ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
            permissions.forEach {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                    // Codes 1 and 2 get the camera message; every other code gets the storage
                    // message.
                    val deniedMessage = if (requestCode == requestFrontScan || requestCode == requestBackScan) {
                        "该操作需要开启摄像头，没有相机权限将无法开启摄像头"
                    } else {
                        "该操作需要开启存储权限，没有存储权限将无法从相册中选择图片"
                    }
                    DialogHelper.showChooseDialog(this, deniedMessage, "去授权", {
                        PermissionUtils.openAppSettings(this)
                    }, "取消")
                    return
                }
            }
        }
    }

    /**
     * Opens this screen with a slide-in-from-right transition.
     */
    companion object Launcher {
        fun start(activity: BaseActivity) {
            Intent(activity, RealNameCertifyActivity::class.java).apply {
                activity.startActivity(this)
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
            }
        }
    }

}
