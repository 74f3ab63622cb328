/*
 * Response body that pairs a numeric code and a message with a gift list.
 */
package com.brideno.live.mvp.bean

data class WishGiftActionResp(val code:Int, val msg:String, val wishGiftList:List<WishGift>)
