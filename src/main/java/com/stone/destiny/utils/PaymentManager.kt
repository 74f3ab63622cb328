/*
 * Runs in-app recharges through Alipay or WeChat and then confirms each order with the server.
 * Each pay method builds a trade number, asks the API service to create an order, and hands the
 * reply to the payment SDK. When the SDK reports success, queryOrder is called; it stores the
 * returned diamond balance and passes it to onSuccess. The paying flag in this singleton is shared
 * by both pay methods, so one order request blocks the other until the server replies. The
 * BaseActivity argument supplies the loading dialog and the API client, and network subscriptions
 * are tied to it.
 */
package com.stone.destiny.utils

import androidx.appcompat.app.AlertDialog
import app.api.NetworkObserver
import app.api.subscribeObserverWithActivity
import app.api.subscribeWithoutActivity
import app.support.AnalyticsUtil
import app.support.RxTimers
import app.toast.TimeFormat
import app.toast.ToastUtils
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserDiamondBalance
import com.stone.destiny.utils.EventHub as RxBus
import com.tencent.mm.opensdk.modelpay.PayReq
import io.reactivex.disposables.Disposable

object PaymentManager {

    // Guards against starting a second payment while one is being created
    private var paying = false

    /**
     * Starts an Alipay recharge for price, which is sent as totalAmount, with optional goods. The
     * dialog, if given, is closed only after the SDK reports success, and onSuccess gets the
     * balance text from queryOrder.
     */
    fun payAlipay(activity: BaseActivity,
                  dialog: AlertDialog?,
                  price: String,
                  goods: String? = null,
                  onSuccess: (gemBalance: String) -> Unit) {
        // The check outside the lock returns early without locking, and the check inside catches
        // two callers that both passed the first one.
        if (paying) return
        synchronized(this) {
            if (paying) return
            paying = true
            AnalyticsUtil.logEvent(AnalyticsEvent.CkRechargeAli)
            // Logged with false here, and queryOrder logs the same amount with true once the
            // server confirms the order.
            AnalyticsUtil.logDuration(price, false)
            DialogHelper.showLoadingDialog(activity, "加载中...")

            // The same trade number is later sent to queryOrder so the server can match the
            // payment to this order.
            val outTradeNo = createOutTradeNo()
            ApiClient.getApiService(activity)?.let {
                val jo = JsonObject()
                jo.addProperty("outTradeNo", outTradeNo)
                jo.addProperty("subject", "楚楚虚拟商品")
                jo.addProperty("goods", goods)
                jo.addProperty("totalAmount", price)
                it.alipayTrade(jo)?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                        // Clearing the flag on failure lets the user try again.
                        paying = false
                    }

                    override fun onJsonObject(data: JsonObject) {
                        DialogHelper.dismissLoadingDialog()

                        // The first block emits the result map of the Alipay SDK's blocking payV2
                        // call through onNext, and the second block handles that map.
                        RxTimers.subscribeSimple({
                            val payTask = PayTask(activity)
                            // data["body"] is the order string returned by the server, and true
                            // asks the SDK to show its own loading indicator.
                            val result = payTask.payV2(data["body"].asString, true)
                            it.onNext(result)
                        }, {
                            LogUtils.error("result = $it")
                            // Only this resultStatus value leads on to server confirmation; any
                            // other status shows memo, and only when memo is non-empty.
                            if (it["resultStatus"] == "9000") {
                                dialog?.dismiss()
                                queryOrder(activity, outTradeNo, price, onSuccess)
                            } else {
                                if (it["memo"]?.isNotEmpty() == true) {
                                    ToastUtils.showShortToast(it["memo"] ?: "")
                                }
                            }
                        })

                        // The flag is cleared as soon as the order data is handed on, so it covers
                        // the order-creation request and not the SDK step.
                        paying = false
                    }
                })
            }
        }
    }

    /**
     * Follows the same flow as payAlipay, but first needs the WeChat app installed; without it, it
     * shows a toast and returns before touching the paying flag.
     */
    fun payWechat(activity: BaseActivity,
                  dialog: AlertDialog?,
                  price: String,
                  goods: String? = null,
                  onSuccess: (gemBalance: String) -> Unit) {
        if (!DestinyApplication.instance.wechatApi.isWXAppInstalled) {
            ToastUtils.showShortToast("您还未安装微信客户端")
            return
        }
        if (paying) return
        synchronized(this) {
            if (paying) return
            paying = true
            AnalyticsUtil.logEvent(AnalyticsEvent.CkRechargeWX)
            AnalyticsUtil.logDuration(price, false)
            DialogHelper.showLoadingDialog(activity, "加载中...")

            val outTradeNo = createOutTradeNo()
            ApiClient.getApiService(activity)?.let {
                val jo = JsonObject()
                jo.addProperty("outTradeNo", outTradeNo)
                jo.addProperty("goods", goods)
                jo.addProperty("totalAmount", price)
                it.getWxOrder(jo)?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
                    override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showShortToast(errorMsg)
                        paying = false
                    }

                    override fun onJsonObject(data: JsonObject) {
                        var disposable: Disposable? = null
                        // The WeChat result comes back as a WechatPay event on the event bus, and
                        // subscribing before sendReq puts the listener in place before WeChat can
                        // reply.
                        disposable = RxBus.getInstance().observe().subscribeWithoutActivity({ event ->
                            if (event is RxBus.WechatPay) {
                                // Code 0 confirms the order with the server, and -1 and -2 show a
                                // toast; any other code is ignored, but the subscription is still
                                // disposed.
                                when (event.code) {
                                    0 -> {
                                        dialog?.dismiss()
                                        queryOrder(activity, outTradeNo, price, onSuccess)
                                    }
                                    -1 -> ToastUtils.showShortToast("支付错误")
                                    -2 -> ToastUtils.showShortToast("支付取消")
                                }
                                // Stop listening once a WeChat pay result has arrived
                                if (disposable?.isDisposed == false) {
                                    disposable?.dispose()
                                }
                            }
                        }, {

                        })

                        DialogHelper.dismissLoadingDialog()
                        val wechatApi = DestinyApplication.instance.wechatApi
                        val req = PayReq()
                        req.appId = "YOUR_WECHAT_APP_ID"
                        // These values are read from the server reply by their lowercase keys, and
                        // packageValue is the fixed value the WeChat SDK takes for app payment.
                        req.partnerId = data["partnerid"].asString
                        req.prepayId = data["prepayid"].asString
                        req.packageValue = "Sign=WXPay"
                        req.nonceStr = data["noncestr"].asString
                        req.timeStamp = data["timestamp"].asString
                        req.sign = data["sign"].asString
                        // sendReq hands the request to the WeChat app, and the outcome arrives
                        // later through the event-bus listener above.
                        wechatApi.sendReq(req)

                        paying = false
                    }
                })
            }
        }
    }

    /**
     * Builds "C", then the user id, then "S", then the current epoch millis; for example, id 42 at
     * 1000 ms gives C42S1000, and a missing user puts the text null in place of the id.
     */
    private fun createOutTradeNo(): String {
        return "C${UserManager.getUserInfoOrLoad()?.id}S${System.currentTimeMillis()}"
    }

    private fun createRequestId(): String {
        val userId = UserManager.getUserInfoOrLoad()?.id ?: ""
        val dateString = TimeFormat.formatNow("yyyy-MM-dd HH:mm:ss.SSS")
        var five: String = java.util.UUID.randomUUID().toString()
        five = five.replace("-", "").substring(0, 6)
        val sino = five.toInt(16)
        return "CA-$dateString$sino$userId"
                .replace(" ", "")
                .replace("-", "")
                .replace(":", "")
                .replace(".", "")
    }

    /**
     * Asks the server for the final state of outTradeNo after the SDK reports success. It never
     * touches paying, and on a request failure it only shows a toast.
     */
    private fun queryOrder(activity: BaseActivity, outTradeNo: String?, amount: String, onSuccess: (gemBalance: String) -> Unit) {
        DialogHelper.showLoadingDialog(activity, "加载中...")
        ApiClient.getApiService(activity)?.let {
            val jo = JsonObject()
            jo.addProperty("outTradeNo", outTradeNo)
            jo.addProperty("userId", UserManager.getUserInfoOrLoad()?.id)
            jo.addProperty("total_amount", amount)
            it.getPayResult(jo)?.subscribeObserverWithActivity(activity, object : NetworkObserver(activity) {
                override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showShortToast(errorMsg)
                }

                override fun onJsonObject(data: JsonObject) {
                    DialogHelper.dismissLoadingDialog()
                    // Any code other than this one counts as failure: msg from the reply is shown,
                    // and onSuccess is not called.
                    if (data["code"].asString != "00000000") {
                        val msg = data["msg"].asString
                        ToastUtils.showShortToast(msg)
                        return
                    }

                    // Logged with true only after the server confirms, pairing with the false
                    // entry logged when payment started.
                    AnalyticsUtil.logDuration(amount, true)

                    // accounts is parsed into UserDiamondBalance and stored in UserManager, and
                    // its alreadyDiamondBal is passed to onSuccess as a string.
                    val balance = Gson().fromJson(data["accounts"].asJsonObject, UserDiamondBalance::class.java)
                    UserManager.setDiamondBalanceObject(balance)
                    onSuccess(balance.alreadyDiamondBal.toString())
                }
            })
        }
    }
}
