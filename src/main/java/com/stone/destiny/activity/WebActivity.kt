/*
 * Hosts a WebView page whose URL arrives as an intent extra, and exposes a JavaScript bridge named
 * destiny through which the page can copy text, close the screen, pick and upload an album image,
 * save base64 blob data, share a link to the WX app, open a chat for a tapped avatar, and receive
 * the user's id and token. start() launches the screen, and initListener configures the WebView,
 * installs a client that drives the loading dialog, and loads the URL. Bridge calls that touch
 * views move onto the UI thread. Results go back to the page by evaluating returnUserId(...) or
 * returnImageFile(...). Image picking spans two calls: the bridge checks permissions and opens the
 * picker under requestCode, then onActivityResult copies, compresses and uploads the chosen file
 * before calling back into the page.
 */
package com.stone.destiny.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.support.PreferencesStore
import app.support.RxTimers
import app.support.ViewUtils
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.Sm2Util
import com.stone.destiny.utils.UserManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import crypto.Base64Encoder
import ge.BankLogos
import tang.hlcc.chuchu.R
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.apache.commons.codec.binary.Base64
import kotlin.text.Charsets
import stone.custom.view.ImagePickerActivity

class WebActivity : BaseActivity() {

    companion object {

        private const val EXTRA_URL = "url"

        /**
         * Puts the URL in EXTRA_URL, which initListener reads back; the slide transition is
         * applied only when the context is an Activity, because overridePendingTransition exists
         * only there.
         */
        fun start(activity: Context, url: String) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            activity.startActivity(intent)
            if (activity is Activity) {
                activity.overridePendingTransition(tang.hlcc.chuchu.R.anim.slide_right_in, tang.hlcc.chuchu.R.anim.slide_left_out)
            }
        }

    }

    /**
     * Shared by the permission request and the image picker launch, so onActivityResult can pick
     * out the picker's result by this value.
     */
    private val requestCode = 1
    /**
     * From API 33 (TIRAMISU) image access is requested through READ_MEDIA_IMAGES alone; older
     * versions request the read and write storage pair instead.
     */
    private val permissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES
        )
    } else {
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun getContentLayoutId(): Int {
        return tang.hlcc.chuchu.R.layout.activity_web
    }

    override fun initView() {
        ImmersionBar.with(this, false).apply {
            statusBarColor(tang.hlcc.chuchu.R.color.color_background_major)
            fullScreen(true)
            fitsSystemWindows(true)
            statusBarDarkFont(true)
            navigationBarColor(tang.hlcc.chuchu.R.color.color_background_major)
            init()
        }
    }

    override fun initData() {
        findViewById<View>(R.id.ivBack).apply {
            this as ImageView
            // This handler is the one place that finishes the screen; closeActivity reaches it by
            // simulating a click.
            setOnClickListener {
                finish()
            }
        }
    }

    override fun initListener() {
        (findViewById<View>(R.id.webView) as WebView).settings.apply {
            // JavaScript must stay enabled for the destiny bridge to be callable, while file
            // access is disabled in all three forms.
            allowFileAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            javaScriptEnabled = true
            domStorageEnabled = true
            blockNetworkImage = false
            // With LOAD_NO_CACHE plus the clearCache, clearHistory and clearFormData calls below,
            // each opening fetches the page fresh with no back history or saved form entries.
            cacheMode = WebSettings.LOAD_NO_CACHE
            // MIXED_CONTENT_NEVER_ALLOW blocks http subresources inside an https page.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        (findViewById<View>(R.id.webView) as WebView).clearCache(true)
        (findViewById<View>(R.id.webView) as WebView).clearHistory()
        (findViewById<View>(R.id.webView) as WebView).clearFormData()
        (findViewById<View>(R.id.webView) as WebView).webViewClient = object : WebViewClient() {

            // Pairs with onPageStarted: every navigation, redirects included, shows the loading
            // dialog on start and dismisses it here.
            override fun onPageFinished(view: WebView, url: String) {
                LogUtils.error("" + url)
                DialogHelper.dismissLoadingDialog()
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                LogUtils.error("" + url)
                DialogHelper.showLoadingDialog(this@WebActivity, "", true)
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                LogUtils.error("web dialog, new url = " + request.url)
                // Both overloads only log and defer to the base WebViewClient, which returns
                // false, so the WebView keeps loading every link itself; the String overload is
                // the one older API levels call.
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtils.error("web dialog, old url = $url")
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling makes a page with any certificate error stop loading instead of
                // proceeding.
                handler?.cancel()
            }

        }

        (findViewById<View>(R.id.webView) as WebView).addJavascriptInterface(JsBridge(), "destiny")
        // The bridge registered just above is reachable from the page as window.destiny, and only
        // its @JavascriptInterface methods are callable; a missing extra loads an empty URL.
        LogUtils.error("web activity, url = " + intent.getStringExtra(EXTRA_URL))
        (findViewById<View>(R.id.webView) as WebView).loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")

        (findViewById<View>(R.id.webView) as WebView).setOnLongClickListener {
            this@WebActivity.onWebLongClick(it)
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter web")
    }

    // Consumes every long click on the page
    private fun onWebLongClick(view: View): Boolean {
        return true
    }

    /**
     * The WebView calls these methods on a background thread, so those that touch views or start
     * activities post their work with runOnUiThread; sendBase64FromBlobData and shareImage run
     * directly on the bridge thread.
     */
    inner class JsBridge {

        @JavascriptInterface
        fun copyText(content: String) {
            runOnUiThread {
                copyToClipboard(this@WebActivity, content)
            }
        }

        @JavascriptInterface
        fun closeView() {
            runOnUiThread {
                closeActivity(this@WebActivity)
            }
        }

        @JavascriptInterface
        fun getImageFile() {
            runOnUiThread {
                pickImageFromAlbum(this@WebActivity)
            }
        }

        @JavascriptInterface
        fun onAvatarClicked(gender: String, id: String) = runOnUiThread {
            // Nothing happens when the tapped gender equals the signed-in user's sex; otherwise
            // the loading dialog is shown, the single id is fetched, the chat opens with the first
            // returned user, and the second callback dismisses the dialog.
            if (UserManager.getUserInfoOrLoad()?.sex == gender) {
                return@runOnUiThread
            }

            DialogHelper.showLoadingDialog(this@WebActivity, "", true)
            UserManager.fetchUserInfoBatch(
                mutableListOf(id),
                0,
                { userInfoList, _ ->
                    TextChatActivity.startChatFromContext(this@WebActivity, userInfoList[0], backMain = false)
                }, {
                    DialogHelper.dismissLoadingDialog()
                }
            )
        }

        @Throws(IOException::class)
        @JavascriptInterface
        fun sendBase64FromBlobData(
            fileName: String,
            fileType:String,
            toast: String,
            base64Data: String
        ) {
            // Expects a data URL such as "data:image/png;base64,AAAA": splitting on ';' gives
            // "data:image/png" and "base64,AAAA", and substring(7) drops the seven characters of
            // "base64," leaving "AAAA" to decode.
            val headerAndBody = base64Data.split(';')
            val file = FileUtils.getExternalDownloadFile(fileName)
            // The decoded bytes are first written to a temporary file in the external download
            // folder, since both save helpers below take a File.
            val fos = FileOutputStream(file)
            val base64Encoder = Base64()
            fos.write(base64Encoder.decode(headerAndBody[1].substring(7).toByteArray(Charsets.UTF_8)))
            fos.flush()
            fos.close()

            // Only "IMAGE" and "DOCUMENT" are copied anywhere; any other fileType still has its
            // temporary file deleted and the toast shown.
            if (fileType == "IMAGE") {
                FileUtils.saveImageToGallery(file, fileName)
            } else if (fileType == "DOCUMENT") {
                FileUtils.saveDocumentToDownloads(file, fileName)
            }
            file.delete()
            ToastUtils.showShortToast(toast)
        }

        @JavascriptInterface
        fun shareImage(
            url: String,
            title: String,
            context: String
        ) {
            // Lets the page share without a thumbnail; passing null makes the four-argument form
            // fall back to the app logo.
            shareImage(url, title, context, null)
        }

        @JavascriptInterface
        fun shareImage(
            url: String,
            title: String,
            context: String,
            imageData: String?
        ) {
            val webpage = WXWebpageObject().apply {
                this.webpageUrl = url
            }
            val msg = WXMediaMessage(webpage).apply {
                this.title = title
                this.description = context
                // A non-empty imageData is parsed like the blob data URL above: split on ';', then
                // the text after "base64," is decoded into a bitmap.
                val thumbBitmap = if (imageData != null && imageData.isNotEmpty()) {
                    val headerAndBody = imageData.split(';')
                    val base64Encoder = Base64()
                    val msgData = base64Encoder.decode(headerAndBody[1].substring(7).toByteArray(Charsets.UTF_8))
                    BitmapFactory.decodeByteArray(msgData, 0, msgData.size)
                } else {
                    BitmapFactory.decodeResource(resources, tang.hlcc.chuchu.R.mipmap.icn_logo)
                }
                // The thumbnail is always scaled to 120 by 120 and stored as JPEG bytes in
                // thumbData, after which the source bitmap is recycled.
                val thumb = Bitmap.createScaledBitmap(thumbBitmap, 120, 120, true)
                thumbData = ViewUtils.compressToJpeg(thumb, true)
                thumbBitmap.recycle()
            }
            val instance = DestinyApplication.instance
            val wxApi = instance.getWechatApi()
            // The request is sent only when the WX app is installed; the current time in
            // milliseconds serves as the transaction tag, and WXSceneSession targets a chat
            // session.
            if (wxApi.isWXAppInstalled) {
                val req = SendMessageToWX.Req().apply {
                    this.transaction = System.currentTimeMillis().toString()
                    this.message = msg
                    this.scene = SendMessageToWX.Req.WXSceneSession
                }
                wxApi.sendReq(req)
            } else {
                ToastUtils.showShortToast("")
            }
        }

        @JavascriptInterface
        fun getUserId() {
            // The WebView's url has to be read on the UI thread, which is why the host check sits
            // inside runOnUiThread.
            runOnUiThread {
                // Only the app's own pages get the user's id and token.
                if (BankLogos.isWebHostPage((findViewById<View>(R.id.webView) as WebView).url)) sendUserIdToWeb(this@WebActivity)
            }
        }

    }

    /**
     * 返回UserId给H5
     */
    private fun sendUserIdToWeb(activity: WebActivity) {
        // Carries the user id (null when no user info is available), the stored http_token,
        // device, channel and version details, with appVersion additionally passed through
        // Sm2Util.encryptString under its default public key.
        val json = JsonObject().apply {
            this.addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
            this.addProperty("token", PreferencesStore.getString2("http_token", ""))
            this.addProperty("packageName", "chuchu")
            this.addProperty("device", Build.MODEL)
            this.addProperty("equipmentId", DateUtils2.getEquipmentId())
            this.addProperty("channel", DestinyApplication.getChannelName())
            this.addProperty("currVersion", DestinyApplication.getVersionName())
            this.addProperty("appVersion", Sm2Util.encryptString(DestinyApplication.getVersionName(), Sm2Util.defaultPublicKey))
        }
        // Logging a deep copy with token removed keeps the token out of the log while the original
        // json still holds it; the page receives the json through its returnUserId function and
        // the evaluation result is ignored.
        LogUtils.error("returnUserId json = " + json.deepCopy().apply { remove("token") })
        (activity.findViewById<View>(R.id.webView) as WebView).evaluateJavascript(
            "javascript:returnUserId(" + json + ")"
        ) { value -> }
    }

    private fun copyToClipboard(activity: WebActivity, content: String) {
        // UserManager performs the copy with the label "code" and then runs the trailing lambda,
        // which shows the success toast.
        UserManager.copyToClipboard(activity, content, "code") {
            showCopySuccess()
        }
    }

    private fun showCopySuccess() {
        ToastUtils.showShortToast("已复制进剪贴板")
    }

    private fun closeActivity(activity: WebActivity) {
        // Clicking ivBack reuses the listener set in initData, so closing from the page and
        // tapping back both end in finish().
        activity.findViewById<View>(R.id.ivBack).apply {
            this as ImageView
            callOnClick()
        }
    }

    /**
     * 从相册选取图片
     */
    private fun pickImageFromAlbum(activity: WebActivity) {  // 获取存储权限
        // While the permissions are not held this returns false and the method stops without
        // opening the picker; the picker starts only once they are granted, tagged with
        // requestCode so onActivityResult accepts its result.
        if (!PermissionUtils.checkAndRequestPermissions(
                activity, requestCode, "从相册中选择图片来上传需要取得存储权限才能进行", *permissions
            )
        ) {
            return
        }
        ImagePickerActivity.start(activity, 1, ImagePickerActivity.Type.IMAGE, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are ignored unless they are RESULT_OK and carry this screen's requestCode.
        if (resultCode != RESULT_OK) {
            return
        }

        if (requestCode != this.requestCode) {
            return
        }

        try {
            // A missing data intent or "file" extra makes this cast throw, which the catch at the
            // end turns into a toast and a logged stack trace; a URI that resolves to no file
            // returns silently.
            val path = data?.getSerializableExtra("file") as String
            val uri1 = Uri.parse(path)
            val file1 = FileUtils.getFileFromUri(uri1) ?: return
            // The picked file is copied into the external DCIM folder under a timestamped name,
            // and that copy's URI is what gets compressed.
            val albumResultFile = FileUtils.getExternalDcimFile("album_result_" + System.currentTimeMillis() + ".jpg")
            FileUtils.copyFile(file1, albumResultFile)

            val uri = FileUtils.getFileUri(albumResultFile)
            LogUtils.error("web uri = $uri")
            DialogHelper.showLoadingDialog(this@WebActivity, "")
            RxTimers.subscribeWithError(
                {
                    // 8L * 1024 * 1024 is 8,388,608 bytes, passed as the size argument; a null
                    // result is raised as an error so the third lambda dismisses the dialog.
                    val file = FileUtils.compressImageFile(uri, 8L * 1024 * 1024)
                    if (file == null) {
                        it.onError(Throwable())
                    } else {
                        it.onNext(file)
                    }
                }, {
                    DialogHelper.showLoadingDialog(this@WebActivity, "")
                    ApiClient.getApiService(this@WebActivity)?.let {
                        // The multipart part is named "file" with filename qr_core.jpg and is
                        // built from albumResultFile; when getApiService returns null no request
                        // is made.
                        it.uploadFile(
                            MultipartBody.Builder()
                                .addFormDataPart(
                                    "file",
                                    "qr_core.jpg",
                                    albumResultFile.asRequestBody("multipart/form-data".toMediaType())
                                )
                                .setType(MultipartBody.FORM)
                                .build()
                                .parts,
                            ""
                        )
                    }?.subscribeObserverWithActivity(this, object : NetworkObserver(this){

                        // On success the page's returnImageFile receives the server's "name" field
                        // as url and the compressed file's bytes, base64-encoded, as file.
                        override fun onJsonObject(data: JsonObject) {
                            DialogHelper.dismissLoadingDialog()
                            ToastUtils.showShortToast("")
                            (findViewById<View>(R.id.webView) as WebView).evaluateJavascript(
                                "javascript:returnImageFile(" + JsonObject().apply {
                                    this.addProperty("url", data.get("name").asString)
                                    this.addProperty("file", Base64Encoder.encode(it.readBytes()))
                                } + ")"
                            ) { value -> }
                        }

                        // Failures dismiss the loading dialog and show the server's error message.
                        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                            DialogHelper.dismissLoadingDialog()
                            ToastUtils.showShortToast(errorMsg)
                        }

                    })
                },
                {
                    it.printStackTrace()
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast("")
                })
        } catch (e: Exception) {
            ToastUtils.showShortToast("")
            LogUtils.error("" + e.stackTraceToString())
        }
    }
}
