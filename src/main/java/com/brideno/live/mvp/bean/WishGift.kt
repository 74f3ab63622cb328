/*
 * Holds one gift record, with a mutable finishGiftCount next to giftCount, and makes it
 * Parcelable: writeToParcel writes the fields in declaration order and the Parcel constructor
 * reads them back in that same order.
 */
package com.brideno.live.mvp.bean

import android.os.Parcel
import android.os.Parcelable

data class WishGift(var finishGiftCount: Int, val giftCount: Int, val giftId: Int,
        val giftName: String, val icon: String, val id: Int, val magic: String?, val price: Int, val userId: Int) : Parcelable {

    /**
     * Reads must match writeToParcel's order exactly, or values land in the wrong fields; giftName
     * and icon are forced non-null through toString, while magic stays nullable.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(finishGiftCount)
        parcel.writeInt(giftCount)
        parcel.writeInt(giftId)
        parcel.writeString(giftName)
        parcel.writeString(icon)
        parcel.writeInt(id)
        parcel.writeString(magic)
        parcel.writeInt(price)
        parcel.writeInt(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable loading finds it; createFromParcel hands off to the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<WishGift> {
        override fun createFromParcel(parcel: Parcel): WishGift {
            return WishGift(parcel)
        }

        override fun newArray(size: Int): Array<WishGift?> {
            return arrayOfNulls(size)
        }
    }
}
