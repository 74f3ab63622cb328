/*
 * A BaseReq subclass that carries a system message time and a message type.
 */
package com.stone.destiny.moments.mvp.api.model

import com.brideno.common.mvp.protocol.BaseReq

class UpdateNoticeReadedReq(val systemMessageTime: String, val messageType: String) : BaseReq()
