/*
 * Drives the settings screen and each page it opens as a signed-in user, then checks the results
 * on screen, in local preferences and on the server through the API client. Each test registers
 * its own phone number, reaches SettingActivity through mineTab and next, and taps views as a user
 * would; waitUntil covers work that finishes asynchronously. serverInfo re-reads the user from the
 * server each time it is called, so assertions see what a request actually saved. The
 * call-in-progress flag is a static field on CallService set by inCall, and it is cleared after
 * every test so one test cannot leave it on for the next. TestSetup.backend() seeds certification,
 * releases and SMS codes that the screens cannot produce by themselves.
 */
package tang.hlcc.chuchu

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.support.PreferencesStore
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.event.EventSubscribeService
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest
import com.stone.destiny.activity.LoginActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.activity.certification.CertifyCenterActivity
import com.stone.destiny.activity.setting.AboutActivity
import com.stone.destiny.activity.setting.BeautyActivity
import com.stone.destiny.activity.setting.BlacklistActivity
import com.stone.destiny.activity.setting.CancellationActivity
import com.stone.destiny.activity.setting.ChargeActivity
import com.stone.destiny.activity.setting.FeedbackActivity
import com.stone.destiny.activity.setting.NewMessageActivity
import com.stone.destiny.activity.setting.PrivacyActivity
import com.stone.destiny.activity.setting.QuietActivity
import com.stone.destiny.activity.setting.SettingActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.service.CallService
import com.stone.destiny.utils.DateUtils2
import com.stone.destiny.utils.FileUtils
import com.stone.destiny.utils.UserManager
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tang.hlcc.chuchu.ScreenSteps.awaitToast
import tang.hlcc.chuchu.ScreenSteps.inCall
import tang.hlcc.chuchu.ScreenSteps.mineTab
import tang.hlcc.chuchu.ScreenSteps.next
import tang.hlcc.chuchu.ScreenSteps.pick
import tang.hlcc.chuchu.ScreenSteps.startedIntent
import tang.hlcc.chuchu.ScreenSteps.tapInDialog
import tang.hlcc.chuchu.ScreenSteps.tapLink

/** Settings: the settings screen and the pages it opens, from the mine tab. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric set up
     * for the test that is running.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Runs after every test, failed ones included, so the static call flag that some tests set is
     * always cleared before the next test starts.
     */
    @After
    fun leaveCall() = inCall(false)

    /**
     * Fetched afresh on every call; the !! makes a null service fail the calling test at once.
     */
    private fun api() = ApiClient.getApiService(app, false)!!

    /** The signed-in user as the server holds it. */
    private fun serverInfo() = JsonParser.parseString(api().getUserInfo().blockingFirst().data).asJsonObject

    /**
     * The shared entry point for every test: the mine tab, then its settings row, then the
     * SettingActivity that the tap started, built and set up.
     */
    private fun settings(): SettingActivity {
        val main = mineTab()
        main.findViewById<View>(R.id.settingLayout).performClick()
        return next(main, SettingActivity::class.java)
    }

    /**
     * The resource id the image's current drawable was created from; the tests compare it against
     * the switch-on and switch-off icons to read a switch's state.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /**
     * Returns the list's attached child views. A list with no children yet is measured and laid
     * out at 1080 wide by at most 1920 high so its adapter binds rows; only rows that fit in that
     * height are returned.
     */
    private fun rows(list: RecyclerView): List<View> {
        if (list.childCount == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, 1920)
        }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Covers each plain navigation entry, the notification channel intent, both agreement links
     * and logout, all from one settings screen.
     */
    @Test
    fun settingEntriesOpenTheirPagesAndLogoutPublishesOffline() {
        val me = registered("13819000001")
        val setting = settings()
        // Row id paired with the activity its tap must start; startedIntent takes each intent off
        // the queue, so every row is checked against the intent it started itself.
        val pages = listOf(
            R.id.tv_device_manage to BlacklistActivity::class.java, R.id.tv_privacy_settings to PrivacyActivity::class.java,
            R.id.tv_charge_settings to ChargeActivity::class.java, R.id.tv_quiet_settings to QuietActivity::class.java,
            R.id.ll_about to AboutActivity::class.java, R.id.tv_feedback to FeedbackActivity::class.java)
        for ((id, page) in pages) {
            setting.findViewById<View>(id).performClick()
            startedIntent(setting, page)
        }
        // Granted before the tap, since without it the beauty row asks for the permission and
        // starts nothing, as the beauty test checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        setting.findViewById<View>(R.id.tv_beautiful_settings).performClick()
        startedIntent(setting, BeautyActivity::class.java)
        // Notifications: on Android O and later, the system page of the app's message channel.
        setting.findViewById<View>(R.id.ll_new_msg_settings).performClick()
        // Read directly instead of through startedIntent, because this intent names a system
        // action, not a component class.
        val channel = shadowOf(setting).nextStartedActivity
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", channel.action)
        assertEquals("nim_notification", channel.getStringExtra("android.provider.extra.CHANNEL_ID"))
        // Both agreements are clickable spans inside one TextView; tapLink finds each span by
        // where its label appears in the text.
        val agreements = setting.findViewById<TextView>(R.id.tv_about_user_protocol)
        tapLink(agreements, "《用户服务协议》")
        // The extras are matched only by a substring of the page's file name, so the extra's key
        // is not pinned down.
        assertTrue(startedIntent(setting, WebActivity::class.java).extras.toString().contains("userService.html"))
        tapLink(agreements, "《用户隐私协议》")
        assertTrue(startedIntent(setting, WebActivity::class.java).extras.toString().contains("userPrivacy.html"))

        // Logging out: the account's own presence subscribers hear OFFLINE; the token is cleared.
        val heard = ArrayList<Int>()
        // The observer is registered before logout and records every event value it receives, so
        // the offline code can be looked for afterwards.
        NIMClient.getService(EventSubscribeServiceObserver::class.java).observeEventChanged(Observer<List<Event>> { events ->
            events.forEach { heard.add(it.eventValue) }
        }, true)
        // Subscribes to events published by the signed-in account itself, so that account's own
        // logout reaches the observer above.
        NIMClient.getService(EventSubscribeService::class.java).subscribeEvent(EventSubscribeRequest().apply {
            eventType = 1
            publishers = listOf(me)
        })
        // Logout needs the confirm tap in its dialog; the login screen starting shows the logout
        // went through.
        setting.findViewById<View>(R.id.tv_exit_account).performClick()
        tapInDialog(R.id.tv_confirm)
        startedIntent(setting, LoginActivity::class.java)
        // Waited for because the offline event can arrive after the login screen has already
        // started.
        waitUntil { heard.contains(UserManager.OnlineState.OFFLINE.getCode()) }
        assertEquals("", PreferencesStore.getString2(ApiClient.TOKEN_KEY))
    }

    @Test
    fun privacySwitchesReachTheServerAndComeBackOnReopening() {
        registered("13819000002", sex = "W", userName = "设置1")
        val setting = settings()
        setting.findViewById<View>(R.id.tv_privacy_settings).performClick()
        val privacy = next(setting, PrivacyActivity::class.java)
        // The live-grade switch starts on (flag 0); the other three start off.
        assertEquals(R.mipmap.icn_switch_on, icon(privacy.findViewById(R.id.ivLiveGrade)))
        // All four switches are toggled, live grade last; after each tap the loop waits until no
        // dialog is showing, so taps do not overlap a pending request.
        for (id in listOf(R.id.ivHiddenAddress, R.id.ivAnonymousBroad, R.id.ivAnonymousGift, R.id.ivLiveGrade)) {
            privacy.findViewById<View>(id).performClick()
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        }
        // Live grade is toggled last, so the test waits for its flag before reading all four at
        // once.
        waitUntil { serverInfo()["liveGradeFlag"].asInt == 1 }
        val held = serverInfo()
        // All four flags end at 1: the three switches that were off turn on, and live grade, whose
        // on state is flag 0, turns off.
        assertEquals(listOf(1, 1, 1, 1), listOf("hiddenAddressFlag", "anonymousBroadFlag", "anonymousGiftFlag", "liveGradeFlag").map { held[it].asInt })
        setting.findViewById<View>(R.id.tv_privacy_settings).performClick()
        // A new PrivacyActivity instance, so its icons have to be restored from saved state rather
        // than carried over from the first page.
        val again = next(setting, PrivacyActivity::class.java)
        assertEquals(R.mipmap.icn_switch_on, icon(again.findViewById(R.id.ivHiddenAddress)))
        assertEquals(R.mipmap.icn_switch_on, icon(again.findViewById(R.id.ivAnonymousBroad)))
        assertEquals(R.mipmap.icn_switch_on, icon(again.findViewById(R.id.ivAnonymousGift)))
        // Live grade shows off because its flag is now 1, the inverse of the other three switches.
        assertEquals(R.mipmap.icn_switch_off, icon(again.findViewById(R.id.ivLiveGrade)))
    }

    @Test
    fun chargePricesFromTheFixedListsAndSwitches() {
        val woman = registered("13819000003", sex = "W", userName = "设置2")
        // Certified on the backend first, since an uncertified user sees a prompt in place of
        // prices, as the next test shows.
        TestSetup.backend().certify(woman.toLong(), "", "", true)
        val setting = settings()
        setting.findViewById<View>(R.id.tv_charge_settings).performClick()
        val charge = next(setting, ChargeActivity::class.java)
        charge.findViewById<View>(R.id.tv_video_price).performClick()
        // pick taps the row of the latest list dialog whose text equals the given text exactly.
        pick("160")
        waitUntil { charge.findViewById<TextView>(R.id.tv_video_price).text == "160" }
        charge.findViewById<View>(R.id.tv_word_price).performClick()
        pick("免费")
        waitUntil { charge.findViewById<TextView>(R.id.tv_word_price).text == "免费" }
        // Switching voice off hides the voice price row, not only the switch icon.
        charge.findViewById<View>(R.id.iv_voice_switch).performClick()
        waitUntil { charge.findViewById<View>(R.id.ll_voice_price).visibility == View.GONE }
        // The fate-match row is shown for this woman; for a man it stays gone, as the next test
        // checks.
        assertEquals(View.VISIBLE, charge.findViewById<View>(R.id.rl_fate_match_switch).visibility)
        charge.findViewById<View>(R.id.iv_fate_match_switch).performClick()
        waitUntil { icon(charge.findViewById(R.id.iv_fate_match_switch)) == R.mipmap.icn_switch_off }
        val held = serverInfo()
        // The expected server values: video price 160 as picked, word price 0 for the free choice,
        // voice off as 0, video still on as 1 and fate match off as 0.
        assertEquals(listOf(160, 0, 0, 1, 0), listOf("videoPrice", "wordPrice", "voiceFlag", "videoFlag", "fateMatchFlag").map { held[it].asInt })

        // During a call neither prices nor switches change.
        inCall(true)
        // With the call flag set, the tap is refused with a toast and the server's videoFlag stays
        // 1.
        charge.findViewById<View>(R.id.iv_video_switch).performClick()
        awaitToast("通话中无法调整，请您稍后再试")
        assertEquals(1, serverInfo()["videoFlag"].asInt)
    }

    @Test
    fun chargeDoublesMensPricesAndSendsTheUncertifiedToCertification() {
        val man = registered("13819000004")
        val setting = settings()
        setting.findViewById<View>(R.id.tv_charge_settings).performClick()
        val uncertified = next(setting, ChargeActivity::class.java)
        // Uncertified, the voice price row shows a prompt in place of a price, and tapping it
        // opens the certification center.
        assertEquals("请先认证", uncertified.findViewById<TextView>(R.id.tv_voice_price).text.toString())
        // Uncertified, the call switches are not on screen (and a man never sees the fate-match switch, below).
        assertFalse(listOf(R.id.iv_voice_switch, R.id.iv_video_switch).any { uncertified.findViewById<View>(it).isShown })
        uncertified.findViewById<View>(R.id.tv_voice_price).performClick()
        startedIntent(uncertified, CertifyCenterActivity::class.java)

        // Both the backend and the local UserManager are marked certified, so the reopened page
        // sees a certified user whichever source it reads.
        TestSetup.backend().certify(man.toLong(), "张三", "110101199001011234", true)
        UserManager.setRealNameVerify(true, "张三", "110101199001011234")
        UserManager.setBodyVerified(true)
        setting.findViewById<View>(R.id.tv_charge_settings).performClick()
        // A new ChargeActivity, built after certification so it starts with the certified state.
        val charge = next(setting, ChargeActivity::class.java)
        assertEquals(View.GONE, charge.findViewById<View>(R.id.rl_fate_match_switch).visibility)
        assertFalse(charge.findViewById<View>(R.id.iv_fate_match_switch).isShown)
        charge.findViewById<View>(R.id.tv_voice_price).performClick()
        pick("40")
        waitUntil { charge.findViewById<TextView>(R.id.tv_voice_price).text == "40" }
        // The screen shows the picked 40 while the server holds 80: for a man the saved price is
        // double the shown one.
        assertEquals(80, serverInfo()["voicePrice"].asInt)
    }

    @Test
    fun quietSettingsAndMessageSoundAndVibration() {
        registered("13819000005", sex = "W", userName = "设置3")
        val setting = settings()
        setting.findViewById<View>(R.id.tv_quiet_settings).performClick()
        val quiet = next(setting, QuietActivity::class.java)
        // Do-not-disturb shows on while calls are off.
        assertEquals(R.mipmap.icn_switch_off, icon(quiet.findViewById(R.id.ivVoice)))
        // Turning do-not-disturb on for voice is stored on the server as voice calls off (flag 0);
        // video works the same way.
        quiet.findViewById<View>(R.id.ivVoice).performClick()
        waitUntil { icon(quiet.findViewById(R.id.ivVoice)) == R.mipmap.icn_switch_on }
        quiet.findViewById<View>(R.id.ivVideo).performClick()
        waitUntil { icon(quiet.findViewById(R.id.ivVideo)) == R.mipmap.icn_switch_on }
        // The message switch is local only: it writes a preference, checked at once without
        // waiting.
        quiet.findViewById<View>(R.id.ivMessage).performClick()
        assertFalse(PreferencesStore.getBoolean2(QuietActivity.messageKey, true, PreferencesStore.getPrefs()))
        val held = serverInfo()
        // Both call flags are 0, the inverse of the do-not-disturb icons, which now show on.
        assertEquals(listOf(0, 0), listOf(held["voiceFlag"].asInt, held["videoFlag"].asInt))
        setting.findViewById<View>(R.id.tv_quiet_settings).performClick()
        val again = next(setting, QuietActivity::class.java)
        // The icon shows on although the stored preference read above is false: this icon shows
        // the inverse of the stored value.
        assertEquals(R.mipmap.icn_switch_on, icon(again.findViewById(R.id.ivMessage)))

        // Sound and vibration (the in-app page of Android before O).
        val sound = Robolectric.buildActivity(NewMessageActivity::class.java).setup().get()
        // Both switches write preferences at once; they are read back with a default of true, so a
        // missing value would also fail the assertion.
        sound.findViewById<View>(R.id.iv_sound_switch).performClick()
        sound.findViewById<View>(R.id.iv_vibration_switch).performClick()
        assertFalse(PreferencesStore.getBoolean2(NewMessageActivity.SOUND_KEY, true))
        assertFalse(PreferencesStore.getBoolean2(NewMessageActivity.VIBRATION_KEY, true))
        // A second instance reads the stored values back into its icons.
        val reopened = Robolectric.buildActivity(NewMessageActivity::class.java).setup().get()
        assertEquals(R.mipmap.icn_switch_off, icon(reopened.findViewById(R.id.iv_sound_switch)))
    }

    @Test
    fun feedbackReachesTheServer() {
        val me = registered("13819000006")
        val setting = settings()
        setting.findViewById<View>(R.id.tv_feedback).performClick()
        val feedback = next(setting, FeedbackActivity::class.java)
        // Submitting with no text shows a prompt toast and sends nothing.
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        awaitToast("请输入反馈内容")
        // Leading and trailing spaces are added so the server's record shows whether the text is
        // trimmed before it is sent.
        feedback.findViewById<EditText>(R.id.et_feedback).setText("  视频通话偶尔没有声音  ")
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        // The page finishes after a successful submit; the toast is checked only after that.
        waitUntil { feedback.isFinishing }
        assertTrue(ShadowToast.showedToast("反馈成功"))
        // The backend holds exactly one entry for this user, and it is the trimmed text.
        assertEquals(listOf("视频通话偶尔没有声音"), TestSetup.backend().feedbackOf(me.toLong()))
    }

    @Test
    fun blacklistListsBlockedUsersAndUnblocksOne() {
        val blocked = registered("13819000007", sex = "W", userName = "拉黑的她")
        registered("13819000008")
        // The block is made through the API before the page opens, so the list has an entry to
        // load.
        api().blackUser(JsonObject().apply { addProperty("blackUserId", blocked) }).blockingFirst()
        val setting = settings()
        setting.findViewById<View>(R.id.tv_device_manage).performClick()
        val blacklist = next(setting, BlacklistActivity::class.java)
        val list = blacklist.findViewById<RecyclerView>(R.id.recycler_view)
        // The list loads asynchronously; the wait needs both a non-empty adapter and a bound row
        // showing the name, and the ?. allows rows that have no name view.
        waitUntil { list.adapter!!.itemCount > 0 && rows(list).any { it.findViewById<TextView>(R.id.nameText)?.text == "拉黑的她" } }
        rows(list).first { it.findViewById<TextView>(R.id.nameText)?.text == "拉黑的她" }.findViewById<View>(R.id.removeButton).performClick()
        awaitToast("移除成功")
        // The empty view appears once the only entry has been removed.
        waitUntil { blacklist.findViewById<View>(R.id.ll_empty).visibility == View.VISIBLE }
        // A blackRelation of 0 on the server confirms the unblock itself, not just the list
        // update.
        val relation = api().queryBlackRelation(JsonObject().apply { addProperty("blackUserId", blocked) }).blockingFirst()
        assertEquals(0, JsonParser.parseString(relation.data).asJsonObject["blackRelation"].asInt)
    }

    @Test
    fun cancellationNeedsTheBoxAndEndsTheSession() {
        registered("13819000009")
        val setting = settings()
        setting.findViewById<View>(R.id.ll_about).performClick()
        val about = next(setting, AboutActivity::class.java)
        about.findViewById<View>(R.id.tvCancellation).performClick()
        val cancellation = next(about, CancellationActivity::class.java)
        val button = cancellation.findViewById<TextView>(R.id.tv_cancellation)
        // The cancel button starts disabled; only the agreement box enables it.
        assertFalse(button.isEnabled)
        cancellation.findViewById<View>(R.id.iv_check).performClick()
        assertTrue(button.isEnabled)

        // Diamonds left in the account: the server refuses with 30001058, shown in its dialog.
        topUp(6)
        // With a balance left, the account stays; the test waits for the refusal dialog's content
        // rather than for a screen change.
        button.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.contains("钻石") == true }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun cancellingAnEmptyAccountLogsOut() {
        registered("13819000010", sex = "W", userName = "设置4")
        val setting = settings()
        setting.findViewById<View>(R.id.ll_about).performClick()
        val about = next(setting, AboutActivity::class.java)
        about.findViewById<View>(R.id.tvCancellation).performClick()
        val cancellation = next(about, CancellationActivity::class.java)
        cancellation.findViewById<View>(R.id.iv_check).performClick()
        // A new account with no balance: cancellation goes through, the login screen starts and
        // the stored token is emptied.
        cancellation.findViewById<View>(R.id.tv_cancellation).performClick()
        startedIntent(cancellation, LoginActivity::class.java)
        assertEquals("", PreferencesStore.getString2(ApiClient.TOKEN_KEY))
        awaitToast("账号已注销")
        // The account is gone: its phone signs up anew.
        api().login(JsonObject().apply { addProperty("phone", "13819000010") }).blockingFirst()
        // The login call above asks for a code, which the backend hands out through smsCode; isNew
        // being true shows the phone no longer maps to an account.
        val login = api().loginVerification(JsonObject().apply {
            addProperty("phone", "13819000010")
            addProperty("verificationCode", TestSetup.backend().smsCode("13819000010"))
        }).blockingFirst()
        assertTrue(JsonParser.parseString(login.data).asJsonObject["isNew"].asBoolean)
    }

    @Test
    fun aboutShowsTheVersionAndDownloadsAPublishedRelease() {
        registered("13819000011")
        // Uploads 2048 bytes under an apk name and keeps the name the server returns, which is
        // published below as the release's download.
        val apk = JsonParser.parseString(api().uploadFile(MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "chuchu.apk", ByteArray(2048) { it.toByte() }.toRequestBody(null)).build().parts, "")
            .blockingFirst().data).asJsonObject["name"].asString
        val setting = settings()
        setting.findViewById<View>(R.id.ll_about).performClick()
        val about = next(setting, AboutActivity::class.java)
        // The expected label is the app name, then a v followed by the installed package's
        // versionName.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals("${app.getString(R.string.app_name)} v$version", about.findViewById<TextView>(R.id.tvVersion).text.toString())
        about.findViewById<View>(R.id.tvConductCode).performClick()
        assertTrue(startedIntent(about, WebActivity::class.java).extras.toString().contains("conductCode.html"))

        // No newer release: nothing is downloaded.
        about.findViewById<View>(R.id.llCheckUpdate).performClick()
        // The update check may show a dialog; waiting until none is showing lets the check finish
        // before the test asserts that nothing started.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        assertTrue(shadowOf(about).peekNextStartedActivity() == null)

        // A release numbered far above the app's version, so the next check offers it and
        // downloads the apk uploaded above.
        TestSetup.backend().publishRelease("99.0.0", false, apk, "修复若干问题")
        // The finally publishes an empty release again, so later tests find no update whatever
        // happens here.
        try {
            // Package installs are allowed, so the flow can go on to start the install view
            // intent.
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            about.findViewById<View>(R.id.llCheckUpdate).performClick()
            waitUntil(10000) { shadowOf(about).peekNextStartedActivity() != null }
            val install = shadowOf(about).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The downloaded file has the uploaded length of 2048 bytes, at the path the app
            // builds from DateUtils2.getApkName.
            assertEquals(2048L, FileUtils.getExternalDownloadFile(DateUtils2.getApkName()).length())
        } finally {
            TestSetup.backend().publishRelease("0", false, "", "")
        }
    }

    @Test
    fun beautyPreviewClearingItsCacheAndRefusalDuringACall() {
        registered("13819000012", sex = "W", userName = "设置5")
        val setting = settings()
        setting.findViewById<View>(R.id.tv_beautiful_settings).performClick()
        // Without the camera permission it is asked for first, and nothing opens.
        assertTrue(shadowOf(setting).peekNextStartedActivity() == null)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // With a call flagged, the tap shows a toast instead of opening the page; the flag is
        // cleared again before the real open.
        inCall(true)
        setting.findViewById<View>(R.id.tv_beautiful_settings).performClick()
        awaitToast("通话中无法进行设置，请先结束通话")
        inCall(false)
        setting.findViewById<View>(R.id.tv_beautiful_settings).performClick()
        val beauty = next(setting, BeautyActivity::class.java)
        // The camera preview (Agora stand-in: no frames) and the panel over it.
        assertTrue(beauty.findViewById<android.view.ViewGroup>(R.id.ll_preview).getChildAt(0) is android.view.TextureView)
        // The panel is the latest dialog because the page shows it as soon as it starts.
        val panel = ShadowDialog.getLatestDialog()
        assertTrue(panel.isShowing)
        // Adjusting a filter: custom parameters, the 滤镜 tab, a filter and its level, kept for the effect to read.
        panel.findViewById<View>(R.id.tv_custom_parameter).performClick()
        filterItem(panel, "滤镜5").performClick()
        val level = panel.findViewById<SeekBar>(R.id.sb_setting)
        assertEquals(View.VISIBLE, level.visibility)
        // Setting progress in code still reaches the seek bar's listener, which updates the label
        // and stores the level.
        level.progress = 40
        assertEquals("40", panel.findViewById<TextView>(R.id.tv_process).text.toString())
        val prefs = PreferencesStore.getPrefs()
        // The current filter's key is kept in the base preferences, and its level under that key
        // in the preferences file whose name adds filter.
        assertEquals("filter|Filter_37_L5", PreferencesStore.getString2("current_filter", "", prefs))
        assertEquals(40, PreferencesStore.getInt2("filter|Filter_37_L5", 0, prefs + "filter"))
        panel.findViewById<View>(R.id.iv_more).performClick()
        // Clearing the cache from the more menu ends in a dialog asking to re-enter; dismissing it
        // finishes the page.
        pick("清理缓存")
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == "清理完成，请重新进入设置" }
        tapInDialog(R.id.tv_dismiss)
        assertTrue(beauty.isFinishing)

        // Entering again, the filter is shown chosen; its clear item takes it off.
        setting.findViewById<View>(R.id.tv_beautiful_settings).performClick()
        next(setting, BeautyActivity::class.java)
        val again = ShadowDialog.getLatestDialog()
        val chosen = filterItem(again, "滤镜5")
        // The chosen item's label, its second child, shows in the beauty color, so the choice
        // survived the cache clearing and the reopening.
        assertEquals(app.getColor(R.color.color_beauty), (chosen.getChildAt(1) as TextView).currentTextColor)
        // A preset sets every level at once, its filter among them.
        again.findViewById<View>(R.id.ll_system_female).performClick()
        // The preset switches the current filter and its level together.
        assertEquals("filter|Filter_01_38", PreferencesStore.getString2("current_filter", "", prefs))
        assertEquals(60, PreferencesStore.getInt2("filter|Filter_01_38", 0, prefs + "filter"))
        val preset = filterItem(again, "滤镜1")
        assertEquals(app.getColor(R.color.color_beauty), (preset.getChildAt(1) as TextView).currentTextColor)
        // The earlier choice goes back to white, so only one item is marked at a time.
        assertEquals(android.graphics.Color.WHITE, (chosen.getChildAt(1) as TextView).currentTextColor)
        // The clear item empties the current filter and unmarks the preset's item.
        again.findViewById<View>(R.id.ll_filter_clear).performClick()
        assertEquals("", PreferencesStore.getString2("current_filter", "", prefs))
        assertEquals(android.graphics.Color.WHITE, (preset.getChildAt(1) as TextView).currentTextColor)
    }

    /** The beauty panel's filter item labelled [label], after choosing the 滤镜 tab. */
    private fun filterItem(panel: android.app.Dialog, label: String): ViewGroup {
        // Selects the tab whose custom view reads the filter label; first throws if no tab has it.
        val tabs = panel.findViewById<TabLayout>(R.id.tl_tab)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.customView!!.findViewById<TextView>(R.id.tv_tab).text == "滤镜" }.select()
        val filters = panel.findViewById<ViewGroup>(R.id.ll_filter)
        assertEquals(View.VISIBLE, filters.visibility)
        // Child 0 of the filter row is skipped; each remaining item's label is its second child,
        // and first throws if none matches.
        return (1 until filters.childCount).map { filters.getChildAt(it) as ViewGroup }.first { (it.getChildAt(1) as TextView).text == label }
    }
}
