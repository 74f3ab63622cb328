/*
 * No-argument action that greys out a button by applying the unavailable background and the minor
 * text colour from the activity's resources; it changes only the look and leaves clickability and
 * text as they are.
 */
package com.stone.destiny.utils

import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.stone.destiny.activity.BaseActivity
import tang.hlcc.chuchu.R

class DisableButtonAction(
    private val button: Button,
    private val activity: BaseActivity
) : () -> Unit {

    override fun invoke() {
        disableButton()
    }

    fun disableButton() {
        button.background = ResourcesCompat.getDrawable(activity.resources, R.drawable.bg_btn_unavailable, null)
        button.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.text_minor, null))
    }
}
