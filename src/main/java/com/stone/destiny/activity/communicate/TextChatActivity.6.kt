package com.stone.destiny.activity.communicate

import app.adapter.PhraseListAdapter
import android.content.Intent
import android.media.MediaRecorder
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.NetworkObserver
import api.subscribeObserverWithActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.opensource.svgaplayer.SVGAImageView
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.communicate.CallActivity.CallType
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.adapter.ChatMessageAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserAvailableCommunication
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import java.net.URL
import res.R
import rx.Disposable
import com.opensource.svgaplayer.SVGACallback
import tang.hlcc.chuchu.R as AppR
import app.support.RxTimers
import toast.ToastUtils

class TextChatActivity : BaseActivity() {
    companion object {
        const val FRIEND_AGREED_TAG = "<[friend_agreed]>"
        const val MESSAGE_GIFT_TAG = "<[message_gift]>"
        const val INFO_TYPE = "info"
        private const val CUSTOMER_SERVICE_KEY = "customer_service"
    }

    private var isLoading = false
    private var mediaRecorder: MediaRecorder? = null
    private var recordStartY = 0f
    private var callDisposable: Disposable? = null
    private var hasNewMessage = false
    private var guardDayCount = 0
    private var customerServiceMode = false
    private lateinit var mChatUserInfo: NimUserInfo
    private var isBlocked = false
    private lateinit var mTextChatAdapter: ChatMessageAdapter
    private lateinit var mPhraseAdapter: PhraseListAdapter
    private lateinit var guardWatchTask: Disposable
    private var chatLocked = false
    private var autoScroll = true
    private val tabTitles: Array<String>
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * Picks the voice or video fields of info. shouldCharge is true once that call type's
     * available count is 0 or below. Flag 0 with charging needed stops with a top-up prompt, flag
     * 2 stops with a notice, and any other flag goes on to request a token.
     */
    private fun requestCall(type: CallType, info: UserAvailableCommunication) {
        val params: Triple<Int, Int, Boolean> = when (type) {
            CallType.VOICE -> Triple(info.voiceFlag, info.voiceCUserId, info.voiceAvailable <= 0)
            CallType.VIDEO -> Triple(info.videoFlag, info.videoCUserId, info.videoAvailable <= 0)
        }
        val (flag, cUserId, shouldCharge) = params
        val selfInfo = UserManager.getUserInfo()
        // True when the signed-in user's id differs from cUserId. If getUserInfo() returns null,
        // the comparison is null != "…", so this is true and the top-up prompt is skipped.
        val isChatUser = selfInfo?.id != cUserId.toString()
        when (flag) {
            // Flag 0 without shouldCharge, or with a cUserId other than the signed-in user, does
            // not return and still requests a call token.
            0 -> if (shouldCharge && !isChatUser) {
                DialogHelper.dismissLoadingDialog()
                DialogHelper.showChooseDialog(
                    context = this,
                    title = "已无足够钻石进行通话，请先充值",
                    confirmText = "去充值",
                    confirmAction = {
                        DialogHelper.showTopUpDialog(
                            this,
                            "开始充值",
                            UserManager.getDiamondBalanceText(),
                            LoadingStartCallback(this)
                        )
                    },
                    cancelText = "稍后再说"
                )
                return
            }
            // 2: the other side has turned this call type off
            2 -> {
                DialogHelper.dismissLoadingDialog()
                val message = when (type) {
                    CallType.VOICE -> "对方已关闭语音通话功能"
                    CallType.VIDEO -> "对方已关闭视频通话功能"
                }
                DialogHelper.showSimpleDialog(this, message)
                return
            }
        }
        val apiService = ApiClient.ApiClientHelper.getApiService(this)
        apiService?.getAudioVideoToken(JsonObject().apply {
            addProperty("acceptId", mChatUserInfo.account)
        })?.let { observable ->
            observable.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                override fun onJsonObject(data: JsonObject) {
                    // Only the exact code "00000000" counts as success. Any other code shows the
                    // server's msg text and dismisses the loading dialog.
                    if ("00000000" == data.get("code").asString) {
                        LogUtils.error("发出来几次通话邀请呢")
                        // The invitation travels as a plain text body: the tag, the call type
                        // name, the channel name and the token, separated by single spaces.
                        val customMessage: IMMessage = MessageBuilder.createTextMessage(
                            mChatUserInfo.account,
                            SessionTypeEnum.P2P,
                            "<[call_start]> ${type.toString()} ${data.get("channelName").asString} ${data.get("resultToken").asString}"
                        )
                        // The msg_type extension marks this text message as a call invitation
                        // rather than chat text.
                        customMessage.setRemoteExtension(mapOf(
                            Pair("msg_type", "msg_type_call")
                        ))
                        // Turns off history, persistence, roaming and unread counting, so the
                        // invitation is not kept like a normal chat message and does not raise the
                        // unread badge.
                        val config = CustomMessageConfig().apply {
                            enableHistory = false
                            enablePersist = false
                            enableRoaming = false
                            enableUnreadCount = false
                        }
                        customMessage.setConfig(config)
                        sendMessage(
                            customMessage,
                            trimAd = false,
                            saveToDb = true,
                            broadcast = true
                        )
                    } else {
                        DialogHelper.dismissLoadingDialog()
                        val errorMsg = data.get("msg").asString
                        ToastUtils.showShortToast(errorMsg)
                    }
                }

                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }
            })
        }
    }

    private fun loadIntimacy() {
        val api = ApiClient.getApiService(this, false)
        if (api != null) {
            api.queryCloseFriendList(
                JsonObject().apply {
                    addProperty("current", "1")
                    addProperty("size", "5")
                    addProperty("closeFriendId", mChatUserInfo.account)
                }
            )?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                override fun onJsonObject(data: JsonObject) {
                    // Drops the response when no chat account is current, so the views below are
                    // not updated.
                    if (getCurrentChatAccount() == "") return
                    val arr = data.get("closeFriendList").asJsonArray
                    findViewById<TextView>(R.id.tv_intimacy).text =
                        if (arr.size() <= 0) "0" else arr[0].asJsonObject.get("closeValue").asString
                    textScale = data.get("huaweiUIRIntimacy").asFloat
                    messageLimit = data.get("huaweiSSMCount").asInt
                }
            })
        }
    }

    private fun loadDiamondCount() {
        val api = ApiClient.ApiClientHelper.getApiService(this)
        if (api != null) {
            api.getUserAccountBalance()
                ?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                    override fun onJsonObject(data: JsonObject) {
                        UserManager.updateDiamondBalanceFromJson(data)
                        // Refreshes the balance label only if a dialog is showing. The stored
                        // balance is updated either way.
                        val dialog = this@TextChatActivity.dialog
                        dialog?.findViewById<TextView>(AppR.id.tv_diamond)
                            ?.text = UserManager.getDiamondBalanceText()
                    }
                })
        }
    }

    override fun isHideKeyboardOnTouch() = hasNewMessage

    override fun initData() {
        findViewById<View>(android.R.id.content).viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClicked(it) }
        findViewById<TextView>(R.id.tv_add_friend).setOnClickListener { onAddFriendClicked(it) }
        mTextChatAdapter.setListener(object : ChatMessageAdapter.ChatActionListener {
            override fun onProfileClick(userInfo: NimUserInfo) {
                DialogHelper.showLoadingDialog(this@TextChatActivity, "加载中...", true)
                UserManager.fetchUserInfoBatch(
                    listOf(userInfo.account),
                    0,
                    UserInfoTapListener(this@TextChatActivity),
                    CloseDialogTapAction
                )
            }

            override fun onAvatarClick(isSelfAvatar: Boolean) {
                // Tapping your own avatar with no active session opens your own profile, with ""
                // as the id if no user info is stored. In customer service mode without an active
                // session, a tap on the other avatar does nothing.
                if (isSelfAvatar && !UserManager.getSessionActive()) {
                    UserInfoActivity.launch(
                        this@TextChatActivity,
                        NIMClient.getService(UserService::class.java).getUserInfo(
                            UserManager.getUserInfo()?.id ?: ""
                        )
                    )
                } else if (!customerServiceMode || UserManager.getSessionActive()) {
                    DialogHelper.showLoadingDialog(this@TextChatActivity, "加载中...", true)
                    UserManager.fetchUserInfoBatch(
                        listOf(mChatUserInfo.account),
                        0,
                        ChatUserInfoTapListener(this@TextChatActivity),
                        CloseChatUserDialogAction
                    )
                }
            }

            override fun onAcceptFriend() {
                NIMClient.getService(FriendService::class.java)
                    .ackAddFriendRequest(mChatUserInfo.account, true)
                    .setCallback(FriendAgreeCallback(this@TextChatActivity))
            }

            override fun onImagePreview(imageUrl: String, isGif: Boolean) {
                // Sizes the load to the preview view's current width and height and caches the
                // decoded resource on disk.
                Glide.with(this@TextChatActivity)
                    .load(imageUrl)
                    .override(findViewById<ImageView>(R.id.iv_preview_image).width, findViewById<ImageView>(R.id.iv_preview_image).height)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(findViewById<ImageView>(R.id.iv_preview_image))
                findViewById<ImageView>(R.id.iv_preview_image).visibility = View.VISIBLE
                // The send-state bar stays hidden for GIF previews.
                findViewById<LinearLayout>(R.id.ll_send_state).visibility = if (isGif) View.GONE else View.VISIBLE
            }

            override fun onRefuseFriend() {
                NIMClient.getService(FriendService::class.java)
                    .ackAddFriendRequest(mChatUserInfo.account, false)
                    .setCallback(FriendRefuseCallback(this@TextChatActivity))
            }

            override fun onGuardAction(id: Int, cost: Int) = onGuardActionFor(id, cost)

            override fun onGiftAction(animationUrl: String) {
                // Animations are queued. fetchGiftAnimation is called again from onFinished, so
                // queued gifts play one after another. A malformed animationUrl makes the URL
                // constructor throw MalformedURLException here.
                animationQueue.add(URL(animationUrl))
                fetchGiftAnimation()
            }
        })
        findViewById<ImageView>(R.id.iv_web_logo).setOnClickListener { onWebViewClick(it) }
        findViewById<RecyclerView>(R.id.rv_msg_container).setOnTouchListener { v, event -> onTouchHideInput(v, event) }
        findViewById<RecyclerView>(R.id.rv_msg_container).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Loads older messages only when a previous load has finished, scrolling has
                // stopped and the first item is fully visible. The state is set to LOADING before
                // fetching.
                if (mTextChatAdapter.isLoadFinished() && newState == RecyclerView.SCROLL_STATE_IDLE
                    && (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
                ) {
                    mTextChatAdapter.setLoadState(ChatMessageAdapter.LoadState.LOADING)
                    if (!chatLocked) {
                        fetchLatestMessages()
                    } else {
                        // When chat is locked, history is loaded using the first entry of
                        // fMessageData as the anchor.
                        loadHistoryFrom(fMessageData[0])
                    }
                }
            }
        })
        findViewById<ImageView>(R.id.iv_clear_msg).setOnClickListener { onClearHistoryClick(it) }
        mPhraseAdapter.setOnPhraseClickListener { word, type ->
            if (UserManager.isUserCancelled(this@TextChatActivity)) return@setOnPhraseClickListener
            // Phrases are ignored for cancelled users and while in voice mode.
            if (isVoiceMode) return@setOnPhraseClickListener
            // Runs a countdown of 1 with DisableStateAction and EnableStateAction. It starts
            // before the isBlocked check, so a blocked tap still gets the countdown.
            RxTimers.countDown(
                1L,
                onNext = DisableStateAction(this@TextChatActivity),
                onComplete = EnableStateAction(this@TextChatActivity)
            )
            if (isBlocked) return@setOnPhraseClickListener
            when (type) {
                "TEXT" -> {
                    val msg = MessageBuilder.createTextMessage(mChatUserInfo.account, SessionTypeEnum.P2P, word)
                    sendMessage(
                        msg,
                        broadcast = true,
                        scrollIfNeeded = findViewById<TextView>(R.id.tv_add_friend).visibility == View.GONE
                    )
                }
                "VOICE" -> {
                    // For VOICE and PICTURE phrases, word is the download source. The file is
                    // saved under a fixed name and handed to the matching callback.
                    DialogHelper.showLoadingDialog(this@TextChatActivity, "加载中...", true)
                    ApiClient.ApiClientHelper.downloadFile(
                        this@TextChatActivity, word, "greeting_voice.mp3",
                        AudioUploadCallback(this@TextChatActivity), true
                    )
                }
                "PICTURE" -> {
                    DialogHelper.showLoadingDialog(this@TextChatActivity, "加载中...", true)
                    ApiClient.ApiClientHelper.downloadFile(
                        this@TextChatActivity, word, "greeting_picture.jpg",
                        ImageUploadCallback(this@TextChatActivity), true
                    )
                }
            }
        }
        findViewById<ImageView>(R.id.iv_switch_input).setOnTouchListener { v, event -> onTouchInputAction(v, event) }
        findViewById<TextView>(R.id.tv_send_msg).setOnClickListener { onVoiceButtonClick(it) }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onSendTextClick(it) }
        findViewById<TextView>(R.id.tv_location).setOnClickListener { onMediaButtonClick(it) }
        findViewById<TextView>(R.id.tv_audio_call).setOnClickListener { onVoiceCallClick(it) }
        findViewById<TextView>(R.id.tv_photo).setOnClickListener { onGiftButtonClick(it) }
        findViewById<TextView>(R.id.tv_video_call).setOnClickListener { onVideoCallClick(it) }
        findViewById<ImageView>(R.id.iv_preview_image).setOnClickListener { onCloseExtraPanelClick(it) }
        findViewById<LinearLayout>(R.id.ll_send_state).setOnClickListener { onRetryClick(it) }
        findViewById<SVGAImageView>(R.id.svg_gift_container).setCallback(object : SVGACallback {
            override fun onFinished() {
                // After a gift animation ends, the view is hidden and the next queued animation is
                // fetched.
                findViewById<SVGAImageView>(R.id.svg_gift_container).stopAnimation()
                findViewById<SVGAImageView>(R.id.svg_gift_container).visibility = View.GONE
                fetchGiftAnimation()
            }
            override fun onPause() {}
            override fun onStep(frame: Int, percentage: Double) {}
            override fun onRepeat() {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed to handleImagePicked after the base class has handled
        // it.
        handleImagePicked(requestCode, resultCode, data)
    }
}
