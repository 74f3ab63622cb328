/*
 * Keeps the signed-in user's profile, call availability and diamond balance as process-wide state.
 * It runs login, IM messaging, online state, call invites, top-ups and camera beauty through the
 * API client, the IM SDK and a preferences store. The profile lives in the lateinit sUserInfo,
 * which setUserInfo sets or getUserInfoOrLoad loads lazily; normalizeUserInfo then derives avatar,
 * video and lookup maps, and most members need the profile assigned first. Outgoing messages get
 * their push text and payload in sendIMMessage, and conversation summaries flow through
 * MessageSummaryCallback and contactMessageCollector to an Rx emitter. Quick login chains
 * prefetch, token and server login, sharing prefetchTime and sIsQuickLogging across its listener
 * classes.
 */
package com.stone.destiny.utils

import android.Manifest
import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.api.subscribeObserver
import app.api.subscribeObserverWithActivity
import app.api.NetworkObserver
import app.api.subscribeWithoutActivity
import app.support.AnalyticsUtil
import app.support.PreferencesStore
import app.toast.ToastUtils
import event.EventBus as AppBus
import call.CallManager
import callback.SimpleRequestCallback as BaseRequestCallback
import callback.SimpleRequestCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bytedance.labcv.core.effect.EffectManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.event.EventSubscribeService
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.adapter.ContactAdapter
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.ContactMessage
import com.stone.destiny.network.NetErrorCode
import com.stone.destiny.network.TopUpLevel
import com.stone.destiny.network.UserAvailableCommunication
import com.stone.destiny.network.UserDiamondBalance
import com.stone.destiny.network.UserInfo
import com.stone.destiny.network.UserPhraseInfo
import com.stone.destiny.network.UserPictureInfo
import com.stone.destiny.service.CallService
import com.stone.destiny.service.MessageService
import com.stone.destiny.utils.EventHub
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.AnalyticsEvent as TrackEvent
import com.stone.destiny.utils.PermissionUtils
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.modelmsg.SendAuth
import events.UserInfoUpdated
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import java.security.SecureRandom
import java.util.Locale
import java.util.TimeZone
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import app.support.ViewUtils as ViewUtil
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.wxapi.WXEntryActivity
import task.ResourceTask

object UserManager {
    /**
     * Fixed at compile time; getDebugMode only reports it, so it can't be switched at run time.
     */
    private const val DEBUG_MODE = false
    /**
     * Preferences key for the profile as Gson JSON; setUserInfo writes it and getUserInfoOrLoad
     * reads it back.
     */
    private const val USER_INFO = "user_info"
    /**
     * Preferences key for the online-state snapshot that cacheOnlineStates writes and
     * getCachedOnlineStates reads with a 30-second age limit.
     */
    private const val LAST_ONLINE_STATE = "last_online_state"
    /**
     * Key of the login flag that applyLoginState and updateLoginState write and isLogin reads.
     */
    private const val IS_LOGIN = "is_login"
    /**
     * Key of the timestamp that exchangeLastTime swaps.
     */
    private const val LAST_TIME = "last_time"
    const val BEAUTY_VERSION = "beauty_version"
    /**
     * Log tag for the login timing messages in loginNim, loginSubsequent and the quick-login
     * methods; the listener classes log under the same literal text.
     */
    const val TAG = "TimeProfiler"
    private var quickLoginReady = false
    const val LAST_PHONE = "last_phone"
    const val BIND_PHONE = "bind_phone"
    /**
     * Wall-clock time in ms of the last successful phone-number prefetch, with 0 meaning none.
     * doPrefetchMobileNumber trusts it for 40 s and doQuickLogin for 60 s, and a finished one-key
     * login sets it back to 0. With 0 the computed age equals the whole current time, far beyond
     * both windows, so a prefetch always runs.
     */
    private var prefetchTime = 0L
    var sessionActive = false
    /**
     * The signed-in profile. Because it is lateinit, reading it before setUserInfo or
     * getUserInfoOrLoad has assigned it throws UninitializedPropertyAccessException; only
     * getUserId, getSex, getUserInfoOrLoad and normalizeUserInfo test isInitialized themselves.
     */
    private lateinit var sUserInfo: UserInfo

    /**
     * Every field starts at -1, so getDiamondBalanceText returns "-1" until
     * updateDiamondBalanceFromJson or setDiamondBalanceObject replaces this object.
     */
    private var diamondBalance: UserDiamondBalance = UserDiamondBalance(-1, -1, -1, -1, -1, -1, -1)

    /**
     * The JVM getter and setter are renamed so they don't clash with the explicit
     * getAvailableCommunication and setAvailableCommunication methods below, which have the same
     * JVM signatures.
     */
    @get:JvmName("availableCommunicationValue") @set:JvmName("availableCommunicationValue")
    var availableCommunication: UserAvailableCommunication = UserAvailableCommunication()

    /**
     * applyLoginState sends its name with the sign-in analytics event; the one-key token callback
     * sets it to ONEKEY before calling the server.
     */
    var loginType: LoginType = LoginType.AUTO

    fun getUserId(): String? {
        // Returns null instead of throwing when no profile is in memory; unlike getUserInfoOrLoad
        // it doesn't read the stored copy.
        if (!::sUserInfo.isInitialized) {
            return null
        }

        return sUserInfo.id
    }

    fun getSex(): String {
        if (!::sUserInfo.isInitialized) {
            // "O" is returned before the profile is assigned; the rest of this object only ever
            // compares sex with "M".
            return "O"
        }

        return sUserInfo.sex
    }

    fun getUserInfoOrLoad(): UserInfo? {
        if (!::sUserInfo.isInitialized) {
            // Lazy load: the JSON saved by setUserInfo is parsed once and kept in memory, so later
            // calls skip preferences entirely.
            val userInfo = PreferencesStore.getString2(USER_INFO)
            // An empty stored string means nothing was saved; null is returned and sUserInfo stays
            // unassigned.
            if (userInfo == "") {
                return null
            }

            sUserInfo = Gson().fromJson(userInfo, UserInfo::class.java)

            // Derived fields are not taken from storage but rebuilt from the lists on each load.
            normalizeUserInfo()
        }

        return sUserInfo
    }

    private fun normalizeUserInfo() {
        if (!::sUserInfo.isInitialized) {
            return
        }

        // Crash reports are tied to the current user id every time the profile is set or loaded.
        CrashReport.setUserId(sUserInfo.id)

        // Defaults before the scan: 2 with an empty URL and no video. Example: entries [H with
        // isMachineAudit 1, VIDEO] give isAvatarOk 1, the H entry's address as avatarUrl and the
        // VIDEO entry as videoInfo; with several H entries the last one wins.
        sUserInfo.isAvatarOk = 2
        sUserInfo.avatarUrl = ""
        sUserInfo.videoInfo = null

        if (!sUserInfo.qiyPictureList.isNullOrEmpty()) {
            sUserInfo.qiyPictureList.forEach { picture ->
                when (picture.fileType) {
                    "H" -> {
                        sUserInfo.isAvatarOk = if (picture.isMachineAudit == 1) 1 else 2
                        sUserInfo.avatarUrl = picture.addressUrl
                    }
                    "VIDEO" -> {
                        sUserInfo.videoInfo = picture
                    }
                }
            }
        }

        // The three maps are rebuilt from scratch, so entries added by setRemark, setStealthMe or
        // setMyStealth are lost whenever the profile is set or loaded again.
        sUserInfo.remarkMap = HashMap()
        sUserInfo.myStealthMap = HashMap()
        sUserInfo.stealthMeMap = HashMap()

        if (!sUserInfo.toUserRemarkList.isNullOrEmpty()) {
            // Each remark entry is a JSON object whose toUserId and remark members must both be
            // present, since asString is read from each.
            sUserInfo.toUserRemarkList.forEach { remarkInfo ->
                sUserInfo.remarkMap[remarkInfo["toUserId"].asString] = remarkInfo["remark"].asString
            }
        }

        if (!sUserInfo.userIdStealthList.isNullOrEmpty()) {
            // The ids are used as keys as they are; isMyStealth and setMyStealth use
            // userId.toInt(), so these keys are Ints.
            sUserInfo.userIdStealthList.forEach { stealthId ->
                sUserInfo.myStealthMap[stealthId] = true
            }
        }

        // toUserIdStealthList fills stealthMeMap, the reverse direction of myStealthMap.
        if (!sUserInfo.toUserIdStealthList.isNullOrEmpty()) {
            sUserInfo.toUserIdStealthList.forEach { stealthId ->
                sUserInfo.stealthMeMap[stealthId] = true
            }
        }
    }

    fun setHiddenAddressFlag(flag: Boolean) {
        // Like the other setters here, this changes only the in-memory profile; the stored JSON is
        // rewritten only by setUserInfo, so a reload from preferences brings back the stored
        // value.
        sUserInfo.hiddenAddressFlag = if (flag) 1 else 0
    }

    fun setAnonymousBroadFlag(flag: Boolean) {
        sUserInfo.anonymousBroadFlag = if (flag) 1 else 0
    }

    fun setAnonymousGiftFlag(flag: Boolean) {
        sUserInfo.anonymousGiftFlag = if (flag) 1 else 0
    }

    fun getDebugMode(): Boolean {
        return DEBUG_MODE
    }

    fun updateUserInfoFromJson(userInfo: JsonObject) {
        // Parses a server profile object and hands it to setUserInfo, so the event, storage and
        // normalization run as for any other profile.
        setUserInfo(Gson().fromJson(userInfo, UserInfo::class.java))
    }

    fun resetUserInfo() {
        // Stores a blank profile in which each string is empty, each number zero, each list and
        // map empty, and the one nullable argument null. The arguments are positional, so their
        // order must follow the UserInfo constructor exactly.
        setUserInfo(
            UserInfo(
                "", "", "", "", 0, "", "", 0, 0, 0, 0, 0, 0, "", "", 0, ArrayList(), 0.0f, 0.0f,
                "", "", "", "", 0, 0, 0, 0, 0, 0, "", "", ArrayList(), false, ArrayList(), false,
                ArrayList(), ArrayList(), 0, "", null, HashMap(), HashMap(), HashMap()
            )
        )
    }

    fun setUserInfo(userInfo: UserInfo) {
        // The update event is posted before the new profile is assigned and normalized.
        AppBus.post(UserInfoUpdated())

        sUserInfo = userInfo

        // The object is stored as given; fields that normalizeUserInfo derives are recomputed on
        // every load, so the stored copy needn't hold them.
        PreferencesStore.putString(USER_INFO, Gson().toJson(userInfo))

        normalizeUserInfo()
    }

    fun setPhone(phone: String) {
        sUserInfo.phone = phone
    }

    fun setWeChat(wechat: String) {
        sUserInfo.weChat = wechat
    }

    fun setVoiceFlag(flag: Boolean) {
        sUserInfo.voiceFlag = if (flag) 1 else 0
    }

    fun setVideoFlag(flag: Boolean) {
        sUserInfo.videoFlag = if (flag) 1 else 0
    }

    fun setFateMatchFlag(flag: Boolean) {
        sUserInfo.fateMatchFlag = if (flag) 1 else 0
    }

    fun setVoicePrice(price: Int) {
        sUserInfo.voicePrice = price
    }

    fun setVideoPrice(price: Int) {
        sUserInfo.videoPrice = price
    }

    fun setWordPrice(price: Int) {
        sUserInfo.wordPrice = price
    }

    fun updateCallSettings(
        activity: BaseActivity,
        voice: String? = null,
        video: String? = null,
        fateMatch: String? = null,
        callback: () -> Unit
    ) {
        // Flags can't be changed while the call screen is visible; a toast asks the user to retry
        // later and callback is not run.
        if (CallService.activityVisible) {
            ToastUtils.showShortToast("通话中无法调整，请您稍后再试")

            return
        }

        // The dialog appears before the request is built; ActionCallback receives the activity and
        // callback for the response.
        DialogHelper.showLoadingDialog(activity, "设置中...")

        ApiClient.getApiService(activity)?.let { apiService ->
            JsonObject().apply {
                // Only the flags given are sent; a call with only voice set sends only voiceFlag.
                voice?.let {
                    addProperty("voiceFlag", voice)
                }

                video?.let {
                    addProperty("videoFlag", video)
                }

                fateMatch?.let {
                    addProperty("fateMatchFlag", fateMatch)
                }

            }.let { requestJson ->
                apiService.updateAudioVideoFlagSecond(requestJson)?.let { observable ->
                    observable.subscribeObserverWithActivity(
                        activity,
                        ActionCallback(
                            activity,
                            callback
                        )
                    )
                }
            }
        }
    }

    fun setRealNameVerify(flag: Boolean, realName: String, idCard: String) {
        // Sets the flag, stored as 1 or 0, and both identity fields together in memory.
        sUserInfo.isReal = if (flag) 1 else 0
        sUserInfo.realName = realName
        sUserInfo.idCard = idCard
    }

    fun setBodyVerified(flag: Boolean) {
        sUserInfo.isBody = if (flag) 1 else 0
    }

    fun setVideoInfo(videoInfo: UserPictureInfo) {
        sUserInfo.videoInfo = videoInfo
    }

    fun addQiyPicture(pictureInfo: UserPictureInfo) {
        // Appends to the list that normalizeUserInfo scans, but avatarUrl and videoInfo are not
        // recomputed until the profile is set or loaded again.
        sUserInfo.qiyPictureList.add(pictureInfo)
    }

    fun removeQiyPicture(pictureInfo: UserPictureInfo) {
        sUserInfo.qiyPictureList.remove(pictureInfo)
    }

    fun setRemark(userId: String, remark: String) {
        sUserInfo.remarkMap[userId] = remark
    }

    fun getRemark(userId: String): String? {
        // Null when no remark is held for that id.
        return sUserInfo.remarkMap[userId]
    }

    fun isStealthMe(userId: String): Boolean {
        // userId must be a decimal integer string, since toInt throws NumberFormatException
        // otherwise; a missing entry reads as false.
        return sUserInfo.stealthMeMap[userId.toInt()] == true
    }

    fun isMyStealth(userId: String): Boolean {
        return sUserInfo.myStealthMap[userId.toInt()] == true
    }

    fun getAvailableCommunication(): UserAvailableCommunication {
        return availableCommunication
    }

    fun updateCommunicationFromJson(userCommunication: JsonObject) {
        // Replaces the whole availability object, unlike the setWord, setVoice and setVideo
        // helpers, which copy chosen fields into the current one.
        availableCommunication = Gson().fromJson(
            userCommunication,
            UserAvailableCommunication::class.java
        )
    }

    fun setAvailableCommunication(userCommunication: UserAvailableCommunication) {
        availableCommunication = userCommunication
    }

    fun setWordCommunication(userCommunication: UserAvailableCommunication) {
        // Only the two text fields are copied into the current object; all other fields of the
        // argument are ignored.
        availableCommunication.wordAvailable = userCommunication.wordAvailable
        availableCommunication.wordFlag = userCommunication.wordFlag
    }

    fun setVoiceCommunication(userCommunication: UserAvailableCommunication) {
        // A voice update also carries the word fields, so the word fields are copied first and
        // then the voice fields.
        setWordCommunication(userCommunication)

        availableCommunication.voiceAvailable = userCommunication.voiceAvailable
        availableCommunication.voiceFlag = userCommunication.voiceFlag
    }

    fun setVideoCommunication(userCommunication: UserAvailableCommunication) {
        // As with voice, the word fields are copied before the video ones.
        setWordCommunication(userCommunication)

        availableCommunication.videoAvailable = userCommunication.videoAvailable
        availableCommunication.videoFlag = userCommunication.videoFlag
    }

    fun updateDiamondBalanceFromJson(userDiamondBalance: JsonObject) {
        diamondBalance = Gson().fromJson(
            userDiamondBalance,
            UserDiamondBalance::class.java
        )
    }

    fun setDiamondBalanceObject(userDiamondBalance: UserDiamondBalance) {
        diamondBalance = userDiamondBalance
    }

    fun getDiamondBalanceText(): String {
        // Text of alreadyDiamondBal only; before any balance arrives this is "-1".
        return diamondBalance.alreadyDiamondBal.toString()
    }

    fun setDiamondBalance(balance: Int) {
        // Changes one field of the current balance object in place; a later
        // updateDiamondBalanceFromJson replaces the whole object.
        diamondBalance.alreadyDiamondBal = balance
    }

    fun setMatchAvailable(time: Long) {
        availableCommunication.matchAvailable = time
    }

    fun applyLoginState(loginState: Boolean, activity: BaseActivity? = null) {
        // Signing in only records analytics with loginType's name. Signing out stops the call and
        // message services when an activity is given, records the sign-off and logs out of the IM
        // SDK. The flag is written in both cases.
        if (loginState) {
            AnalyticsUtil.onSignIn(loginType.name)
        } else {
            // Without an activity the services are not stopped here; updateLoginState is the
            // variant that stops them from a Service.
            activity?.let {
                CallService.stopCallFromActivity(it)

                MessageService.stopMessageServiceFromActivity(it)
            }

            AnalyticsUtil.onSignOff()

            NIMClient.getService(AuthService::class.java).logout()
        }

        PreferencesStore.putBoolean(IS_LOGIN, loginState)
    }

    fun updateLoginState(service: Service, loginState: Boolean) {
        // The same sign-out steps as applyLoginState, started from a Service; signing in through
        // this method records no analytics event.
        if (!loginState) {
            CallService.stopCall(service)

            MessageService.stopMessageService(service)

            AnalyticsUtil.onSignOff()

            NIMClient.getService(AuthService::class.java).logout()
        }

        PreferencesStore.putBoolean(IS_LOGIN, loginState)
    }

    /**
     * The runnable runs even when no clipboard manager is returned, so it can't tell the caller
     * whether the copy happened.
     */
    fun copyToClipboard(context: Context, content: String, label: String, runnable: Runnable) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.let {
            it.setPrimaryClip(ClipData.newPlainText(label, content))
        }

        runnable.run()
    }

    fun fetchUserInfoThen(userId: String, runnable: Runnable) {
        NIMClient.getService(UserService::class.java)
            .fetchUserInfo(arrayListOf(userId))
            .setCallback(object : RequestCallback<List<NimUserInfo>> {
                override fun onSuccess(userInfoList: List<NimUserInfo>?) {
                    // The runnable runs only when exactly one user info comes back; an empty, null
                    // or multi-entry result, a failure code and an exception all end silently.
                    if (userInfoList.isNullOrEmpty() || userInfoList.size > 1) {
                        return
                    }

                    userInfoList[0]?.let {
                        runnable.run()
                    }
                }

                override fun onFailed(code: Int) {

                }

                override fun onException(exception: Throwable?) {

                }

            })
    }

    fun fetchContactUsers(
        contactIds: List<String>,
        callback: (List<NimUserInfo>, Int) -> Unit
    ) {
        // Cached users come from the SDK's local store, and only ids not found there are fetched.
        // Example: ids [a, b, c] with a and c cached give missingIds [b].
        val (cachedUsers, missingIds) = splitCachedUserInfo(contactIds)

        // When every id is cached, the callback runs once with index 0 and no request is made.
        if (missingIds.size == 0) {
            callback(cachedUsers, 0)

            return
        }

        // UserInfoMerger appends the cached users to the first fetched batch (index 0), so the
        // callback still sees every user across its calls.
        fetchUserInfoBatch(
            missingIds,
            0,
            UserInfoMerger(callback, cachedUsers)
        )
    }

    fun splitCachedUserInfo(contactIds: List<String>): Pair<List<NimUserInfo>, List<String>> {
        // A null result from the SDK counts as no cached users.
        val userInfoList: List<NimUserInfo> =
            NIMClient.getService(UserService::class.java).getUserInfoList(contactIds)
                ?: ArrayList()

        // A copy, so the caller's list is untouched; remove drops one occurrence per cached
        // account, so an id given twice and cached once still leaves one copy in missingIds.
        val missingIds = ArrayList(contactIds)
        for (userInfo in userInfoList) {
            missingIds.remove(userInfo.account)
        }

        return Pair(userInfoList, missingIds)
    }

    fun fetchUserInfoBatch(
        contactIds: List<String>,
        batchRetryCount: Int = 0,
        onSuccess: (List<NimUserInfo>, Int) -> Unit,
        cannotFetchAllData: (() -> Unit)? = null
    ) {
        // At most 150 accounts are requested per call
        NIMClient.getService(UserService::class.java)
            .fetchUserInfo(
                if (contactIds.size > 150) {
                    // UserInfoFetchCallback keeps the full list and, after success, requests the
                    // rest starting at position 150. Example: 320 ids run as 150, 150 and 20 with
                    // indexes 0, 1 and 2.
                    contactIds.subList(0, 150)
                } else {
                    contactIds
                }
            )
            .setCallback(
                UserInfoFetchCallback(
                    onSuccess,
                    batchRetryCount,
                    contactIds,
                    cannotFetchAllData
                )
            )
    }

    fun isUserCancelled(userInfo: NimUserInfo): Boolean {
        // A missing extension map counts as cancelled, as does cancelFlag equal to true;
        // checkUserBanned applies the same rule.
        return userInfo.extensionMap == null || userInfo.extensionMap["cancelFlag"] == true
    }

    fun isUserSealed(userInfo: NimUserInfo): Boolean {
        // A missing sealTime key gives the text "null" through toString, which the next test
        // treats as not sealed.
        val sealTime = userInfo.extensionMap["sealTime"].toString()

        if (sealTime.isNotEmpty() && sealTime != "null") {
            // The hard-coded sentinel seal time skips the expiry test and always counts as sealed.
            if (sealTime != "2999-01-01 00:00:00") {
                val endTime = DateUtils2.parseTime(time = sealTime)

                // A seal counts only while it ends after the server's current time, parsed from
                // ApiClient.serverDate with the HTTP date pattern in GMT; a seal that ended
                // earlier returns false.
                if (endTime < DateUtils2.parseTime(
                        "EEE, dd MMM yyyy HH:mm:ss z",
                        Locale.US,
                        TimeZone.getTimeZone("GMT"),
                        ApiClient.serverDate
                    )
                ) {
                    return false
                }
            }

            return true
        }

        return false
    }

    fun checkUserBanned(
        context: Context,
        userInfo: NimUserInfo,
        onEnd: ((View) -> Unit)? = null
    ): Boolean {
        LogUtils.debug("userInfo.extensionMap = ${userInfo.extensionMap}")

        // Order matters: a cancelled account, meaning a null map or cancelFlag true, falls to the
        // account-deleted dialog at the end before any seal is checked. A live seal shows the ban
        // dialog. Both dialogs get onEnd and make the method return true; false means the user can
        // be shown normally.
        if (userInfo.extensionMap != null && userInfo.extensionMap["cancelFlag"] != true) {
            val sealTime = userInfo.extensionMap["sealTime"].toString()

            if (sealTime.isNotEmpty() && sealTime != "null") {
                if (sealTime != "2999-01-01 00:00:00") {
                    val endTime = DateUtils2.parseTime(time = sealTime)

                    val currentTime = DateUtils2.parseTime(
                        "EEE, dd MMM yyyy HH:mm:ss z",
                        Locale.US,
                        TimeZone.getTimeZone("GMT"),
                        ApiClient.serverDate
                    )

                    if (endTime < currentTime) {
                        return false
                    }
                }

                DialogHelper.showCancelAccountDialog(
                    context,
                    "该用户因违反平台相关条例，已被封禁。", onEnd
                )

                return true
            }

            return false
        }

        DialogHelper.showCancelAccountDialog(
            context, "该用户已注销账号。",
            onEnd
        )

        return true
    }

    /**
     * The stored HTTP token is used as the IM login token. An exception calls onFailure.
     */
    fun loginNim(userId: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
        LogUtils.debug(TAG, "NIMClient login start nimStatus：" + NIMClient.getStatus())

        NIMClient.getService(AuthService::class.java)
            .login(LoginInfo(userId, PreferencesStore.getString2("http_token")))
            .setCallback(object : RequestCallback<LoginInfo> {
                override fun onSuccess(param: LoginInfo?) {
                    onSuccess.invoke()
                }

                // A failure code reaches onFailure the same way as an exception, so callers such
                // as SendMessageCallback can't tell them apart.
                override fun onFailed(code: Int) {
                    onFailure.invoke()
                }

                override fun onException(exception: Throwable?) {
                    onFailure.invoke()
                }
            })
    }

    fun refreshContactOnlineStates(messages: List<ContactMessage>, adapter: ContactAdapter) {
        // One id per message, in message order; duplicate ids are passed to the SDK as they are,
        // and UpdateContactInfoCallback receives both the messages and the adapter.
        val contactIds = messages.map { it.contactSession.contactId }.toMutableList()

        NIMClient.getService(UserService::class.java)
            .fetchUserInfo(contactIds)
            .setCallback(UpdateContactInfoCallback(messages, adapter))
    }

    fun checkRealAndPhoneRequired(activity: BaseActivity): Boolean {
        when {
            // The checks run in this order: a user whose sex is "M" is never blocked, then a
            // missing phone shows the bind dialog, then a missing body verification offers the
            // certify dialog. True means a dialog was shown and the caller should stop.
            sUserInfo.sex == "M" -> {
                return false
            }

            sUserInfo.phone.isEmpty() -> {
                DialogHelper.showBindPhoneDialog(activity, false, true)

                return true
            }

            sUserInfo.isBody == 0 -> {
                DialogHelper.showSmallChooseDialog(
                    activity, "请先进行真人认证", "去认证",
                    LivingCertifyClick(activity), "稍后再说"
                )

                return true
            }

            else -> {
                return false
            }
        }
    }

    fun loginSubsequent(
        activity: BaseActivity,
        onEnd: (() -> Unit)? = null,
        onSuccess: (Boolean) -> Unit
    ) {
        LogUtils.debug(TAG, "doLoginSubsequent start")

        // The block yields true only when both the API service and the request observable exist;
        // in every other case onEnd runs at once, because no response would call it.
        if (ApiClient.getApiService(activity)?.let { apiService ->
                apiService.getUserInfo()?.let { observable ->
                    observable.subscribeObserverWithActivity(
                        activity,
                        LoginSubsequentRequest(activity, onSuccess, onEnd)
                    )
                    true
                }
            } != true) {
            onEnd?.invoke()
        }
    }

    fun startCallTimer(
        context: Context,
        otherUserInfo: NimUserInfo,
        startTime: Long,
        callType: CallActivity.CallType,
        callState: CallActivity.ConnectState
    ): Thread {
        // kotlin's thread() starts the new thread immediately, so the returned Thread is already
        // running CallRecordSaver with these values.
        return thread(block = CallRecordSaver(context, startTime, otherUserInfo, callType, callState))
    }

    fun getCachedOnlineStates(): HashMap<String, Int> {
        // The snapshot is the JSON object {time, data: [{userId, onlineState}]} written by
        // cacheOnlineStates.
        val cachedData =
            PreferencesStore.getString2(LAST_ONLINE_STATE, "", PreferencesStore.getPrefs())

        if (cachedData.isEmpty()) {
            return HashMap()
        }

        JsonParser.parseString(cachedData).asJsonObject.let {
            // Cached states older than 30 seconds are ignored
            if (System.currentTimeMillis() - it["time"].asLong > 30000L) {
                // Example: saved at 100000 ms and read at 125000 gives age 25000, so it is used;
                // read at 131000 gives 31000, so it is discarded.
                return HashMap()
            }

            val result = HashMap<String, Int>()

            it["data"].asJsonArray.forEach { jsonElement ->
                val item = jsonElement.asJsonObject

                result[item["userId"].asString] = item["onlineState"].asInt
            }

            return result
        }
    }

    fun cacheOnlineStates(onlineStateData: HashMap<String, Int>) {
        // Each call replaces the whole snapshot and resets its time, so accounts missing from
        // onlineStateData are dropped and the 30-second window restarts for all of them.
        JsonArray().let { data ->
            onlineStateData.forEach {
                JsonObject().apply {
                    addProperty("userId", it.key)
                    addProperty("onlineState", it.value)
                }.let { item ->
                    data.add(item)
                }
            }

            PreferencesStore.putString(
                LAST_ONLINE_STATE,
                JsonObject().apply {
                    addProperty("time", System.currentTimeMillis())
                    add("data", data)
                }.toString(),
                PreferencesStore.getPrefs()
            )
        }
    }

    fun isOnlineStateChanged(contact: ContactMessage, onlineEvents: Event): Boolean {
        var result = false

        // An event not newer than the contact's stored state time is ignored as stale; equal times
        // count as stale too.
        if (contact.stateTime >= onlineEvents.publishTime) {
            return result
        }

        when (contact.onlineState) {
            // Raw codes 1 and ONLINE's 10002 form one group, and 2, 3 and OFFLINE's 10003 another;
            // a move within a group is no change. Example: old 2 and new 3 give false, old 1 and
            // new 10003 give true.
            1, OnlineState.ONLINE.getCode() -> {
                if (onlineEvents.eventValue != 1
                    && onlineEvents.eventValue != OnlineState.ONLINE.getCode()
                ) {
                    result = true
                }
            }

            2, 3, OnlineState.OFFLINE.getCode() -> {
                if ((onlineEvents.eventValue != 2
                            && onlineEvents.eventValue != 3)
                    && onlineEvents.eventValue != OnlineState.OFFLINE.getCode()
                ) {
                    result = true
                }
            }

            else -> {
                // Any other old value, LEAVE included, counts as changed unless both the old and
                // the new value are LEAVE.
                if (contact.onlineState != OnlineState.LEAVE.getCode()
                    || onlineEvents.eventValue != OnlineState.LEAVE.getCode()
                ) {
                    result = true
                }
            }
        }

        LogUtils.debug("状态是不是发生了变化 = $result ( old = ${contact.onlineState} | new = ${onlineEvents.eventValue} )")

        return result
    }

    fun onLocationReceived(activity: BaseActivity, location: String) {

    }

    fun subscribeOnlineEvents(contactIds: List<String>) {
        LogUtils.debug("Subscribe contactIds = $contactIds")

        if (contactIds.isEmpty()) {
            return
        }

        val eventSubscribeService = NIMClient.getService(EventSubscribeService::class.java)

        val request = EventSubscribeRequest()
        request.eventType = 1
        // 设置订阅有效时间86400秒（1天）
        request.expiry = 86400L
        request.isSyncCurrentValue = true
        // LinkedHashSet drops duplicate ids while keeping the order of their first appearance.
        request.publishers = LinkedHashSet<String>(contactIds).toList()

        // The outcome is ignored; a failed subscription is not retried here.
        eventSubscribeService.subscribeEvent(request).setCallback(
            object : RequestCallback<List<String>> {
                override fun onSuccess(param: List<String>?) {
                    // 订阅成功
                }

                override fun onFailed(code: Int) {
                    // 订阅失败
                }

                override fun onException(exception: Throwable?) {
                    // 错误
                }
            })
    }

    fun unsubscribeOnlineEvents(contactIds: List<String>) {
        LogUtils.debug("Unsubscribe contactIds = $contactIds")

        if (contactIds.isEmpty()) {
            return
        }

        val eventSubscribeService = NIMClient.getService(EventSubscribeService::class.java)

        val request = EventSubscribeRequest()
        request.eventType = 1
        // Unlike subscribeOnlineEvents, the ids go out without duplicates being removed.
        request.publishers = contactIds

        eventSubscribeService.unSubscribeEvent(request).setCallback(
            object : RequestCallback<List<String>> {
                override fun onSuccess(param: List<String>?) {
                    // 取消订阅成功
                }

                override fun onFailed(code: Int) {
                    // 取消订阅失败
                }

                override fun onException(exception: Throwable?) {
                    // 错误
                }
            })
    }

    fun fetchPhraseAndPictureInfo(
        activity: BaseActivity,
        update: Boolean,
        toChat: Boolean,
        onSuccess: (ArrayList<UserPhraseInfo>, ArrayList<UserPictureInfo>, ArrayList<UserPhraseInfo>) -> Unit,
        onFailure: (String, String) -> Unit
    ) {
        // When no API service or observable is available, neither onSuccess nor onFailure is
        // called.
        ApiClient.getApiService(activity)?.let { apiService ->
            apiService.getUsersDefaultWords()?.let { observable ->
                observable.subscribeObserverWithActivity(
                    activity,
                    DefaultWordsCallback(
                        activity,
                        onSuccess,
                        toChat,
                        update,
                        onFailure
                    )
                )
            }
        }
    }

    fun sendContentWarning(
        userId: String,
        content: String
    ) {
        // Only content containing at least one of the three watched words produces the warning;
        // all other content returns at once.
        if (!content.contains("老公")
            && !content.contains("老婆")
            && !content.contains("见面")
        ) {
            return
        }

        MessageBuilder.createTipMessage(userId, SessionTypeEnum.P2P).let {
            it.content = "温馨提示：请您提高警惕，谨防以婚恋相亲见面为名义的索取礼物或财物的情形！网络交友需要时间检验，请勿冲动消费！"

            it.remoteExtension = mapOf("tip_local" to true)

            // History, persistence, roaming and unread counting are all turned off for the tip.
            it.config = CustomMessageConfig().apply {
                enableHistory = false
                enablePersist = false
                enableRoaming = false

                enableUnreadCount = false
            }

            // The message is tip-typed rather than custom, so sendIMMessage's push text comes out
            // empty and push is turned off for it.
            sendIMMessage(it)

            // Posted so that an open chat view can show the tip straight away, since the message
            // is neither persisted nor kept in history.
            EventHub.instance.post(
                EventHub.MessageViewInfo(
                    EventHub.MessageViewType.TIP,
                    imMessage = it
                )
            )
        }
    }

    fun insertTipMessage(chatUserId: String, content: String) {
        val msgService = NIMClient.getService(MsgService::class.java)

        val message = MessageBuilder.createTipMessage(chatUserId, SessionTypeEnum.P2P)
        message.content = content
        // Marked as already sent and inserted into local storage only; nothing goes over the
        // network and the unread count is left alone.
        message.status = MsgStatusEnum.success
        message.remoteExtension = mapOf("tip_local" to true)
        message.config = CustomMessageConfig().apply {
            enableUnreadCount = false
        }

        msgService.insertLocalMessage(message, chatUserId)
    }

    fun showIncomingCallFromService(
        service: Service,
        view: View,
        userInfo: NimUserInfo,
        callType: CallActivity.CallType,
        channelName: String,
        onLayoutClick: () -> Unit,
        onRefuseClick: () -> Unit,
        onAgreeClick: () -> Unit
    ) {
        // Service variant: the view is bound with the service as context and no activity.
        bindCallInviteView(
            null, service, view, userInfo,
            callType, channelName, onLayoutClick, onRefuseClick, onAgreeClick
        )
    }

    fun showIncomingCallFromActivity(
        activity: BaseActivity,
        view: View,
        userInfo: NimUserInfo,
        callType: CallActivity.CallType,
        channelName: String,
        onLayoutClick: () -> Unit,
        onRefuseClick: () -> Unit,
        onAgreeClick: () -> Unit
    ) {
        bindCallInviteView(
            activity, null, view,
            userInfo, callType, channelName, onLayoutClick, onRefuseClick, onAgreeClick
        )
    }

    /**
     * One of activity and service is expected. The activity wins when both are given, and nothing
     * at all is bound when both are null.
     */
    private fun bindCallInviteView(
        activity: BaseActivity?,
        service: Service?,
        view: View,
        userInfo: NimUserInfo,
        callType: CallActivity.CallType,
        channelName: String,
        onLayoutClick: () -> Unit,
        onRefuseClick: () -> Unit,
        onAgreeClick: () -> Unit
    ) {
        (activity ?: service)?.let { context ->
            val defaultHead =
                if (userInfo.genderEnum == GenderEnum.MALE) R.mipmap.icn_default_avatar_male else R.mipmap.icn_default_avatar_female

            view.findViewById<ImageView>(R.id.iv_avatar).let {
                // The avatar is loaded at 150 by 150 pixels, and the gender default serves as both
                // placeholder and error image.
                Glide.with(view)
                    .load(userInfo.avatar)
                    .override(150, 150)
                    .error(defaultHead)
                    .placeholder(defaultHead)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(it)
            }

            view.findViewById<TextView>(R.id.tv_nickname).text =
                userInfo.name

            // Example: a VIDEO call gives 邀请您视频通话.
            view.findViewById<TextView>(R.id.tv_message).text =
                "邀请您" + when (callType) {
                    CallActivity.CallType.VOICE -> "语音"
                    CallActivity.CallType.VIDEO -> "视频"
                } + "通话"

            val layout = view.findViewById<RelativeLayout>(R.id.rl_layout).apply {
                // Tapping the card opens the call screen without answering, since the last
                // argument is false, and does nothing while CallManager reports unavailable. Own
                // sex "M" marks the source HARASS, any other value RECOMMEND.
                setOnClickListener {
                    if (!CallManager.isAvailable()) {
                        return@setOnClickListener
                    }

                    CallActivity.launchIncomingCall(
                        context,
                        userInfo,
                        callType,
                        channelName,
                        if (sUserInfo.sex == "M") CallActivity.CallSource.HARASS else CallActivity.CallSource.RECOMMEND,
                        false
                    )

                    onLayoutClick()
                }
            }

            view.findViewById<ImageView>(R.id.iv_refuse).setOnClickListener {
                // The refusal goes to the caller as the text "<[call_refuse]> channelName". With
                // antiSpam it is rewrapped as a custom message whose push text is empty for this
                // prefix, so no push is sent.
                MessageBuilder.createTextMessage(
                    userInfo.account,
                    SessionTypeEnum.P2P,
                    "<[call_refuse]> $channelName"
                ).let { refuseMessage ->
                    refuseMessage.remoteExtension =
                        mapOf("msg_type" to "msg_type_call")

                    refuseMessage.config = CustomMessageConfig().apply {
                        enableHistory = false
                        enablePersist = false
                        enableRoaming = false

                        enableUnreadCount = false
                    }

                    sendIMMessage(refuseMessage, antiSpam = true, onSuccess = {
                        NIMClient.getService(MsgService::class.java)
                            .deleteMsgSelf(refuseMessage, "")
                    })

                    // The refusal is recorded as a call with state REFUSED starting now, on its
                    // own thread.
                    startCallTimer(
                        context, userInfo, System.currentTimeMillis(),
                        callType, CallActivity.ConnectState.REFUSED
                    )
                }

                onRefuseClick()
            }

            view.findViewById<ImageView>(R.id.iv_agree).setOnClickListener {
                // Answering directly needs permissions first: RECORD_AUDIO for voice, CAMERA and
                // RECORD_AUDIO for video. Without them a toast shows and the card's click handler
                // opens the call screen without answering.
                when (callType) {
                    CallActivity.CallType.VOICE -> {
                        if (!PermissionUtils.hasPermissions(
                                context, Manifest.permission.RECORD_AUDIO
                            )
                        ) {
                            ToastUtils.showShortToast("缺少权限，无法直接接听通话")

                            layout.callOnClick()

                            return@setOnClickListener
                        }
                    }

                    CallActivity.CallType.VIDEO -> {
                        if (!PermissionUtils.hasPermissions(
                                context,
                                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                            )
                        ) {
                            ToastUtils.showShortToast("缺少权限，无法直接接听通话")

                            layout.callOnClick()

                            return@setOnClickListener
                        }
                    }
                }

                // After permissions, CallManager availability is checked without a message, then a
                // pending call in CallService stops the answer with a toast.
                if (!CallManager.isAvailable()) {
                    return@setOnClickListener
                }

                if (CallService.hasPendingCall()) {
                    ToastUtils.showShortToast("通话太频繁，请稍后或重启应用后再试")

                    return@setOnClickListener
                }

                // isAnswer true makes this a pure query, so UserCommunicationObserver leaves the
                // stored balance and availability unchanged.
                queryCommunicationAvailable(true, userInfo.account) { userCommunication ->
                    val (flag, consumerUserId, isCanNotCall) = when (callType) {
                        // Picks the flag, the paying user's id and whether time is used up for
                        // this call type; available time of 0 or less counts as used up.
                        CallActivity.CallType.VOICE -> Triple(
                            userCommunication.voiceFlag,
                            userCommunication.voiceCUserId,
                            userCommunication.voiceAvailable <= 0L
                        )

                        CallActivity.CallType.VIDEO -> Triple(
                            userCommunication.videoFlag,
                            userCommunication.videoCUserId,
                            userCommunication.videoAvailable <= 0L
                        )
                    }

                    LogUtils.debug("对方id = ${userInfo.account} | 我方id = ${sUserInfo.id}")
                    LogUtils.debug("flag = $flag | consumerUserId = $consumerUserId | isCanNotCall = $isCanNotCall")

                    // The direct answer is refused only when time is used up, this user is the
                    // paying side and the flag is 0; the call screen then opens without answering.
                    // Example: voiceAvailable 0, voiceCUserId equal to the own id and voiceFlag 0
                    // give the toast.
                    if (isCanNotCall && sUserInfo.id == consumerUserId.toString() && flag == 0) {
                        ToastUtils.showShortToast("已无足够钻石，无法直接接听通话")

                        layout.callOnClick()

                        return@queryCommunicationAvailable
                    }

                    // Otherwise the call screen is launched with auto-answer set to true.
                    CallActivity.launchIncomingCall(
                        context,
                        userInfo,
                        callType,
                        channelName,
                        if (sUserInfo.sex == "M") CallActivity.CallSource.HARASS else CallActivity.CallSource.RECOMMEND,
                        true
                    )

                    onAgreeClick()
                }
            }
        }
    }

    private fun queryCommunicationAvailable(
        isAnswer: Boolean = false,
        userId: String,
        callback: ((UserAvailableCommunication) -> Unit)? = null
    ) {
        // The isAnswer flag also becomes UserCommunicationObserver's onlyQuery, so only non-answer
        // queries store the returned balance and availability.
        ApiClient.getApiService(DestinyApplication.getInstance())?.let { apiService ->
            JsonObject().apply {
                addProperty("puserId", userId)
                // Sent as the string "1" or "0".
                addProperty("isAnswer", if (isAnswer) "1" else "0")
            }.let { requestJson ->
                apiService.getAvailableDuration(requestJson)?.let { observable ->
                    observable.subscribeObserver(UserCommunicationObserver(isAnswer, callback))
                }
            }
        }
    }

    /**
     * Reads up to 20 messages of the P2P session. The result goes to callback through
     * MessageSummaryCallback.
     */
    private fun queryRecentMessages(contact: RecentContact, callback: (String?, Long) -> Unit) {
        NIMClient.getService(MsgService::class.java)
            .queryMessageList(contact.contactId, SessionTypeEnum.P2P, 0L, 20)
            .setCallback(MessageSummaryCallback(callback))
    }

    fun loadContactMessages(
        contactUsers: List<NimUserInfo>,
        contactSessions: ArrayList<RecentContact>,
        emitter: ObservableEmitter<List<ContactMessage>>
    ) {
        val contactMessages = ArrayList<ContactMessage>()

        // With no users, one empty list is emitted and nothing is queried.
        if (contactUsers.isEmpty()) {
            emitter.onNext(ArrayList(contactMessages))

            return
        }

        // One counter and one result list are shared by all contactMessageCollector callbacks, so
        // every query started here adds to the same state.
        val finishedCount = Ref.IntRef()

        // Users that will get no query count as finished without content.
        val unmatchedSessions = ArrayList(contactSessions)
        // Counts users without a session of their own; each matched session is taken out of the
        // copy, so two users with the same account can't both claim it.
        finishedCount.element = contactUsers.count { user ->
            unmatchedSessions.firstOrNull { it.contactId == user.account }?.let { unmatchedSessions.remove(it) } != true
        }
        // When no user has a session, an empty list is emitted once and no query starts.
        if (finishedCount.element == contactUsers.size) {
            emitter.onNext(ArrayList(contactMessages))

            return
        }

        // Each user gets at most one query, for the first session with the same account. Example:
        // users [a, b, c] with sessions for a and c start the count at 1, run two queries, and
        // emit entries for a and c after both answer.
        for (contactUser in contactUsers) {
            for (contactSession in contactSessions) {
                if (contactSession.contactId == contactUser.account) {
                    queryRecentMessages(
                        contactSession,
                        contactMessageCollector(
                            finishedCount,
                            contactMessages,
                            contactUser,
                            contactSession,
                            contactUsers,
                            emitter
                        )
                    )

                    // A matched session is not searched again for later users
                    contactSessions.remove(contactSession)

                    // break leaves the inner loop right after the removal, so iteration doesn't
                    // continue over the changed list; the caller's contactSessions loses each
                    // matched session.
                    break
                }
            }
        }
    }

    /** Pulled history is stored without clearing what the user deleted locally. */
    fun isPersistClear(): Boolean = false

    /** The last text sent in each session, by session id. */
    private val lastMessages = HashMap<String, String>()

    fun saveLastMessage(sessionId: String, text: String) {
        lastMessages[sessionId] = text
    }

    /** The accounts reported online are cached as ONLINE, like the states the event observer caches. */
    private fun handleOnlineAccounts(accounts: List<String>) {
        // cacheOnlineStates writes a new snapshot, so states cached earlier for other accounts are
        // replaced, not merged.
        cacheOnlineStates(HashMap(accounts.associateWith { OnlineState.ONLINE.getCode() }))
    }

    /** The queried accounts get their online events subscribed. */
    private fun handleQueriedAccounts(accounts: List<String>) {
        subscribeOnlineEvents(accounts)
    }

    fun syncUserSex(activity: BaseActivity) {
        ApiClient.getApiService(activity)?.let { apiService ->
            JsonObject().apply {
                // Sends the id and sex held in memory; ActivityRequest receives the response.
                addProperty("userId", sUserInfo.id)
                addProperty("sex", sUserInfo.sex)
            }.let { requestJson ->
                apiService.syncUserSex(requestJson)?.let { observable ->
                    observable.subscribeObserverWithActivity(activity, ActivityRequest(activity))
                }
            }
        }
    }

    fun doPrefetchMobileNumber(callback: ((Boolean) -> Unit)? = null) {
        // A number prefetched within the last 40 seconds is still usable
        if (System.currentTimeMillis() - prefetchTime <= 40000L) {
            // Inside the 40-second window the callback gets true without a new prefetch. Example:
            // a prefetch at 10000 ms asked about at 45000 ms has age 35000 and is reused.
            callback?.invoke(true)

            return
        }

        LogUtils.debug(TAG, "doPrefetchMobileNumber start")

        // On success PrefetchMobileListener stores the new prefetchTime; on error it reports false
        // and records the message with the crash reporter.
        DestinyApplication.getInstance().quickLogin.prefetchMobileNumber(PrefetchMobileListener(callback))
    }

    fun doQuickLogin(
        activity: BaseActivity,
        config: UnifyUiConfig,
        reusePrefetch: Boolean = true,
        prefetchCallback: () -> Unit,
        successCallback: (String, Boolean) -> Unit,
        failedCallback: (String) -> Unit,
        cancelCallback: () -> Unit
    ) {
        LogUtils.debug(TAG, "doQuickLogin start")

        val quickLogin = DestinyApplication.getInstance().quickLogin

        // A prefetch younger than 60 seconds lets the token step start directly, unless
        // reusePrefetch is false, which always prefetches again.
        if (System.currentTimeMillis() - prefetchTime <= 60000L && reusePrefetch) {
            doPassQuickLogin(
                activity, quickLogin, config, prefetchCallback,
                successCallback, failedCallback, cancelCallback
            )

            return
        }

        LogUtils.debug(TAG, "prefetchMobileNumber start")

        // PreLoginMobileListener, with autoLogin true, moves on to doPassQuickLogin after a
        // successful prefetch; a prefetch error goes to failedCallback.
        quickLogin.prefetchMobileNumber(
            PreLoginMobileListener(
                true, activity, quickLogin, config, prefetchCallback,
                successCallback, failedCallback, cancelCallback
            )
        )
    }

    private fun doPassQuickLogin(
        activity: BaseActivity,
        quickLogin: QuickLogin,
        config: UnifyUiConfig,
        prefetchCallback: () -> Unit,
        successCallback: (String, Boolean) -> Unit,
        failedCallback: (String) -> Unit,
        cancelCallback: () -> Unit
    ) {
        LogUtils.debug(TAG, "doPassQuickLogin start")

        // prefetchCallback runs before the token page opens, on both the reuse path and the
        // fresh-prefetch path.
        prefetchCallback()

        quickLogin.setUnifyUiConfig(config)

        // The token listener handles cancel, error and success; a success starts the server
        // one-key login.
        quickLogin.onePass(
            QuickLoginTokenCallback(activity, successCallback, quickLogin, failedCallback, cancelCallback)
        )
    }

    fun buildLoginUiConfig(context: Context, headImageHeight: Int): UnifyUiConfig.Builder {
        val tipsView =
            LayoutInflater.from(context).inflate(R.layout.agreement_tips_layout, null, false)

        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).let { tipsParams ->
            tipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

            tipsParams.bottomMargin = ViewUtil.dp2px(context, 85)

            tipsParams.leftMargin = ViewUtil.dp2px(context, 30)

            tipsView.layoutParams = tipsParams
        }

        // Captured by the WeChat button's handler and updated by the click listener when the
        // privacy box changes, so each tap reads the latest checkbox state.
        var isAgree = false

        LogUtils.debug("ViewUtil.dp2px(context, 5) = ${ViewUtil.dp2px(context, 5)}")

        val builder = UnifyUiConfig.Builder()
            .setStatusBarColor(Color.WHITE)
            .setStatusBarDarkColor(true)
            //隐藏导航栏
            .setHideNavigation(true)
            .setLogoIconName("2131624114")
            .setLogoWidth(80)
            .setLogoHeight(80)
            .setLogoTopYOffset(40)
            // 号码栏字体颜色
            .setMaskNumberColor(context.getColor(R.color.color_FF07082F))
            .setMaskNumberDpSize(30)
            .setMaskNumberTopYOffset(170)
            .setSloganColor(0xff777777.toInt())
            .setSloganDpSize(12)
            .setSloganTopYOffset(216)
            .setLoginBtnText("本机一键登录")
            // 登录按钮文字颜色
            .setLoginBtnTextColor(context.getColor(R.color.color_FF07082F))
            .setLoginBtnTextDpSize(14)
            // 登录按钮背景
            .setLoginBtnBackgroundRes("2131165303")
            .setLoginBtnWidth(280)
            .setLoginBtnHeight(50)
            .setLoginBtnTopYOffset(280)
            //隐私栏有左右边距，单位dp
            .setPrivacyMarginLeft(30)
            .setPrivacyMarginRight(30)
            .setPrivacyTextColor(0xff777777.toInt())
            .setPrivacyProtocolColor(0xffe9451b.toInt())
            .setPrivacyDpSize(12)
            .setPrivacyTextMarginLeft(5)
            .setPrivacyCheckBoxWidth(20)
            .setPrivacyCheckBoxHeight(20)
            .setPrivacyBottomYOffset(30)
            .setPrivacyState(false)
            .setProtocolText("《隐私协议》")
            .setProtocolLink("http://www.app.example/homepage/agreement/userPrivacy.html?textSize=32")
            .setProtocol2Text("《用户服务协议》")
            .setProtocol2Link("http://www.app.example/homepage/agreement/userService.html?textSize=32")
            .setCheckBoxGravity(Gravity.TOP)
            .setCheckedImageName("2131624015")
            .setUnCheckedImageName("2131624216")
            .setActivityTranslateAnimation("slide_right_in", "slide_left_out")

        // The WeChat button is added with visibility GONE.
        val wechatLoginView = TextView(context).apply {
            visibility = View.GONE

            setCompoundDrawablesWithIntrinsicBounds(
                null,
                context.getDrawable(R.mipmap.icn_wechat),
                null,
                null
            )
            text = "微信登录"
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(context.resources.getColor(R.color.color_FF07082F))

            compoundDrawablePadding = ViewUtil.dp2px(context, 7)

            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = ViewUtil.dp2px(context, 430)

                // 添加在父类中央
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
        }

        return builder
            .addCustomView(wechatLoginView, "tv_wechat_login", 0) { _, _ ->
                if (!isAgree) {
                    ToastUtils.showShortToast("请先勾选同意协议")

                    return@addCustomView
                }

                val wechatApi = DestinyApplication.getInstance().wechatApi

                if (!wechatApi.isWXAppInstalled) {
                    ToastUtils.showShortToast("您还未安装微信客户端")
                } else {
                    // A new tag built from the current time and a random number is stored on
                    // WXEntryActivity and sent as the request's state, so every request carries a
                    // different value.
                    WXEntryActivity.tag = (
                        System.currentTimeMillis().toString() + "_" + SecureRandom().nextInt(Int.MAX_VALUE)
                    )

                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = WXEntryActivity.tag

                    wechatApi.sendReq(req)
                }
            }
            .addCustomView(tipsView, "tips", 2, null)
            .setClickEventListener { actionCode, ret ->
                // Action code 2 reports the privacy checkbox state
                tipsView.visibility =
                    if (actionCode == 2 && ret == 0) View.VISIBLE else View.GONE

                // The tips show only for action code 2 with ret 0 and hide on every other event;
                // isAgree changes only on code 2, where ret 1 means checked. Example: code 2 with
                // ret 1 hides the tips and sets isAgree true.
                if (actionCode == 2) {
                    isAgree = ret == 1
                }
            }
            .setLoginListener(PrivacyDisagreeListener(tipsView))
    }

    fun sendMatchRequest(
        activity: BaseActivity,
        objectId: String,
        fromAutoMatch: Boolean,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // The real-name and phone checks come first and may show their own dialog; onFailure then
        // runs.
        if (checkRealAndPhoneRequired(activity)) {
            onFailure()

            return
        }

        // Sex "M" sends one fixed greeting phrase with no pictures or body phrases and without
        // online notification, whatever fromAutoMatch is. Other users load their phrase and
        // picture lists first and pass fromAutoMatch as the online-notification choice.
        if (sUserInfo.sex == "M") {
            sendCallInvite(
                activity,
                objectId,
                false,
                arrayListOf(
                    UserPhraseInfo(
                        0, sUserInfo.id,
                        "【缘分】心动就在一瞬间，认识你很有缘。",
                        "TEXT", 1, 1, 1, ""
                    )
                ),
                ArrayList(),
                ArrayList(),
                onSuccess,
                onFailure
            )

            return
        }

        fetchPhraseAndPictureInfo(
            activity,
            true,
            true,
            { normalList, nudityList, bodyList ->
                sendCallInvite(
                    activity, objectId, fromAutoMatch,
                    normalList, nudityList, bodyList, onSuccess, onFailure
                )
            },
            { _, _ ->
                onFailure()
            }
        )
    }

    fun sendCallInvite(
        activity: BaseActivity,
        beckoningUserId: String,
        onlineNotify: Boolean,
        normalList: ArrayList<UserPhraseInfo>,
        nudityList: ArrayList<UserPictureInfo>,
        bodyList: ArrayList<UserPhraseInfo>,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        ApiClient.getApiService(activity)?.let { apiService ->
            JsonObject().apply {
                addProperty("beckoningUserId", beckoningUserId)
                addProperty("availableDurationFlag", "1")

                // onlineNotificationFlag is added only when requested, while availableDurationFlag
                // is always "1".
                if (onlineNotify) {
                    addProperty("onlineNotificationFlag", "1")
                }
            }.let { requestJson ->
                apiService.beckoningMessage(requestJson)?.let { observable ->
                    observable.subscribeObserverWithActivity(
                        activity,
                        SendGreetingRequest(
                            activity,
                            onSuccess,
                            beckoningUserId,
                            normalList,
                            nudityList,
                            bodyList,
                            onFailure
                        )
                    )
                }
            }
        }
    }

    fun fetchTopUpLevels(activity: BaseActivity, callback: (ArrayList<TopUpLevel>) -> Unit) {
        ApiClient.getApiService(activity)?.let { apiService ->
            JsonObject().also {
                // diamondAmt is fixed at "99", and sessionId is the user id followed by the
                // current time in ms. Example: id "42" at 1000 ms gives "421000".
                it.addProperty("diamondAmt", "99")
                it.addProperty("userId", sUserInfo.id)
                it.addProperty("sessionId", sUserInfo.id + System.currentTimeMillis())
            }.let { requestJson ->
                apiService.getRechargeInfo(requestJson)?.let { observable ->
                    observable.subscribeObserverWithActivity(
                        activity,
                        GearListCallback(activity, callback)
                    )
                }
            }
        }
    }

    fun loadTopUpLevels(
        activity: BaseActivity,
        onSuccess: (ArrayList<TopUpLevel>, ArrayList<TopUpLevel>) -> Unit,
        onFailure: (() -> Unit)? = null
    ) {
        // getUserInfoOrLoad also fills sUserInfo from preferences, which the request body below
        // reads.
        if (getUserInfoOrLoad() == null) {
            ToastUtils.showShortToast("未获取到信息，请刷新重试或重新登录")

            onFailure?.invoke()

            return
        }

        // onFailure also runs when no request could be started; otherwise TapListCallback reports
        // the result.
        if (ApiClient.getApiService(activity)?.let { apiService ->
                JsonObject().also {
                    it.addProperty("userId", sUserInfo.id)
                    it.addProperty("sessionId", sUserInfo.id + System.currentTimeMillis())
                }.let { requestJson ->
                    apiService.diamondTap(requestJson)?.let { observable ->
                        observable.subscribeObserverWithActivity(
                            activity,
                            TapListCallback(
                                activity,
                                onSuccess,
                                onFailure
                            )
                        )

                        true
                    }
                }
            } != true) {
            onFailure?.invoke()
        }
    }

    fun sendIMMessage(
        message: IMMessage,
        alsoInsert: Boolean = false,
        antiSpam: Boolean = false,
        onInit: ((IMMessage) -> Unit)? = null,
        onSuccess: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null,
        onError: (() -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    ) {
        var prepareMessage = message

        // Re-wraps the message as a custom message with anti-spam checking turned off
        if (antiSpam) {
            prepareMessage = when (message.msgType) {
                MsgTypeEnum.image -> MessageBuilder.createCustomMessage(
                    message.sessionId,
                    SessionTypeEnum.P2P,
                    "【图片】",
                    ImageAttachment().apply {
                        // The cast requires the original to carry an ImageAttachment; the copy
                        // keeps path, size, dimensions and extension and takes
                        // AttachmentType.IMAGE's name as displayName.
                        val source = message.attachment as ImageAttachment
                        path = source.path
                        size = source.size
                        width = source.width
                        height = source.height
                        displayName = AttachmentType.IMAGE.name
                        extension = source.extension
                    }
                )

                MsgTypeEnum.audio -> MessageBuilder.createCustomMessage(
                    message.sessionId,
                    SessionTypeEnum.P2P,
                    "【语音】",
                    AudioAttachment().apply {
                        // Likewise for audio, copying duration instead of dimensions.
                        val source = message.attachment as AudioAttachment
                        path = source.path
                        size = source.size
                        duration = source.duration
                        displayName = AttachmentType.AUDIO.name
                        extension = source.extension
                    }
                )

                else -> MessageBuilder.createCustomMessage(
                    message.sessionId,
                    SessionTypeEnum.P2P,
                    message.content,
                    null
                )
            }

            // Other types, text included, are rebuilt from content alone, so any attachment they
            // carried is dropped.
            prepareMessage.setNIMAntiSpamOption(NIMAntiSpamOption().apply {
                enable = false
            })
        }

        // onInit sees the message that will actually be sent, rewrapped or not, before the push
        // fields are filled.
        onInit?.invoke(prepareMessage)

        // Custom messages are classed by attachment for the push text: image, audio, or text for
        // anything else.
        val pushType = if (prepareMessage.msgType == MsgTypeEnum.custom) {
            when (prepareMessage.attachment) {
                is ImageAttachment -> MsgTypeEnum.image
                is AudioAttachment -> MsgTypeEnum.audio
                else -> MsgTypeEnum.text
            }
        } else {
            prepareMessage.msgType
        }

        // Text content is matched against the app's markers: friend markers get fixed texts, most
        // call markers give empty text, and plain text is pushed as it is. Example:
        // "<[guard_invite]> true 7" gives the invitation text for "true".
        val tip = when (pushType) {
            MsgTypeEnum.image -> "【图片】"

            MsgTypeEnum.audio -> "【语音消息】"

            MsgTypeEnum.text -> {
                val content = prepareMessage.content

                when {
                    content == "<[friend_request]>" -> "【您收到了一条好友申请】"

                    content == "<[friend_agreed]>" -> "【对方同意了之前的好友申请】"

                    content == "<[friend_refused]>" -> "【对方拒绝了之前的好友申请】"

                    content.startsWith("<[call_matching]>") -> {
                        // These markers need a second space-separated word; split()[1] throws
                        // IndexOutOfBoundsException without one. Example: "<[call_matching]> W"
                        // gives the response text, and any other second word gives empty text.
                        if (content.split(" ")[1] == "W") {
                            "【有女用户响应了您刚刚的缘分匹配，点击去处理】"
                        } else ""
                    }

                    content.startsWith("<[call_start]>") -> "【您收到一条通话邀请】"

                    content.startsWith("<[call_refuse]>") -> ""

                    content.startsWith("<[call_busyness]>") -> ""

                    content.startsWith("<[call_switch]>") -> ""

                    content.startsWith("<[call_voice_end]>") -> ""

                    content.startsWith("<[call_video_end]>") -> ""

                    content.startsWith("<[message_gift]>") -> "【礼物】"

                    content.startsWith("<[guard_invite]>") -> {
                        when (content.split(" ")[1]) {
                            "true" -> "【对方邀请您成为他的守护天使】"
                            "false" -> "【对方邀请您继续进行守护】"
                            else -> ""
                        }
                    }

                    content.startsWith("<[guard_conduct]>") -> {
                        when (content.split(" ")[1]) {
                            "true" -> "【对方已开启对您的守护】"
                            "false" -> "【对方已延长对您的守护】"
                            else -> ""
                        }
                    }

                    else -> content
                }
            }

            else -> ""
        }

        // An empty tip turns push off below; any other tip is pushed.
        prepareMessage.pushContent = tip
        // The original remoteExtension is copied over because a rewrapped message is built without
        // it.
        prepareMessage.remoteExtension = message.remoteExtension

        // When the original message has a config, that object is reused and changed in place.
        val config = message.config ?: CustomMessageConfig()
        config.enablePush = prepareMessage.pushContent != ""
        prepareMessage.config = config

        val pushPayload: MutableMap<String, Any> = prepareMessage.pushPayload ?: HashMap()

        // The vendor fields keyed hwField, honorField and vivoField are written on every send,
        // replacing any values already under those keys.
        pushPayload["hwField"] = HashMap<String, Any>().apply {
            put("importance", "NORMAL")
            put("category", "IM")
        }

        pushPayload["honorField"] = HashMap<String, Any>().apply {
            put("importance", "NORMAL")
            put("category", "IM")
        }

        pushPayload["vivoField"] = HashMap<String, Any>().apply {
            put("classification", 1)
            put("pushMode", 0)
        }

        // info carries sender, receiver, message type, content and send time with the push.
        pushPayload["info"] = JsonObject().apply {
            addProperty("fromAccount", sUserInfo.id)
            addProperty("toAccount", prepareMessage.sessionId)
            addProperty("msgType", prepareMessage.msgType.sendMessageTip)
            addProperty("content", prepareMessage.content)
            addProperty("time", System.currentTimeMillis())
        }

        prepareMessage.pushPayload = pushPayload

        LogUtils.debug("textMessage.pushPayload = ${prepareMessage.pushPayload}")

        // The callback keeps the original message and options, so a resend after an IM re-login
        // repeats the rewrapping.
        NIMClient.getService(MsgService::class.java).sendMessage(prepareMessage, alsoInsert)
            .setCallback(
                SendMessageCallback(
                    onSuccess, onFail, onError, message,
                    alsoInsert, antiSpam, onInit, onComplete
                )
            )
    }

    fun createBeautyEffectObservable(effectManager: EffectManager): Disposable {
        // The returned Disposable is the only handle on this subscription; the caller must dispose
        // it to stop EffectConfigHandler from receiving events.
        return EventHub.instance.observe().subscribeWithoutActivity(
            EffectConfigHandler(effectManager)
        ) { }
    }

    fun createGuardRelation(
        activity: BaseActivity, objectId: String, guardDays: Int, guardCost: Int,
        callback: (IMMessage, JsonObject?, JsonObject?) -> Unit
    ) {
        DialogHelper.showLoadingDialog(activity, "创建中...", true)

        ApiClient.getApiService(activity)?.let { apiService ->
            val params = JsonObject().apply {
                addProperty("guardDays", guardDays)
                // objectId must be a decimal integer string, since toInt throws otherwise.
                addProperty("guardUserId", objectId.toInt())
                addProperty("availableDurationFlag", "1")
            }

            apiService.createGuard(params)?.let { observable ->
                observable.subscribeObserverWithActivity(
                    activity,
                    GuardConductCallback(
                        activity,
                        callback,
                        objectId,
                        guardDays,
                        guardCost
                    )
                )
            }
        }
    }

    fun sendGuardInviteMessage(
        objectId: String, json: JsonObject?,
        guardDays: Int, guardCost: Int,
        callback: (IMMessage) -> Unit
    ) {
        // firstGuard is true only when a response exists and both day counts in it are 0.
        val firstGuard = json != null
                && json["guardDay"].asInt == 0
                && json["guardTotalDay"].asInt == 0

        // The content is "<[guard_invite]> firstGuard guardDays", e.g. "<[guard_invite]> true 7";
        // MessageSummaryCallback reads its second and third words and sendIMMessage its second.
        // The message is built but not sent; the callback decides what to do with it.
        val message = MessageBuilder.createTextMessage(
            objectId,
            SessionTypeEnum.P2P, "<[guard_invite]> $firstGuard $guardDays"
        ).also {
            it.remoteExtension =
                mapOf(
                    "msg_type" to "msg_type_guard", "guard_cost" to guardCost,
                    "guard_day" to guardDays
                )
        }

        callback(message)
    }

    /**
     * Reads only the stored flag and doesn't consult the IM SDK's own status.
     */
    fun isLogin(): Boolean {
        return PreferencesStore.getBoolean2(IS_LOGIN)
    }

    fun exchangeLastTime(newTime: Long): Long {
        // Returns the previous stored value and stores newTime. Example: with 500 stored, a call
        // with 800 returns 500 and leaves 800 stored.
        val oldTime = PreferencesStore.getLong2(LAST_TIME, name = PreferencesStore.getPrefs())

        PreferencesStore.putLong(LAST_TIME, newTime, PreferencesStore.getPrefs())

        return oldTime
    }

    fun setStealthMe(userId: String, stealthMe: Boolean) {
        // Keys are Ints parsed from userId, matching the lookup in isStealthMe.
        sUserInfo.stealthMeMap[userId.toInt()] = stealthMe
    }

    fun setMyStealth(userId: String, myStealth: Boolean) {
        sUserInfo.myStealthMap[userId.toInt()] = myStealth
    }

    fun applyBeautyPresetNative() {
        // Preset values run from 0 to 100, and applyBeautyEffects applies them divided by 100, so
        // smooth 30 becomes 0.3. Keys have the form node|name, and each group lives in its own
        // file named getPrefs() plus a suffix.
        PreferencesStore.putInt("beauty_Android_standard|smooth", 30, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("beauty_Android_standard|whiten", 10, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("beauty_Android_standard|sharp", 30, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Overall", 50, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_CutFace", 50, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Zoom_Cheekbone", 75, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Forehead", 60, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Chin", 50, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Eye", 70, PreferencesStore.getPrefs() + "reshape")
        // BRIGHTEN_EYE belongs to the beauty_4Items node but is stored in the reshape file;
        // applyBeautyEffects reads it from that same file, so both must change together.
        PreferencesStore.putInt("beauty_4Items|BEF_BEAUTY_BRIGHTEN_EYE", 45, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Nose", 65, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("blush/standard/mitao|Internal_Makeup_Blusher", 0, PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("blush/standard/mitao_color", "98|67|73", PreferencesStore.getPrefs() + "blusher")
        // current_blusher, current_filter and current_model live in the base preferences rather
        // than the group files.
        PreferencesStore.putString("current_blusher", "blush/standard/mitao|Internal_Makeup_Blusher", PreferencesStore.getPrefs())
        PreferencesStore.putInt("filter|Filter_01_38", 30, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putString("current_filter", "filter|Filter_01_38", PreferencesStore.getPrefs())
        PreferencesStore.putString("current_model", "system_native", PreferencesStore.getPrefs())
    }

    fun applyBeautyPresetFemale() {
        PreferencesStore.putInt("beauty_Android_standard|smooth", 65, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("beauty_Android_standard|whiten", 50, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("beauty_Android_standard|sharp", 25, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Overall", 85, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_CutFace", 70, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Zoom_Cheekbone", 75, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Forehead", 90, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Chin", 65, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Eye", 75, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("beauty_4Items|BEF_BEAUTY_BRIGHTEN_EYE", 65, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Nose", 80, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("blush/standard/mitao|Internal_Makeup_Blusher", 70, PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("blush/standard/mitao_color", "98|67|73", PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("current_blusher", "blush/standard/mitao|Internal_Makeup_Blusher", PreferencesStore.getPrefs())
        PreferencesStore.putInt("filter|Filter_01_38", 60, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putString("current_filter", "filter|Filter_01_38", PreferencesStore.getPrefs())
        PreferencesStore.putString("current_model", "system_female", PreferencesStore.getPrefs())
    }

    /**
     * Only this preset picks Filter_68_4021 and stores its strength under that key; the other
     * presets use Filter_01_38.
     */
    fun applyBeautyPresetMale() {
        PreferencesStore.putInt("beauty_Android_standard|smooth", 45, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("beauty_Android_standard|whiten", 15, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("beauty_Android_standard|sharp", 25, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Overall", 70, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_CutFace", 60, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Zoom_Cheekbone", 65, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Forehead", 85, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Chin", 50, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Eye", 65, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("beauty_4Items|BEF_BEAUTY_BRIGHTEN_EYE", 40, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Nose", 65, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("blush/standard/mitao|Internal_Makeup_Blusher", 0, PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("blush/standard/mitao_color", "98|67|73", PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("current_blusher", "blush/standard/mitao|Internal_Makeup_Blusher", PreferencesStore.getPrefs())
        PreferencesStore.putInt("filter|Filter_68_4021", 50, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putString("current_filter", "filter|Filter_68_4021", PreferencesStore.getPrefs())
        PreferencesStore.putString("current_model", "system_male", PreferencesStore.getPrefs())
    }

    fun applyBeautyPresetClassic() {
        PreferencesStore.putInt("beauty_Android_standard|smooth", 60, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("beauty_Android_standard|whiten", 30, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("beauty_Android_standard|sharp", 20, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Overall", 85, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_CutFace", 60, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Zoom_Cheekbone", 70, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Forehead", 70, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Chin", 55, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Eye", 70, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("beauty_4Items|BEF_BEAUTY_BRIGHTEN_EYE", 55, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Nose", 70, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("blush/standard/mitao|Internal_Makeup_Blusher", 20, PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("blush/standard/mitao_color", "98|67|73", PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("current_blusher", "blush/standard/mitao|Internal_Makeup_Blusher", PreferencesStore.getPrefs())
        PreferencesStore.putInt("filter|Filter_01_38", 50, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putString("current_filter", "filter|Filter_01_38", PreferencesStore.getPrefs())
        PreferencesStore.putString("current_model", "system_classic", PreferencesStore.getPrefs())
    }

    fun clearBeautyPresets() {
        // Reset values match applyBeautyEffects' defaults: 0 for beauty, brighten-eye, blush and
        // filters, and 50 for reshape, which applies as 0.5. Every blush style and filter key is
        // zeroed and current_model becomes system_nothing.
        PreferencesStore.putInt("beauty_Android_standard|smooth", 0, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("beauty_Android_standard|whiten", 0, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("beauty_Android_standard|sharp", 0, PreferencesStore.getPrefs() + "beauty")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Overall", 50, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_CutFace", 50, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Zoom_Cheekbone", 50, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Forehead", 50, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Chin", 50, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Eye", 50, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("beauty_4Items|BEF_BEAUTY_BRIGHTEN_EYE", 0, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("reshape_standard|Internal_Deform_Nose", 50, PreferencesStore.getPrefs() + "reshape")
        PreferencesStore.putInt("blush/standard/mitao|Internal_Makeup_Blusher", 0, PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("blush/standard/mitao_color", "98|67|73", PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putInt("blush/standard/qise|Internal_Makeup_Blusher", 0, PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("blush/standard/qise_color", "98|67|73", PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putInt("blush/standard/rixi|Internal_Makeup_Blusher", 0, PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("blush/standard/rixi_color", "98|67|73", PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putInt("blush/standard/shaishang|Internal_Makeup_Blusher", 0, PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("blush/standard/shaishang_color", "98|67|73", PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putInt("blush/standard/suzui|Internal_Makeup_Blusher", 0, PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("blush/standard/suzui_color", "98|67|73", PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putInt("blush/standard/weixun|Internal_Makeup_Blusher", 0, PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("blush/standard/weixun_color", "98|67|73", PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putInt("blush/standard/yuanqi|Internal_Makeup_Blusher", 0, PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("blush/standard/yuanqi_color", "98|67|73", PreferencesStore.getPrefs() + "blusher")
        PreferencesStore.putString("current_blusher", "blush/standard/mitao|Internal_Makeup_Blusher", PreferencesStore.getPrefs())
        PreferencesStore.putInt("filter|Filter_01_38", 0, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putInt("filter|Filter_37_L5", 0, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putInt("filter|Filter_23_Po1", 0, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putInt("filter|Filter_49_4002", 0, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putInt("filter|Filter_32_Po10", 0, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putInt("filter|Filter_05_10", 0, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putInt("filter|Filter_45_S3", 0, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putInt("filter|Filter_68_4021", 0, PreferencesStore.getPrefs() + "filter")
        PreferencesStore.putString("current_filter", "filter|Filter_01_38", PreferencesStore.getPrefs())
        PreferencesStore.putString("current_model", "system_nothing", PreferencesStore.getPrefs())
    }

    fun prepareBeautyResources(context: Context, force: Boolean, onEnd: (() -> Unit)? = null) {
        val nanoTime = System.nanoTime()

        // The start time in nanoseconds goes to BeautyResourceCallback together with force and
        // onEnd.
        ResourceTask(BeautyResourceCallback(context, force, nanoTime, onEnd)).execute("resource")
    }

    fun applyBeautyEffects(effectManager: EffectManager) {
        // Each stored value from 0 to 100 is divided by 100; missing beauty values default to 0
        // and missing reshape values to 50, which gives 0.5.
        effectManager.updateComposerNodeIntensity(
            "beauty_Android_standard", "smooth",
            PreferencesStore.getInt2("beauty_Android_standard|smooth", 0, PreferencesStore.getPrefs() + "beauty") / 100.0f
        )
        effectManager.updateComposerNodeIntensity(
            "beauty_Android_standard", "whiten",
            PreferencesStore.getInt2("beauty_Android_standard|whiten", 0, PreferencesStore.getPrefs() + "beauty") / 100.0f
        )
        effectManager.updateComposerNodeIntensity(
            "beauty_Android_standard", "sharp",
            PreferencesStore.getInt2("beauty_Android_standard|sharp", 0, PreferencesStore.getPrefs() + "beauty") / 100.0f
        )
        effectManager.updateComposerNodeIntensity(
            "reshape_standard", "Internal_Deform_Overall",
            PreferencesStore.getInt2("reshape_standard|Internal_Deform_Overall", 50, PreferencesStore.getPrefs() + "reshape") / 100.0f
        )
        effectManager.updateComposerNodeIntensity(
            "reshape_standard", "Internal_Deform_CutFace",
            PreferencesStore.getInt2("reshape_standard|Internal_Deform_CutFace", 50, PreferencesStore.getPrefs() + "reshape") / 100.0f
        )
        effectManager.updateComposerNodeIntensity(
            "reshape_standard", "Internal_Deform_Zoom_Cheekbone",
            PreferencesStore.getInt2("reshape_standard|Internal_Deform_Zoom_Cheekbone", 50, PreferencesStore.getPrefs() + "reshape") / 100.0f
        )
        effectManager.updateComposerNodeIntensity(
            "reshape_standard", "Internal_Deform_Forehead",
            PreferencesStore.getInt2("reshape_standard|Internal_Deform_Forehead", 50, PreferencesStore.getPrefs() + "reshape") / 100.0f
        )
        effectManager.updateComposerNodeIntensity(
            "reshape_standard", "Internal_Deform_Eye",
            PreferencesStore.getInt2("reshape_standard|Internal_Deform_Eye", 50, PreferencesStore.getPrefs() + "reshape") / 100.0f
        )
        effectManager.updateComposerNodeIntensity(
            "beauty_4Items", "BEF_BEAUTY_BRIGHTEN_EYE",
            PreferencesStore.getInt2("beauty_4Items|BEF_BEAUTY_BRIGHTEN_EYE", 0, PreferencesStore.getPrefs() + "reshape") / 100.0f
        )
        effectManager.updateComposerNodeIntensity(
            "reshape_standard", "Internal_Deform_Nose",
            PreferencesStore.getInt2("reshape_standard|Internal_Deform_Nose", 50, PreferencesStore.getPrefs() + "reshape") / 100.0f
        )
        effectManager.updateComposerNodeIntensity(
            "reshape_standard", "Internal_Deform_Chin",
            PreferencesStore.getInt2("reshape_standard|Internal_Deform_Chin", 50, PreferencesStore.getPrefs() + "reshape") / 100.0f
        )

        val currentBlusher = PreferencesStore.getString2("current_blusher", "", PreferencesStore.getPrefs())
        if (currentBlusher.isNotEmpty()) {
            LogUtils.debug("currentBlusher = $currentBlusher")

            // The stored name splits on "|" into node and key, e.g. blush/standard/mitao and
            // Internal_Makeup_Blusher; the node is appended before its intensity is set.
            val blushNodeArray = currentBlusher.split("|")

            effectManager.appendComposeNodes(arrayOf(blushNodeArray[0]))
            effectManager.updateComposerNodeIntensity(
                blushNodeArray[0],
                blushNodeArray[1],
                PreferencesStore.getInt2(currentBlusher, 0, PreferencesStore.getPrefs() + "blusher") / 100.0f
            )

            // The colour string holds three "|"-separated integers, each posted through EventHub
            // for R, G and B in turn; toInt throws if any part isn't an integer.
            val colorArray = PreferencesStore.getString2(
                blushNodeArray[0] + "_color",
                "98|67|73",
                PreferencesStore.getPrefs() + "blusher"
            ).split('|')

            EventHub.instance.post(EventHub.CameraBeautyInfo(blushNodeArray[0], "R", colorArray[0].toInt()))
            EventHub.instance.post(EventHub.CameraBeautyInfo(blushNodeArray[0], "G", colorArray[1].toInt()))
            EventHub.instance.post(EventHub.CameraBeautyInfo(blushNodeArray[0], "B", colorArray[2].toInt()))
        }

        val currentFilter = PreferencesStore.getString2("current_filter", "", PreferencesStore.getPrefs())
        if (currentFilter.isNotEmpty()) {
            // The filter name is the part after "|", while its strength is stored under the full
            // key. Example: filter|Filter_01_38 sets Filter_01_38.
            effectManager.setFilter(currentFilter.split("|")[1])
            effectManager.updateFilterIntensity(
                PreferencesStore.getInt2(currentFilter, 0, PreferencesStore.getPrefs() + "filter") / 100.0f
            )
        }
    }

    fun setFirstSetPassword(firstSetPwd: Boolean) {
        sUserInfo.firstSetPassword = firstSetPwd
    }

    fun setLiveGradeEnabled(hide: Boolean) {
        // The argument is inverted: hide true stores 0 and false stores 1.
        sUserInfo.liveGradeFlag = if (!hide) 1 else 0
    }

    enum class AttachmentType {
        IMAGE, AUDIO
    }

    enum class OnlineState(
        @get:JvmName("code") val code: Int
    ) {
        LEAVE(10001), ONLINE(10002), OFFLINE(10003);

        fun getCode(): Int {
            return code
        }
    }

    /**
     * applyLoginState sends the chosen name with the sign-in analytics event.
     */
    enum class LoginType {
        AUTO, SMSCODE, WECHAT, ONEKEY
    }

    // 一键登录请求进行中，防止重复发起
    private var sIsQuickLogging = false

    /**
     * Handles the token page's outcome: cancel goes straight to onCancel, an error is reduced to a
     * readable message, and a token starts the server one-key login once, guarded by
     * sIsQuickLogging.
     */
    class QuickLoginTokenCallback(
        private val activity: BaseActivity,
        private val onSuccess: (String, Boolean) -> Unit,
        private val quickLogin: QuickLogin,
        private val onError: (String) -> Unit,
        private val onCancel: () -> Unit
    ) : QuickLoginTokenListener {

        override fun onCancelGetToken() {
            onCancel()
        }

        override fun onGetTokenError(ydToken: String, msg: String) {
            LogUtils.debug("msg = $msg")
            // 错误信息中 "{" 之后是 JSON，取其中的 desc 作为提示
            val jsonStart = msg.indexOf("{")
            // Text from the first brace on must be a JSON object with a desc member, and that desc
            // is reported; a message with no brace is reported whole.
            val desc = if (jsonStart < 0) msg else JsonParser.parseString(msg.substring(jsonStart)).asJsonObject["desc"].asString
            onError(desc)
        }

        override fun onGetTokenSuccess(ydToken: String, accessCode: String) {
            LogUtils.debug("ydToken = $ydToken")
            LogUtils.error("TimeProfiler", "doPassQuickLogin success")
            // Checked twice: the first test avoids the lock, and the test inside synchronized
            // stops two tokens from both setting the flag. The lock is the activity, so only
            // callbacks sharing that activity exclude each other.
            if (sIsQuickLogging) {
                return
            }
            synchronized(activity) {
                if (sIsQuickLogging) {
                    return
                }
                sIsQuickLogging = true
            }
            // loginType is set before the request, so a sign-in recorded after it carries ONEKEY.
            loginType = LoginType.ONEKEY
            AnalyticsUtil.logEvent(TrackEvent.StartOneKeyBegin)
            LogUtils.error("TimeProfiler", "doQuickLogin begin")
            // started is Unit only when a request was subscribed; null means there was no API
            // service or observable, so the flag is cleared and the error reported right here.
            val started = ApiClient.getApiService(activity)?.let { api ->
                val params = JsonObject()
                params.addProperty("token", ydToken)
                params.addProperty("accessToken", accessCode)
                api.oneClickLogin(params)?.let {
                    it.subscribeObserverWithActivity(activity, OneKeyLoginObserver(activity, onSuccess, quickLogin, onError))
                    Unit
                }
            }
            if (started == null) {
                AnalyticsUtil.logEvent(TrackEvent.StartOneKeyFail)
                sIsQuickLogging = false
                onError(NetErrorCode.LINK_NOTHING.message)
            }
        }

        class OneKeyLoginObserver(
            activity: BaseActivity,
            private val onSuccess: (String, Boolean) -> Unit,
            private val quickLogin: QuickLogin,
            private val onError: (String) -> Unit
        ) : NetworkObserver(activity) {

            /**
             * A failure clears the flag so that a new token can start another attempt.
             */
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                AnalyticsUtil.logEvent(TrackEvent.StartOneKeyFail)
                sIsQuickLogging = false
                onError(errorMsg)
            }

            override fun onJsonObject(data: JsonObject) {
                LogUtils.error("TimeProfiler", "doQuickLogin success")
                // Resetting prefetchTime makes the next quick login prefetch again.
                prefetchTime = 0L
                AnalyticsUtil.logEvent(TrackEvent.StartOneKeySuccess)
                // onSuccess gets the token and isNew before the flag is cleared; the UI config is
                // then reset to a default one and the login page is closed.
                onSuccess(data["token"].asString, data["isNew"].asBoolean)
                sIsQuickLogging = false
                quickLogin.setUnifyUiConfig(UnifyUiConfig.Builder().build(DestinyApplication.context))
                quickLogin.quitActivity()
            }
        }
    }

    class PrefetchMobileListener(
        private val onResult: ((Boolean) -> Unit)?
    ) : QuickLoginPreMobileListener {

        /**
         * An error reports false first and then records the token and message with the crash
         * reporter; prefetchTime is left unchanged.
         */
        override fun onGetMobileNumberError(ydToken: String?, msg: String?) {
            onResult?.invoke(false)
            CrashReport.postCatchedException(RuntimeException("token=$ydToken  msg=$msg"))
            LogUtils.error("TimeProfiler", "doPrefetchMobileNumber end err 》》$msg")
        }

        /**
         * Success reports true before recording the time that the 40- and 60-second windows are
         * measured from.
         */
        override fun onGetMobileNumberSuccess(ydToken: String?, mobileNumber: String?) {
            onResult?.invoke(true)
            prefetchTime = System.currentTimeMillis()
            LogUtils.error("TimeProfiler", "doPrefetchMobileNumber end")
        }
    }

    /**
     * Returns the callback for one session query; all callbacks from one loadContactMessages call
     * share failCount and contactList. Null content counts as failed and any other content adds an
     * entry. The list is emitted once its size reaches the users left after failures, then
     * cleared. Example: 3 users, one sessionless (count 1): a null makes the count 2, then one
     * success makes size 1 reach 3 − 2 and emits.
     */
    fun contactMessageCollector(
        failCount: Ref.IntRef,
        contactList: ArrayList<ContactMessage>,
        userInfo: NimUserInfo,
        contactSession: RecentContact,
        userInfos: List<NimUserInfo>,
        emitter: ObservableEmitter<List<ContactMessage>>
    ): (String?, Long) -> Unit = { content, time ->
        if (content == null) {
            failCount.element++
        } else {
            contactList.add(ContactMessage(userInfo, contactSession, content, time, 2L, 0))
        }
        // 除去失败的，全部收集完后一次性发出
        if (contactList.size >= userInfos.size - failCount.element) {
            emitter.onNext(ArrayList(contactList))
            contactList.clear()
        }
    }

    /**
     * By position, onCancel carries doQuickLogin's prefetchCallback and onDismiss its
     * cancelCallback; both go back to doPassQuickLogin in those same positions.
     */
    class PreLoginMobileListener(
        private val autoLogin: Boolean,
        private val activity: BaseActivity,
        private val quickLogin: QuickLogin,
        private val uiConfig: UnifyUiConfig,
        private val onCancel: () -> Unit,
        private val onSuccess: (String, Boolean) -> Unit,
        private val onError: (String) -> Unit,
        private val onDismiss: () -> Unit
    ) : QuickLoginPreMobileListener {

        override fun onGetMobileNumberError(ydToken: String?, msg: String) {
            LogUtils.error("TimeProfiler", "prefetchMobileNumber err")
            onError(msg)
        }

        /**
         * The prefetch time is recorded before the autoLogin check, so a later doQuickLogin within
         * 60 seconds can reuse this prefetch.
         */
        override fun onGetMobileNumberSuccess(ydToken: String, mobileNumber: String?) {
            LogUtils.debug("mobileNumber = $mobileNumber")
            LogUtils.error("TimeProfiler", "prefetchMobileNumber success")
            prefetchTime = System.currentTimeMillis()
            // With autoLogin false, only the prefetch time is recorded and no token page opens.
            if (!autoLogin) {
                return
            }
            doPassQuickLogin(activity, quickLogin, uiConfig, onCancel, onSuccess, onError, onDismiss)
        }
    }

    /**
     * Field names follow sendIMMessage's constructor positions: sendOnline holds alsoInsert,
     * sendLocal holds antiSpam and onReceived holds onInit.
     */
    class SendMessageCallback(
        private val successAction: (() -> Unit)?,
        private val failAction: (() -> Unit)?,
        private val errorAction: (() -> Unit)?,
        private val message: IMMessage,
        private val sendOnline: Boolean,
        private val sendLocal: Boolean,
        private val onReceived: ((IMMessage) -> Unit)?,
        private val finishAction: (() -> Unit)?
    ) : SimpleRequestCallback<Void>() {

        override fun onComplete() {
            finishAction?.invoke()
        }

        /**
         * The base handling runs first, then successAction.
         */
        override fun onSuccess(param: Void?) {
            super.onSuccess(param)
            successAction?.invoke()
        }

        override fun onException(exception: Throwable?) {
            // The exception is recognised only by this exact text within its toString.
            val databaseNotOpened =
                exception?.toString()?.contains("MsgDatabase is not opened. Please login first!") == true
            if (databaseNotOpened) {
                // 消息数据库未打开说明 IM 未登录，重新登录后再发送
                loginNim(sUserInfo.id, {
                    // The resend uses the original message and the same options with a new
                    // callback, so its outcome is handled in the same way.
                    sendIMMessage(message, sendOnline, sendLocal, onReceived, successAction, failAction, errorAction, finishAction)
                }, {
                    // If the re-login fails, the original exception is reported through the base
                    // handling and errorAction.
                    super.onException(exception)
                    errorAction?.invoke()
                })
            } else {
                super.onException(exception)
                errorAction?.invoke()
            }
        }

        override fun onFailed(code: Int) {
            super.onFailed(code)
            failAction?.invoke()
        }
    }

    class OnlineStatusCallback : RequestCallbackWrapper<List<String>>() {
        override fun onResult(code: Int, result: List<String>?, exception: Throwable?) {
            // Only a 200 code with a non-empty list is cached; any other result is just logged.
            if (code == 200 && !result.isNullOrEmpty()) {
                handleOnlineAccounts(result)
            }
            LogUtils.debug("在线状态 result = $result")
        }
    }

    class ListResultCallback : RequestCallbackWrapper<List<String>>() {
        override fun onResult(code: Int, result: List<String>?, exception: Throwable?) {
            // Only a 200 code with a non-empty list starts subscriptions for the returned
            // accounts.
            if (code == 200 && !result.isNullOrEmpty()) {
                handleQueriedAccounts(result)
            }
        }
    }

    class UserCommunicationObserver(
        private val onlyQuery: Boolean,
        private val onResult: ((UserAvailableCommunication) -> Unit)?
    ) : NetworkObserver() {

        /**
         * A failed query closes the loading dialog and shows the server's message; onResult is not
         * called.
         */
        override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
            DialogHelper.dismissLoadingDialog()
            ToastUtils.showShortToast(errorMsg)
        }

        override fun onJsonObject(data: JsonObject) {
            // The response must hold a data object, and also an accountInfoDTO object whenever
            // onlyQuery is false.
            val userCommunication =
                Gson().fromJson(data["data"].asJsonObject, UserAvailableCommunication::class.java)
            // onlyQuery is queryCommunicationAvailable's isAnswer flag; only a non-answer query
            // stores balance and availability, and it does so before onResult runs.
            if (!onlyQuery) {
                updateDiamondBalanceFromJson(data["accountInfoDTO"].asJsonObject)
                setAvailableCommunication(userCommunication)
            }
            onResult?.invoke(userCommunication)
            DialogHelper.dismissLoadingDialog()
        }
    }


    /**
     * 获取消息会话摘要
     */
    class MessageSummaryCallback(private val callback: ((msg: String?, timestamp: Long) -> Unit)): BaseRequestCallback<List<IMMessage>>() {
        override fun onSuccess(param: List<IMMessage>) {
            // The first message that yields a summary wins: it is passed with its time and nothing
            // after it is read. Call markers without summary text and non-text types give null and
            // are skipped. If no message yields text, a known app msg_type on the last one gives
            // empty text, otherwise null, both with time -1; an empty list gives empty text.
            param.run {
                // 仅取决于最后一条消息的 msg_type
                var isValid = true
                for (item in this) {
                    val type = if (item.msgType == MsgTypeEnum.custom) {
                        when {
                            item.attachment is ImageAttachment -> MsgTypeEnum.image
                            item.attachment is AudioAttachment -> MsgTypeEnum.audio
                            else -> MsgTypeEnum.text
                        }
                    } else {
                        item.msgType
                    }
                    val msg = when(type) {
                        MsgTypeEnum.image -> {
                            "【图片】"
                        }
                        MsgTypeEnum.audio -> {
                            "【语音消息】"
                        }
                        MsgTypeEnum.text -> {
                            // Direction comes from comparing sessionId with fromAccount: when they
                            // are equal, the other side sent the message.
                            if (item.content == "<[friend_request]>") {
                                "【您${if (item.sessionId == item.fromAccount) "收到" else "发出"}了一条好友申请】"
                            } else if (item.content == "<[friend_agreed]>") {
                                "【${if (item.sessionId == item.fromAccount) "对方" else "您"}同意了之前的好友申请】"
                            } else if (item.content == "<[friend_refused]>") {
                                "【${if (item.sessionId == item.fromAccount) "对方" else "您"}拒绝了之前的好友申请】"
                            } else if (item.content.startsWith("<[call_matching]>")) {
                                null
                            } else if (item.content.startsWith("<[call_start]>")) {
                                null
                            } else if (item.content.startsWith("<[call_refuse]>")) {
                                null
                            } else if (item.content.startsWith("<[call_busyness]>")) {
                                null
                            } else if (item.content.startsWith("<[call_switch]>")) {
                                null
                            } else if (item.content.startsWith("<[call_voice_end]>")) {
                                "【语音通话】"
                            } else if (item.content.startsWith("<[call_video_end]>")) {
                                "【视频通话】"
                            } else if (item.content.startsWith("<[message_gift]>")) {
                                "【礼物】"
                            } else if (item.content.startsWith("<[guard_invite]>")) {
                                // Guard markers need three words, the marker, true or false, and a
                                // day count, e.g. "<[guard_invite]> true 7"; fewer words make
                                // result[1] or result[2] throw.
                                val result = item.content.split(" ")
                                if (item.sessionId == item.fromAccount) {
                                    if (result[1] == "true") {
                                        "【对方邀请您成为他的守护天使${result[2]}天】"
                                    } else if (result[1] == "false") {
                                        "【对方邀请您守护${result[2]}天】"
                                    } else {
                                        null
                                    }
                                } else {
                                    if (result[1] == "true") {
                                        "【您邀请对方成为您的守护天使${result[2]}天】"
                                    } else if (result[1] == "false") {
                                        "【您邀请对方守护${result[2]}天】"
                                    } else {
                                        null
                                    }
                                }
                            } else if (item.content.startsWith("<[guard_conduct]>")) {
                                val result = item.content.split(" ")
                                if (item.sessionId == item.fromAccount) {
                                    if (result[1] == "true") {
                                        "【对方已开启对您的守护${result[2]}天】"
                                    } else if (result[1] == "false") {
                                        "【对方已延长对您的守护至${result[2]}天】"
                                    } else {
                                        null
                                    }
                                } else {
                                    if (result[1] == "true") {
                                        "【您已开启对对方的守护${result[2]}天】"
                                    } else if (result[1] == "false") {
                                        "【您已延长对对方的守护至${result[2]}天】"
                                    } else {
                                        null
                                    }
                                }
                            } else {
                                item.content
                            }
                        }
                        else -> {
                            null
                        }
                    }
                    if (msg != null) {
                        callback(msg, item.time)
                        return
                    }
                    isValid = item.remoteExtension?.get("msg_type") in arrayOf(
                            "msg_type_friend", "msg_type_call", "msg_type_matching", "msg_type_gift", "msg_type_guard")
                }
                // contactMessageCollector counts null as a failed session and lists a session for
                // any other value.
                callback(if (isValid) "" else null, -1)
            }
        }

        override fun onException(e: Throwable?) {
            ToastUtils.showShortToast("服务异常，请稍后再试")
            // Failures and exceptions report null with time -1, which the collector counts as
            // failed.
            callback(null, -1)
        }

        override fun onFailed() {
            callback(null, -1)
        }
    }


    /**
     * 占位 callback
     */
    private object NoOpErrorHandler : Function1<Throwable, Unit> {
        /**
         * Discards every throwable it receives.
         */
        override fun invoke(throwable: Throwable): Unit {
        }
    }

    /**
     * 拉取全量用户信息， 需分批次拉取
     */
    fun fetchUserInfoList(
        localList: MutableList<NimUserInfo>,
        callback: ((accounts: List<NimUserInfo>, index: Int) -> Unit)
    ) {
        // 初始化标签列表
        localList.forEach { item ->
            ItemHelper.getTagList(item)
        }
        // 收集所有账号
        val accounts = ArrayList<String>()

        // Accounts with empty ids are skipped, and distinct then keeps the first of each repeated
        // id.
        localList.forEach {
            if (it.account.isNotEmpty()) {
                accounts.add(it.account)
            }
        }
        val accountsWithoutRepeat = accounts.distinct() // 将重复的id过滤
        // 分批获取云端所有数据
        fetchUserInfoBatch(accountsWithoutRepeat, onSuccess = UserInfoMerger(callback, localList))
    }


    /**
     * 批量拉取的回调
     */
    class UserInfoFetchCallback(
        private val callback: ((accounts: List<NimUserInfo>, index: Int) -> Unit),
        private val index: Int,
        private val accounts: List<String>,
        private val finishedCallback: (() -> Unit)?
        ) : BaseRequestCallback<List<NimUserInfo>>() {

        /**
         * Each batch goes to callback with its index before the next batch is requested; later
         * batches are requested with callback only, so finishedCallback is not passed on to them.
         */
        override fun onSuccess(param: List<NimUserInfo>) {
            super.onSuccess(param)
            param.run {
                callback(this, index)
                if (accounts.size > 150) {
                    fetchUserInfoBatch(accounts.subList(150, accounts.size), index + 1, callback)
                }
            }
        }

        override fun onException(e: Throwable?) {
            super.onException(e)
            ToastUtils.showShortToast("服务异常，请稍后再试")
            finishedCallback?.invoke()
        }

        override fun onFailed(code: Int) {
            LogUtils.error("获取结果 onFailed = ${code}")
            ToastUtils.showShortToast("网络不给力，请稍后再试")
            finishedCallback?.invoke()
        }

        override fun onComplete() {
            finishedCallback?.invoke()
        }
    }


    /**
     * UserInfo合并
     */
    private class UserInfoMerger(
        private val callback: ((accounts: List<NimUserInfo>, index: Int) -> Unit),
        private val localList: List<NimUserInfo>
    ) : Function2<List<NimUserInfo>, Int, Unit> {
        /**
         * Index 0 gets the fetched batch followed by all local users; later indexes carry fetched
         * users only. Example: fetched [r1, r2] at index 0 with local [l1] give [r1, r2, l1].
         */
        override fun invoke(userInfoListOfRemote: List<NimUserInfo>, index: Int): Unit {
            val resultList = ArrayList<NimUserInfo>()
            resultList.addAll(userInfoListOfRemote)
            if (index == 0) {
                resultList.addAll(localList)
            }
            callback(resultList, index)
        }
    }

    /**
     * 拒绝隐私协议时显示提示
     */
    class PrivacyDisagreeListener(private val tipsView: android.view.View) : com.netease.nis.quicklogin.listener.LoginListener {
        override fun onDisagreePrivacy(
            agreementInfo: android.widget.TextView?,
            disagreeButton: android.widget.Button?
        ): Boolean {
            // Declining the privacy terms shows the agreement tips, and the method returns false
            // to the SDK.
            tipsView.visibility = View.VISIBLE
            return false
        }
    }

    /**
     * 美颜相关接口实现
     */
    private class EffectConfigHandler(private val effect: EffectManager) : Function1<Any, Unit> {
        /**
         * Dispatches on nodeValue in this order: all reapplies stored settings; contrast sets
         * every node to the neutral values and drops the filter without touching preferences;
         * beauty and filter nodes honour the key clear; blusher zeroes every blush style; a
         * blush/standard/ node is appended, then set; any other node with key clear resets
         * reshape; everything else sets node and key to progress divided by 100.
         */
        override fun invoke(value: Any): Unit {
            if (value is RxBus.CameraBeautyInfo) {
                if (value.nodeValue == "all") {
                    applyBeautyEffects(this@EffectConfigHandler.effect)
                } else if (value.nodeValue == "contrast") {
                    effect.updateComposerNodeIntensity("beauty_Android_standard", "smooth", 0.0F)
                    effect.updateComposerNodeIntensity("beauty_Android_standard", "whiten", 0.0F)
                    effect.updateComposerNodeIntensity("beauty_Android_standard", "sharp", 0.0F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Overall", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_CutFace", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Zoom_Cheekbone", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Forehead", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Eye", 0.5F)
                    effect.updateComposerNodeIntensity("beauty_4Items", "BEF_BEAUTY_BRIGHTEN_EYE", 0.0F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Nose", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Chin", 0.5F)
                    // The same seven blush styles as in clearBeautyPresets; each gets intensity 0
                    // and colour values 0.98, 0.67 and 0.73, which equal the stored 98|67|73
                    // divided by 100.
                    for (key in arrayOf<String>(
                        "blush/standard/mitao",
                        "blush/standard/qise",
                        "blush/standard/rixi",
                        "blush/standard/shaishang",
                        "blush/standard/suzui",
                        "blush/standard/weixun",
                        "blush/standard/yuanqi"
                    )) {
                        effect.updateComposerNodeIntensity(key, "Internal_Makeup_Blusher", 0F)
                        effect.updateComposerNodeIntensity(key, "R", 0.98F)
                        effect.updateComposerNodeIntensity(key, "G", 0.67F)
                        effect.updateComposerNodeIntensity(key, "B", 0.73F)
                    }
                    effect.setFilter(null)
                } else if (value.nodeValue == "beauty_Android_standard") {
                    if (value.key == "clear") {
                        effect.updateComposerNodeIntensity("beauty_Android_standard", "smooth", 0.0F)
                        effect.updateComposerNodeIntensity("beauty_Android_standard", "whiten", 0.0F)
                        effect.updateComposerNodeIntensity("beauty_Android_standard", "sharp", 0.0F)
                    } else {
                        effect.updateComposerNodeIntensity(value.nodeValue, value.key, value.progress / 100.0F)
                    }
                } else if (value.nodeValue == "filter") {
                    if (value.key == "clear") {
                        effect.setFilter(null)
                    } else {
                        effect.setFilter(value.key)
                        effect.updateFilterIntensity(value.progress / 100.0F)
                    }
                } else if (value.nodeValue == "blusher") {
                    // Zeroes every blush style and resets its colour, so no blush stays active.
                    for (key in arrayOf(
                        "blush/standard/mitao",
                        "blush/standard/qise",
                        "blush/standard/rixi",
                        "blush/standard/shaishang",
                        "blush/standard/suzui",
                        "blush/standard/weixun",
                        "blush/standard/yuanqi"
                    )) {
                        effect.updateComposerNodeIntensity(key, "Internal_Makeup_Blusher", 0F)
                        effect.updateComposerNodeIntensity(key, "R", 0.98F)
                        effect.updateComposerNodeIntensity(key, "G", 0.67F)
                        effect.updateComposerNodeIntensity(key, "B", 0.73F)
                    }
                } else if (value.nodeValue.startsWith("blush/standard/")) {
                    effect.appendComposeNodes(arrayOf(value.nodeValue))
                    effect.updateComposerNodeIntensity(
                        value.nodeValue,
                        value.key, value.progress / 100.0F
                    )
                } else if (value.key == "clear") {
                    // Reached only after every named node has been tested, so a clear for the
                    // beauty or filter node never gets here.
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Overall", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_CutFace", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Zoom_Cheekbone", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Forehead", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Eye", 0.5F)
                    effect.updateComposerNodeIntensity("beauty_4Items", "BEF_BEAUTY_BRIGHTEN_EYE", 0.0F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Nose", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Chin", 0.5F)
                } else {
                    // Example: node reshape_standard, key Internal_Deform_Eye and progress 70 set
                    // an intensity of 0.7.
                    effect.updateComposerNodeIntensity(value.nodeValue, value.key, value.progress / 100.0F)
                }
            }
        }
    }
}
