package com.stone.destiny.activity.communicate

import android.media.MediaRecorder
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAVideoEntity
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.TextChatAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserAvailableCommunication
import com.stone.destiny.service.MessageService
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.support.RxTimers
import app.support.ViewUtils
import app.toast.ToastUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_text_chat.*
import stone.custom.view.ImagePickerActivity
import tang.hlcc.chuchu.R
import java.io.File

class TextChatActivity : BaseActivity() {

    companion object {
        const val GUARD_CONDUCT = "<[guard_conduct]>"
        const val MESSAGE_GIFT = "<[message_gift]>"
        const val EXTRA_INFO = "info"
    }

    private var mInitialized: Boolean = false
    private var mGuardInfo: JsonObject? = null
    private var mGiftInfo: JsonObject? = null
    private var mMediaRecorder: MediaRecorder? = null
    private var mShowGuardian: Boolean = false
    private var mRecordSeconds: Int = 0
    private var mTouchDownY: Float = 0f
    private var mRecordTimer: Disposable? = null
    private var mBlackRelationRetry: Disposable? = null
    private var mLoadTask: Disposable? = null
    private var mFirstLoad: Boolean = false
    private var mKeyboardShown: Boolean = false
    private lateinit var mMediaFile: File
    private lateinit var mChatUserInfo: NimUserInfo
    private lateinit var mTextChatAdapter: TextChatAdapter
    private lateinit var mCountdownTask: Disposable
    private var mDialog: AlertDialog? = null
    private var mBlackRelation: Int = 0
    private var mCanLoadMore: Boolean = true
    private val mVoiceRequestCode: Int
    private val mImageRequestCode: Int
    private val mPermissions: Array<String>
    private val mMessageList: ArrayList<IMMessage>
    private val mUploadFutures: HashMap<String, AbortableFuture<Void>>

    private fun stopRecordAndSend() {
        iv_guardian.visibility = View.VISIBLE
        stopRecord()
        // Presses shorter than one counted second are dropped. The recorder is already stopped at
        // this point, so nothing is sent.
        if (mRecordSeconds < 1) {
            ToastUtils.showShortToast("语音消息时长过短，无法发送")
            return
        }
        if (checkMessageLimit()) {
            return
        }
        val message = MessageBuilder.createAudioMessage(
            mChatUserInfo.account,
            SessionTypeEnum.P2P,
            mMediaFile,
            mRecordSeconds.toLong() * 1000
        )
        sendMessage(message, false, true, false, false, tv_chat_tip.visibility == View.GONE)
    }

    /**
     * 上报已发送的消息数并扣费，失败时恢复本地计数
     */
    private fun chargeMessage(callback: ((UserAvailableCommunication) -> Unit)? = null) {
        // The start time and end time sent to the server cover the span the counted messages fall
        // in.
        val (count, startTime) = MessageService.getMessageStat(mChatUserInfo.account)
        // Subtracts the read count instead of zeroing it, so messages counted while this request
        // is running stay pending for the next charge. Every failure path below adds the same
        // count back, except error 30001037.
        MessageService.addMessageCount(mChatUserInfo.account, -count)
        val observable = ApiClient.getApiService(this)?.chargeMessage(JsonObject().apply {
            addProperty("availableDurationFlag", "1")
            addProperty("messageCount", count)
            addProperty("messageStartTime", startTime)
            addProperty("messageEndTime", System.currentTimeMillis())
            addProperty("puserId", mChatUserInfo.account)
        })
        if (observable == null) {
            MessageService.addMessageCount(mChatUserInfo.account, count)
            return
        }
        subscribeObserverWithActivity(observable, this, object : NetworkObserver(this) {
            override fun onSuccess(data: JsonObject) {
                val payDiamond = data["payDiamond"].asInt
                // The deduction toast appears only when the current user's sex is "W" and more
                // than zero diamonds were charged.
                if (UserManager.getUserInfo()?.sex == "W" && payDiamond > 0) {
                    ToastUtils.showShortToast("此消息已扣费" + data["payDiamond"].asString + "钻")
                }
                UserManager.updateAccountInfo(data["accountInfoDTO"].asJsonObject)
                val userCommunication =
                    Gson().fromJson(data["availableDuration"], UserAvailableCommunication::class.java)
                UserManager.setAvailableCommunication(userCommunication)
                callback?.invoke(userCommunication)
            }

            override fun onError(errorCode: String, errorMsg: String, error: Throwable) {
                DialogHelper.dismissLoadingDialog()
                // For this code the subtracted count is not restored. The local word quota is set
                // to zero instead.
                if (errorCode == "30001037") {
                    UserManager.getAvailableCommunication().wordAvailable = 0L
                } else {
                    MessageService.addMessageCount(mChatUserInfo.account, count)
                }
                ToastUtils.showShortToast(errorMsg)
            }
        })
    }

    private fun playGiftAnimation(entity: SVGAVideoEntity) {
        svga_gift.visibility = View.VISIBLE
        svga_gift.setImageDrawable(SVGADrawable(entity))
        svga_gift.startAnimation()
    }

    private fun startRecord(event: MotionEvent) {
        // A live timer means a recording is already in progress, so a repeated touch-down is
        // ignored rather than starting a second recorder.
        if (mRecordTimer != null) {
            return
        }
        iv_guardian.visibility = View.GONE
        tv_press_to_talk.text = "松开发送,向上滑动取消发送"
        iv_recorder.setImageResource(R.mipmap.icon_recorder_press)
        try {
            // The MediaRecorder(Context) constructor exists only from Android 12 (API 31). Older
            // versions need the no-argument one.
            val recorder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                MediaRecorder()
            } else {
                MediaRecorder(this)
            }
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // 120000 ms matches the 120-second countdown below, so the recorder and the timer stop
            // at the same limit.
            recorder.setMaxDuration(120000)
            mMediaFile = FileUtils.createFile("prepare_send_audio_" + System.currentTimeMillis() + ".mp3")
            recorder.setOutputFile(mMediaFile.absolutePath)
            mMediaRecorder = recorder
            recorder.prepare()
            mMediaRecorder?.start()
        } catch (e: Exception) {
            e.printStackTrace()
            mMediaRecorder = null
            DialogHelper.showTipDialog(this, "麦克风启用失败，请检查设备状态", "明白")
            return
        }
        val waveText = SpannableStringBuilder()
        waveText.append(" | | | | | | | | | | | | | | | | | | | | | | | | | | | | | | ")
        // 最长录制 120 秒，每秒刷新一次时长和音量条
        mRecordTimer = RxTimers.countdown(
            120L,
            1L,
            onStart = {
                tv_record_wave.text = waveText
            },
            onNext = { tick: Long ->
                mRecordSeconds = (120 - tick).toInt()
                val minutes = mRecordSeconds / 60
                val seconds = mRecordSeconds % 60
                tv_record_time.text = StringBuilder()
                    .append(if (minutes < 10) "0$minutes" else minutes)
                    .append(':')
                    .append(if (seconds < 10) "0$seconds" else seconds)
                    .toString()
                tv_record_time_small.text = tv_record_time.text
                val endIndex = (mRecordSeconds + 1) / 2
                LogUtils.error("endIndex = $endIndex")
                waveText.setSpan(
                    ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_major, null)),
                    0,
                    if (endIndex >= waveText.length) waveText.length else endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tv_record_wave.text = waveText
            },
            onComplete = {
                stopRecord()
                if (!checkMessageLimit()) {
                    // The countdown ran to its end, so the clip is sent with the full 120 s
                    // duration without checking the counter.
                    val message = MessageBuilder.createAudioMessage(
                        mChatUserInfo.account,
                        SessionTypeEnum.P2P,
                        mMediaFile,
                        120 * 1000L
                    )
                    sendMessage(message, false, true, false, false, tv_chat_tip.visibility == View.GONE)
                }
            }
        )
        ll_recording.visibility = View.INVISIBLE
        tv_recording_state.text = "录制中"
        // Records where the press began. The prompt above tells the user that sliding up cancels.
        mTouchDownY = event.y
    }

    private fun stopRecord() {
        // Disposing the timer first stops onComplete from sending a message after a manual stop.
        // Nulling it lets startRecord run again.
        mRecordTimer?.dispose()
        mRecordTimer = null
        ll_recording.visibility = View.GONE
        tv_press_to_talk.text = "按住说话"
        tv_record_time_small.text = "00:00"
        iv_recorder.setImageResource(R.mipmap.icon_recorder)
        // stop() throws when recording never really started or was stopped straight after
        // starting. That exception is swallowed here.
        try {
            mMediaRecorder?.stop()
            mMediaRecorder?.reset()
            mMediaRecorder?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cleared in every case, so each recording builds a fresh MediaRecorder.
        mMediaRecorder = null
    }

    private fun openImagePicker() {
        // Limits the picker to one image. The result comes back under mImageRequestCode.
        ImagePickerActivity.start(this, 1, ImagePickerActivity.MediaType.IMAGE, mImageRequestCode)
    }

    /**
     * 软键盘弹出/收起时切换输入栏和守护入口的显示，并滚动到最新消息
     */
    private fun onChatLayoutChanged() {
        // A cheap check outside the lock. The condition is tested again inside it, so only one
        // caller flips mKeyboardShown per change.
        if (ViewUtils.isKeyboardShown(this) == mKeyboardShown) {
            return
        }
        synchronized(this) {
            if (ViewUtils.isKeyboardShown(this) != mKeyboardShown) {
                if (!mKeyboardShown) {
                    mKeyboardShown = true
                    ll_input_bar.visibility = View.GONE
                    iv_guardian.visibility = View.GONE
                    ll_guard.visibility = View.GONE
                } else {
                    mKeyboardShown = false
                    ll_input_bar.visibility = View.VISIBLE
                    iv_guardian.visibility = View.VISIBLE
                    if (mShowGuardian) {
                        ll_guard.visibility = View.VISIBLE
                    }
                }
                // Overrides the settings above. The guardian icon is shown only when the guard
                // panel flag is off and the keyboard is hidden.
                iv_guardian.isVisible = !(mShowGuardian || ViewUtils.isKeyboardShown(this))
                // Posted so the scroll runs after the new layout pass. Position itemCount targets
                // the end of the list.
                rv_chat.post {
                    rv_chat.smoothScrollToPosition(mTextChatAdapter.itemCount)
                }
            }
        }
    }

    private fun checkCommunication(callType: CallActivity.CallType?) {
        val observable = ApiClient.getApiService(this)?.queryAvailableDuration(JsonObject().apply {
            addProperty("puserId", mChatUserInfo.account)
        })
        if (observable != null) {
            subscribeObserverWithActivity(observable, this, object : NetworkObserver(this) {
                override fun onError(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onSuccess(data: JsonObject) {
                    UserManager.updateAccountInfo(data["accountInfoDTO"].asJsonObject)
                    // A null callType only refreshes the quota. Otherwise the fresh quota is
                    // stored and the call starts with it.
                    if (callType == null) {
                        DialogHelper.dismissLoadingDialog()
                        UserManager.updateAvailableCommunication(
                            Gson().fromJson(data["data"], UserAvailableCommunication::class.java)
                        )
                    } else {
                        val userCommunication =
                            Gson().fromJson(data["data"], UserAvailableCommunication::class.java)
                        UserManager.setAvailableCommunication(userCommunication)
                        startCall(callType, userCommunication)
                    }
                }
            })
        }
    }

    /**
     * 查询与对方的拉黑关系，请求失败时 1 秒后重试
     */
    private fun loadBlackRelation() {
        val observable = ApiClient.getApiService(this, false)?.queryBlackRelation(JsonObject().apply {
            addProperty("blackUserId", mChatUserInfo.account)
        })
        if (observable != null) {
            subscribeObserverWithActivity(observable, this, object : NetworkObserver(this) {
                override fun onError(errorCode: String, errorMsg: String, error: Throwable) {
                    // Retries every second for as long as the request keeps failing. The handle is
                    // kept in mBlackRelationRetry.
                    mBlackRelationRetry = RxTimers.countdown(1L, onComplete = {
                        loadBlackRelation()
                    })
                }

                override fun onSuccess(data: JsonObject) {
                    mBlackRelation = data["blackRelation"].asInt
                }
            })
        } else {
            // With no API service available, the same one-second retry applies.
            mBlackRelationRetry = RxTimers.countdown(1L, onComplete = {
                loadBlackRelation()
            })
        }
    }

}
