/*
 * One gift entry. All fields are read-only except checked, a mutable flag that starts false;
 * several fields are typed Any.
 */
package com.brideno.live.mvp.bean

class AppGiftData(
    val broadcastFlag:String,
    val cardCount:Int,
    val discountPrice:Any,
    val discountRate:Any,
    val giftEnglishName:Any,
    val giftName:String,
    val gmtCreate:String,
    val gmtCreator:String,
    val gmtModifier:String,
    val gmtModify:String,
    val icon:String,
    val id:Int,
    val isDiscount:Int,
    val isFestival:Int,
    val isHot:Int,
    val magic:String,
    val price:Int,
    var checked:Boolean = false,
)
