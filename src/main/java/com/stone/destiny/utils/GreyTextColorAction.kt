/*
 * Callback that turns the button's text to the grey color_ffb2b3ba resource, read from the
 * activity's resources without a theme.
 */
package com.stone.destiny.utils

import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.stone.destiny.activity.BaseActivity
import tang.hlcc.chuchu.R

class GreyTextColorAction(private val button: Button, private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        button.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.color_ffb2b3ba, null))
    }
}
