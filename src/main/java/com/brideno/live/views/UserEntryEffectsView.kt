/*
 * Shows one horizontal row with a user's avatar and a name line announcing the user's arrival;
 * setEntryData fills both and can be called again to refresh the row.
 */
package com.brideno.live.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.AvatarItemBinding2
import model.UserInfo2 as UserInfo
import app.binding.AvatarItemBinding2 as AvatarItemBinding
import image.ImageLoader

@SuppressLint("SetTextI18n")
class UserEntryEffectsView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null)
    : LinearLayout(context, attributeSet) {

    private val binding: AvatarItemBinding2

    init {
        orientation = LinearLayout.HORIZONTAL
        val inflater = LayoutInflater.from(context)
        binding = AvatarItemBinding2.inflate(inflater, this)
    }

    fun setEntryData(user: UserInfo) {
        ImageLoader.loadImage(context,user.avatar,binding.avatar)
        // The label is the user name followed by a fixed Chinese suffix, built by plain
        // concatenation, which is why SetTextI18n is suppressed on the class.
        binding.nameText.text = user.userName + ":我来了"
    }
}
