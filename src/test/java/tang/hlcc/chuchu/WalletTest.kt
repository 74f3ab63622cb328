package tang.hlcc.chuchu

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.adapter.BaseListAdapter
import com.alipay.sdk.app.PayTask
import com.google.gson.JsonObject
import com.stone.destiny.activity.MainActivity
import com.stone.destiny.activity.WebActivity
import com.stone.destiny.activity.finance.TopUpActivity
import com.stone.destiny.activity.info.AccountDetailActivity
import com.stone.destiny.activity.info.CouponActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.utils.EventHub
import com.stone.destiny.utils.UserManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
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
import tang.hlcc.chuchu.wxapi.WXPayEntryActivity

/** Buying: top-up with its payments, the account histories, coupons. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /**
     * The peer is registered first so the rose has a receiver. The man is registered last because
     * each sign-in stores its token, so the app is logged in as him when the main screen opens.
     */
    @Test
    fun topUpBuysDiamondsAndTheHistoriesShowWhatWasRecordedAndSpent() {
        val backend = TestSetup.backend()
        val peer = registered("13818000002", sex = "W", userName = "楚楚18002")
        val me = registered("13818000001")
        val topUp = openFromMine(openMain(), R.id.topUpLayout) as TopUpActivity
        val balance = topUp.findViewById<TextView>(R.id.tv_balance)
        val tiers = topUp.findViewById<RecyclerView>(R.id.rv_top_up)
        // Balance and tiers arrive from the backend asynchronously; a fresh phone's balance reads
        // 0.
        waitUntil { balance.text.toString() == "0" && tiers.adapter!!.itemCount >= 3 }
        val payRow = topUp.findViewById<View>(R.id.ll_pay_way)
        assertEquals(View.GONE, payRow.visibility)
        // Row 0 is the tier paid for later, so the balance afterwards reads 60.
        tiers.row(0).findViewById<View>(R.id.itemLayout).performClick()
        assertEquals(View.VISIBLE, payRow.visibility)

        // The agreement box starts ticked; unticked, no payment starts.
        topUp.findViewById<View>(R.id.ll_agreement).performClick()
        topUp.findViewById<View>(R.id.fl_alipay).performClick()
        waitUntil { toast() == "请先勾选同意协议" }
        topUp.findViewById<View>(R.id.ll_agreement).performClick()

        // The Alipay stand-in answers unpaid: its message, the balance as it was.
        topUp.findViewById<View>(R.id.fl_alipay).performClick()
        waitUntil { toast() == "Alipay is not available in this build: payment cancelled" }
        assertEquals("0", balance.text.toString())
        topUp.findViewById<View>(R.id.fl_wechat_pay).performClick()
        waitUntil { toast() == "您还未安装微信客户端" }

        // Alipay answering paid is not enough: the server's order is still unpaid.
        PayTask.setResultForTest(mapOf("resultStatus" to "9000"))
        // The finally clears the forced result so it cannot reach later clicks or later tests.
        try {
            topUp.findViewById<View>(R.id.fl_alipay).performClick()
            waitUntil { toast() == "订单未支付" }
        } finally {
            PayTask.setResultForTest(null)
        }
        // The app checks the order on the server, which nobody has marked paid, so nothing is
        // credited.
        assertEquals("0", balance.text.toString())

        // The test's own call marks the order paid, as the provider's notice would: 6 yuan gives 60 diamonds.
        payingMarksPaid {
            topUp.findViewById<View>(R.id.fl_alipay).performClick()
            waitUntil { balance.text.toString() == "60" }
        }
        // Once the purchase succeeds, the payment row hides again.
        assertEquals(View.GONE, payRow.visibility)

        // The span is invoked directly because performClick on a TextView does not dispatch to its
        // spans.
        val agreement = topUp.findViewById<TextView>(R.id.tv_agreement)
        (agreement.text as Spanned).getSpans(0, agreement.text.length, ClickableSpan::class.java)[0].onClick(agreement)
        assertEquals(WebActivity::class.java.name, shadowOf(topUp).nextStartedActivity.component!!.className)

        // Spending: a rose (10 diamonds) to the peer; an operator freezes 5 and deducts 3.
        ApiClient.getApiService(ApplicationProvider.getApplicationContext(), false)!!.sendGift(JsonObject().apply {
            addProperty("puserId", peer)
            addProperty("giftId", "1")
            addProperty("giftCount", "1")
        }).blockingFirst()
        backend.penalize(me.toLong(), "FREEZE", 5)
        backend.penalize(me.toLong(), "DEDUCT", 3)

        // The detail screen uses one list for every tab. Each wait keys on a field or type that
        // only the new tab's rows carry, so rows left from the previous tab are not mistaken for
        // the new ones.
        topUp.findViewById<View>(R.id.tv_recharge_record).performClick()
        val detail = next(topUp) as AccountDetailActivity
        val list = detail.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rows(list).size == 1 }
        // The one recharge row is the paid order.
        assertEquals("60", rows(list)[0]["diamondAmt"].asString)
        detail.findViewById<View>(R.id.consumeTab).performClick()
        waitUntil { rows(list).firstOrNull()?.has("payDiamond") == true }
        assertEquals(listOf(peer to "10"), rows(list).map { it["puserId"].asString to it["payDiamond"].asString })
        detail.findViewById<View>(R.id.freezeTab).performClick()
        waitUntil { rows(list).firstOrNull()?.get("type")?.asString == "FREEZE" }
        assertEquals("5", rows(list).single()["bizDia"].asString)
        // Row 1 of the tag list switches the list to DEDUCT entries.
        detail.findViewById<RecyclerView>(R.id.tagListView).row(1).performClick()
        waitUntil { rows(list).firstOrNull()?.get("type")?.asString == "DEDUCT" }
        assertEquals("3", rows(list).single()["bizDia"].asString)
    }

    @Test
    fun aWomanBuysASpecialOfferCouponThroughAlipayPaidOnlyByTheTestsCall() {
        registered("13818000003", sex = "W", userName = "楚楚18003")
        val coupons = openFromMine(openMain(), R.id.couponText) as CouponActivity
        val list = coupons.findViewById<RecyclerView>(R.id.Wg)
        waitUntil { rows(list).isNotEmpty() }
        assertEquals(View.VISIBLE, list.visibility)
        // The index is kept so that the same row can be read again after the purchase, when its
        // cardCount should be 10.
        val offer = rows(list).indexOfFirst { it["cardCount"].asInt == 0 }
        list.row(offer).performClick()
        val buy = ShadowDialog.getLatestDialog()
        // In this dialog WeChat is refused before any payment starts.
        buy.findViewById<View>(R.id.btn_wechat).performClick()
        waitUntil { toast() == "暂时只支持支付宝" }
        buy.findViewById<View>(R.id.btn_alipay).performClick()
        waitUntil { toast() == "Alipay is not available in this build: payment cancelled" }
        // A cancelled payment leaves the dialog open, so it can be tried again.
        assertTrue(buy.isShowing)

        // Once the test's own call marks the order paid, the coupons are issued and listed.
        payingMarksPaid {
            buy.findViewById<View>(R.id.btn_alipay).performClick()
            waitUntil { toast() == "支付成功，即将发放特价券" }
        }
        assertFalse(buy.isShowing)
        // The list reloads after the coupons are issued, so the wait watches the same row until
        // its count changes.
        waitUntil { rows(list)[offer]["cardCount"].asInt == 10 }
    }

    @Test
    fun aQuickRechargeDialogOpenedForShortDiamondsBuysThem() {
        registered("13818000010", sex = "W", userName = "楚楚18010")
        // Registered second, the man is the logged-in user who sees her in the main list.
        registered("13818000011")
        val main = openMain()
        val users = main.findViewById<RecyclerView>(R.id.rv_user)
        waitUntil { rows(users).any { it["userName"].asString == "楚楚18010" } }
        val her = rows(users).indexOfFirst { it["userName"].asString == "楚楚18010" }
        // A heart (a greeting, 10 diamonds) with none: the prompt, then the quick recharge dialog.
        users.row(her).findViewById<View>(R.id.iv_action).performClick()
        // dialog() always returns the latest dialog, and other dialogs may lack tv_content, hence
        // the safe call.
        waitUntil { dialog().findViewById<TextView>(R.id.tv_content)?.text == "您的钻石余额不足，请先充值" }
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        // After confirm, the latest dialog is the quick recharge one.
        val quick = dialog()
        assertEquals("0", quick.findViewById<TextView>(R.id.tv_balance).text.toString())
        val tiers = quick.findViewById<RecyclerView>(R.id.rv_top_up)
        waitUntil { tiers.adapter!!.itemCount == 3 }
        // The third tier comes chosen; tapped again, none is.
        tiers.row(2).findViewById<View>(R.id.itemLayout).performClick()
        quick.findViewById<View>(R.id.btn_alipay).performClick()
        // With no tier chosen, payment stops at this toast.
        waitUntil { toast() == "请选择充值额度" }
        tiers.row(0).findViewById<View>(R.id.itemLayout).performClick()
        quick.findViewById<View>(R.id.iv_agreement).performClick()
        quick.findViewById<View>(R.id.btn_alipay).performClick()
        waitUntil { toast() == "请先勾选同意协议" }
        quick.findViewById<View>(R.id.iv_agreement).performClick()
        quick.findViewById<View>(R.id.btn_wechat).performClick()
        waitUntil { toast() == "您还未安装微信客户端" }
        quick.findViewById<View>(R.id.btn_alipay).performClick()
        waitUntil { toast() == "Alipay is not available in this build: payment cancelled" }
        assertTrue(quick.isShowing)
        payingMarksPaid {
            quick.findViewById<View>(R.id.btn_alipay).performClick()
            waitUntil { !quick.isShowing && UserManager.getDiamondBalanceText() == "60" }
        }
        // The diamonds bought let the greeting through.
        Thread.sleep(1100) // the heart's one-second guard against repeated taps
        // A condition that holds at once makes waitUntil idle the main looper exactly once.
        waitUntil { true }
        users.row(her).findViewById<View>(R.id.iv_action).performClick()
        // 60 diamonds less the greeting's 10 leaves 50.
        waitUntil { UserManager.getDiamondBalanceText() == "50" }
    }

    /**
     * Builds the answer the WeChat app would send to the pay entry screen. The entry screen
     * finishes at once and passes the answer's code on through EventHub.
     */
    @Test
    fun weChatPaysAnswerIsPassedOnByWXPayEntryActivity() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val events = ArrayList<Any>()
        // Events are collected from this point on, and the finally disposes the subscription so
        // later tests' events do not land here.
        val listening = EventHub.getInstance().observe().subscribe { events.add(it) }
        try {
            val extras = Bundle()
            // The PayResp is written into the extras the way the SDK reads it back.
            PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; prepayId = "C1S1" }.toBundle(extras)
            val content = "weixin://sendresp?appid=test"
            val sdkVersion = 0x27000D00
            val answer = Intent(app, WXPayEntryActivity::class.java).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"))
            val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup().get()
            // The entry screen finishes as soon as it has handled the answer.
            assertTrue(entry.isFinishing)
            waitUntil { events.isNotEmpty() }
            assertEquals(listOf(EventHub.WechatPay(BaseResp.ErrCode.ERR_USER_CANCEL)), events)
        } finally {
            listening.dispose()
        }
    }

    /** [pay] run with the Alipay stand-in paying: the test's own call marks each order paid, as the provider's notice would. */
    private fun payingMarksPaid(pay: () -> Unit) {
        // The payer gets the order string and takes the value between "out_trade_no=" and the next
        // '&': "a=1&out_trade_no=t-9&b=2" gives "t-9". markOrderPaid is asserted true, so an order
        // the backend doesn't know fails the test.
        PayTask.setPayerForTest { order ->
            assertTrue(TestSetup.backend().markOrderPaid(order.substringAfter("out_trade_no=").substringBefore('&')))
            mapOf("resultStatus" to "9000")
        }
        try {
            pay()
        } finally {
            PayTask.setPayerForTest(null)
        }
    }

    companion object {
        fun toast(): String? = ShadowToast.getTextOfLatestToast()

        @Suppress("UNCHECKED_CAST")
        fun rows(list: RecyclerView): List<JsonObject> = ArrayList((list.adapter as BaseListAdapter<JsonObject>).items)

        /** The row's view at [i], the list laid out first (as a screen would). */
        fun RecyclerView.row(i: Int): View {
            // Measuring and laying out at a fixed 1080 by 6000 creates view holders for the rows
            // that fit. If row i still has none, scrolling to it and laying out again binds it. A
            // row that is still missing fails on the !!.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 6000)
            if (findViewHolderForAdapterPosition(i) == null) {
                scrollToPosition(i)
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 6000)
            }
            return findViewHolderForAdapterPosition(i)!!.itemView
        }

        /** The screen [from] starts next (for a result or not), built as Android would. */
        fun next(from: Activity): Activity {
            // Waits up to waitUntil's default of 5 s. nextStartedActivity removes the intent, so
            // each started screen is taken only once.
            waitUntil { shadowOf(from).peekNextStartedActivity() != null }
            val intent = shadowOf(from).nextStartedActivity
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            return Robolectric.buildActivity(type, intent).setup().get()
        }

        /** The mine tab shown, and the screen its view [id] opens. */
        fun openFromMine(main: MainActivity, id: Int): Activity {
            main.findViewById<View>(R.id.contactsTab).performClick()
            // The wait covers the mine page's views appearing after the tab click.
            waitUntil { main.findViewById<View>(id)?.isShown == true }
            main.findViewById<View>(id).performClick()
            return next(main)
        }

        fun dialog(): Dialog = ShadowDialog.getLatestDialog()

        /** Six digits on the password dialog's own keypad. */
        fun typePin(pin: String) {
            val keypad = dialog()
            val keys = intArrayOf(R.id.tv_number_0, R.id.tv_number_1, R.id.tv_number_2, R.id.tv_number_3, R.id.tv_number_4,
                R.id.tv_number_5, R.id.tv_number_6, R.id.tv_number_7, R.id.tv_number_8, R.id.tv_number_9)
            // Each character maps to its key by it - '0': '7' gives index 7 and so
            // R.id.tv_number_7. A character outside '0'..'9' has no key and throws.
            pin.forEach { keypad.findViewById<View>(keys[it - '0']).performClick() }
        }

        /**
         * A null view or a view that is not an EditText fails the cast.
         */
        fun type(view: View?, text: String) = (view as EditText).setText(text)
    }
}
