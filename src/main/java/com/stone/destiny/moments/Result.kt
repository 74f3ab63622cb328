/*
 * Carries the follow flag, count and enabled state for one pushId across a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them (string, byte, int,
 * byte), so the two must always change together.
 */
package com.stone.destiny.moments

import android.os.Parcel
import android.os.Parcelable

/** 按 pushId 回传的状态结果，可通过 Parcel 传递 */
class Result(val pushId: String, var regardFlag: Boolean, var count: Int, var enabled: Boolean) : Parcelable {
    /**
     * A null string read back becomes an empty pushId. Each boolean travels as one byte, 1 or 0,
     * and any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pushId)
        parcel.writeByte(if (regardFlag) 1 else 0)
        parcel.writeInt(count)
        parcel.writeByte(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because the Parcelable mechanism looks up that field to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<Result> {
        override fun createFromParcel(parcel: Parcel): Result {
            return Result(parcel)
        }

        override fun newArray(size: Int): Array<Result?> {
            return arrayOfNulls(size)
        }
    }
}
