/*
 * No-argument action that restores the verification-code button. It makes the button clickable
 * again, applies the theme background and button text colour, and resets the label to the fixed
 * code caption.
 */
package com.stone.destiny.utils

import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.stone.destiny.activity.BaseActivity
import tang.hlcc.chuchu.R

class EnableCodeButtonAction(
    private val button: Button,
    private val activity: BaseActivity
) : () -> Unit {

    override fun invoke() {
        enableButton()
    }

    fun enableButton() {
        button.isClickable = true
        button.background = ResourcesCompat.getDrawable(activity.resources, R.drawable.bg_btn_theme, null)
        button.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_btn, null))
        button.text = "验证码"
    }
}
