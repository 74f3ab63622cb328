package com.stone.destiny.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.GestureDetectorCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.brideno.live.ui.fragment.LiveTabFragment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.event.EventSubscribeService
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.mixpush.MixPushService
import com.netease.nimlib.sdk.mixpush.MixPushServiceObserve
import com.netease.nimlib.sdk.mixpush.model.MixPushToken
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.fragment.HomeFragment
import com.stone.destiny.fragment.MessageFragment
import com.stone.destiny.fragment.MineFragment
import com.stone.destiny.network.ApiClient
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager

import ge.BankLogos
import tang.hlcc.chuchu.R

import io.reactivex.disposables.Disposable

import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.api.subscribeWithoutActivity
import app.fragments.FragmentCallbacks
import app.support.AnalyticsUtil
import app.support.PreferencesStore
import app.support.RxTimers
import app.support.ViewUtils
import app.toast.ToastUtils

import callback.SimpleRequestCallback

import java.util.concurrent.TimeUnit


class MainActivity : BaseActivity() {

    private var homeClickLocked = false
    private var messageClickLocked = false

    private val homeFragment = HomeFragment()
    private val messageFragment = MessageFragment()
    private val contactsFragment = MineFragment()
    private val profileFragment = LiveTabFragment.create()

    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getContentLayoutId() = R.layout.activity_main

    override fun onPreInit() {
        // registerForActivityResult must be called before the activity is started, which is why it
        // happens here. Each result re-runs the check, so the prompt keeps returning until the app
        // is exempt from battery optimization.
        batterySettingLauncher =
            registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()) { result ->
            requestIgnoreBatteryOptimization()
        }
    }
    
    override fun initView() {
        setTheme(R.style.AppTheme)

        // Images shown inside UserInfoActivity fill the frame with FIT_CENTER and no margins.
        // Elsewhere they get 15 dp start and end margins and are stretched with FIT_XY.
        FragmentCallbacks.getInstance().setImageCallback { fragment, imageView, url ->
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            if (fragment.activity !is UserInfoActivity) {
                layoutParams.marginStart = ViewUtils.dp2px(this@MainActivity, 15)
                layoutParams.marginEnd = ViewUtils.dp2px(this@MainActivity, 15)
            }

            imageView.layoutParams = layoutParams
            imageView.scaleType = if (fragment.activity is UserInfoActivity) {
                ImageView.ScaleType.FIT_CENTER
            } else {
                ImageView.ScaleType.FIT_XY
            }

            // RESOURCE keeps only the decoded, transformed image in the disk cache, not the source
            // data.
            Glide.with(fragment).load(url).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView)
        }

        FragmentCallbacks.getInstance().setStringCallback { _, url ->
            if (url == BankLogos.getCustomerServiceUrl() ) {
                RxBus.getInstance().post(RxBus.MessageViewInfo(RxBus.MessageViewType.BANNER, bannerUrl = url))

            } else {
                // While the call screen is on top and overlay permission is missing, the user is
                // asked to grant it, and the URL is not opened.
                if (ViewUtils.isTopActivity(this@MainActivity, CallActivity::class.java.name) && !Settings.canDrawOverlays(this)) {
                    DialogHelper.showChooseDialog(this@MainActivity, "您需要开启悬浮窗权限才能最小化通话页面", "去授权", {
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        startActivity(intent)
                    }, "稍后再说")
                } else {
                    WebActivity.start(this@MainActivity, url)
                }
            }
        }
    }

    override fun initData() {
        // The home and message listeners are set before one of them is clicked, so the initial
        // callOnClick runs a real handler.
        findCachedView(R.id.homeTab)!!.setOnClickListener { v -> onHomeTabClick(this, v) }

        findCachedView(R.id.messageTab)!!.setOnClickListener { v -> onMessageTabClick(this, v) }

        // Customer-service sessions open on the message tab; all others open on home.
        if (UserManager.sessionActive) {
            findCachedView(R.id.messageTab)!!.callOnClick()
        } else {
            findCachedView(R.id.homeTab)!!.callOnClick()
        }

        findCachedView(R.id.contactsTab)!!.setOnClickListener { v -> onContactsTabClick(this, v) }

        findCachedView(R.id.logoutButton)!!.setOnClickListener { v -> onLogoutClick(this, v) }

        findCachedView(R.id.profileTab)!!.setOnClickListener { v -> onProfileTabClick(this, v) }

        val profileTab = findCachedView(R.id.profileTab)!!
        // A double tap scrolls the profile list to the top. A single tap goes through performClick
        // to the click listener set above.
        val profileDetector = GestureDetectorCompat(profileTab.context, object :
            GestureDetector.SimpleOnGestureListener() {

            override fun onDoubleTap(e: MotionEvent): Boolean {
                profileFragment.refreshCurrentList()
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                profileTab.performClick()
                return true
            }
        })

        // Returning true consumes every event, so clicks on the profile tab arrive only through
        // performClick in the detector. GestureDetector also reports the first tap of a double tap
        // as a single tap up, so a double tap selects the tab before scrolling.
        profileTab.setOnTouchListener { _, event ->
            profileDetector.onTouchEvent(event)
            true
        }
    }

    override fun initListener() {
        checkUserProfile()

        NIMClient.getService(MixPushServiceObserve::class.java).observeMixPushToken(PushTokenObserver, true)
        NIMClient.getService(MixPushService::class.java).enable(true).setCallback(object : SimpleRequestCallback<Void>() {
            override fun onSuccess(result: Void?) {
                super.onSuccess(result)
                LogUtils.error("首页推送启动了！")
            }
        })

        if (checkProhibitionFlag()) {
            val apiService = ApiClient.getApiService(this)
            if (apiService != null) {
                val freeMatchParams = JsonObject()
                // If user info cannot be loaded, id is null and is recorded as JSON null.
                freeMatchParams.addProperty("id", UserManager.getUserInfoOrLoad()?.id)
                apiService.freeMatch(freeMatchParams)?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
                    override fun onJsonArray(data: JsonArray) {
                        val welcomeList = ArrayList<JsonObject>(10)

                        for (welcome in data) {
                            welcomeList.add(welcome.asJsonObject)
                        }

                        // Every account picked in the dialog receives the same greeting, which is
                        // also saved locally.
                        DialogHelper.showMatchingDialog(this@MainActivity, welcomeList) { accounts ->
                            for (account in accounts) {
                                val welcomeMessage = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, "【缘分】心动就在一瞬间，认识你很有缘。")
                                UserManager.sendIMMessage(welcomeMessage, alsoInsert = true)
                            }
                        }
                    }
                })
            }
        }

        // "-" marks an unset preference, so a beauty preset is applied only once. A missing user,
        // or any sex other than "M", gets the female preset.
        if (PreferencesStore.getString2("current_model", "-") == "-") {
            val targetUser = UserManager.getUserInfoOrLoad()
            if (targetUser?.sex == "M") {
                UserManager.applyBeautyPresetMale()
            } else {
                UserManager.applyBeautyPresetFemale()
            }
        }

        // Each CONTACT event raises the badge by one unless the message fragment is muted. The
        // current count is read back from the badge text, so that text must always hold an
        // integer.
        messageSubscriber = RxBus.getInstance().observe().subscribeWithoutActivity({ busValue ->
            if (busValue is RxBus.MessageViewInfo) {
                if (busValue.messageType == RxBus.MessageViewType.CONTACT) {
                    if (!MessageFragment.isDisplayed()) {
                        updateUnreadCount((findCachedView(R.id.unreadCountText) as TextView).text.toString().toInt() + 1)
                    }
                }
            }
        }, IgnoreErrorHandler)
    }

    /**
     * Customer-service sessions never get free matches. With no user info the result is true;
     * otherwise only a male user whose prohibitionFlag is false qualifies.
     */
    private fun checkProhibitionFlag(): Boolean {
        return if (UserManager.sessionActive) {
            false
        } else {

            val userInfo = UserManager.getUserInfoOrLoad()
            if (userInfo != null) {
                LogUtils.error("prohibitionFlag = " + userInfo.prohibitionFlag)
                if (userInfo.sex == "M" && !userInfo.prohibitionFlag) {
                    true
                } else {
                    false
                }
            } else {
                true
            }
        }
    }

    private fun checkUserProfile() {
        val targetUser = UserManager.getUserInfoOrLoad() ?: return
        // Customer-service mode applies to any account whose userName contains "customerService".
        // It hides the home, contacts and profile tabs and shows only logout.
        UserManager.sessionActive = targetUser.userName.contains("customerService")
        if (UserManager.sessionActive) {
            findCachedView(R.id.homeTab)!!.visibility = View.GONE
            findCachedView(R.id.contactsTab)!!.visibility = View.GONE
            findCachedView(R.id.profileTab)!!.visibility = View.GONE
            findCachedView(R.id.logoutButton)!!.visibility = View.VISIBLE

        } else if (targetUser.sex != "M") {
            // The bind_phone flag is set before the dialog appears, so the prompt is shown at most
            // once, even if it is dismissed.
            if (targetUser.phone.isEmpty() && !PreferencesStore.getBoolean2("bind_phone", false)) {
                PreferencesStore.putBoolean("bind_phone", true)
                // The living-certification dialog follows whichever way the bind dialog closes.
                // The return keeps it from being shown a second time below.
                DialogHelper.showBindPhoneDialog(this@MainActivity, false, true, callback = {
                    if (targetUser.isBody == 0) {
                        DialogHelper.showLivingCertifyDialog(this@MainActivity)
                    }
                }, smsPermissionCallback = { _ ->
                    if (targetUser.isBody == 0) {
                        DialogHelper.showLivingCertifyDialog(this@MainActivity)
                    }
                    refreshUserInfo()
                })
                return
            }

            if (targetUser.isBody == 0) { DialogHelper.showLivingCertifyDialog(this)}
        }
    }

    private fun refreshUserInfo() {
        ApiClient.getApiService(this)?.getUserAccountBalance()?.subscribeObserverWithActivity(this, object : NetworkObserver(this) {
            override fun onJsonObject(data: JsonObject) {
                UserManager.updateDiamondBalanceFromJson(data)
                homeFragment.setMatchingTipsIcon(data.get("newUserFlag").asBoolean)
            }
        })
    }

    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimization() {
        // The prompt appears only while the app is not exempt. The settings intent targets this
        // package through its "package:" URI.
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        val hasIgnored = powerManager.isIgnoringBatteryOptimizations(packageName)
        if (!hasIgnored) {
            DialogHelper.showChooseDialog(this, "为了能提供更好的服务，请在应用信息的省电策略里将本应用设置为无限制，或是允许忽略电池优化。\n避免因为被系统回收而产生各种问题。", "前往设置", {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:${this@MainActivity.packageName}")
                batterySettingLauncher.launch(intent)
            }, "稍后再说")
        }
    }

    /**
     * 未读消息数目更新接口
     *
     * @param count 未读数目
     */
    fun updateUnreadCount(count: Int) {
        LogUtils.error("未读数消息更新 = $count")
        // A count of zero or less hides the badge but leaves its text unchanged.
        if (count > 0) {
            findCachedView(R.id.unreadCountText)!!.visibility = View.VISIBLE
            (findCachedView(R.id.unreadCountText) as TextView).text = count.toString()

        } else {
            findCachedView(R.id.unreadCountText)!!.visibility = View.GONE

        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.error("enter main")

        // Presence is ONLINE only when the call screen is not visible and the call state is
        // WAITING; otherwise it is LEAVE.
        val isOnline = !CallService.activityVisible && CallService.callState == CallActivity.ConnectState.WAITING
        // 60 * 60 * 24 = 86,400, the expiry value passed with the event.
        NIMClient.getService(EventSubscribeService::class.java).publishEvent(Event(1, (if (isOnline) UserManager.OnlineState.ONLINE else UserManager.OnlineState.LEAVE).getCode(), 60 * 60 * 24L))

        // Customer-service sessions skip the balance refresh.
        if (!UserManager.sessionActive) {
            refreshUserInfo()
        }

        // The offline queue is a JSON array kept in preferences under OFFLINE_MESSAGE_KEY. A
        // missing entry reads as "[]", and the method returns with nothing to do.
        val jsonElements: JsonArray = JsonParser.parseString(PreferencesStore.getString2(OFFLINE_MESSAGE_KEY, "[]")).asJsonArray
        LogUtils.error("main offline = $jsonElements")
        if (jsonElements.size() <= 0) {
            return
        }

        // 丢弃内容为空的消息，取第一条有内容的消息
        var firstMessage: JsonObject? = null
        // Walks from the head of the queue, deleting entries whose content is JSON null until it
        // finds one with content. Only that entry is handled on this resume; the rest stay queued
        // for later resumes.
        val elementIterator = jsonElements.iterator()
        while (elementIterator.hasNext()) {
            val jsonElement = elementIterator.next()
            if (!jsonElement.asJsonObject.get("content").isJsonNull) {
                firstMessage = jsonElement.asJsonObject
                break
            } else {
                elementIterator.remove()
            }
        }

        // Every entry had null content and was removed, so the emptied array is written back.
        if (firstMessage == null) {
            PreferencesStore.putString(OFFLINE_MESSAGE_KEY, jsonElements.toString())
            return
        }

        // Only the second callback of fetchUserInfoBatch dismisses this loading dialog.
        DialogHelper.showLoadingDialog(this, "加载中...", true)
        UserManager.fetchUserInfoBatch(
            mutableListOf(firstMessage.get("fromAccount").asString),
            0,
            { userInfos, _ ->
                val message = firstMessage!!
                val content = message.get("content").asString
                val msgType = message.get("msgType").asString

                if (msgType == MsgTypeEnum.text.sendMessageTip) {
                    if (content.contains("<[call_matching]>")) {
                        // Invitations 55 seconds old or older are dropped with a toast. A "time"
                        // 60,000 ms in the past is stale; one 54,999 ms in the past is not.
                        val passMillis = System.currentTimeMillis() - message.get("time").asLong
                        if (passMillis >= 55 * 1000) {
                            ToastUtils.showShortToast("该匹配响应已过时")
                            jsonElements.remove(message)
                            PreferencesStore.putString(OFFLINE_MESSAGE_KEY, jsonElements.toString())
                            return@fetchUserInfoBatch
                        }

                        // The content is split on single spaces and needs at least four tokens.
                        // Token 3 and then token 2 are passed to launchMatch, in that order.
                        val split = content.split(" ")
                        if (split.size < 4) {
                            jsonElements.remove(message)
                            PreferencesStore.putString(OFFLINE_MESSAGE_KEY, jsonElements.toString())
                            return@fetchUserInfoBatch
                        }

                        // A match whose token 1 is "M" is removed without launching anything.
                        if (split[1] == "M") {
                            jsonElements.remove(message)
                            PreferencesStore.putString(OFFLINE_MESSAGE_KEY, jsonElements.toString())
                            return@fetchUserInfoBatch
                        }

                        CallActivity.launchOutgoingCall(this, userInfos[0], CallActivity.CallType.VIDEO, split[3], split[2], CallActivity.CallSource.MATCH)

                    } else if (content.contains("<[call_start]>")) {
                        val passMillis = System.currentTimeMillis() - message.get("time").asLong
                        if (passMillis >= 55 * 1000) {
                            ToastUtils.showShortToast("该通话邀请已过时")
                            jsonElements.remove(message)
                            PreferencesStore.putString(OFFLINE_MESSAGE_KEY, jsonElements.toString())
                            return@fetchUserInfoBatch
                        }

                        // Token 1 must be the exact name of a CallType constant, or the entry is
                        // removed without launching anything.
                        val split = content.split(" ")
                        val callType = if (split.size < 3) null else CallActivity.CallType.values().firstOrNull { it.name == split[1] }
                        if (callType == null) {
                            jsonElements.remove(message)
                            PreferencesStore.putString(OFFLINE_MESSAGE_KEY, jsonElements.toString())
                            return@fetchUserInfoBatch
                        }
                        CallActivity.currentChatUserId = userInfos[0].account
                        // The CALL_SHOW event posted after this carries 55 minus the whole elapsed
                        // seconds. For example, 20,500 ms elapsed gives 55 - 20 = 35.
                        CallActivity.launchIncomingCall(
                            this,
                            userInfos[0],
                            callType,
                            split[2],
                            if (UserManager.getUserInfoOrLoad()?.sex == "M") CallActivity.CallSource.HARASS else CallActivity.CallSource.RECOMMEND,
                            false
                        )
                        // 通知剩余秒数
                        RxBus.getInstance().post(RxBus.MessageServiceInfo(RxBus.MessageServiceType.CALL_SHOW, null, userInfos[0], callType, split[2], 55 - (passMillis / 1000)))

                    } else {
                        TextChatActivity.startChatFromContext(this, userInfos[0])
                    }
                } else if (msgType == MsgTypeEnum.image.sendMessageTip) {
                    TextChatActivity.startChatFromContext(this, userInfos[0])

                } else if (msgType == MsgTypeEnum.audio.sendMessageTip) {
                    TextChatActivity.startChatFromContext(this, userInfos[0])
                }

                // Handled entries of every type leave the queue here, including ones with an
                // unrecognized msgType, so they are not replayed on the next resume.
                jsonElements.remove(message)
                PreferencesStore.putString(OFFLINE_MESSAGE_KEY, jsonElements.toString())
            },
            {
                DialogHelper.dismissLoadingDialog()
            }
        )
    }

    override fun onBackPressed() {
        // The analytics kill hook runs before default back handling, which may finish this
        // activity.
        AnalyticsUtil.onProcessKill()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be applied before super.onCreate inflates anything.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // A minute on the main screen asks the server to nudge a user who has not spent yet.
        lifecycle.addObserver(com.brideno.live.common.LiveNotConsumerHelper)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!messageSubscriber.isDisposed) messageSubscriber.dispose()

        // These callbacks capture this activity. Clearing them stops the shared FragmentCallbacks
        // instance from holding the activity after destroy.
        FragmentCallbacks.getInstance().setImageCallback(null)
        FragmentCallbacks.getInstance().setStringCallback(null)
    }

    /**
     * Each view is looked up by id once and then cached. A null result returns null from the
     * function without being stored, so later calls look it up again.
     */
    override fun findCachedView(pos: Int): View? {
        return viewCache.getOrPut(pos) {
            this.findViewById<View>(pos) ?: return null
        }
    }
    
    /**
     * Must run if the content view is replaced; otherwise cached views from the old layout are
     * returned.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    private lateinit var messageSubscriber: Disposable

    private lateinit var batterySettingLauncher: androidx.activity.result.ActivityResultLauncher<Intent>

    companion object Launcher {

        const val OFFLINE_MESSAGE_KEY = "offline_message"

        private fun onHomeTabClick(activity:MainActivity, v: View) {
            // Two taps within 500 ms refresh the home list. The first tap sets the lock and starts
            // a timer that clears it; the second tap finds the lock still set. This runs before
            // the selected check, so the refresh also works when home is already showing.
            if (activity.homeClickLocked) {
                activity.homeClickLocked = false
                activity.homeFragment.refreshHomeList()

            } else {
                activity.homeClickLocked = true
                activity.addDisposable(RxTimers.startCountdown(500, unit = TimeUnit.MILLISECONDS) {
                    activity.homeClickLocked = false
                })
            }

            // Tapping the tab that is already selected changes nothing further.
            if (activity.findCachedView(R.id.homeTab)!!.isSelected) {
                return
            }

            activity.findCachedView(R.id.homeTab)!!.isSelected = true
            (activity.findCachedView(R.id.messageTab) as RelativeLayout).isSelected = false
            (activity.findCachedView(R.id.contactsTab) as LinearLayout).isSelected = false
            (activity.findCachedView(R.id.profileTab) as LinearLayout).isSelected = false

            var isShow = false
            // Any fragment of the same class in the manager counts as present, even if it is not
            // this field's instance, so no second copy is added.
            for (fragment in activity.supportFragmentManager.fragments) {
                if (activity.homeFragment::class == fragment::class) {
                    isShow = true
                    break
                }
            }

            val transaction = activity.supportFragmentManager.beginTransaction()

            synchronized(activity) {
                if (!activity.homeFragment.isAdded && !isShow) {
                    transaction.add(R.id.fl_fragments, activity.homeFragment)

                } else {
                    transaction.show(activity.homeFragment)
                }

                if (activity.messageFragment.isAdded) {
                    if (activity.messageFragment.isVisible) {
                        transaction.hide(activity.messageFragment)
                    }
                }

                // Unlike the other tabs, home also passes profileFragment to the transaction when
                // it has not been added yet.
                if (activity.profileFragment.isAdded) {
                    if (activity.profileFragment.isVisible) {
                        transaction.hide(activity.profileFragment)
                    }
                } else {
                    transaction.add(R.id.fl_fragments, activity.profileFragment)
                    transaction.hide(activity.profileFragment)
                }

                if (activity.contactsFragment.isAdded) {
                    if (activity.contactsFragment.isVisible) {
                        transaction.hide(activity.contactsFragment)
                    }
                }
            }

            transaction.commit()
        }

        private fun onMessageTabClick(activity: MainActivity, v: View) {
            // Same 500 ms double-tap refresh as the home tab, applied to the message list.
            if (activity.messageClickLocked) {
                activity.messageClickLocked = false
                activity.messageFragment.scrollToTopAndRefresh()
            } else {
                activity.messageClickLocked = true
                activity.addDisposable(RxTimers.startCountdown(500, unit = TimeUnit.MILLISECONDS) {
                    activity.messageClickLocked = false
                })
            }

            if (activity.findCachedView(R.id.messageTab)!!.isSelected) {
                return
            }

            activity.findCachedView(R.id.homeTab)!!.isSelected = false
            activity.findCachedView(R.id.messageTab)!!.isSelected = true
            (activity.findCachedView(R.id.contactsTab) as LinearLayout).isSelected = false
            (activity.findCachedView(R.id.profileTab) as LinearLayout).isSelected = false

            var isShow = false
            for (fragment in activity.supportFragmentManager.fragments) {
                if (activity.messageFragment::class == fragment::class) {
                    isShow = true
                    break
                }
            }

            val transaction = activity.supportFragmentManager.beginTransaction()
            synchronized(activity) {
                if (activity.homeFragment.isAdded) {
                    if (activity.homeFragment.isVisible) {
                        transaction.hide(activity.homeFragment)
                    }
                }

                if (!activity.messageFragment.isAdded && !isShow) {
                    transaction.add(R.id.fl_fragments, activity.messageFragment)

                } else {
                    transaction.show(activity.messageFragment)
                }

                if (activity.contactsFragment.isAdded) {
                    if (activity.contactsFragment.isVisible) {
                        transaction.hide(activity.contactsFragment)
                    }
                }

                if (activity.profileFragment.isAdded) {
                    if (activity.profileFragment.isVisible) {
                        transaction.hide(activity.profileFragment)
                    }
                }
            }

            transaction.commit()
        }

        private fun onContactsTabClick(activity: MainActivity, v: View) {
            if (activity.findCachedView(R.id.contactsTab)!!.isSelected) {
                return
            }

            activity.findCachedView(R.id.homeTab)!!.isSelected = false
            (activity.findCachedView(R.id.messageTab) as RelativeLayout).isSelected = false
            (activity.findCachedView(R.id.profileTab) as LinearLayout).isSelected = false
            activity.findCachedView(R.id.contactsTab)!!.isSelected = true

            var isShow = false
            for (fragment in activity.supportFragmentManager.fragments) {
                if (activity.contactsFragment::class == fragment::class) {
                    isShow = true
                }
            }

            val transaction = activity.supportFragmentManager.beginTransaction()
            synchronized(activity) {
                if (activity.homeFragment.isAdded) {
                    if (activity.homeFragment.isVisible) {
                        transaction.hide(activity.homeFragment)
                    }
                }


                if (activity.profileFragment.isAdded) {
                    if (activity.profileFragment.isVisible) {
                        transaction.hide(activity.profileFragment)
                    }
                }

                if (activity.messageFragment.isAdded) {
                    if (activity.messageFragment.isVisible) {
                        transaction.hide(activity.messageFragment)
                    }
                }

                if (!activity.contactsFragment.isAdded && !isShow) {
                    transaction.add(R.id.fl_fragments, activity.contactsFragment)

                } else {
                    transaction.show(activity.contactsFragment)
                }
            }

            transaction.commit()
        }

        private fun onProfileTabClick(activity: MainActivity, v: View) {
            if (v.isSelected) {
                return
            }

            activity.findCachedView(R.id.homeTab)!!.isSelected = false
            (activity.findCachedView(R.id.messageTab) as RelativeLayout).isSelected = false
            (activity.findCachedView(R.id.contactsTab) as LinearLayout).isSelected = false
            v.isSelected = true

            var isShow = false
            for (fragment in activity.supportFragmentManager.fragments) {
                if (LiveTabFragment::class == fragment::class) {
                    isShow = true
                    break
                }
            }

            val transaction = activity.supportFragmentManager.beginTransaction()

            if (!activity.profileFragment.isAdded && !isShow) {
                transaction.add(R.id.fl_fragments, activity.profileFragment)

            } else {
                transaction.show(activity.profileFragment)
            }

            if (activity.messageFragment.isAdded) {
                if (activity.messageFragment.isVisible) {
                    transaction.hide(activity.messageFragment)
                }
            }


            if (activity.contactsFragment.isAdded) {
                if (activity.contactsFragment.isVisible) {
                    transaction.hide(activity.contactsFragment)
                }
            }

            if (activity.homeFragment.isAdded) {
                if (activity.homeFragment.isVisible) {
                    transaction.hide(activity.homeFragment)
                }
            }

            transaction.commit()
        }

        private fun onLogoutClick(activity: MainActivity, v: View) {
            DialogHelper.showChooseDialog(activity, "您确定要退出当前账号么？", "确定退出", {
                // The token is blanked before the login state is cleared and the login screen is
                // opened.
                PreferencesStore.putString("http_token", "")
                UserManager.applyLoginState(false, activity)
                LoginActivity.start(activity, true)
            })
        }

        private object PushTokenObserver : Observer<MixPushToken> {
            override fun onEvent(pushToken: MixPushToken?) {
                onPushToken(pushToken!!)
            }

            private fun onPushToken(token: MixPushToken) {
                LogUtils.error("pushType = " + token.pushType)
                LogUtils.error("token = " + token.token)
                LogUtils.error("tokenName = " + token.tokenName)
            }
        }

        // Errors from the bus subscription are dropped without logging.
        private object IgnoreErrorHandler : (Throwable) -> Unit {
            override fun invoke(error: Throwable) {
                // 忽略订阅错误
            }
        }

        fun start(from: BaseActivity) {
            from.startActivity(Intent(from, MainActivity::class.java))
            from.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }

        fun startWithoutTransition(from: BaseActivity) {
            from.startActivity(Intent(from, MainActivity::class.java))
        }
    }
}
