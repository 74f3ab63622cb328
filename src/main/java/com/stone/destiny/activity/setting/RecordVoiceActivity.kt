/*
 * Records a short voice clip from the microphone, lets the user play it back, and uploads it as a
 * form request. Holding the record button starts the MediaRecorder and a 10-step countdown.
 * Releasing after at least two seconds, or the countdown finishing, ends the recording through
 * stopRecording. The `stopped` flag then switches the same button from press-and-hold recording to
 * tap-to-play with the MediaPlayer. The single `timer` field drives the clock display in both
 * phases. A successful upload returns the server JSON to the caller under JSON_KEY.
 */
package com.stone.destiny.activity.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.view.MotionEvent
import android.view.View
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.support.RxTimers
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_record_voice.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import io.reactivex.disposables.Disposable
import tang.hlcc.chuchu.R

class RecordVoiceActivity : BaseActivity() {
    @SuppressLint("ClickableViewAccessibility")
    override fun initData() {
        iv_back.setOnClickListener {
            // Once a clip exists, leaving needs confirmation because the recording would be
            // discarded.
            if (stopped) {
                DialogHelper.showChooseDialog(this, "确定要取消本次录音么？", onPositive = { finish() })
            } else {
                finish()
            }
        }
        iv_refresh.setOnClickListener {
            // Builds the candidate list without the sentence on screen, so a refresh always
            // changes the text. With seven distinct sentences the list is never empty, and
            // Math.random() * size stays below size, so the index is valid.
            val list = ArrayList<String>()
            for (sentence in sentences) {
                if (sentence != tv_word.text) {
                    list.add(sentence)
                }
            }
            tv_word.text = list[(Math.random() * list.size).toInt()]
        }
        // Returning true while recording consumes the gesture, so the click listener below does
        // not fire. Once stopped, returning false lets taps reach the click listener for playback.
        iv_record.setOnTouchListener { _, event ->
            if (stopped) false else handleRecordTouch(event)
        }
        iv_record.setOnClickListener {
            if (!stopped) return@setOnClickListener
            // The player is reset after every stop or completion, so each start must set the data
            // source and prepare again.
            if (player.isPlaying) {
                tv_duration.text = durationText
                timer?.dispose()
                timer = null
                iv_record.setImageResource(R.mipmap.icn_audio_play_big)
                tv_status.text = "点击播放"
                player.stop()
                player.reset()
            } else {
                // Elapsed time (duration minus the remaining tick) is shown as mm:ss over the total.
                // For example, 65 elapsed seconds give "01:05/" followed by durationText.
                timer = RxTimers.startCountdown(duration.toLong(), 1, onTick = { tick ->
                    val elapsed = duration - tick
                    val second = elapsed / 60
                    val s = elapsed % 60
                    val mTimeText = "${if (second < 10) "0$second" else "$second"}:${if (s < 10) "0$s" else "$s"}/$durationText"
                    tv_duration.text = mTimeText
                }, onFinish = {})
                iv_record.setImageResource(R.mipmap.icn_audio_stop_big)
                tv_status.text = "点击停止"
                player.setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                player.setDataSource(voiceFile.path)
                player.prepare()
                player.start()
            }
        }
        tv_save.setOnClickListener {
            uploadVoice(voiceFile)
        }
        player.setOnCompletionListener {
            tv_duration.text = durationText
            timer?.dispose()
            timer = null
            iv_record.setImageResource(R.mipmap.icn_audio_play_big)
            tv_status.text = "点击播放"
            player.reset()
        }
    }

    private fun handleRecordTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The displayed time is 10 minus the tick value, for example a tick of 7 shows
                // "00:03". `duration` keeps that value for the two-second check, playback and the
                // upload field.
                timer = RxTimers.startCountdown(10L, 1L, onTick = {
                    duration = 10L.minus(it).toInt()
                    LogUtils.error("mVoiceDuration = $duration")
                    val minute = duration / 60
                    val second = duration % 60
                    val mTimeVideo = "${if (minute < 10) "0$minute" else "$minute"}:${if (second < 10) "0$second" else "$second"}"
                    tv_duration.text = mTimeVideo
                }, onFinish = ::stopRecording)
                tv_status.text = "录制中"
                recorder.start()
                return true
            }
            MotionEvent.ACTION_UP -> {
                timer?.dispose()
                timer = null
                // recordings shorter than two seconds are discarded
                if (duration >= 2) {
                    stopRecording()
                } else {
                    tv_duration.text = "00:00"
                    ToastUtils.showShortToast("录音时长过短，请重新录音")
                    // MediaRecorder.stop can throw when almost no data was captured, so that
                    // failure is only logged before reset and release.
                    try {
                        recorder.stop()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    recorder.reset()
                    recorder.release()
                    // A released recorder cannot be reused, so a fresh prepared instance replaces
                    // it.
                    prepareRecorder()
                }
                return true
            }
        }
        return false
    }

    override fun onBackPressed() {
        // Routes the system back key through the back button, so the same confirmation applies.
        iv_back.callOnClick()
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
        tv_word.text = sentences[(Math.random() * sentences.size).toInt()]
        // Prepares the recorder in advance so ACTION_DOWN only has to call start.
        prepareRecorder()
        player = MediaPlayer()
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter record voice")
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.dispose()
        timer = null
        // stopRecording already released the recorder, so it is released here only while no clip
        // was finished.
        if (!stopped) {
            recorder.release()
        }
        if (player.isPlaying) {
            player.stop()
        }
        player.reset()
        player.release()
    }

    override fun getContentLayoutId(): Int = R.layout.activity_record_voice

    /**
     * One fixed file name, so each recording overwrites the previous one; playback and upload both
     * read this file.
     */
    private val voiceFile = FileUtils.getExternalDcimFile("prepare_upload_voice.mp3")

    private fun prepareRecorder() {
        // From API level S the recorder is built with a context; older levels use the no-argument
        // constructor.
        val audioRecoder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            MediaRecorder()
        } else {
            MediaRecorder(this)
        }
        // MediaRecorder needs this order: source, then output format, then encoder and file, then
        // prepare.
        audioRecoder.setAudioSource(MediaRecorder.AudioSource.MIC)
        audioRecoder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        audioRecoder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        //设置最大录音时长
        audioRecoder.setMaxDuration(10 * 1000)
        audioRecoder.setOutputFile(voiceFile.absolutePath)
        audioRecoder.prepare()
        this.recorder = audioRecoder
    }

    private lateinit var recorder: MediaRecorder
    private lateinit var player: MediaPlayer

    private val sentences = arrayListOf(
        "你在我附近吗？头像是本人，可以看看我的资料。",
        "打开软件就看到你了。同是天涯沦落人，相逢何必曾相识。",
        "你可以简单的介绍一下自己吗？我对你有点兴趣。",
        "缘分，没有早一秒，没有晚一秒，只有刚刚好。",
        "你是有点无聊吗？不如一块聊聊吧。",
        "你想听鬼故事吗，我很会讲故事。",
        "如果你有什么烦心事，请跟我说，愿做你的解语花。"
    )
    /**
     * Recorded length in seconds, 0 to 10, taken from the countdown display.
     */
    private var duration = 0
    /**
     * Becomes true once a clip is kept and never resets, which ends recording for this screen.
     */
    private var stopped = false
    /**
     * Shared by the recording countdown and the playback clock; each path disposes it before
     * reuse.
     */
    private var timer: Disposable? = null
    /**
     * Snapshot of the final "mm:ss" length, restored when playback stops and appended after the
     * elapsed time.
     */
    private var durationText = ""

    private fun stopRecording() {
        // Both the countdown finishing and the finger lifting can reach this method, so the guard
        // makes the second call do nothing.
        if (stopped) return
        stopped = true
        iv_record.setImageResource(R.mipmap.icn_audio_play_big)
        tv_status.text = "点击播放"
        tv_save.visibility = View.VISIBLE
        durationText = tv_duration.text.toString()
        recorder.stop()
        recorder.reset()
        recorder.release()
    }

    private fun uploadVoice(file: File) {
        DialogHelper.showLoadingDialog(this, "保存中...", true)
        val apiService = ApiClient.getApiService(this)
        if (apiService != null) {
            val bodyFile = file.asRequestBody("multipart/form-data".toMediaType())
            // Sends the clip as a multipart form with type VOICE, empty word fields, useFlag "0",
            // and the length in seconds; only the built parts list is passed to the API call.
            val requestBody = MultipartBody.Builder()
                .addFormDataPart("file", file.name, bodyFile)
                .addFormDataPart("type", "VOICE")
                .addFormDataPart("word", "")
                .addFormDataPart("wordId", "")
                .addFormDataPart("useFlag", "0")
                .addFormDataPart("voiceDuration", duration.toString())
                .setType(MultipartBody.FORM)
                .build()
                .parts
            apiService.setUsersDefaultWords(requestBody)?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                // Hands the raw response JSON back to the starting activity as a string under
                // JSON_KEY, then closes this screen.
                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    val intent = Intent()
                    intent.putExtra(JSON_KEY, data.toString())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })
        }
    }

    companion object {
        const val JSON_KEY = "json"

        /**
         * Opens this screen for a result so the caller receives the upload response in its
         * activity-result callback, using a slide transition.
         */
        fun start(activity: BaseActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, RecordVoiceActivity::class.java), requestCode)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }
}
