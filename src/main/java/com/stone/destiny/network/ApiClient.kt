/*
 * Builds one shared Retrofit client whose OkHttp interceptor adds device and session headers to
 * every request, logs each exchange, and keeps the server's Date header. It also offers file
 * download with resume, multipart upload with progress, and connectivity checks. The companion
 * creates the ApiClient lazily on first use; its init wires in LoggingInterceptor and
 * GsonConverterFactory2, and services come from createService. Downloads enqueue a call whose
 * callback copies the body into a file on a new thread and posts listener events to the UI thread.
 * The converters log JSON both ways and turn a response's "data" field into a string before Gson
 * parses it.
 */
package com.stone.destiny.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import io.reactivex.ObservableTransformer
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.brideno.common.ui.activity.ActivityStack
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.Sm2Util
import com.stone.destiny.utils.UserManager
import app.api.ApiService
import app.api.subscribeWithActivityAndComplete
import app.support.CredibleIdReporter
import app.support.PreferencesStore
import kotlin.concurrent.thread
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSink
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import app.toast.ToastUtils
import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds the single Retrofit instance; the companion creates it through getClient, and every
 * service proxy shares its OkHttp client, interceptor and converters.
 */
class ApiClient {
    private val retrofit: Retrofit

    /**
     * Connect, read and write each get their own 30-second limit. With retryOnConnectionFailure
     * off, OkHttp does not retry silently after a connection failure, so the error reaches the
     * caller or onFailure. GsonConverterFactory2 is the only converter, so it handles every
     * request and response type.
     */
    init {
        this.retrofit = Retrofit.Builder()
            .baseUrl(DestinyApplication.Companion.getBaseUrl())
            .addConverterFactory(GsonConverterFactory2.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .addInterceptor(LoggingInterceptor())
                    .retryOnConnectionFailure(false)
                    .build()
            )
            .build()
    }

    /**
     * Each call builds a new proxy from the same Retrofit, so services share one connection pool
     * and header setup.
     */
    private fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }

    /**
     * Every callback has an empty default body, so an implementer overrides only what it needs.
     * DownloadCallback posts its events through activity.runOnUiThread. The early onError and
     * onSuccess calls in downloadFile run on the caller's thread.
     */
    interface DownloadListener {
        fun onError(errorCode: String, errorMsg: String) {}
        fun onSuccess(file: File) {}
        fun onProgress(currentLength: Long, totalLength: Long) {}
    }

    /**
     * Registered with addInterceptor, so it runs once for each call the application makes. It sees
     * the request before OkHttp sends it and the final response afterwards.
     */
    class LoggingInterceptor : Interceptor {
        @SuppressLint("PrivateApi")
        private fun getUserAgent(context: Context): String {
            var userAgent: String
            try {
                val sysResCls = Class.forName("com.android.internal.R\$string")
                val webUserAgentField = sysResCls.getDeclaredField("web_user_agent")
                // The field is static, so get(null) returns the resource id without an instance.
                val resId = webUserAgentField[null] as Int
                userAgent = context.getString(resId)
            } catch (throwable: Throwable) {
                userAgent = ""
            }
            if (TextUtils.isEmpty(userAgent)) {
                userAgent =
                    "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Safari/533.1"
            }

            val sb = StringBuffer()
            // Add version
            var version = Build.VERSION.RELEASE
            if (version.isEmpty()) {
                version = "1.0"
            }
            sb.append(version)
            // Add locale
            val locale = Locale.getDefault()
            sb.append("; ")
            // Lowercasing with Locale.ROOT keeps the result independent of the device language,
            // where a locale-specific rule could change letters such as "I".
            sb.append(locale.language.lowercase(Locale.ROOT))
            val country = locale.country
            sb.append("-")
            sb.append(country.lowercase(Locale.ROOT))
            // Add model
            if (Build.VERSION.CODENAME == "REL") {
                val model = Build.MODEL
                if (model.isNotEmpty()) {
                    sb.append("; ")
                    sb.append(model)
                }
            }
            // Add build ID
            val id = Build.ID
            if (id.isNotEmpty()) {
                sb.append(" Build/")
                sb.append(id)
            }

            // The fallback template has one %s, which takes sb; String.format ignores the extra
            // "Mobile " argument when the template has no second placeholder.
            return String.format(userAgent, sb, "Mobile ")
        }

        /**
         * Writes one "name:value" per line. Every line after the first starts with "||" and
         * padding so it lines up inside the log box, and the last line has no trailing break.
         * Authorization is matched without regard to case and logged as "***".
         */
        private fun formatHeaders(headers: Headers): StringBuilder {
            val headerList = StringBuilder()
            for (i in 0 until headers.size) {
                // 不在日志中输出登录凭证
                val value =
                    if (headers.name(i).equals("Authorization", ignoreCase = true)) "***" else headers.value(i)
                headerList.append(headers.name(i))
                    .append(":")
                    .append(value)
                    .append(if (i != headers.size - 1) "\n||         " else "")
            }
            return headerList
        }

        /**
         * Builds a copy of the request with the default headers, logs it, sends it, logs the
         * response and records the server Date. Headers are added before logging so the log shows
         * what was actually sent.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            //这个chain里面包含了request和response，所以你要什么都可以从这里拿
            val request = chain.request()
            // addHeader appends rather than replaces, so if a request already carries one of these
            // names, both values are sent.
            val builder: Request.Builder =
                request.newBuilder()

            // 默认请求头
            builder.addHeader(
                "Authorization",
                PreferencesStore.getString2(TOKEN_KEY, "")
            )
                .addHeader("device", Build.MODEL)
                .addHeader("equipmentId", DateUtils2.getEquipmentId())

            // 其它请求头
            builder.addHeader("channel", DestinyApplication.getChannelName())
                .addHeader("currVersion", DestinyApplication.getVersionName())
                .addHeader("packageName", "chuchu")
                .addHeader("pkg", DestinyApplication.instance.packageName)
                .addHeader("os", "android")
                .addHeader(
                    "appVersion",
                    Sm2Util.encryptString(
                        DestinyApplication.getVersionName(),
                        Sm2Util.defaultPublicKey
                    )
                )
                .addHeader(
                    "credibleId",
                    CredibleIdReporter.getCredibleId(UserManager.getUserId())
                )
                .addHeader("android_api", Build.VERSION.SDK_INT.toString())
                .addHeader(
                    "android_id",
                    Settings.System.getString(
                        DestinyApplication.instance.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                )
                .addHeader(
                    "android_oaid",
                    PreferencesStore.getString2("OAID")
                )
                .addHeader("android_imei", DateUtils2.getImei())

            val newRequest: Request = builder.build()
            // 输出请求信息
            LogUtils.warn(
                LOG_TAG, "请求信息：\n"
                        + "||============================================================\n"
                        + "|| 请求方式 = " + newRequest.method + "\n"
                        + "|| 请求地址 = " + newRequest.url + "\n"
                        + "|| 请求头 = " + formatHeaders(newRequest.headers) + "\n"
                        + "||------------------------------------------------------------"
            )

            // Only IOException from proceed is caught. It is logged and thrown again so that
            // Retrofit still reports the failure to the caller.
            try {
                val originalResponse = chain.proceed(newRequest)

                // 打印接口响应内容
                LogUtils.warn(
                    LOG_TAG, "响应信息：\n"
                            + "||------------------------------------------------------------\n"
                            + "|| 响应api = " + newRequest.url + "\n"
                            + "|| 响应码值 = " + originalResponse.code + "\n"
                            + "|| 响应消息 = " + originalResponse.message + "\n"
                            + "|| 响应头 = " + formatHeaders(originalResponse.headers) + "\n"
                            + "||------------------------------------------------------------"
                )

                // serverDate keeps the last non-blank Date seen on any response; a missing or
                // blank header leaves the earlier value in place.
                val serverDate = originalResponse.header("Date")
                if (!serverDate.isNullOrBlank()) {
                    ApiClient.serverDate = serverDate
                }

                return originalResponse
            } catch (e: IOException) {
                val exception = "异常信息：\n" +
                        "||------------------------------------------------------------\n" +
                        "|| $e\n" +
                        "||------------------------------------------------------------"
                LogUtils.warn(LOG_TAG, exception)
                throw e
            }
        }
    }

    companion object ApiClientHelper {
        private var instance: ApiClient? = null
        /**
         * Double-checked creation: the fast path reads instance without a lock, and the check
         * inside synchronized stops two threads from each building a client.
         */
        private fun getClient(): ApiClient {
            return instance ?: synchronized(this) {
                instance ?: ApiClient().also { instance = it }
            }
        }

        const val LOG_TAG: String = "app-http"
        const val TOKEN_KEY: String = "http_token"
        private const val TIMEOUT_SECONDS = 30L
        /**
         * Raw HTTP Date header text, written by LoggingInterceptor; it stays "" until a response
         * carries one.
         */
        var serverDate: String = ""
        /**
         * Filled by fetchClientIp from the "cip" field.
         */
        var clientIp: String = ""

        /**
         * Checks connectivity, prepares the target file according to the flags, sends a Range
         * header and enqueues the call. resume keeps the existing file and asks for bytes from its
         * length onward. useAlreadyDownloaded, applied only without resume, returns an existing
         * file at once. Otherwise any old file is replaced. Each early failure goes to
         * listener.onError followed by return.
         */
        fun downloadFile(
            activity: BaseActivity, path: String, fileName: String,
            listener: DownloadListener, ranged: Boolean = false,
            isPublic: Boolean = true, resume: Boolean = false,
            useAlreadyDownloaded: Boolean = false
        ) {
            if (!isNetworkAvailable(activity)) {
                val errorCode =
                    NetErrorCode.LINK_NOTHING
                listener.onError(errorCode.code, errorCode.message)
                return
            }

            // isPublic chooses between FileUtils' external download location and internal storage
            // for the same file name.
            val targetFile =
                if (isPublic) FileUtils.getExternalDownloadFile(fileName) else FileUtils.getInternalFile(
                    fileName
                )

            try {
                // resume is checked first, so useAlreadyDownloaded has no effect when resume is
                // true.
                if (resume) {
                    // 断点续传
                    if (!targetFile.exists()) {
                        targetFile.createNewFile()
                    }
                } else {
                    if (useAlreadyDownloaded) {
                        // Only existence is checked, so a partial or empty file left by an earlier
                        // attempt is also returned as finished.
                        if (targetFile.exists()) {
                            // 如果已下载，则直接返回
                            listener.onSuccess(targetFile)
                            return
                        }
                        targetFile.createNewFile()
                    } else {
                        // 不使用续传或已下载，则需要删除已存在的文件，重新下载
                        if (targetFile.exists()) {
                            targetFile.delete()
                        }
                        targetFile.createNewFile()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                listener.onError("-2", "初始化文件路径失败，请检查相关配置后重试")
                return
            }

            // Example: resuming over 1,048,576 existing bytes sends "bytes=1048576-"; every other
            // case sends "bytes=0-". The server may answer 206 or 200, and download handles both.
            val range = "bytes=" + (if (resume) targetFile.length() else 0) + "-"
            val service: ApiService
            val call: Call<ResponseBody?>
            if (ranged) {
                service = getClient().createService(ApiService::class.java)
                call = service.download(path, range)
            } else {
                service = getClient().createService(ApiService::class.java)
                call = service.download(path, range)
            }

            // enqueue returns at once; the result arrives in DownloadCallback.
            call.enqueue(DownloadCallback(activity, targetFile, listener))
        }

        /**
         * 文件下载回调
         */
        private class DownloadCallback(
            private val activity: BaseActivity,
            private val file: File,
            private val listener: DownloadListener
        ) : Callback<ResponseBody?> {

            /**
             * Copying the body blocks, so the work moves to a new thread, and each listener call
             * from there is posted back with runOnUiThread.
             */
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: retrofit2.Response<ResponseBody?>
            ) {
                thread {
                    download(
                        call,
                        response
                    )
                }
            }

            /**
             * Fires for failures at the transport level, before any body is read; the listener
             * gets LINK_ERROR.
             */
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                LogUtils.warn(LOG_TAG, "download error:[" + t.message + "]")
                // 失败时保留已下载的部分，便于续传
                file.exists()
                val errorCode = NetErrorCode.LINK_ERROR
                listener.onError(errorCode.code, errorCode.message)
            }

            /**
             * Maps outcomes to the listener. A status outside 2xx gives LINK_FAILED, a null body
             * gives LINK_ERROR, and an exception during the copy gives LINK_DISCONNECT. Otherwise
             * the listener gets progress started, updated and finished, then success unless the
             * call was canceled.
             */
            private fun download(
                call: Call<ResponseBody?>,
                response: retrofit2.Response<ResponseBody?>
            ) {
                LogUtils.error("开始下载")
                if (!response.isSuccessful) {
                    activity.runOnUiThread(Runnable { notifyFailed(listener) })
                } else {
                    val body = response.body()
                    if (body == null) {
                        activity.runOnUiThread(Runnable { notifyError(listener) })
                    } else {
                        val inputStream = body.byteStream()

                        // A 206 means the server honoured the range, so the bytes already on disk
                        // count; any other success rewrites the file from zero. Example: 4 MB on
                        // disk plus a 206 body of 6 MB gives a totalLength of 10 MB.
                        var currentLength = if (response.code() == 206) file.length() else 0L
                        val totalLength: Long = currentLength + body.contentLength()

                        // 通知进度
                        val cachedLength = (totalLength / 100)
                        val rf = RandomAccessFile(file, "rw")
                        // Writing starts at the current end of the file, so resumed bytes are
                        // appended after the existing part. A full (non-206) body replaces the file.
                        rf.setLength(currentLength)
                        rf.seek(currentLength)

                        // An 8 MiB buffer; each read returns between 1 byte and the buffer size,
                        // or -1 at the end of the stream.
                        val buf = ByteArray(1024 * 1024 * 8)
                        var len: Int
                        activity.runOnUiThread { notifyProgressStarted(listener, file, totalLength) }
                        try {
                            len = inputStream.read(buf)
                            // The loop ends at the end of the stream or as soon as the call is
                            // canceled between reads.
                            while (!call.isCanceled && len > 0) {
                                rf.write(buf, 0, len)
                                // RandomAccessFile writes straight to the file, so file.length()
                                // grows as data is written. currentLength is reused here as the
                                // length at the last notification and moves forward only when
                                // another full step has been written.
                                if (file.length() - currentLength >= cachedLength) {
                                    currentLength = file.length()
                                    val finalTotalLength: Long = totalLength
                                    activity.runOnUiThread {
                                        notifyProgressUpdated(
                                            listener,
                                            file,
                                            finalTotalLength
                                        )
                                    }
                                }
                                len = inputStream.read(buf)
                            }
                            // The finished event is posted even after a cancel; only the success
                            // event depends on the call not being canceled.
                            val finalTotalLength: Long = totalLength
                            activity.runOnUiThread {
                                notifyProgressFinished(
                                    listener,
                                    file,
                                    finalTotalLength
                                )
                            }
                            // 通知成功
                            if (!call.isCanceled) {
                                activity.runOnUiThread { notifySuccess(listener, file) }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // 中断
                            activity.runOnUiThread { notifyDisconnected(listener) }
                        }

                        // This runs after both a normal end and a caught exception, releasing the
                        // file and the stream; cancel marks the call as finished.
                        rf.close()
                        inputStream.close()
                        call.cancel()
                    }
                }
            }

            private fun notifySuccess(listener: DownloadListener, file: File) {
                listener.onSuccess(file)
            }

            /**
             * Used when the server answered but not with a 2xx status.
             */
            private fun notifyFailed(listener: DownloadListener) {
                val errorCode = NetErrorCode.LINK_FAILED
                listener.onError(errorCode.code, errorCode.message)
            }

            private fun notifyError(listener: DownloadListener) {
                val errorCode = NetErrorCode.LINK_ERROR
                listener.onError(errorCode.code, errorCode.message)
            }

            private fun notifyDisconnected(listener: DownloadListener) {
                val errorCode = NetErrorCode.LINK_DISCONNECT
                listener.onError(errorCode.code, errorCode.message)
            }

            /**
             * All three progress helpers read file.length() when the posted runnable runs on the
             * UI thread, not when it was posted, so the reported figure can be ahead of the chunk
             * that triggered it.
             */
            private fun notifyProgressStarted(
                listener: DownloadListener,
                file: File,
                totalLength: Long
            ) {
                listener.onProgress(file.length(), totalLength)
            }

            private fun notifyProgressUpdated(
                listener: DownloadListener,
                file: File,
                totalLength: Long
            ) {
                listener.onProgress(file.length(), totalLength)
            }

            private fun notifyProgressFinished(
                listener: DownloadListener,
                file: File,
                totalLength: Long
            ) {
                listener.onProgress(file.length(), totalLength)
            }
        }

        /**
         * Turns each entry into a text part using the value's toString; null becomes an empty
         * string. Example: {"age": 18, "nick": null} gives the bodies "18" and "".
         */
        fun buildRequestParts(requestDataMap: Map<String, Any?>): Map<String, RequestBody> {
            val requestBody: MutableMap<String, RequestBody> = HashMap()
            requestDataMap.keys.forEach {
                requestBody[it] = (if (requestDataMap[it] == null) "" else requestDataMap[it].toString()).toRequestBody("".toMediaTypeOrNull())
            }
            return requestBody
        }

        /**
         * Builds a multipart body with a single file part whose upload reports progress as (bytes
         * sent, total bytes).
         */
        fun createFilePart(paramName: String, fileName: String, file: File, mediaType: String, progressListener: (Long, Long) -> Unit): MultipartBody {
            return MultipartBody.Builder().apply {
                addFormDataPart(paramName, fileName, FileRequestBody(mediaType, file, progressListener))
            }.build()
        }

        /**
         * contentLength and writeTo each read the file length when they run, so the file should
         * not change while it uploads. writeTo streams 1 KB chunks and calls the callback on
         * whatever thread OkHttp uses to write the body.
         */
        private class FileRequestBody(private val mediaType: String, private val file: File, private val callback: (Long, Long) -> Unit) : RequestBody() {
            override fun contentLength(): Long = file.length()
            override fun contentType(): MediaType? = "$mediaType; charset=utf-8".toMediaTypeOrNull()
            override fun writeTo(sink: BufferedSink) {
                val length = file.length()
                val byteArray = ByteArray(1024)
                var progress = 0L
                // The callback order is (0, len) first, then the byte count sent before each
                // chunk, then (len, len). A 2,500-byte file gives (0,2500), (0,2500), (1024,2500),
                // (2048,2500), (2500,2500).
                callback.invoke(progress, length)
                file.inputStream().use { fis ->
                    do {
                        val read = fis.read(byteArray)
                        if (read == -1) {
                            break
                        } else {
                            callback.invoke(progress, length)
                            progress += read
                            sink.write(byteArray, 0, read)
                        }
                    } while (true)
                }
                callback.invoke(length, length)
            }
        }

        /**
         * Asks the service for the client address and stores the "cip" value in clientIp. The
         * first lambda handles each result, the second is empty, and the third passes clientIp to
         * the optional callback. If no result set it first, clientIp still holds the earlier
         * value.
         */
        fun fetchClientIp(activity: BaseActivity, callback: ((String) -> Unit)? = null) {
            val disposable = getClient().createService(
                ApiService::class.java
            ).getClientIp().subscribeWithActivityAndComplete(activity,
                {
                    val cip: String = it.get("cip").asString
                    clientIp = cip
                }, {

                }, { callback?.invoke(clientIp) }
            )
            activity.addDisposable(disposable)
        }

        /**
         * Uses whichever activity is on top of ActivityStack; the safe cast yields null when the
         * top is not a BaseActivity or there is none.
         */
        fun <T> transformer(): ObservableTransformer<T, T> {
            return NetworkTransformer.createTransformer(ActivityStack.getTopActivity() as? BaseActivity)
        }

        /**
         * Returns null when offline, so every caller must check for null before use. With
         * showLoading true it also closes the loading dialog and shows the no-network message.
         */
        fun getApiService(context: Context, showLoading: Boolean = true): ApiService? {
            return if (!isNetworkAvailable(context)) {
                if (showLoading) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(NetErrorCode.LINK_NOTHING.message)
                }
                null
            } else {
                getClient().createService(ApiService::class.java)
            }
        }

        /**
         * 判断当前是否有网络
         */
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetwork != null
        }

        /**
         * 判断wifi是否连接
         */
        fun isWifiConnected(context: Context): Boolean {
            var isWifiConnected = false
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
            network?.let {
                connectivityManager.getNetworkCapabilities(it)?.let { capabilities ->
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        isWifiConnected = true
                    }
                }
            }
            return isWifiConnected
        }
    }

    /**
     * Serializes the request object to a UTF-8 JSON body; the log serializes the same value
     * separately.
     */
    class GsonRequestBodyConverter<T> internal constructor(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
    ) :
        Converter<T, RequestBody> {
        companion object GsonRequestBodyConverterCompanion {
            private val JSON_MEDIA_TYPE = "application/json;charset=utf-8".toMediaType()
        }

        override fun convert(value: T): RequestBody {
            // 输出请求信息
            LogUtils.warn(
                LOG_TAG, "请求入参：\n"
                        + "||------------------------------------------------------------\n"
                        + "|| 原始数据 = " + adapter.toJson(value) + "\n"
                        + "|| 处理之后 = " + adapter.toJson(value) + "\n"
                        + "||------------------------------------------------------------"
            )
            val buffer = Buffer()
            val writer = OutputStreamWriter(buffer.outputStream(), Charset.forName("UTF-8"))
            val jsonWriter = gson.newJsonWriter(writer)
            adapter.write(jsonWriter, value)
            // Closing the JsonWriter flushes the OutputStreamWriter into the buffer. Without this
            // step readByteString would miss the buffered characters.
            jsonWriter.close()
            return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString())
        }
    }

    /**
     * Reads the whole body as text in its declared charset, or UTF-8 when none is given. It then
     * handles three cases: a returnCitySN script, JSON, or anything else, which is returned as the
     * raw string.
     */
    class GsonResponseBodyConverter<T> internal constructor(private val adapter: TypeAdapter<T>) :
        Converter<ResponseBody, T> {
        override fun convert(value: ResponseBody): T {
            val source = value.source()
            // The buffer is cloned, so reading the text does not consume the source's own buffer.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            var charset = Charset.forName("UTF-8")
            val buffer = source.buffer.clone()
            val contentType = value.contentType()
            if (contentType != null) {
                charset = contentType.charset(charset) ?: charset
            }
            val response = buffer.readString(charset).trim()

            // This is only a log label; it is replaced when a non-null "data" field exists.
            var returnData = "无业务参数"
            val result: Any?
            if (response.contains("var returnCitySN")) {
                // 返回的是 returnCitySN 脚本时，截取其中的 JSON 直接转实体类
                result =
                    adapter.fromJson(response.substring(response.indexOf('{'), response.indexOf('}') + 1))
            } else {
                // Example: {"code":0,"data":{"id":1}} becomes {"code":0,"data":"{\"id\":1}"}, so
                // the target type must declare data as a String. A missing or JSON null data field
                // is left as it is.
                if (response.startsWith('{') || response.startsWith('[')) {
                    // data 字段先转成字符串再解析
                    val jsonObject = JsonParser.parseString(response).asJsonObject
                    if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull)
                        jsonObject.addProperty(
                            "data",
                            jsonObject.get("data").toString().also { returnData = it }
                        )
                    result = adapter.fromJson(jsonObject.toString())
                } else {
                    result = response
                }
            }

            // 输出响应信息
            LogUtils.warn(
                LOG_TAG, "请求出参：\n"
                        + "||------------------------------------------------------------\n"
                        + "|| 原始数据 = " + response + "\n"
                        + "|| 业务参数 = " + returnData + "\n"
                        + "|| 转成对象 = " + result + "\n"
                        + "||------------------------------------------------------------"
            )
            // The cast is unchecked; if the actual value does not fit T, the error shows up where
            // the caller uses it as T.
            @Suppress("UNCHECKED_CAST")
            return result as T
        }
    }

    /**
     * The only converter factory in the Retrofit setup. It hands each converter the Gson adapter
     * for the declared type, and it never returns null, so it handles every type Retrofit asks
     * about.
     */
    class GsonConverterFactory2 private constructor(private val gson: Gson) :
        Converter.Factory() {
        companion object GsonConverterFactoryCreator {
            @JvmOverloads
            fun create(gson: Gson? = Gson()): GsonConverterFactory2 {
                if (gson == null) throw NullPointerException("gson == null")
                return GsonConverterFactory2(gson)
            }
        }

        override fun responseBodyConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> {
            //拿到泛型T的适配器
            val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
            return GsonResponseBodyConverter(adapter)
        }

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>,
            methodAnnotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody> {
            val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
            return ApiClient.GsonRequestBodyConverter(
                gson,
                adapter
            )
        }
    }
}
