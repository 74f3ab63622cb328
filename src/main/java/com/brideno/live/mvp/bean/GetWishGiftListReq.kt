/*
 * BaseReq subclass whose only added field is one channel name string.
 */
package com.brideno.live.mvp.bean

import com.brideno.common.mvp.protocol.BaseReq

class GetWishGiftListReq(val channelName: String) : BaseReq() {

}
