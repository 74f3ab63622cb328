package com.stone.destiny.activity.communicate

import app.adapter.PhraseListAdapter
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.media.MediaRecorder
import android.net.Uri
import android.os.PowerManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import api.subscribeWithoutActivity
import binding.toStringOrEmpty
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.friend.FriendServiceObserve
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.ChatMessageAdapter
import com.stone.destiny.service.MessageService
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.PermissionUtils
import com.stone.destiny.utils.RxBus
import app.support.AnalyticsUtil
import app.support.RxTimers
import app.support.ViewUtils
import tang.hlcc.chuchu.R
import toast.ToastUtils
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Chat screen for one P2P contact. In customer-service mode the blacklist check, phrases, hint
 * timer, guard banner and unread clearing are all skipped.
 */
class TextChatActivity : BaseActivity() {
    private val messageList = arrayListOf<IMMessage>()
    private lateinit var mChatUserInfo: NimUserInfo
    private lateinit var cameraFileUri: Uri

    private lateinit var mTextChatAdapter: ChatMessageAdapter

    private var customerServiceMode = false
    private lateinit var mMediaFile: File
    private var mediaRecorder: MediaRecorder? = null


    private lateinit var mPageSubscriber: gg.b

    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    private val messageObserver: Observer<List<IMMessage>>
    private val friendChangedObserver: Observer<FriendChangedNotify>
    private var callDisposable: gg.b? = null
    private var blacklistRequest: gg.b? = null
    private var chargeDisposable: gg.b? = null

    private lateinit var mPhraseAdapter: PhraseListAdapter


    private var isBlocked = false

    private var isOnline = false

    private var isChatClosed = false

    private var maxUnreadRatio = 0f

    private var keyboardHeight = 0

    private var isFirstLoad = true

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, and an empty result (an interrupted request) counts as
        // a refusal.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                REQUEST_CODE_CAMERA -> takePhoto()
                TEXT_MODE -> openImagePicker()
                // Clicking the view again repeats the action that was waiting for the permission.
                PHRASE_MODE -> findViewById<TextView>(R.id.customer_img).callOnClick()
                PICTURE_MODE ->
                    startCall(CallActivity.CallType.VOICE)
                videoCallRequestCode -> startCall(CallActivity.CallType.VIDEO)
            }
        } else {
            ToastUtils.showShortToast("获取权限失败，操作无法继续执行")
            for (perm in permissions) {
                // A false result after a refusal means the user chose not to be asked again, so
                // only system settings can grant it. The break keeps it to one dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this@TextChatActivity,
                        perm
                    )
                ) {
                    DialogHelper.showChooseDialog(
                        this@TextChatActivity, "该操作需要取得对应权限，否则无法进行",
                        "去授权", { PermissionUtils.openAppSettings(this@TextChatActivity) }, "取消"
                    )
                    break
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isAnimationEnabled = true
        // Marks this P2P session as the one on screen in the NIM SDK. onPause resets it to none,
        // so it is set only while the page is resumed.
        NIMClient.getService(MsgService::class.java)
            .setChattingAccount(mChatUserInfo.account, SessionTypeEnum.P2P)
        if (!customerServiceMode) {
            fetchUserCommunication(null)
            requestGuardInfo()
        }
        // Set on every resume but cleared only in onDestroy. The hint timer treats an empty value
        // as no open chat.
        nowChatUserId = mChatUserInfo.account
        LogUtils.error("enter text chat | nowChatUserId = $nowChatUserId")
        // Refreshes the row recorded in lastItemIndex once, then resets it to -1 so later resumes
        // skip it.
        if (lastItemIndex > 0) {
            mTextChatAdapter.notifyItemChanged(lastItemIndex)
            lastItemIndex = -1
        }
        AnalyticsUtil.onPageStart("ChatPage")
    }

    @SuppressLint("SetTextI18n")
    override fun initListener() {
        val channelName: String? = intent.getStringExtra("channel_name")
        if (!channelName.isNullOrEmpty()) {
            DialogHelper.showEvaluateDialog(this, mChatUserInfo.account, channelName)
        }

        mPhraseAdapter = PhraseListAdapter(this)
        findViewById<RecyclerView>(R.id.view_phrase_list).run {
            adapter = mPhraseAdapter
        }

        if (!customerServiceMode) {
            checkBlackRelation()
            loadPhrases()
            // While this chat is in front and the screen is on, alternate the two hint lines every 10 s
            callDisposable = RxTimers.startInterval(0L, 10L, TimeUnit.SECONDS) {
                if (!ViewUtils.isAppForeground(this) || nowChatUserId == "") {
                    return@startInterval
                }
                if (!(this.getSystemService(POWER_SERVICE) as PowerManager).isInteractive) {
                    return@startInterval
                }
                onIntervalTick()
                if (findViewById<TextView>(R.id.call_status_for_u).visibility == View.VISIBLE) {
                    findViewById<TextView>(R.id.call_status_for_u).visibility = View.GONE
                    findViewById<TextView>(R.id.presents_warr).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.call_status_for_u).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.presents_warr).visibility = View.GONE
                }
            }

            Glide.with(this)
                .load("https://oss.example/banners/guard.png")
                .override(
                    ViewUtils.dp2px(findViewById<ImageView>(R.id.iv_guardian).context, 100),
                    ViewUtils.dp2px(findViewById<ImageView>(R.id.iv_guardian).context, 92)
                )
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(
                    object : CustomViewTarget<ImageView, Drawable>(
                        findViewById<ImageView>(R.id.iv_guardian)
                    ) {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                        }

                        override fun onResourceCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            view.setImageDrawable(resource)
                        }
                    }
                )
            updateAddFriendVisibility()
        }

        findViewById<TextView>(R.id.title_tv).text = mChatUserInfo.name
        val extensionMap = mChatUserInfo.extensionMap
        if (extensionMap != null) {
            // True only when "channel" is exactly "huawei". A missing key leaves it false.
            isBlocked = extensionMap.containsKey("channel") &&
                    extensionMap["channel"].toString().isNotEmpty() && extensionMap["channel"].toString() == "huawei"
            // Any result of compareVersion other than false counts as online. A missing or empty
            // "currVersion" gives false.
            isOnline = extensionMap.containsKey("currVersion") &&
                    extensionMap["currVersion"].toString()
                        .isNotEmpty() && DateUtils2.compareVersion(
                extensionMap["currVersion"].toString(),
                "1.2.01"
            ) != false
            // Hidden first, so the line stays hidden when there is no "city" key or the city is
            // empty.
            findViewById<TextView>(R.id.tv_info).visibility = View.GONE
            if (extensionMap.containsKey("city")) {
                val city = extensionMap["city"].toStringOrEmpty()
                findViewById<TextView>(R.id.tv_info).text = city
                findViewById<TextView>(R.id.tv_info).visibility =
                    if (TextUtils.isEmpty(city)) View.GONE else View.VISIBLE
            }
        }

        // Without LinkMovementMethod the ClickableSpan below never receives taps.
        findViewById<TextView>(R.id.presents_warr).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.presents_warr).text = SpannableStringBuilder().apply {
            append("发现对方传播污秽、提供色情服务请立即 举报 ")
            // The range 18..22 covers " 举报 " with both spaces. The text has 22 characters and the
            // end is exclusive. Both spans must be moved if the text changes.
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    ReportActivity.start(this@TextChatActivity, mChatUserInfo.account)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // The underline is removed, so the link is shown only by the colour span
                    // below.
                    ds.isUnderlineText = false
                }
            }, 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            setSpan(
                    ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.color_ffff5ecb, null)),
                    18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        mTextChatAdapter = ChatMessageAdapter(this, mChatUserInfo)
        findViewById<RecyclerView>(R.id.rv_message).adapter = mTextChatAdapter
        if (customerServiceMode) {
            mTextChatAdapter.setHidden(true)
            mTextChatAdapter.setBottomPaddingDisabled(true)
        }

        val lastMessage = NIMClient.getService(MsgService::class.java)
            .queryLastMessage(mChatUserInfo.account, SessionTypeEnum.P2P)
        // With no stored message, history is fetched backwards from an empty message stamped with
        // the current time. Otherwise the last message is shown at once while newer ones load.
        if (lastMessage == null) {
            isChatClosed = true
        } else {
            messageList.add(lastMessage)
        }
        mTextChatAdapter.assignItems(messageList)
        mTextChatAdapter.setLoadState(ChatMessageAdapter.LoadState.LOADING)
        if (!isChatClosed) {
            loadLatestMessages()
        } else {
            loadHistoryBefore(
                MessageBuilder.createEmptyMessage(mChatUserInfo.account, SessionTypeEnum.P2P, System.currentTimeMillis())
            )
        }
        // These registrations are undone in onDestroy with the same observer instances and false.
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(messageObserver, true)
        NIMClient.getService(FriendServiceObserve::class.java).observeFriendChangedNotify(friendChangedObserver, true)
        mPageSubscriber = subscribeWithoutActivity(
            RxBus.getInstance().observe(),
            {
                when (it) {
                    is RxBus.CallReturnInfo -> onCallReturn(it)
                    is RxBus.MessageViewInfo -> onMessageView(it)
                    is RxBus.SystemMessageInfo -> onSystemMessage(it)
                }
            },
            { }
        )
    }


    /**
     * True only between onResume and onPause.
     */
    private var isAnimationEnabled = true
    private var lastItemIndex = -1

    private val REQUEST_CODE_CAMERA: Int

    private val TEXT_MODE: Int

    private val PHRASE_MODE: Int

    private val PICTURE_MODE: Int

    private val videoCallRequestCode: Int
    override fun onPause() {
        super.onPause()
        isAnimationEnabled = false
        NIMClient.getService(MsgService::class.java)
            .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
        // Unread is cleared only when MessageService reports a count above zero for this account.
        if (!customerServiceMode && MessageService.getProfitCount(mChatUserInfo.account) > 0) {
            clearUnread()
        }
        // A recording still running when the page leaves the foreground is stopped and its file
        // deleted. The lateinit check avoids reading mMediaFile before it was ever assigned.
        if (this::mMediaFile.isInitialized && mediaRecorder != null) {
            findViewById<ImageView>(R.id.iv_guardian).visibility = View.VISIBLE
            stopRecording()
            mMediaFile.delete()
        }
        AnalyticsUtil.onPageEnd("ChatPage")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the hint timer and other readers that no chat is open any more.
        nowChatUserId = ""
        findViewById<View>(android.R.id.content).viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(messageObserver, false)
        NIMClient.getService(FriendServiceObserve::class.java).observeFriendChangedNotify(friendChangedObserver, false)
        // Each subscription is disposed only if it exists and is still live.
        if (callDisposable != null && !callDisposable!!.isDisposed) {
            callDisposable?.dispose()
        }
        if (mPageSubscriber.isDisposed.not()) {
            mPageSubscriber.dispose()
        }
        if (blacklistRequest != null && !blacklistRequest!!.isDisposed) {
            blacklistRequest?.dispose()
        }
        if (chargeDisposable != null && !chargeDisposable!!.isDisposed) {
            chargeDisposable?.dispose()
        }
        mTextChatAdapter.release()
        if (ViewUtils.isKeyboardShown(this)) {
            ViewUtils.hideKeyboard(this)
        }
        // WebView teardown: stop loading, detach child views, and swap in a blank client so no
        // callbacks reach this activity. destroy() comes last because the view is unusable after
        // it.
        findViewById<WebView>(R.id.system_webview).stopLoading()
        findViewById<WebView>(R.id.system_webview).removeAllViews()
        findViewById<WebView>(R.id.system_webview).webViewClient = object : WebViewClient() {}
        findViewById<WebView>(R.id.system_webview).clearCache(true)
        findViewById<WebView>(R.id.system_webview).destroy()
    }

    companion object {
        /**
         * Account of the chat currently open, or "" when none is. Readable anywhere, written only
         * here.
         */
        var nowChatUserId: String = ""
            private set
    }

    /**
     * Back closes the topmost overlay first: the web view, then the image preview together with
     * ll_listener. Only then does it act like the back button.
     */
    override fun onBackPressed() {
        when {
            findViewById<WebView>(R.id.system_webview).visibility == View.VISIBLE -> {
                findViewById<WebView>(R.id.system_webview).visibility = View.GONE
            }
            findViewById<ImageView>(R.id.iv_preview).visibility == View.VISIBLE -> {
                findViewById<ImageView>(R.id.iv_preview).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_listener).visibility = View.GONE
            }
            else -> findViewById<ImageView>(R.id.back_img).callOnClick()

        }
    }
}
