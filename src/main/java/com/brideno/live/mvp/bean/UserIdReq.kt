/*
 * Request carrying a userId, with channelName defaulting to an empty string.
 */
package com.brideno.live.mvp.bean

import com.brideno.common.mvp.protocol.BaseReq

class UserIdReq(val userId: String, val channelName: String = "") : BaseReq()
