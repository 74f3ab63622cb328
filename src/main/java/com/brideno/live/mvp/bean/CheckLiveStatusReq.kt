/*
 * BaseReq subclass whose only added field is an array of channel names.
 */
package com.brideno.live.mvp.bean

import com.brideno.common.mvp.protocol.BaseReq

class CheckLiveStatusReq(val channelNameList: Array<String>) : BaseReq() {

}
