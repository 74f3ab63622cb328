/*
 * Receives WeChat login callbacks. The intent is routed to the shared WeChat API, and the response
 * is posted on the event hub with the current tag before the activity closes.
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

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        // The assigned value is stored with the base tag as prefix
        var tag = "qy_wechat"
            set(value) {
                // For example, assigning "login" stores "qy_wechat_login", while the initial value
                // stays unprefixed.
                field = "qy_wechat_$value"
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The API calls onReq or onResp on this activity.
        DestinyApplication.getInstance().wechatApi.handleIntent(this.intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        LogUtils.error("微信登录 code = ${resp.errCode}")
        // Subscribers can use the tag to tell which login flow a response belongs to.
        RxBus.instance.post(RxBus.WechatLogin(resp, tag))
        finish()
    }
}
