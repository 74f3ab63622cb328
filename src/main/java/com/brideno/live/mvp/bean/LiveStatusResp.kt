/*
 * Wraps a string-keyed map of boolean live statuses on a shared response base.
 */
package com.brideno.live.mvp.bean

class LiveStatusResp(status: Map<String, Boolean>) : BaseRespData() {
  //直播状态
  val status: Map<String, Boolean> = status
}
