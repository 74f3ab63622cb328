/*
 * Holds a live type's label and the two colours of its badge, builds a rounded gradient background
 * from those colours, and passes between Android components as a Parcelable. The parcel
 * constructor reads three strings into endColor, startColor and type in that positional order,
 * which must match the order writeToParcel writes them, or the colours would swap.
 */
package com.brideno.live.mvp.bean

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import app.view.binding.toStringOrEmpty

data class LiveType(
    val endColor: String = "#000000",
    val startColor: String = "#000000",
    val type: String = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString().toStringOrEmpty(),
        parcel.readString().toStringOrEmpty(),
        parcel.readString().toStringOrEmpty()
    )

    fun getLiveTypeBackground(corner: Float): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadius = corner
        // Color.parseColor throws IllegalArgumentException on a malformed string, so both fields
        // must hold valid colours like the "#000000" defaults; the gradient runs from startColor
        // to endColor in GradientDrawable's default top-to-bottom orientation.
        gradientDrawable.colors = intArrayOf(
            Color.parseColor(startColor),
            Color.parseColor(endColor)
        )
        return gradientDrawable
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(endColor)
        parcel.writeString(startColor)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveType> {
        override fun createFromParcel(parcel: Parcel): LiveType {
            return LiveType(parcel)
        }

        override fun newArray(size: Int): Array<LiveType?> {
            return arrayOfNulls(size)
        }
    }
}
