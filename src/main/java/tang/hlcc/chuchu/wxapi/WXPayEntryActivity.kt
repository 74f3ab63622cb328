/*
 * Receives WeChat payment callbacks. It hands the launching intent to the shared WeChat API, posts
 * the result code on the event hub and then closes.
 */
package tang.hlcc.chuchu.wxapi

import android.app.Activity
import android.os.Bundle
import com.stone.destiny.DestinyApplication
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DestinyApplication.getInstance().wechatApi.handleIntent(this.intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        LogUtils.error("微信支付 code = ${resp.errCode}")
        // Only errCode is forwarded, so subscribers never see the rest of the response.
        RxBus.instance.post(RxBus.WechatPay(resp.errCode))
        // Finishing returns the user to the previous screen.
        finish()
    }
}
