/*
 * Response holding a string code, a message, two integer flags and the gift list.
 */
package com.brideno.live.mvp.bean

data class WishGiftResp(val code:String, val msg:String, val currUserWishGiftFlag:Int, val wishGiftFlag:Int, val wishGiftList:List<WishGift>)
