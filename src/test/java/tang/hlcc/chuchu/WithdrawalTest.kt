/*
 * Drives the earnings and exchange screens against the backend, each test starting from its own
 * registered woman. `certifiedWoman` gives her certification, gold and a rose sent by a man. The
 * tests then open `EarningActivity` from the mine tab and go on to exchange, its settings and
 * records. Screens started for a result are built with `nextForResult` and their answers fed back
 * with `answer`, since activities built by Robolectric never pass results to each other on their
 * own. `addCard` expects the caller to have just started `AddCardActivity` for a result, and it
 * finishes by answering the caller. The dialog, typing, PIN and row steps come from `WalletTest`'s
 * companion.
 */
package tang.hlcc.chuchu

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.netease.nis.alivedetected.AliveDetector
import com.stone.destiny.activity.certification.CertifyCenterActivity
import com.stone.destiny.activity.finance.AddCardActivity
import com.stone.destiny.activity.finance.EarningActivity
import com.stone.destiny.activity.finance.ExchangeActivity
import com.stone.destiny.activity.finance.ExchangeSettingActivity
import com.stone.destiny.activity.info.AccountDetailActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tang.hlcc.chuchu.WalletTest.Companion.dialog
import tang.hlcc.chuchu.WalletTest.Companion.next
import tang.hlcc.chuchu.WalletTest.Companion.openFromMine
import tang.hlcc.chuchu.WalletTest.Companion.row
import tang.hlcc.chuchu.WalletTest.Companion.rows
import tang.hlcc.chuchu.WalletTest.Companion.toast
import tang.hlcc.chuchu.WalletTest.Companion.type
import tang.hlcc.chuchu.WalletTest.Companion.typePin

/** Earning and withdrawing: earnings, exchange, its settings, accounts and records. */
@RunWith(RobolectricTestRunner::class)
class WithdrawalTest {
    /**
     * Null when the latest dialog has no such view, so a check inside `waitUntil` fails and
     * retries rather than throwing.
     */
    private fun text(id: Int) = dialog().findViewById<TextView>(id)?.text?.toString()

    /**
     * The view type is inferred from the call site, so `add.view(R.id.cardNumberInput)` passed to
     * `type` takes whatever type `type` wants.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /**
     * The screen [from] started for a result, with the intent to answer it by. Robolectric lists every start in that
     * list, plain ones with request code -1, so this waits for a start with a request code: before the password
     * check answers, the latest start is BankCardActivity's own.
     */
    private fun nextForResult(from: Activity): Pair<Activity, Intent> {
        // The -1 fallback covers no start at all yet, which also keeps the loop waiting.
        waitUntil { (shadowOf(from).peekNextStartedActivityForResult()?.requestCode ?: -1) >= 0 }
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        // The same start is in the plain list too, when Robolectric keeps one there.
        if (shadowOf(from).peekNextStartedActivity()?.filterEquals(intent) == true) shadowOf(from).nextStartedActivity
        // The class comes from the intent's component, so callers need not know which screen
        // answers.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The intent is returned too, because `answer` must name the request it replies to.
        return Robolectric.buildActivity(type, intent).setup().get() to intent
    }

    /** What [done] answered, handed back to [caller] as Android does when it finishes. */
    private fun answer(caller: Activity, request: Intent, done: Activity) =
        shadowOf(caller).receiveResult(request, shadowOf(done).resultCode, shadowOf(done).resultIntent)

    /** A woman with real-name and real-person certification, gold to withdraw, and today's earnings from a man's rose. */
    private fun certifiedWoman(phone: String, suitor: String, gold: Int): String {
        // Fetched first so this sandbox points at the shared server before any call.
        val backend = TestSetup.backend()
        val her = registered(phone, sex = "W", userName = "楚楚" + phone.takeLast(5))
        // The certified name and ID number are the ones the face check later accepts; a different
        // name is rejected there.
        backend.certify(her.toLong(), "李娜", "110101199003071234", true)
        // Registering the suitor signs him in, so the top-up and the gift below are his.
        registered(suitor)
        val api = ApiClient.getApiService(ApplicationProvider.getApplicationContext(), false)!!
        // A 6-yuan tier, enough for the rose (`giftId` 1) that gives her today's 50 settling gold.
        topUp(6)
        api.sendGift(JsonObject().apply { addProperty("puserId", her); addProperty("giftId", "1") }).blockingFirst()
        // Gold to withdraw, kept apart from today's earnings: with 8000 given, the cash shows 8000
        // and today 50.
        backend.giveGold(her.toLong(), gold)
        // Signs her in again, so the stored token is hers, and sets the login state as
        // registration leaves it.
        signIn(phone)
        UserManager.applyLoginState(true)
        return her
    }

    /** A bank card added on AddCardActivity (its checks on the way), the bank found by search. */
    private fun addCard(caller: Activity, number: String) {
        // Precondition: `caller` has just started `AddCardActivity` for a result.
        val (add, request) = nextForResult(caller)
        add.view<View>(R.id.submitButton).performClick()
        // An empty submit stops at the card number first, then at the bank, then at the reserved
        // phone.
        waitUntil { toast() == "请输入银行卡号" }
        type(add.view(R.id.cardNumberInput), number)
        add.view<View>(R.id.submitButton).performClick()
        waitUntil { toast() == "请选择银行" }
        add.view<View>(R.id.bankText).performClick()
        val (choose, chooseRequest) = nextForResult(add)
        val banks = choose.view<RecyclerView>(R.id.rv_bank)
        // More than one row means the full list has loaded; the search then narrows it to one.
        waitUntil { rows(banks).size > 1 }
        type(choose.view(R.id.et_search), "招商")
        assertEquals(listOf("招商银行"), rows(banks).map { it["bankCn"].asString })
        banks.row(0).performClick()
        // The chosen bank reaches `AddCardActivity` only through this result.
        answer(add, chooseRequest, choose)
        assertEquals("招商银行", add.view<TextView>(R.id.bankText).text.toString())
        add.view<View>(R.id.submitButton).performClick()
        waitUntil { toast() == "请输入预留手机号" }
        type(add.view(R.id.reservedPhoneInput), "13818000090")
        add.view<View>(R.id.submitButton).performClick()
        // Finishing means every check passed; its result then goes back to the caller.
        waitUntil { add.isFinishing }
        answer(caller, request, add)
    }

    @Test
    fun exchangeAsksForCertificationAndTheAgreementFirst() {
        // No certification and no exchange password yet, so both prompts below come up.
        registered("13818000004", sex = "W", userName = "楚楚18004")
        val earning = openFromMine(openMain(), R.id.earningLayout) as EarningActivity
        // "0" shows that the earnings have loaded before the tap.
        waitUntil { earning.view<TextView>(R.id.tv_cash_gold).text.toString() == "0" }
        earning.view<View>(R.id.ll_exchange).performClick()
        val exchange = next(earning)
        // First use: a password is set first, and that needs real-name certification.
        assertEquals("为保障您的资产安全，请先设置兑换密码", text(R.id.tv_content))
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("您还没有完成认证流程，请先在<认证中心>完成认证", text(R.id.tv_content))
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        // The dialog's confirm starts the certification center from the exchange screen.
        assertEquals(CertifyCenterActivity::class.java.name, shadowOf(exchange).nextStartedActivity.component!!.className)

        // A second exchange screen: without the agreement ticked, Alipay only toasts; ticked, it
        // asks for real-person certification.
        earning.view<View>(R.id.ll_exchange).performClick()
        val again = next(earning)
        again.view<View>(R.id.tv_alipay).performClick()
        waitUntil { toast() == "请先同意协议" }
        again.view<View>(R.id.iv_agree).performClick()
        again.view<View>(R.id.tv_alipay).performClick()
        assertEquals("请现在认证中心完成真人认证", text(R.id.tv_content))
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(CertifyCenterActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun earningsAreWithdrawnToAlipayAndABankCardAndACancelledWithdrawalGivesTheGoldBack() {
        val suitor = "13818000006"
        certifiedWoman("13818000005", suitor, 8000)
        val earning = openFromMine(openMain(), R.id.earningLayout) as EarningActivity
        // The cash total excludes today's 50, which is shown as settling.
        waitUntil { earning.view<TextView>(R.id.tv_cash_gold).text.toString() == "8000" }
        assertEquals("50", earning.view<TextView>(R.id.tv_today_gold).text.toString())
        assertEquals("结算中：50金币", earning.view<TextView>(R.id.tv_settling_gold).text.toString())
        earning.view<View>(R.id.ll_account_detail).performClick()
        val detail = next(earning) as AccountDetailActivity
        val earned = detail.view<RecyclerView>(R.id.recyclerView)
        waitUntil { rows(earned).isNotEmpty() }
        assertEquals("50", rows(earned).single()["goldAmt"].asString)

        earning.view<View>(R.id.ll_exchange).performClick()
        val exchange = next(earning) as ExchangeActivity
        // First use: the password set, entered twice.
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        typePin("123456")
        typePin("123456")
        // Waits until the loaded user info records the password as set, before the exchange uses
        // it.
        waitUntil { UserManager.getUserInfoOrLoad()!!.firstSetPassword == false }
        exchange.view<View>(R.id.iv_agree).performClick()
        val levels = exchange.view<RecyclerView>(R.id.rv_exchange)
        val gold = exchange.view<TextView>(R.id.tv_gold)

        levels.row(3).findViewById<View>(R.id.itemLayout).performClick() // 200 yuan: 20000 gold
        exchange.view<View>(R.id.tv_alipay).performClick()
        assertEquals("您当前可兑换的金币不足", text(R.id.tv_content))

        // 30 yuan is 3000 gold at the 100-per-yuan rate of the 200-yuan row, so 8000 leaves 5000.
        levels.row(0).findViewById<View>(R.id.itemLayout).performClick() // 30 yuan
        exchange.view<View>(R.id.tv_alipay).performClick()
        // Tapping Alipay opens a dialog for the account first, then one for the PIN.
        waitUntil { dialog().findViewById<View>(R.id.et_account) != null }
        type(dialog().findViewById(R.id.et_account), "13818000005")
        dialog().findViewById<View>(R.id.btn_next).performClick()
        waitUntil { dialog().findViewById<View>(R.id.tv_number_0) != null }
        typePin("123456")
        waitUntil { gold.text.toString() == "5000" }
        waitUntil { text(R.id.tl_title) == "兑换申请" }

        // 50 yuan is 5000 gold, which empties the remaining 5000 to 0.
        levels.row(1).findViewById<View>(R.id.itemLayout).performClick() // 50 yuan, to a card added now
        exchange.view<View>(R.id.tv_bank_card).performClick()
        waitUntil { text(R.id.tv_content) == "您尚未添加银行卡，是否现在就去添加银行卡？" }
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        addCard(exchange, "6225880112345678")
        waitUntil { dialog().findViewById<View>(R.id.ivCardCheck) != null }
        // Picks the card just added, then confirms and enters the PIN.
        dialog().findViewById<RecyclerView>(R.id.rv_list).row(0).findViewById<View>(R.id.ivCardCheck).performClick()
        dialog().findViewById<View>(R.id.btn_confirm).performClick()
        typePin("123456")
        waitUntil { gold.text.toString() == "0" }

        // The withdrawal records, filtered to bank cards; the pending one cancelled from its detail.
        exchange.view<View>(R.id.iv_more).performClick()
        // Row 1 of the more menu opens the withdrawal records for a result.
        dialog().findViewById<RecyclerView>(R.id.rv_list).row(1).performClick()
        val (records, recordsRequest) = nextForResult(exchange)
        val list = records.view<RecyclerView>(R.id.rv_record)
        waitUntil { rows(list).size == 2 }
        // Newest first: the 5000-gold bank card withdrawal, then the 3000-gold Alipay one.
        assertEquals(listOf("BANK" to "5000", "ALIPAY" to "3000"), rows(list).map { it["accountType"].asString to it["goldAmt"].asString })
        records.view<View>(R.id.tv_settings).performClick()
        records.view<RecyclerView>(R.id.mRecyclerView).row(3).performClick()
        records.view<View>(R.id.btn_confirm).performClick()
        // The bank card filter leaves only the card withdrawal.
        waitUntil { rows(list).size == 1 }
        list.row(0).performClick()
        val (pending, pendingRequest) = nextForResult(records)
        assertEquals("当前状态：待审核", pending.view<TextView>(R.id.tv_current_status).text.toString())
        pending.view<View>(R.id.tv_cancel).performClick()
        dialog().findViewById<View>(R.id.btn_confirm).performClick()
        waitUntil { pending.isFinishing }
        answer(records, pendingRequest, pending)
        // The filter still applies, so the single row is now the cancelled one, status "10".
        waitUntil { rows(list).singleOrNull()?.get("status")?.asString == "10" }
        records.view<View>(R.id.tv_settings).performClick()
        records.view<RecyclerView>(R.id.mRecyclerView).row(4).performClick() // 待审核
        records.view<View>(R.id.btn_confirm).performClick()
        waitUntil { rows(list).singleOrNull()?.get("accountType")?.asString == "ALIPAY" }
        // Answering the exchange screen makes it show the returned gold: 0 plus 5000.
        answer(exchange, recordsRequest, records)
        waitUntil { gold.text.toString() == "5000" }

        // The settlement records: the gold given, both withdrawals and the return.
        exchange.view<View>(R.id.iv_more).performClick()
        dialog().findViewById<RecyclerView>(R.id.rv_list).row(2).performClick()
        val settlement = next(exchange)
        val trades = settlement.view<RecyclerView>(R.id.rv_record)
        waitUntil { rows(trades).size == 4 }
        // Newest first: the return, the two withdrawals, and the 8000 given.
        assertEquals(listOf("CANCEL", "EXCHANGE", "EXCHANGE", "GIVE"), rows(trades).map { it["tradeType"].asString })
        settlement.view<View>(R.id.tv_settings).performClick()
        settlement.view<RecyclerView>(R.id.mRecyclerView).row(5).performClick()
        settlement.view<View>(R.id.btn_confirm).performClick()
        waitUntil { rows(trades).size == 1 }
        // The filter at row 5 leaves one trade, worth 5000 gold.
        assertEquals("5000", rows(trades).single()["tradeGold"].asString)
    }

    @Test
    fun exchangeSettingsChangeThePasswordAndManageCardsAndAlipayAccounts() {
        // No gold is needed here; the password is set directly, so the settings start from a known
        // old one.
        val her = certifiedWoman("13818000007", "13818000008", 0)
        ApiClient.getApiService(ApplicationProvider.getApplicationContext(), false)!!
            .setExchangePassword(JsonObject().apply { addProperty("newExchangePassword", "111111") }).blockingFirst()
        val earning = openFromMine(openMain(), R.id.earningLayout) as EarningActivity
        earning.view<View>(R.id.ll_exchange).performClick()
        val exchange = next(earning)
        exchange.view<View>(R.id.iv_more).performClick()
        dialog().findViewById<RecyclerView>(R.id.rv_list).row(0).performClick()
        val settings = next(exchange) as ExchangeSettingActivity

        // Changing the password needs the old one.
        settings.view<View>(R.id.tv_modify_password).performClick()
        typePin("999999")
        // A wrong old PIN is refused before a new one is asked for.
        waitUntil { toast() == "兑换密码错误" }
        settings.view<View>(R.id.tv_modify_password).performClick()
        typePin("111111")
        waitUntil { text(R.id.tv_content) == "请输入新密码，用于兑换验证" }
        // The new PIN is entered twice, as when it was first set.
        typePin("222222")
        typePin("222222")
        waitUntil { !dialog().isShowing }

        // Bank cards: the new password first; the last card can't be deleted; a second one can.
        settings.view<View>(R.id.tv_bank_card).performClick()
        val cards = next(settings)
        val cardList = cards.view<RecyclerView>(R.id.rv_list)
        // The list starts with one row; tapping a row asks for the PIN and then opens
        // `AddCardActivity` for a result.
        waitUntil { cardList.adapter!!.itemCount == 1 }
        cardList.row(0).performClick()
        typePin("222222")
        addCard(cards, "6225880100000001")
        waitUntil { cardList.adapter!!.itemCount == 2 }
        cardList.row(0).findViewById<View>(R.id.delete).performClick()
        // With two rows, deleting row 0 is refused; with three it goes through after the PIN.
        waitUntil { toast() == "无法删除\n至少保留一张银行卡" }
        cardList.row(1).performClick()
        typePin("222222")
        addCard(cards, "6225880100000002")
        waitUntil { cardList.adapter!!.itemCount == 3 }
        cardList.row(0).findViewById<View>(R.id.delete).performClick()
        dialog().findViewById<View>(R.id.btn_confirm).performClick()
        typePin("222222")
        waitUntil { cardList.adapter!!.itemCount == 2 }

        // Alipay accounts: added on AddAlipayActivity (its format check), then deleted.
        settings.view<View>(R.id.tv_alipay).performClick()
        // Built without the started intent and kept as a controller, so it can be paused and
        // resumed below.
        val alipay = Robolectric.buildActivity(Class.forName(shadowOf(settings).nextStartedActivity.component!!.className)
            .asSubclass(Activity::class.java)).setup()
        val accounts = alipay.get().view<RecyclerView>(R.id.rv_list)
        waitUntil { accounts.adapter!!.itemCount == 1 }
        accounts.row(0).performClick()
        typePin("222222")
        val add = next(alipay.get())
        add.view<View>(R.id.submitButton).performClick()
        waitUntil { toast() == "请输入支付宝账号" }
        // "12345" fails the format check; an email address passes.
        type(add.view(R.id.alipayAccountInput), "12345")
        add.view<View>(R.id.submitButton).performClick()
        waitUntil { toast() == "格式不正确，请重新确认支付宝账号是否输入准确" }
        type(add.view(R.id.alipayAccountInput), "lina@example.com")
        add.view<View>(R.id.submitButton).performClick()
        waitUntil { add.isFinishing }
        // Pausing and resuming, as returning to the screen would, makes it reload so the new
        // account shows.
        alipay.pause().resume()
        waitUntil { accounts.adapter!!.itemCount == 2 }
        accounts.row(0).findViewById<View>(R.id.imageView_alipay_item_pay).performClick()
        dialog().findViewById<View>(R.id.btn_confirm).performClick()
        typePin("222222")
        waitUntil { toast() == "删除支付宝成功!" }
        waitUntil { accounts.adapter!!.itemCount == 1 }

        // Resetting through face liveness: the identity entered, then the liveness stand-in's answer.
        shadowOf(settings.application).grantPermissions(Manifest.permission.CAMERA)
        settings.view<View>(R.id.tv_face_verify).performClick()
        val identity = dialog()
        // Not the certified name, so the backend rejects the identity.
        type(identity.findViewById(R.id.et_name), "李四")
        type(identity.findViewById(R.id.et_number), "110101199003071234")
        identity.findViewById<View>(R.id.btn_next).performClick()
        waitUntil { toast() == "信息错误，请重新输入" }
        type(identity.findViewById(R.id.et_name), "李娜")
        identity.findViewById<View>(R.id.btn_next).performClick()
        // Without the test pass, the liveness screen finishes with a result other than OK.
        val (failed, _) = nextForResult(settings)
        waitUntil { failed.isFinishing }
        assertNotEquals(Activity.RESULT_OK, shadowOf(failed).resultCode)
        // A passed check (the test's own call) lets a new password be set without the old one.
        AliveDetector.passNextForTest(TestSetup.backend().livenessToken(her.toLong()))
        identity.findViewById<View>(R.id.btn_next).performClick()
        val (passed, livenessRequest) = nextForResult(settings)
        waitUntil { passed.isFinishing }
        // The passing result goes back to the settings, which then ask for a new password without
        // the old one.
        answer(settings, livenessRequest, passed)
        assertEquals("请输入新密码，用于兑换验证", text(R.id.tv_content))
        typePin("333333")
        typePin("333333")
        waitUntil { !dialog().isShowing }
        val check = ApiClient.getApiService(ApplicationProvider.getApplicationContext(), false)!!
            .checkExchangePassword(JsonObject().apply { addProperty("exchangePassword", "333333") }).blockingFirst()
        // Checks through the API that 333333 is now the exchange password, with the response data
        // as the failure message.
        assertEquals(check.data, "200", check.code)
    }
}
