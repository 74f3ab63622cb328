/*
 * Runs a matching screen that finds candidate users and invites them into an audio/video channel.
 * initListener subscribes to the event hub and calls subscribeMatchResult, which marks the shared
 * flag active, publishes a LEAVE presence and fetches a channel name and token. It then calls
 * fetchMatchedUsers, which loads each candidate's avatar into a spinning view and sends every
 * candidate a P2P text message carrying the channel and token; each time the spin animation ends
 * without a match, the fetch repeats. A MATCHING event from the hub closes the screen after 500
 * ms, while leaving without a match releases the channel through requestMatch, which retries until
 * the request goes through.
 */
package com.stone.destiny.activity.communicate

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.appcompat.app.AlertDialog
import app.api.NetworkObserver
import app.api.subscribeObserver
import app.api.subscribeObserverWithActivity
import app.api.subscribeWithoutActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.event.EventSubscribeService
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_matching.*
import app.support.AnalyticsUtil
import app.support.RxTimers
import tang.hlcc.chuchu.R
import app.toast.ToastUtils
import java.util.concurrent.TimeUnit

class MatchingActivity : BaseActivity() {
    companion object {
        /**
         * Prefix of every invitation text, which has the form "<tag> M <channelName> <token>".
         */
        const val MATCHING_TAG = "<[call_matching]>"
        /**
         * Shared by the whole process: set true in subscribeMatchResult and false in onDestroy,
         * and it can also be set from outside through setMatchingActive.
         */
        private var isMatchingActive = false

        fun isMatching(): Boolean = isMatchingActive

        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, MatchingActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }

        fun setMatchingActive(v: Boolean) {
            isMatchingActive = v
        }
    }

    /**
     * Assigned in initListener and read in onDestroy without a check, so initListener must run
     * before the activity is destroyed.
     */
    private lateinit var mMatchingSubscriber: Disposable
    private var dialog: AlertDialog? = null

    private var chatSession: Disposable? = null

    /**
     * Set only by a MATCHING hub event; it stops further fetches when the animation ends and skips
     * the channel release in onDestroy.
     */
    private var matched = false

    /**
     * Set wherever requestMatch has already been called before finish(), so that onDestroy does
     * not send the destruction notification twice.
     */
    private var channelReleased = false

    /**
     * Both values come from the getAudioVideoToken response, so they stay uninitialized until that
     * response arrives.
     */
    private lateinit var mChannelName: String
    private lateinit var mToken: String

    /**
     * Collects one bitmap per candidate from the asynchronous Glide callbacks until the count
     * reaches the size of the candidate array.
     */
    private val avatarBitmap = ArrayList<Bitmap>()

    override fun initData() {
        ivExit.setOnClickListener { showExitDialog() }
        matchingView.setAnimationEndListener {
            if (isMatchingActive) {
                if (!matched) {
                    // Uses the stored channel and token, so every round invites users into the
                    // same channel.
                    fetchMatchedUsers(mChannelName, mToken)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun fetchMatchedUsers(channelName: String, token: String) {
        ApiClient.getApiService(this)?.matchUser(JsonObject().apply {
            val userProfile = UserManager.getUserInfoOrLoad()
            addProperty("id", userProfile?.id)
        })?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onJsonArray(data: JsonArray) {
                // An empty candidate list is treated as throttling: the channel is released,
                // marked released and the screen closes.
                if (data.size() == 0) {
                    ToastUtils.showShortToast("操作频繁，请稍后再试")
                    requestMatch()
                    channelReleased = true
                    finish()
                    return
                }

                // Only the first candidate's matchTime is stored.
                UserManager.setMatchAvailable(data[0].asJsonObject.get("matchTime").asLong)

                RxTimers.subscribeSimple({ emitter ->
                    fun addAndCheck(b: Bitmap?) {
                        // Fall back to the default avatar when no bitmap is available
                        avatarBitmap.add(b ?: BitmapFactory.decodeResource(resources, R.mipmap.icn_default_avatar_female))
                        // Failures add the default avatar, so every candidate adds one entry; with
                        // 3 candidates the list is emitted on the third result, whatever mix of
                        // successes and failures came first. Entries follow completion order, not
                        // the order of the array.
                        if (avatarBitmap.size >= data.size()) {
                            emitter.onNext(avatarBitmap)
                        }
                    }

                    for (element in data) {
                        Glide.with(this@MatchingActivity)
                                .asBitmap()
                                .load(element.asJsonObject.get("icon").asString)
                                .override(150, 150)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(object : CustomTarget<Bitmap>() {
                                    override fun onLoadCleared(placeholder: Drawable?) {
                                        // Clearing is not a load result, so no entry is added.
                                    }

                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        addAndCheck(null)
                                    }

                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        addAndCheck(resource)
                                    }
                                })
                    }
                }, { bitmaps ->
                    matchingView.setBitmapData(bitmaps)
                    matchingView.startSpin()
                    // Empties the shared list again, so the next round's count starts from zero.
                    avatarBitmap.removeAll(bitmaps.toSet())
                    // The wid of each candidate is the message target, taken in array order.
                    sendMatchingMessages(data.map { it.asJsonObject.get("wid").asString }, channelName, token)
                })
            }
        })
    }

    override fun initListener() {
        val subscription = RxBus.getInstance().observe().subscribeWithoutActivity({
            // Only MATCHING view messages end the search; every other hub event is ignored.
            if (it !is RxBus.MessageViewInfo) return@subscribeWithoutActivity
            if (it.messageType != RxBus.MessageViewType.MATCHING) return@subscribeWithoutActivity

            matched = true
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            matchingView.stop()
            matchingTitle.text = "匹配成功，加载中..."
            // The short delay leaves the success title on screen before the activity closes.
            addDisposable(RxTimers.startCountdown(500L, unit = TimeUnit.MILLISECONDS) {
                finish()
            })
        }, {})

        mMatchingSubscriber = subscription
        // The token request starts only after the hub subscription exists, so an early MATCHING
        // event is not missed.
        subscribeMatchResult()
    }

    private fun showExitDialog() {
        dialog = DialogHelper.showChooseDialog(this, "耐心等待几秒钟，有缘人就会出现，您确定要退出匹配吗？", "再等等",
                negative = "确认退出") {
            // Confirming the exit releases the channel and closes the screen.
            requestMatch()
            channelReleased = true
            finish()
        }
    }

    /**
     * Despite the name, this stops the animation and tells the server to tear down the channel. It
     * uses the application context, so it can still run from onDestroy.
     */
    private fun requestMatch() {
        matchingView.stop()
        // Nothing to release when the user leaves before the token response arrives.
        if (!::mChannelName.isInitialized) return

        // If no API service is available, the whole call is retried after 2 seconds instead.
        ApiClient.getApiService(DestinyApplication.context, false)?.channelDestructionNotification(JsonObject().apply {
            addProperty("channelName", mChannelName)
        })?.subscribeObserver(object : NetworkObserver() {
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                // Retry a second later
                addDisposable(RxTimers.startCountdown(1L) { requestMatch() })
            }
        }) ?: addDisposable(RxTimers.startCountdown(2L) { requestMatch() })
    }

    private fun sendMatchingMessages(chatUserList: List<String?>, channelName: String, token: String) {
        for (chatUser in chatUserList) {
            LogUtils.error("character = $chatUser")
            val matchingMessage = MessageBuilder.createTextMessage(chatUser, SessionTypeEnum.P2P, "$MATCHING_TAG M $channelName $token")
            matchingMessage.remoteExtension = mapOf("msg_type" to "msg_type_matching")
            // The invitation is kept out of history, storage, roaming and unread counts, and the
            // success callback below revokes it once it has been sent.
            val customPushContentConfig = CustomMessageConfig().apply {
                enableHistory = false
                enablePersist = false
                enableRoaming = false
                enableUnreadCount = false
            }
            matchingMessage.apply {
                config = customPushContentConfig
            }
            LogUtils.error("match uuid = " + matchingMessage.uuid)
            LogUtils.error("match content = " + matchingMessage.content)
            LogUtils.error("===== ===== =====")
            UserManager.sendIMMessage(matchingMessage, antiSpam = true, onSuccess = {
                NIMClient.getService(MsgService::class.java)
                        .revokeMessage(matchingMessage, null, null, false, "", "")
            })
        }
    }

    private fun subscribeMatchResult() {
        isMatchingActive = true

        // Event type 1 with the LEAVE code and an expiry of 86400 seconds (one day); onDestroy
        // publishes ONLINE with the same type and expiry.
        NIMClient.getService(EventSubscribeService::class.java).publishEvent(Event(1, UserManager.OnlineState.LEAVE.getCode(), 86400L))

        // 获取token和频道
        ApiClient.getApiService(this)?.getAudioVideoToken(JsonObject())
                ?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                    }

                    override fun onJsonObject(data: JsonObject) {
                        this@MatchingActivity.mChannelName = data["channelName"].asString
                        this@MatchingActivity.mToken = data["resultToken"].asString

                        // The first fetch runs as soon as the channel exists; later fetches come
                        // from the animation-end listener.
                        fetchMatchedUsers(mChannelName, mToken)
                    }
                })
    }

    override fun onBackPressed() {
        // Back goes through the same confirmation dialog as the exit icon.
        ivExit.callOnClick()
    }

    override fun onPause() {
        super.onPause()
        AnalyticsUtil.onPageEnd("MatchingPage")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter matching")
        AnalyticsUtil.onPageStart("MatchingPage")
    }

    override fun onDestroy() {
        super.onDestroy()
        NIMClient.getService(EventSubscribeService::class.java).publishEvent(Event(1, UserManager.OnlineState.ONLINE.getCode(), 86400L))

        // The channel is released here only when there was no match and it has not already been
        // released; for example, destroying the screen while it is still spinning sends the
        // notification.
        if (!matched && !channelReleased) {
            requestMatch()
        }

        // Cleared after the release request, so a late animation-end callback no longer starts a
        // fetch.
        isMatchingActive = false

        chatSession?.apply {
            if (!isDisposed) dispose()
        }

        if (!mMatchingSubscriber.isDisposed) {
            mMatchingSubscriber.dispose()
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_matching
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun initView() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(false)
            navigationBarColor(R.color.color_background_major)
            statusBarDarkFont(false)
            navigationBarDarkIcon(true)
            init()
        }
        // On API 26 exactly, the portrait lock is skipped; every other version is forced to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            return
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
