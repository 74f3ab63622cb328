/*
 * Request body that adds a single wishGiftFlag string to BaseReq.
 */
package com.brideno.live.mvp.bean

import com.brideno.common.mvp.protocol.BaseReq

class WshGiftFlagRe(val wishGiftFlag:String):BaseReq()
