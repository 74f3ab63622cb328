/*
 * Provides a portrait-only base screen that sets a subclass layout and then runs onPreInit,
 * initView, initListener and initData in that order during onCreate. A receiver is registered in
 * onCreate and unregistered in onDestroy. It turns app-internal SystemMessage broadcasts into
 * prompts, snackbars, dialogs or a silent finish, and most message types act only while the screen
 * is resumed. Disposables handed to addDisposable are disposed in onDestroy. findCachedView keeps
 * findViewById results in viewCache until clearViewCache is called.
 */
package com.stone.destiny.activity

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.google.gson.JsonParser
import com.brideno.common.ui.activity.CommonActivity
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.network.GiftMsg
import com.stone.destiny.service.CallService
import com.stone.destiny.service.MessageService
import com.stone.destiny.utils.DialogHelper
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager
import io.reactivex.disposables.Disposable
import app.support.PreferencesStore
import app.support.ViewUtils
import tang.hlcc.chuchu.R

abstract class BaseActivity : CommonActivity() {
    /**
     * Written only through setResumed, which onResume sets to true and onPause sets to false.
     */
    private var resumed = false
    /**
     * Holds ids already looked up by findCachedView. Only non-null results are stored, so an id
     * with no view is searched again on every call.
     */
    private var viewCache = mutableMapOf<Int, View>()
    /**
     * Read through isHideKeyboardOnTouch, which subclasses may override. While it is true, every
     * ACTION_DOWN hides the soft keyboard.
     */
    private var hideKeyboardOnTouch: Boolean = true
    /**
     * Handles each SystemMessage broadcast on this activity, choosing a branch by the type extra.
     * A type that matches none of the constants is ignored. While the activity is a LoginActivity,
     * every message is dropped before the type is read.
     */
    private val systemMessageReceiver = SystemMessageReceiver { intent ->
        if (this is LoginActivity) {
            //登录页拦截所有SystemMessage
            return@SystemMessageReceiver
        }
        when (intent.getStringExtra(SystemMessageReceiver.KEY_MESSAGE_TYPE)) {
            SystemMessageReceiver.TYPE_KICK_OUT -> {
                if (isResumed()) {
                    // Only the kick-out, other-client, forbidden and data-upgrade status codes
                    // produce a prompt. Any other state returns without showing anything.
                    val forbidMessage = when (intent.getSerializableExtra(SystemMessageReceiver.KEY_STATE)) {
                        StatusCode.KICKOUT, StatusCode.KICK_BY_OTHER_CLIENT -> {
                            "本账号已在其他设备上登录，将回到登录页面"
                        }
                        StatusCode.FORBIDDEN -> {
                            "账号异常，请回到登录页面重新登录"
                        }
                        StatusCode.DATA_UPGRADE -> {
                            "数据变化，请回到登录页面重新登录"
                        }
                        else -> {
                            return@SystemMessageReceiver
                        }
                    }
                    // Confirming the prompt clears the stored http_token, marks the user as logged
                    // out and opens the login screen, in that order.
                    DialogHelper.showSmallPrompt(
                        this,
                        forbidMessage,
                        "确定"
                    ) {
                        PreferencesStore.putString("http_token", "")
                        UserManager.applyLoginState(false, this)
                        LoginActivity.start(this, true)
                    }
                }
            }
            SystemMessageReceiver.TYPE_RELOGIN -> {
                // There is no resumed check here, so every live activity that receives the
                // broadcast closes, not just the visible one.
                this.finishSilently()
            }
            // Shows a floating notice for the GiftMsg carried in the intent, and only on a resumed
            // screen.
            SystemMessageReceiver.TYPE_BROADCAST_MESSAGE -> {
                if (isResumed()) {
                    val giftMsg = intent.getSerializableExtra(SystemMessageReceiver.KEY_GIFT_MESSAGE) as GiftMsg
                    DialogHelper.showGiftFloating(this, giftMsg, 3)
                }
            }
            SystemMessageReceiver.TYPE_CALL_MESSAGE -> {
                // Skipped when CallService reports a call screen as visible, or when this screen
                // is itself a CallActivity. A missing channel name is passed on as an empty
                // string.
                if (!CallService.activityVisible && this !is CallActivity && isResumed()) {
                    val userInfo =
                        intent.getSerializableExtra(SystemMessageReceiver.KEY_USER_INFO) as NimUserInfo
                    val callType =
                        intent.getSerializableExtra(SystemMessageReceiver.KEY_CALL_TYPE) as CallActivity.CallType
                    val channelName = intent.getStringExtra(SystemMessageReceiver.KEY_CHANNEL_NAME)
                    DialogHelper.showCallNotice(this, userInfo, callType, channelName ?: "")
                }
            }
            SystemMessageReceiver.TYPE_NORMAL_MESSAGE -> {
                // A CallActivity never shows the message snackbar. Other screens show it only
                // while resumed.
                if (this !is CallActivity && isResumed()) {
                    val userInfo =
                        intent.getSerializableExtra(SystemMessageReceiver.KEY_USER_INFO) as NimUserInfo
                    val messageContent =
                        intent.getStringExtra(SystemMessageReceiver.KEY_MESSAGE_CONTENT)
                    DialogHelper.showMessageSnackbar(this, userInfo, messageContent ?: "")
                }
            }
            SystemMessageReceiver.TYPE_MATCHING_MESSAGE -> {
                // Limits this activity to one matching snackbar at a time. The flag is set before
                // the snackbar is shown and cleared only by its callback, so later matching
                // messages are dropped until then. Unlike the other branches, this one does not
                // check whether the screen is resumed.
                if (CallService.activityVisible || this is CallActivity || matchingPending) {
                    return@SystemMessageReceiver
                }
                matchingPending = true
                val userInfo =
                    intent.getSerializableExtra(SystemMessageReceiver.KEY_USER_INFO) as NimUserInfo
                val channelName = intent.getStringExtra(SystemMessageReceiver.KEY_CHANNEL_NAME)
                val channelToken = intent.getStringExtra(SystemMessageReceiver.KEY_CHANNEL_TOKEN)
                DialogHelper.showMatchingSnackbar(
                    this,
                    userInfo,
                    channelName ?: "",
                    channelToken ?: ""
                ) { matchingPending = false }
            }
            SystemMessageReceiver.TYPE_SEALED -> {
                if (isResumed()) {
                    val result =
                        intent.getStringExtra(SystemMessageReceiver.KEY_REASON)
                    // The KEY_REASON extra is parsed as a JSON object and handed to
                    // showSealTipDialog. The dialog's callback runs the same logout steps as the
                    // kick-out prompt.
                    val element = JsonParser.parseString(result)
                    val json = element.asJsonObject
                    DialogHelper.showSealTipDialog(this, json) {
                        PreferencesStore.putString("http_token", "")
                        UserManager.applyLoginState(false, this)
                        LoginActivity.start(this, true)
                    }
                }
            }
        }

    }

    // Finishes without the exit transition set in finish()
    fun finishSilently() {
        super.finish()
    }


    /**
     * Declared after systemMessageReceiver, but only read when a broadcast arrives, by which time
     * construction has finished.
     */
    private var matchingPending = false

    /**
     * Owned by this activity: every entry added here is disposed in onDestroy unless it is already
     * disposed.
     */
    private val disposables = ArrayList<Disposable>()

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The keyboard is hidden on finger-down, and the event is then still dispatched, so the
        // touched view receives the full gesture.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (isHideKeyboardOnTouch()) {
                ViewUtils.hideKeyboard(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun finish() {
        super.finish()
        // Every finish that goes through this override plays slide_left_in and slide_right_out.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Returns the live list itself, so anything a caller adds to it is also disposed in onDestroy.
     */
    fun getDisposables(): ArrayList<Disposable> {
        return disposables
    }

    open fun isHideKeyboardOnTouch(): Boolean {
        return hideKeyboardOnTouch
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // A restored state is not handed on to the superclass
        if (savedInstanceState != null) {
            super.onCreate(null)
        } else {
            super.onCreate(savedInstanceState)
        }
        // Locks every subclass to portrait before the layout is set.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // A layout id of zero or less means no content view is set here. BaseMvpActivity returns
        // -1 for this.
        if (getContentLayoutId() > 0) {
            setContentView(getContentLayoutId())
        }
        // Not exported: only broadcasts from inside this app reach it. Below API 33 the flag does
        // not exist, so the receiver asks senders for this app's signature permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(systemMessageReceiver, IntentFilter().apply {
                addAction(SystemMessageReceiver.ACTION_SYSTEM_MESSAGE)
            }, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(systemMessageReceiver, IntentFilter().apply {
                addAction(SystemMessageReceiver.ACTION_SYSTEM_MESSAGE)
            }, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
        // These hooks run after the content view is set and the receiver is registered, so
        // initView can find its views and the screen can already receive messages.
        onPreInit()
        initView()
        initListener()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposal runs after super.onDestroy and skips entries that are already disposed. The
        // list itself is not cleared.
        getDisposables().forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        DialogHelper.dismissMessageSnackbar()
        // Matches the single registration made in onCreate for this instance.
        unregisterReceiver(systemMessageReceiver)
    }

    override fun onPause() {
        super.onPause()
        setResumed(false)
        // Any call notice is dismissed as soon as this screen leaves the foreground.
        DialogHelper.dismissCallNotice(false,false)
    }

    override fun onResume() {
        super.onResume()
        setResumed(true)
        // Start, login and register screens stop here, after the resumed flag is set but before
        // the message service and the call check.
        if (this is StartActivity || this is LoginActivity || this is RegisterActivity) {
            return
        }
        if (UserManager.isLogin()) {
            // A RuntimeException from starting the service is logged with its stack trace, so it
            // does not interrupt the resume.
            try {
                MessageService.startMessageServiceFromActivity(this)
            } catch (e: RuntimeException) {
                LogUtils.error("Service has Error: \n" + e.stackTraceToString())
            }
        }
        // A CallActivity stops here, so it never starts another CallActivity below.
        if (this is CallActivity) {
            return
        }
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Checks up to 5 running tasks. Each one whose top activity is CallActivity causes
        // CallActivity to be started again from this screen.
        for (task in activityManager.getRunningTasks(5)) {
            val call = CallActivity::class.java.name
            if (call == task.topActivity?.className) {
                startActivity(Intent(this, CallActivity::class.java))
            }
        }
    }

    fun setResumed(resumed: Boolean) {
        this.resumed = resumed
    }

    open fun setHideKeyboardOnTouch(hideKeyboardOnTouch: Boolean) {
        this.hideKeyboardOnTouch = hideKeyboardOnTouch
    }

    abstract fun getContentLayoutId(): Int
    abstract fun initView()
    abstract fun initListener()
    abstract fun initData()
    /**
     * Optional hook that runs first among the init calls, after setContentView and receiver
     * registration.
     */
    open fun onPreInit() {

    }

    /**
     * The base opts out of immersion bar and screen adaptation, and BaseMvpActivity turns both
     * back on.
     */
    override fun useImmersionBar(): Boolean {
        return false
    }

    override fun useScreenAdapt(): Boolean {
        return false
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Keeps found views by id. If the layout is replaced, clearViewCache must be called first, or
     * views from the old layout are returned.
     */
    open fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Passes only intents whose action is ACTION_SYSTEM_MESSAGE to the callback. The callback
     * reads KEY_MESSAGE_TYPE and the other extras below.
     */
    class SystemMessageReceiver(private val callback: (Intent) -> Unit) : BroadcastReceiver() {
        companion object {
            const val ACTION_SYSTEM_MESSAGE = "com.stone.destiny.SystemMessage"

            const val KEY_MESSAGE_TYPE = "message_type"

            const val KEY_STATE = "state"
            const val KEY_REASON = "reason"
            const val KEY_USER_INFO = "user_info"
            const val KEY_CALL_TYPE = "call_type"

            const val KEY_CHANNEL_NAME = "channel_name"
            const val KEY_CHANNEL_TOKEN = "channel_token"
            const val KEY_MESSAGE_CONTENT = "message_content"
            const val KEY_GIFT_MESSAGE = "gift_message"

            /**
             * These are the values of the KEY_MESSAGE_TYPE extra, and each one selects one branch
             * in BaseActivity's handler.
             */
            const val TYPE_RELOGIN = "reLogin"
            const val TYPE_KICK_OUT = "kickOut"
            const val TYPE_SEALED = "sealed"
            const val TYPE_CALL_MESSAGE = "callMessage"
            const val TYPE_NORMAL_MESSAGE = "normalMessage"
            const val TYPE_MATCHING_MESSAGE = "matchingMessage"
            const val TYPE_BROADCAST_MESSAGE = "broadcastMessage"
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (ACTION_SYSTEM_MESSAGE == intent.action) {
                callback(intent)
            }
        }
    }
}
