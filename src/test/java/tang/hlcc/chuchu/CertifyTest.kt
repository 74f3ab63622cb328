/*
 * Robolectric tests walk the certification center of a freshly registered account through binding
 * and changing its phone with SMS codes, liveness and real-name certification, binding WeChat and
 * WeChat auth results, and the OCR scanner and official-verify screens. certifyCenter reaches the
 * center through the mine tab and builds it from the intent the main screen started. It keeps the
 * controller in centerScreen so that liveness can pause and resume the center around the screens
 * that cover it. Expected values come from the server through serverInfo and from
 * TestSetup.backend(), which exposes issued SMS codes and liveness tokens and can change accounts
 * directly. WeChat replies are built by authResult and delivered by building WXEntryActivity with
 * them.
 */
package tang.hlcc.chuchu

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.netease.nis.alivedetected.AliveDetector
import com.stone.destiny.activity.LoginActivity
import com.stone.destiny.activity.certification.CertifyCenterActivity
import com.stone.destiny.activity.certification.LivingCertifyActivity
import com.stone.destiny.activity.certification.LivingCertifyPureActivity
import com.stone.destiny.activity.certification.OcrScannerActivity
import com.stone.destiny.activity.certification.OfficialVerifyActivity
import com.stone.destiny.activity.certification.RealNameCertifyActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.UserManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stone.custom.view.ImagePickerActivity
import tang.hlcc.chuchu.ScreenSteps.awaitToast
import tang.hlcc.chuchu.ScreenSteps.mineTab
import tang.hlcc.chuchu.ScreenSteps.next
import tang.hlcc.chuchu.ScreenSteps.pick
import tang.hlcc.chuchu.ScreenSteps.startedIntent
import tang.hlcc.chuchu.ScreenSteps.tapInDialog
import tang.hlcc.chuchu.wxapi.WXEntryActivity
import java.io.File
import java.util.concurrent.TimeUnit

/** Certification: the certification center and the screens it opens, and WeChat's answer. */
@RunWith(RobolectricTestRunner::class)
class CertifyTest {
    /**
     * The application context shared by the API client, the permission grants and the built
     * intents.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Fetches a fresh copy of the server's user record on every call, so assertions see changes
     * made by the steps before them.
     */
    private fun serverInfo() = JsonParser.parseString(ApiClient.getApiService(app, false)!!.getUserInfo().blockingFirst().data).asJsonObject

    /** The center; covered by the screens it opens (paused), and shown again (resumed) when they end. */
    private lateinit var centerScreen: ActivityController<CertifyCenterActivity>

    /**
     * Can run more than once in a test; a second call builds a new center from current server
     * state and replaces centerScreen.
     */
    private fun certifyCenter(): CertifyCenterActivity {
        val main = mineTab()
        main.findViewById<View>(R.id.certifyText).performClick()
        // setup() runs the full create–start–resume lifecycle on the intent that the certify entry
        // actually started.
        centerScreen = Robolectric.buildActivity(CertifyCenterActivity::class.java, startedIntent(main, CertifyCenterActivity::class.java)).setup()
        return centerScreen.get()
    }

    /** The liveness screens as the center opens them; returns the toast of the check's end. */
    private fun liveness(center: Activity) {
        center.findViewById<View>(R.id.cc_living_cert_layout).performClick()
        // next takes the liveness screen that the center started.
        val living = next(center, LivingCertifyActivity::class.java)
        // Pausing the center mirrors it being covered while the liveness screens run; resume at
        // the end lets it react to the outcome.
        centerScreen.pause()
        val pureIntent = startedIntent(living, LivingCertifyPureActivity::class.java)
        val pure = Robolectric.buildActivity(LivingCertifyPureActivity::class.java, pureIntent).setup().get()
        // The pure screen ends itself when the detector reports, so the test waits for it to
        // finish before forwarding its result.
        waitUntil { pure.isFinishing }
        // The pure screen's result code and Intent are handed to the liveness screen as its
        // activity result, which must then finish.
        shadowOf(living).receiveResult(pureIntent, shadowOf(pure).resultCode, shadowOf(pure).resultIntent)
        assertTrue(living.isFinishing)
        centerScreen.resume()
    }

    /** The SMS code the server issued to [phone] after the app asked for it. */
    private fun code(phone: String): String {
        // Polls until the backend has recorded a code for that number, since the request goes out
        // asynchronously.
        waitUntil { TestSetup.backend().smsCode(phone) != null }
        return TestSetup.backend().smsCode(phone)
    }

    @Test
    fun changingThePhoneThroughTheSmsCodeDialogs() {
        registered("13819000201")
        val center = certifyCenter()
        // The bound phone's row is finished and can't be tapped.
        assertFalse(center.findViewById<View>(R.id.cc_bind_phone_layout).isClickable)
        // The center shows only the last four digits of the bound phone: 13819000201 gives "0201".
        assertEquals("0201", center.findViewById<TextView>(R.id.cc_phone_number).text.toString())
        center.findViewById<View>(R.id.cc_change_phone_button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_code_original).performClick()
        // Once sent, the code button counts down until it may send again.
        waitUntil { Regex("\\d+S").matches(dialog.findViewById<TextView>(R.id.btn_code_original).text) }
        // Chooses a code sure to be wrong: "000000" unless that is the issued code, in which case
        // "111111".
        dialog.findViewById<EditText>(R.id.et_code_original).setText("000000".takeIf { it != code("13819000201") } ?: "111111")
        dialog.findViewById<View>(R.id.btn_next).performClick()
        awaitToast("验证码错误")
        dialog.findViewById<EditText>(R.id.et_code_original).setText(code("13819000201"))
        dialog.findViewById<View>(R.id.btn_next).performClick()
        // The new-phone part appears only after the original phone's code is verified.
        waitUntil { dialog.findViewById<View>(R.id.ll_new_phone).visibility == View.VISIBLE }
        dialog.findViewById<EditText>(R.id.et_phone).setText("13819000299")
        dialog.findViewById<View>(R.id.btn_code_new).performClick()
        // code waits for the SMS issued to the new number, not the old one.
        dialog.findViewById<EditText>(R.id.et_code_new).setText(code("13819000299"))
        dialog.findViewById<View>(R.id.btn_change).performClick()
        waitUntil { !dialog.isShowing }
        // The change has to show up in three places: the center's label, the server record and
        // UserManager's cached user.
        assertEquals("0299", center.findViewById<TextView>(R.id.cc_phone_number).text.toString())
        assertEquals("13819000299", serverInfo()["phone"].asString)
        assertEquals("13819000299", UserManager.getUserInfoOrLoad()!!.phone)
    }

    @Test
    fun bindingAPhoneToAnAccountWithoutOne() {
        val me = registered("13819000206")
        // Removes the phone on the server so that the account starts with none bound.
        TestSetup.backend().unbindPhone(me.toLong())
        val center = certifyCenter()
        // No phone: the row offers binding and the change-phone part is hidden.
        assertTrue(center.findViewById<View>(R.id.cc_bind_phone_layout).isClickable)
        assertEquals(View.GONE, center.findViewById<View>(R.id.last_layout).visibility)
        center.findViewById<View>(R.id.cc_bind_phone_layout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_phone).setText("13819000216")
        dialog.findViewById<View>(R.id.btn_code).performClick()
        val sent = code("13819000216")
        // Same wrong-code choice as in the phone-change test, based on the code just issued.
        dialog.findViewById<EditText>(R.id.et_code).setText(if (sent == "000000") "111111" else "000000")
        dialog.findViewById<View>(R.id.btn_bind).performClick()
        awaitToast("验证码错误")
        // A wrong code keeps the bind dialog open for another try.
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_code).setText(sent)
        dialog.findViewById<View>(R.id.btn_bind).performClick()
        waitUntil { !dialog.isShowing }
        assertEquals(View.VISIBLE, center.findViewById<View>(R.id.iv_certified_phone).visibility)
        assertFalse(center.findViewById<View>(R.id.cc_bind_phone_layout).isClickable)
        assertEquals("13819000216", serverInfo()["phone"].asString)
        // The app's next start loads it: UserManager holds the phone, the center shows it as finished.
        val again = certifyCenter()
        assertEquals("13819000216", UserManager.getUserInfoOrLoad()!!.phone)
        assertEquals("0216", again.findViewById<TextView>(R.id.cc_phone_number).text.toString())
        assertFalse(again.findViewById<View>(R.id.cc_bind_phone_layout).isClickable)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.last_layout).visibility)
    }

    @Test
    fun realPersonThenRealNameCertification() {
        val me = registered("13819000202", sex = "W", userName = "认证2")
        val center = certifyCenter()
        center.findViewById<View>(R.id.cc_real_name_cert_layout).performClick()
        // Real-name certification is refused until the liveness check has passed.
        awaitToast("请先进行真人认证")

        // The detector passes only on a test's call; on its own it reports failure.
        liveness(center)
        awaitToast("活体检测失败(liveness detection is not available in this build)，请重试")
        // A token the provider never issued is refused by the server.
        AliveDetector.passNextForTest("forged-token")
        liveness(center)
        awaitToast("活体检测未通过，请重试")
        // A refused token must leave isBody at 0 on the server.
        assertEquals(0, serverInfo()["isBody"].asInt)
        // The backend hands out the token it will accept for this user, and the detector passes
        // the next check with it.
        AliveDetector.passNextForTest(TestSetup.backend().livenessToken(me.toLong()))
        liveness(center)
        awaitToast("活体检测通过")
        assertEquals(1, serverInfo()["isBody"].asInt)
        // The finished row can't be tapped.
        assertFalse(center.findViewById<View>(R.id.cc_living_cert_layout).isClickable)
        assertEquals(View.VISIBLE, center.findViewById<View>(R.id.iv_certified_living).visibility)

        // Real name: both sides of the ID card, from the album, uploaded for OCR.
        center.findViewById<View>(R.id.cc_real_name_cert_layout).performClick()
        val realName = next(center, RealNameCertifyActivity::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Handles the front of the ID card first, then the back; before the back, submitting with
        // only one side must be refused.
        for ((side, name) in listOf(R.id.ivIdCardFront to "front.jpg", R.id.ivIdCardBack to "back.jpg")) {
            if (side == R.id.ivIdCardBack) {
                // One side is not enough.
                realName.findViewById<View>(R.id.dateTime).performClick()
                awaitToast("请先进行身份证拍摄")
            }
            // An 86x54 JPEG is written into the app's own pictures directory for each side.
            val photo = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name)
            photo.outputStream().use { Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            realName.findViewById<View>(side).performClick()
            pick("从手机相册中选择")
            val picker = startedIntent(realName, ImagePickerActivity::class.java)
            shadowOf(realName).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("file", Uri.fromFile(photo).toString()))
            // Waits until no dialog is showing, so the next side or the submit starts only after
            // the previous pick has been handled.
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        }
        realName.findViewById<View>(R.id.dateTime).performClick()
        // No OCR provider is behind the replacement server: both sides are received (it refuses a missing one), the name stays uncertified.
        awaitToast("身份证已收到，但本机替代服务器无身份证识别服务，无法完成实名认证")
        // After submission, isReal stays 0 and the real-name screen stays open.
        assertEquals(0, serverInfo()["isReal"].asInt)
        assertFalse(realName.isFinishing)

        // Certified by the operator (no OCR here): on the next start the row is finished and can't be tapped.
        TestSetup.backend().certify(me.toLong(), "认证二", "110101199001011234", true)
        val again = certifyCenter()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.iv_certified_name).visibility)
        assertFalse(again.findViewById<View>(R.id.cc_real_name_cert_layout).isClickable)
    }

    @Test
    fun bindingWeChatWithoutTheWeChatApp() {
        registered("13819000203")
        val center = certifyCenter()
        center.findViewById<View>(R.id.cc_bind_wechat_layout).performClick()
        // Confirms the dialog that comes up before WeChat binding starts.
        tapInDialog(R.id.tv_confirm)
        awaitToast("您还未安装微信客户端")
    }

    /** What the WeChat app hands to WXEntryActivity after an authorization. */
    private fun authResult(errCode: Int, state: String): Intent {
        // The SendAuth response's error code, code and state are written into the extras bundle
        // that WXEntryActivity reads.
        val extras = Bundle()
        SendAuth.Resp().apply {
            this.errCode = errCode
            this.code = "wx-code-19"
            this.state = state
        }.toBundle(extras)
        val content = "weixin://sendresp?appid=test"
        val sdkVersion = 0x27000D00
        // The checksum extra is computed by the SDK call from the same content, SDK version and
        // package values that are set beside it.
        return Intent(app, WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"))
    }

    @Test
    fun weChatAuthResultsReachTheWaitingBindAndLogin() {
        registered("13819000204")
        val center = certifyCenter()
        // An OK reply whose state does not match WXEntryActivity.tag must end in a bind failure
        // toast.
        Robolectric.buildActivity(WXEntryActivity::class.java, authResult(BaseResp.ErrCode.ERR_OK, "another-request")).setup()
        awaitToast("绑定微信失败，请稍后再试")
        // With the matching state, WXEntryActivity finishes itself after handling the reply.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, authResult(BaseResp.ErrCode.ERR_OK, WXEntryActivity.tag)).setup().get()
        assertTrue(entry.isFinishing)
        awaitToast("绑定微信不可用（本机替代服务器无微信服务）")
        Robolectric.buildActivity(WXEntryActivity::class.java, authResult(BaseResp.ErrCode.ERR_USER_CANCEL, WXEntryActivity.tag)).setup()
        awaitToast("用户取消微信绑定")
        // A cancelled bind must also close the certification center.
        assertTrue(center.isFinishing)
        Robolectric.buildActivity(WXEntryActivity::class.java, authResult(BaseResp.ErrCode.ERR_AUTH_DENIED, WXEntryActivity.tag)).setup()
        awaitToast("绑定微信被拒绝")

        // When a LoginActivity is open, an OK reply must be routed to WeChat login instead; the
        // login screen stays open after the refusal toast.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        Robolectric.buildActivity(WXEntryActivity::class.java, authResult(BaseResp.ErrCode.ERR_OK, WXEntryActivity.tag)).setup()
        awaitToast("微信登录不可用（本机替代服务器无微信服务），请使用手机验证码登录")
        assertFalse(login.isFinishing)
    }

    @Test
    fun ocrScannerAndOfficialVerifyWithTheirStandIns() {
        registered("13819000205")
        // EXTRA_IS_FRONT set to false opens the scanner for the back of the card, which sets the
        // matching title.
        val scanner = Robolectric.buildActivity(OcrScannerActivity::class.java,
            Intent(app, OcrScannerActivity::class.java).putExtra(OcrScannerActivity.EXTRA_IS_FRONT, false)).setup().get()
        assertEquals("国徽面拍摄", scanner.findViewById<TextView>(R.id.tv_title).text.toString())
        // The scan starts after 500 ms; the stand-in's scanner reports an error, which the screen only logs.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        Thread.sleep(700)
        waitUntil { true }
        // The scan error must not close the scanner; only the back button finishes it.
        assertFalse(scanner.isFinishing)
        scanner.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(scanner.isFinishing)

        val official = Robolectric.buildActivity(OfficialVerifyActivity::class.java).setup().get()
        // After the button is tapped, a dialog must appear whose tl_title reads the result title.
        official.findViewById<View>(R.id.btnOfficialVerify).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tl_title)?.text?.toString() == "验证结果")
    }
}
