/*
 * Carries the target user's id and a delete flag for a request to change a follow.
 */
package com.brideno.live.mvp.bean

import com.brideno.common.mvp.protocol.BaseReq

/**
 * 更改关注
 */
class LiveRegardReq(regardUserId: String, deleteFlag: String) : BaseReq() {
  val regardUserId: String = regardUserId
  val deleteFlag: String = deleteFlag
}
