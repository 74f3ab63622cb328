/*
 * Lets the user manage three groups of greeting content (text phrases, album pictures and voice
 * recordings), each with an on/off switch stored in preferences. initListener restores the
 * switches, binds the three RecyclerViews to their adapters and loads the current lists through
 * UserManager; initData then attaches the click handlers and adapter callbacks. Text edits,
 * deletions, use-flag toggles and new pictures all go through uploadPhrase, whose JSON reply is
 * handed to parseDefaultWords to rebuild all three lists and their counters. Pictures arrive from
 * the camera or an image picker in onActivityResult and are compressed before upload; recordings
 * come back from RecordVoiceActivity as JSON. A single MediaPlayer plays recordings, with
 * playingPosition marking the playing row.
 */
package com.stone.destiny.activity.setting

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PhraseListener
import app.adapter.PhraseRecordAdapter
import app.adapter.WritingPhraseAdapter
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.support.PreferencesStore
import app.support.RxTimers
import app.toast.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.adapter.GreetingAudioAdapter
import com.stone.destiny.adapter.PictureListAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserPhraseInfo
import com.stone.destiny.network.UserPictureInfo
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.FileUtils.compressImageFile
import com.stone.destiny.utils.FileUtils.copyFile
import com.stone.destiny.utils.FileUtils.getFileFromUri
import com.stone.destiny.utils.FileUtils.getFileUri
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.UserManager
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import stone.custom.view.ImagePickerActivity
import tang.hlcc.chuchu.R

class TouchedGreetingActivity : BaseActivity() {
    companion object {
        /**
         * Preference keys for the three switch states, read in initListener and written by the
         * matching setXxxEnabled methods.
         */
        const val writingKey = "writing"
        const val albumKey = "album"
        const val recordKey = "record"

        /**
         * overridePendingTransition is called right after startActivity so the slide animation
         * applies to this launch.
         */
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, TouchedGreetingActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    /**
     * These codes are shared by startActivityForResult and the permission requests, so
     * onActivityResult and onRequestPermissionsResult branch on the same values; audioRequestCode
     * is used only for permissions and recordRequestCode only for activity results.
     */
    private val cameraRequestCode = 0x0001
    private val albumRequestCode = 0x0002
    private val audioRequestCode = 0x0003
    private val recordRequestCode = 0x0004

    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    /**
     * From API 33 (TIRAMISU) image reading needs READ_MEDIA_IMAGES; older versions request the
     * legacy read and write storage pair instead.
     */
    private val storagePermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Fixed DCIM target for camera shots: openCamera passes it as EXTRA_OUTPUT and
     * onActivityResult reads it back, so each capture overwrites the same file.
     */
    private val captureUri = FileUtils.getFileUri(FileUtils.getExternalDcimFile("prepare_upload_picture.png"))
    private lateinit var writingAdapter: WritingPhraseAdapter
    private lateinit var albumAdapter: PictureListAdapter
    private lateinit var pictureHelper: PhraseRecordAdapter

    /**
     * Mirrors of the stored switch states; the setters keep field, icon and preference in step,
     * and the toggle handlers flip these values.
     */
    private var writingEnabled = true
    private var albumEnabled = true
    private var recordEnabled = true
    /**
     * Lazy, so the audio adapter is created on first access, which is the binding in initListener
     * or the listener setup in initData.
     */
    private val audioAdapterLazy = lazy { GreetingAudioAdapter() }
    private val greetingAudioAdapter: GreetingAudioAdapter get() = audioAdapterLazy.value

    private val mediaPlayer = MediaPlayer()
    /**
     * Index of the recording row being played, or -1 when none; the adapter is told about changes
     * through notifyItemChanged payloads 1 (playing) and -1 (stopped).
     */
    private var playingPosition = -1


    override fun getContentLayoutId(): Int {
        return R.layout.activity_touched_greeting
    }

    override fun initView() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.color_background_major)
            navigationBarColor(R.color.color_background_minor)
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
        }.init()
    }

    override fun initListener() {
        // The default true means all three switches show as on until the user turns one off.
        setWritingEnabled(PreferencesStore.getBoolean2(writingKey, true, PreferencesStore.getPrefs()))
        setAlbumEnabled(PreferencesStore.getBoolean2(albumKey, true, PreferencesStore.getPrefs()))
        setRecordEnabled(PreferencesStore.getBoolean2(recordKey, true, PreferencesStore.getPrefs()))
        // 初始化"录音"列表
        val pictureRecyclerView = findViewById<RecyclerView>(R.id.rv_2)
        pictureHelper = PhraseRecordAdapter(this)
        // The recording list is bound to greetingAudioAdapter, the same adapter that
        // parseDefaultWords and the playback code update.
        pictureRecyclerView.adapter = greetingAudioAdapter
        pictureRecyclerView.layoutManager = LinearLayoutManager(this)
        // 初始化"相册"列表
        albumAdapter = PictureListAdapter(this@TouchedGreetingActivity).apply {
            placeholderRes = R.mipmap.icon_add_white
            addPosition = PictureListAdapter.AddPosition.HEADER
            marginType = PictureListAdapter.MarginType.LINEAR
        }
        findViewById<RecyclerView>(R.id.rv_1).adapter = albumAdapter
        // 初始化"文字"列表
        writingAdapter = WritingPhraseAdapter(this@TouchedGreetingActivity)
        findViewById<RecyclerView>(R.id.rv_0).adapter = writingAdapter

        // Fills all three lists from UserManager; later refreshes come from server replies through
        // parseDefaultWords.
        loadDefaultWords()

        initMediaPlayer()
    }

    @SuppressLint("SetTextI18n")
    private fun loadDefaultWords() {
        // The counters show the list size against a fixed cap, for example 4 phrases display as
        // "（4/10）" and 2 pictures as "（2/3）".
        DialogHelper.showLoadingDialog(this@TouchedGreetingActivity, "加载中...")
        UserManager.fetchPhraseAndPictureInfo(this@TouchedGreetingActivity, false, false, onSuccess = { phraseList, pictureList, recordList ->
            findViewById<TextView>(R.id.tv_2).text = "招呼文字"
            findViewById<TextView>(R.id.tv_3).text = "（${phraseList.size}/10）"
            writingAdapter.replaceItems(phraseList)
            findViewById<TextView>(R.id.tv_4).text = "招呼相册"
            findViewById<TextView>(R.id.tv_5).text = "（${pictureList.size}/3）"
            albumAdapter.replaceItems(pictureList)
            findViewById<TextView>(R.id.tv_8).text = "招呼录音"
            findViewById<TextView>(R.id.tv_9).text = "（${recordList.size}/3）"
            greetingAudioAdapter.setData(recordList)
        }, onFailure = { _, msg ->
            ToastUtils.showShortToast(msg)
        })
    }

    override fun initData() {
        // iv_0 closes the screen; iv_1 to iv_3 are the three switches.
        findViewById<ImageView>(R.id.iv_0).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.iv_1).setOnClickListener {
            setWritingEnabled(!writingEnabled)
        }

        findViewById<ImageView>(R.id.iv_2).setOnClickListener {
            setAlbumEnabled(!albumEnabled)
        }

        findViewById<ImageView>(R.id.iv_3).setOnClickListener {
            setRecordEnabled(!recordEnabled)
        }

        // iv_10 is the enlarged picture view shown by onPictureClickListener; tapping it hides it
        // again.
        findViewById<ImageView>(R.id.iv_10).setOnClickListener {
            findViewById<ImageView>(R.id.iv_10).visibility = View.GONE
        }

        greetingAudioAdapter.setListener(object : PhraseListener {
            override fun onReset() {
                super.onReset()
                // checkAndRequestPermissions returning true opens the recorder at once; otherwise
                // the recorder is opened from onRequestPermissionsResult once the grant for
                // audioRequestCode arrives.
                if (PermissionUtils.checkAndRequestPermissions(
                        this@TouchedGreetingActivity,
                        audioRequestCode,
                        "录制招呼录音需要取得录音权限才能进行",
                        Manifest.permission.RECORD_AUDIO
                    )
                ) {
                    openRecorder()
                }
            }

            override fun onChanged() {
                stopPlayback()
            }

            override fun onItemSelected(position: Int, item: UserPhraseInfo) {
                // Tapping the row that is already playing leaves playback running; super is still
                // called so the adapter's own handling takes place.
                if (mediaPlayer.isPlaying && playingPosition == position) {
                    super.onItemSelected(position, item)
                    return
                }
                super.onItemSelected(position, item)
                try {
                    // Attributes are set before the data source, and prepareAsync returns at once;
                    // playback starts in the OnPreparedListener set in initMediaPlayer. Any
                    // exception from these calls, such as a player that is not in its idle state,
                    // is caught and only printed.
                    mediaPlayer.setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                    // For VOICE entries defaultWords holds the audio location in encoded form, so
                    // it is decoded before being used as the data source.
                    mediaPlayer.setDataSource(Uri.decode(item.defaultWords))
                    playingPosition = position
                    mediaPlayer.prepareAsync()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onItemEdited(item: UserPhraseInfo) {
                super.onItemEdited(item)
                // Flips the use flag: "0" is sent as "1", and any other value is sent as "0".
                uploadPhrase(type = "VOICE", wordId = item.id.toString(), word = "", useFlag = (if (item.useFlag.toString() == "0") "1" else "0"))
            }

            override fun onItemRemoved(item: UserPhraseInfo) {
                super.onItemRemoved(item)
                // Sent with an empty word and no useFlag, the same form the text delete listener
                // uses.
                uploadPhrase(type = "VOICE", wordId = item.id.toString(), word = "")
            }
        })

        // The chosen option is compared with the same literal labels placed in the list, so
        // changing a label means changing both places.
        albumAdapter.onAddClickListener = {
            val options = arrayListOf("拍照", "从手机相册中选择")
            DialogHelper.showCardListDialogWithDefaults(this@TouchedGreetingActivity, options) { option ->
                if (option == "拍照") {
                    // As with recording, if permission is not yet granted, the camera or picker is
                    // opened later from onRequestPermissionsResult.
                    if (PermissionUtils.checkAndRequestPermissions(
                            this@TouchedGreetingActivity,
                            cameraRequestCode,
                            "直接通过拍照来上传图片需要取得摄像头权限才能进行",
                            *cameraPermissions
                        )
                    ) {
                        openCamera()
                    }
                } else if (option == "从手机相册中选择") {
                    if (PermissionUtils.checkAndRequestPermissions(
                            this@TouchedGreetingActivity,
                            albumRequestCode,
                            "从相册中选择图片来上传需要取得存储权限才能进行",
                            *storagePermissions
                        )
                    ) {
                        openAlbumPicker()
                    }
                }
            }
        }

        albumAdapter.onStatusClickListener = { id, userFlag ->
            uploadPhrase(type = "PICTURE", wordId = id, word = "", useFlag = (if (userFlag == "0") "1" else "0"))
        }
        albumAdapter.onDeleteClickListener = { info ->
            uploadPhrase(type = "PICTURE", wordId = info.id.toString(), word = "")
        }
        // The preview is cached on disk as the decoded resource and then made visible over the
        // screen.
        albumAdapter.onPictureClickListener = { imageUrl, _ ->
            Glide.with(this)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(findViewById<ImageView>(R.id.iv_10))
            findViewById<ImageView>(R.id.iv_10).visibility = View.VISIBLE
        }

        // Whitespace-only input such as "   " is rejected with a toast, while an empty string
        // passes through and is sent exactly like the delete listener below.
        writingAdapter.setOnWordChangeListener { wordId, word ->
            if (word.isNotEmpty() && word.isBlank()) {
                ToastUtils.showShortToast("请不要输入空白文本")
                return@setOnWordChangeListener
            }
            uploadPhrase(type = "TEXT", wordId = wordId, word = word)
        }
        writingAdapter.setOnWordDeleteListener { wordId ->
            uploadPhrase(type = "TEXT", wordId = wordId, word = "")
        }
    }

    private fun openCamera() {
        // Taking a photo is refused while the call screen is visible in a video call.
        if (CallService.activityVisible && CallService.callType == CallActivity.CallType.VIDEO) {
            // 视频通话中，无法拍照
            ToastUtils.showShortToast("视频通话中无法拍照，请您稍后再试")
        } else {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // From API 24 (N) the camera app needs the read grant on the content URI it is handed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
            // The result returns to onActivityResult under cameraRequestCode, and the image is
            // then read from captureUri.
            startActivityForResult(cameraIntent, cameraRequestCode)
        }
    }

    private fun openRecorder() {
        RecordVoiceActivity.start(this, recordRequestCode)
    }

    private fun openAlbumPicker() {
        // The picked image returns to onActivityResult under albumRequestCode as a URI string in
        // the "file" extra.
        ImagePickerActivity.start(this, 1, ImagePickerActivity.Type.IMAGE, albumRequestCode)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            try {
                val uri = when (requestCode) {
                    cameraRequestCode -> captureUri
                    albumRequestCode -> {
                        // The picked file is copied into a DCIM file named with the current time,
                        // and that copy's URI goes on to compression. If the file cannot be
                        // resolved, the method returns before any dialog is shown. A missing
                        // "file" extra makes the cast throw, which the outer catch reports with a
                        // toast.
                        FileUtils.getFileFromUri(Uri.parse(data?.getSerializableExtra("file") as String))
                            ?.let { file ->
                                val externalCacheFile = FileUtils.getExternalDcimFile("album_result_${System.currentTimeMillis()}.jpg")
                                FileUtils.copyFile(file, externalCacheFile)
                                FileUtils.getFileUri(externalCacheFile)
                            } ?: return
                    }

                    recordRequestCode -> {
                        // The recorder returns the same JSON shape as an upload reply, so
                        // parseDefaultWords refreshes the lists without a further request.
                        val resultJson = data?.getStringExtra("json") ?: "{}"
                        val json = JsonParser.parseString(resultJson).asJsonObject
                        parseDefaultWords(json)
                        return
                    }

                    else -> return
                }

                // This dialog is dismissed either by uploadPhrase's callbacks or by the error
                // branch below.
                DialogHelper.showLoadingDialog(this@TouchedGreetingActivity, "处理中...")

                // 压缩图片后再上传
                RxTimers.subscribeWithError({ emitter ->
                    val resultFile = FileUtils.compressImageFile(uri, 2048 * 1024L)
                    if (resultFile == null) {
                        emitter.onError(Throwable())
                    } else {
                        emitter.onNext(resultFile)
                    }
                }, { uploadFile: File ->
                    LogUtils.error("uploadFile.name = ${uploadFile.name}")
                    // An empty wordId together with a file part is the form used to add a new
                    // picture.
                    uploadPhrase(type = "PICTURE", wordId = "", word = "", fileName = uploadFile.name, file = uploadFile)
                }, {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast("处理图片异常，请稍后再试")
                })
            } catch (e: Exception) {
                ToastUtils.showShortToast("获取图片异常，请稍后再试")
                LogUtils.error("获取图片异常 error = ${e.stackTraceToString()}")
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result decides. On pre-33 devices the storage request holds two
        // permissions, so a granted read with a denied write still counts as granted.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                cameraRequestCode -> {
                    openCamera()
                }

                albumRequestCode -> {
                    openAlbumPicker()
                }

                audioRequestCode -> {
                    openRecorder()
                }
            }
        } else {
            ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
            // The loop stops at the first permission for which no rationale can be shown, for
            // example after the user chose not to be asked again. It offers the app settings
            // dialog once and then breaks. If every permission can still show a rationale, only
            // the toast appears.
            for (permission in permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    continue
                } else {
                    val cancelText = when (requestCode) {
                        cameraRequestCode -> {
                            "该操作需要开启摄像头，没有相机权限将无法开启摄像头"
                        }

                        audioRequestCode -> {
                            "该操作需要使用麦克风，没有录音权限将无法使用麦克风"
                        }

                        else -> {
                            "未取得对应的操作权限，无法继续操作"
                        }
                    }
                    // Storage requests fall through to the generic text above.
                    DialogHelper.showChooseDialog(this, cancelText, "去授权", {
                        PermissionUtils.openAppSettings(this)
                    }, "取消")
                    break
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter touched greeting")
    }

    override fun onStop() {
        super.onStop()
        // Stops the recording when the screen leaves the foreground and returns the player to
        // idle.
        stopPlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player cannot be used after release, which is why it happens only in onDestroy.
        mediaPlayer.release()
    }

    private fun setWritingEnabled(status: Boolean) {
        findViewById<ImageView>(R.id.iv_1).setImageResource(
            if (status) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off
        )
        PreferencesStore.putBoolean(writingKey, status, PreferencesStore.getPrefs())
        writingEnabled = status
    }

    private fun setAlbumEnabled(status: Boolean) {
        findViewById<ImageView>(R.id.iv_2).setImageResource(
            if (status) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off
        )
        PreferencesStore.putBoolean(albumKey, status, PreferencesStore.getPrefs())
        albumEnabled = status
    }

    private fun setRecordEnabled(status: Boolean) {
        findViewById<ImageView>(R.id.iv_3).setImageResource(
            if (status) R.mipmap.icn_switch_on else R.mipmap.icn_switch_off
        )
        PreferencesStore.putBoolean(recordKey, status, PreferencesStore.getPrefs())
        recordEnabled = status
    }

    /**
     * Builds one multipart form with all six parts always present. With no file, the "file" part
     * carries an empty body, and unset fields go out as empty strings. Only the parts list is
     * passed to setUsersDefaultWords. The loading dialog is closed in both the failure and success
     * callbacks, and a successful reply rebuilds every list through parseDefaultWords.
     */
    private fun uploadPhrase(type: String, wordId: String, word: String, fileName: String = "", file: File? = null, useFlag: String = "", voiceDuration: String = "") {
        LogUtils.error("type = $type")
        LogUtils.error("wordId = $wordId")
        LogUtils.error("word = $word")
        DialogHelper.showLoadingDialog(this@TouchedGreetingActivity, "保存中...", true)
        ApiClient.getApiService(this@TouchedGreetingActivity)?.let { apiService ->
            apiService.setUsersDefaultWords(MultipartBody.Builder()
                .addFormDataPart("file", fileName, file?.asRequestBody("multipart/form-data".toMediaTypeOrNull()) ?: "".toRequestBody("multipart/form-data".toMediaTypeOrNull()))
                .addFormDataPart("type", type)
                .addFormDataPart("word", word)
                .addFormDataPart("wordId", wordId)
                .addFormDataPart("useFlag", useFlag)
                .addFormDataPart("voiceDuration", voiceDuration)
                .setType(MultipartBody.FORM)
                .build()
                .parts)?.let {
                it.subscribeObserverWithActivity(this@TouchedGreetingActivity, object : NetworkObserver(this@TouchedGreetingActivity) {
                    override fun onRequestFailed(errorCode: String, msg: String, e: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(msg)
                    }

                    override fun onJsonObject(data: JsonObject) {
                        // The lists are refreshed before the dialog is closed.
                        this@TouchedGreetingActivity.parseDefaultWords(data)
                        DialogHelper.dismissLoadingDialog()
                    }
                })
            }
        }
    }

    private fun stopPlayback() {
        // stop is valid only while playing, but reset runs every time so the player is back in the
        // idle state that the next setDataSource needs.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.reset()
        // The old row is notified with payload -1 before playingPosition is cleared, because
        // clearing it first would lose which row to update.
        greetingAudioAdapter.notifyItemChanged(playingPosition, -1)
        playingPosition = -1
    }

    @SuppressLint("SetTextI18n")
    private fun parseDefaultWords(data: JsonObject) {
        val phraseList = ArrayList<UserPhraseInfo>()
        val pictureList = ArrayList<UserPictureInfo>()
        val recordList = ArrayList<UserPhraseInfo>()
        // Each entry is parsed with a new Gson; entries whose defaultType is not TEXT, PICTURE or
        // VOICE are dropped. Picture entries are converted to UserPictureInfo, the type the album
        // adapter takes.
        data["defaultWords"].asJsonArray.forEach {
            val info = Gson().fromJson(it, UserPhraseInfo::class.java)
            if (info.defaultType == "TEXT") {
                // 添加文字列表
                phraseList.add(info)
            } else if (info.defaultType == "PICTURE") {
                // 添加相册列表
                pictureList.add(
                    UserPictureInfo(
                        info.id,
                        info.userId,
                        info.defaultWords,
                        "P",
                        0,
                        info.useFlag,
                        info.isMachineAudit,
                        info.checkStatus
                    )
                )
            } else if (info.defaultType == "VOICE") {
                // 添加录音列表
                recordList.add(info)
            }
        }
        // 刷新视图
        findViewById<TextView>(R.id.tv_2).text = "招呼文字"
        // These are the same labels and counter format that loadDefaultWords sets, so both load
        // paths produce the same display.
        findViewById<TextView>(R.id.tv_3).text = "（${phraseList.size}/10）"
        writingAdapter.replaceItems(phraseList)
        findViewById<TextView>(R.id.tv_4).text = "招呼相册"
        findViewById<TextView>(R.id.tv_5).text = "（${pictureList.size}/3）"
        albumAdapter.replaceItems(pictureList)
        findViewById<TextView>(R.id.tv_8).text = "招呼录音"
        findViewById<TextView>(R.id.tv_9).text = "（${recordList.size}/3）"
        greetingAudioAdapter.setData(recordList)
    }

    private fun initMediaPlayer() {
        // Completion and error both go through stopPlayback. Returning true from the error
        // listener marks the error as handled, so the completion listener is not also called for
        // it.
        mediaPlayer.setOnCompletionListener {
            stopPlayback()
        }
        mediaPlayer.setOnErrorListener { mp, what, extra ->
            stopPlayback()
            true
        }
        // Playback begins only here, after prepareAsync has finished; the row at playingPosition
        // is then told with payload 1 that it is playing.
        mediaPlayer.setOnPreparedListener {
            mediaPlayer.start()
            greetingAudioAdapter.notifyItemChanged(playingPosition, 1)
        }
    }
}
